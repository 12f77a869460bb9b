/*
 * Shows the driver's live position on a map together with a taximeter panel. onCreate binds the
 * panel labels, starts the MapView and wires the my-location and satellite buttons. onMapReady
 * styles the map, sets up the marker-click toggle and draws each surcharge place with an icon
 * chosen by its id, plus its zone polygon. onGpsPoint then keeps a single own-position marker and
 * recenters on it while following is on. Meter data arrives through onTaximetroUpdate and
 * actualizarUITaximetro, and both end in actualizarTaximetro, which copies preferences and
 * NMTaximetro.Reloj counters into the labels and refreshes a registered widget.
 */
package com.fenvirel.nmtaxi.actividades;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.LugarRecargoDao;
import com.fenvirel.nmtaxi.framework.WidgetTaximetro;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.LugarRecargo;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;
import com.fenvirel.nmtaxi.utils.NMTaximetro;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Calendar;

public class MapaTaximetroActivity extends BaseActionBarActivity implements OnMapReadyCallback {

    private TableLayout layoutTaximetro;
    private MapView mMapView;
    private GoogleMap mapa;
    /**
     * startLatLng holds the latest GPS position and is used by the my-location button.
     */
    private LatLng startLatLng, endLatLng;
    /**
     * Hash code of the own-position marker, used by the marker-click listener to tell it apart
     * from the surcharge place markers; it stays 0 until the first GPS point.
     */
    private int myHasCode = 0;
    private Marker mMarker;
    /**
     * Whether the map follows the own position. It starts true and is flipped by tapping the own
     * marker.
     */
    private boolean marcadorSeleccionado = true;

    private TextView txtDistancia;
    private TextView txtDistanciacont;
    private TextView txtTiempo;
    private TextView txtTiempocontador;
    private TextView txtUnidad;
    private TextView txtUnidadTiempo;
    private TextView txtUnidadDistancia;
    private TextView txtCosto;
    private Polyline line1, line2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_taximetro);
        configurarActionBar(true);

        layoutTaximetro = (TableLayout) findViewById(R.id.layoutTaximetro);
        txtDistancia = (TextView) findViewById(R.id.txtDistancia);
        txtDistanciacont = (TextView) findViewById(R.id.txtDistanciacont);
        txtTiempo = (TextView) findViewById(R.id.txtTiempo);
        txtTiempocontador = (TextView) findViewById(R.id.txtTiempocontador);
        txtUnidad = (TextView) findViewById(R.id.txtUnidad);
        txtUnidadTiempo = (TextView) findViewById(R.id.txtUnidadTiempo);
        txtUnidadDistancia = (TextView) findViewById(R.id.txtUnidadDistancia);
        txtCosto = (TextView) findViewById(R.id.txtCosto);

        mMapView = (MapView) findViewById(R.id.map);
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
        }
        Button btnMyLocaliza = (Button) findViewById(R.id.myLocation);
        if (btnMyLocaliza != null) {
            btnMyLocaliza.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startLatLng is only set by onGpsPoint, so before the first fix the button
                    // only shows a waiting toast.
                    if (startLatLng != null)
                        centrarMapa(startLatLng);
                    else
                        Toast.makeText(mContext, "Esperando ubicación...", Toast.LENGTH_SHORT).show();
                }
            });
        }

        final ToggleButton checkVistaSat = (ToggleButton) findViewById(R.id.checkVistaSat);
        if (checkVistaSat != null) {
            checkVistaSat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Until the map has loaded there is nothing to switch, so the tap is undone.
                    if (mapa == null) {
                        checkVistaSat.toggle();
                        return;
                    }
                    if (checkVistaSat.isChecked()) {
                        mapa.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        checkVistaSat.setBackgroundResource(R.drawable.street);
                    } else {
                        mapa.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        checkVistaSat.setBackgroundResource(R.drawable.satelite);
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mapa_taximetro, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_taximetro:
                // Toggles the panel between VISIBLE and GONE; a panel that is INVISIBLE is left as
                // it is.
                if (layoutTaximetro != null) {
                    if (layoutTaximetro.getVisibility() == View.VISIBLE) {
                        layoutTaximetro.setVisibility(View.GONE);
                    } else if (layoutTaximetro.getVisibility() == View.GONE) {
                        layoutTaximetro.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return false;
    }

    @Override
    protected void onTaximetroUpdate() {
        actualizarTaximetro();
    }

    /**
     * Reads the meter state from shared preferences and NMTaximetro.Reloj and writes it into the
     * labels. When a key is absent, the defaults apply: 29 units and 79 per unit.
     */
    private void actualizarTaximetro() {
        float valorUnidad = 0;
        int tipoTiempoDistancia = 0;
        int tipoDistanciaTiempo = 0;
        double kilometros = 0;
        double distancia = 0;
        int distanciaCont = 0;
        long totalSegundos = 0;
        long recorrido = 0;
        String tTotal = "00:00";
        String costo = "$0.0";
        float valorUnidadF = 0;

        // If reading the values fails, the labels are left untouched
        try {
            valorUnidad = mSharedPreferences.getFloat("taximetroUnidadF", 29.0F);
            tipoTiempoDistancia = mSharedPreferences.getInt("taximetroUnidadTiempo", 0);
            tipoDistanciaTiempo = mSharedPreferences.getInt("taximetroUnidadDistancia", 0);
            distancia = mSharedPreferences.getFloat("taximetroDistancia", 0);
            distanciaCont = mSharedPreferences.getInt("taximetroDistanciaCont", 0);
            totalSegundos = NMTaximetro.Reloj.tiempoTotal;
            recorrido = NMTaximetro.Reloj.tiempoRecorido;
            tTotal = Utils.convertSecondsToHMmSs(totalSegundos);
            valorUnidadF = mSharedPreferences.getFloat("taximetroValorUnidadF", 79.0F);
            // Example: 29 units times 79 per unit gives 2291, shown as "$" followed by that value
            // as formatted by Utils.formatDoubleTo2.
            costo  = "$" + String.valueOf(Utils.formatDoubleTo2(valorUnidad * valorUnidadF ));

            // Example: a stored distance of 2500 m gives 2.5 km, so the label reads "2500 m - "
            // followed by 2.5 as formatted by Utils.formatDoubleTo.
            kilometros = distancia / 1000.0;

            String strDistancia = (int) distancia + " m" + " - " + Utils.formatDoubleTo(kilometros) + " km";

            txtUnidad.setText(String.valueOf(Utils.formatDoubleTo2(valorUnidad)));
            txtUnidadTiempo.setText(String.valueOf(tipoTiempoDistancia));
            txtUnidadDistancia.setText(String.valueOf(tipoDistanciaTiempo));
            txtDistancia.setText(strDistancia);
            txtDistanciacont.setText(String.valueOf(distanciaCont) + " m");
            txtTiempo.setText(tTotal);
            txtTiempocontador.setText(Utils.convertSecondsToHMmSs(recorrido));
            // While the meter runs the cost is units times value; once finished, the
            // "totalServicio" text that actualizarUITaximetro set just before stays.
            if (taximetroCorriendo()) txtCosto.setText(costo);
        } catch (Exception e) {
            log(ERROR, e);
        }

        try {
            // A widget id of -1 means none is stored, so the widget is only refreshed when one
            // exists. This block has its own try so that a widget failure cannot undo the label
            // updates above.
            if (myPreferencia.getWidgetId() != -1) {
                Context context = NMTaxiApp.getContext();
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                WidgetTaximetro.actualizarWidget(context, appWidgetManager, myPreferencia.getWidgetId());
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapa.getUiSettings().setZoomControlsEnabled(true);
        mapa.getUiSettings().setMapToolbarEnabled(false);

        try {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Same hour rule as on the alert map: hours 18 to 23 and 0 to 5 load the night style,
            // and hours 6 to 17 keep the default style.
            if ((hora >= 18 && hora <= 23) || (hora >= 0 && hora <= 5))
                mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
        } catch (Resources.NotFoundException e) {
            log(ERROR, e);
        }

        mapa.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
            }
        });

        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only the own-position marker toggles following, and its icon switches between
                // the estoyaqui and estoyaqui_d drawables to show the state. Returning false keeps
                // the map's default marker behaviour of showing the info window and moving the
                // camera.
                if (marker.hashCode() == myHasCode) {
                    marcadorSeleccionado = !marcadorSeleccionado;
                    marker.setIcon(marcadorSeleccionado ? BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui) : BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui_d));
                }
                return false;
            }
        });

        try {
            // Adds one marker per surcharge place, titled with the place's name.
            ArrayList<LugarRecargo> lugares = LugarRecargoDao.getInstance(mContext).getAll();
            for (LugarRecargo lr : lugares) {

                int lugarRecargoId = (int) lr.getLugarRecargoId();
                BitmapDescriptor descriptor = null;
                // Ids 1, 2 and 3 get the terminaltransporte, granabastos and aeropuerto drawables;
                // any other id gets the default marker.
                switch (lugarRecargoId) {
                    case 1:
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.terminaltransporte);
                        break;
                    case 2:
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.granabastos);
                        break;
                    case 3:
                        descriptor = BitmapDescriptorFactory.fromResource(R.drawable.aeropuerto);
                        break;
                }

                if (descriptor != null) {
                    mapa.addMarker(new MarkerOptions()
                            .position(lr.getLatLng())
                            .icon(descriptor)
                            .title(lr.getNombre()));
                } else {
                    mapa.addMarker(new MarkerOptions()
                            .position(lr.getLatLng())
                            .title(lr.getNombre()));
                }

                // A place whose zone is null or empty gets only its marker; otherwise its zone
                // points are drawn as a filled polygon. This inner try keeps one bad zone from
                // stopping the remaining places.
                try {
                    if (lr.getZona() != null && lr.getZona().size() > 0) {
                        ArrayList<LatLng> mZona = new ArrayList<>();
                        for (PuntoCamaraBean puntoCamaraBean : lr.getZona()) {
                            mZona.add(puntoCamaraBean.getLatLng());
                        }

                        int color = getResources().getColor(R.color.color_bahia_2);
                        int fillColor = getResources().getColor(R.color.color_bahia_1);
                        mapa.addPolygon(
                                new PolygonOptions().
                                        addAll(mZona).
                                        strokeColor(color).
                                        fillColor(fillColor).
                                        strokeWidth(2)
                        );

                    }
                }catch (Exception ex){
                    log(ERROR, ex);
                }
            }
        } catch (Exception e) {
            // A failure while loading or adding places stops the rest of the loop, but the map
            // stays usable.
            log(ERROR, e);
        }
    }

    @Override
    protected void onGpsPoint(GpsPointBean gps) {
        startLatLng = null;
        startLatLng = gps.getLatLng();

        try {
            // If a fix comes before onMapReady, mapa is null and the call falls into the catch,
            // leaving mMarker null so that the next fix tries again.
            if (mMarker == null) {
                BitmapDescriptor icono = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
                mMarker = mapa.addMarker(new MarkerOptions().position(gps.getLatLng()).icon(icono));
                myHasCode = mMarker.hashCode();
            } else {
                mMarker.setPosition(gps.getLatLng());
            }

            if (marcadorSeleccionado)
                centrarMapa(mMarker.getPosition());

        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Animates the camera to the given point at a fixed zoom of 17.
     */
    private void centrarMapa(LatLng latLng) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(17.0F)
                .build();

        mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Opens TaximetroActivity; FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the back
     * stack by clearing the activities above it.
     */
    public void verTaximetro(View v) {
        Intent intent = new Intent(mContext, TaximetroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // Refreshes the cost and the counters each time the screen returns, so the labels show the
        // current stored values.
        actualizarUITaximetro();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Wrapper that takes a View and delegates to the base class's finalizarTaximetro().
     */
    public void finalizarTaximetro(View v) {
        finalizarTaximetro();
    }

    @Override
    protected void actualizarUITaximetro() {
        try {
            // "$0" is set first so the label is still reset if reading the preference throws.
            txtCosto.setText("$0");
            String costo = mSharedPreferences.getString("totalServicio", "$0");
            txtCosto.setText(costo);
        } catch (Exception e) {
            log(ERROR, e);
        }
        actualizarTaximetro();
    }
}
