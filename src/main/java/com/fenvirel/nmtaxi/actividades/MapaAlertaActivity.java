/*
 * Shows one notification's client location on a map, using the vehicle's Base64-encoded icon as
 * the marker when that icon decodes. onCreate reads the notification, the vehicle and the title
 * from the intent extras and requests the map asynchronously. onMapReady stores the map, applies a
 * night style in the evening and night hours, and only then calls pintarPunto, which needs the map
 * to be set. The MapView lifecycle calls are forwarded from the activity's own lifecycle methods.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.VehiculoBean;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.ByteArrayInputStream;
import java.util.Calendar;

public class MapaAlertaActivity extends BaseActionBarActivity implements OnMapReadyCallback {

    private MapView mMapView;
    private GoogleMap mapa;
    private NotificacionBean notificacionBean;
    private VehiculoBean mVehiculoBean;
    private ToggleButton checkVistaSat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_reporte);
        configurarActionBar(true);
        // The extras bundle is read without a null check, so the activity has to be started with a
        // bundle holding these keys.
        Bundle b = getIntent().getExtras();
        notificacionBean = b.getParcelable("notificacion");
        mVehiculoBean = b.getParcelable("vehiculoBean");
        setTitle(b.getString("titulo"));
        mMapView = (MapView) findViewById(R.id.map);

        // The MapView has to receive onCreate before getMapAsync, and the lifecycle overrides
        // below keep forwarding events to it.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        checkVistaSat = (ToggleButton) findViewById(R.id.checkVistaSat);
        checkVistaSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the map has loaded there is nothing to switch, so the tap is undone.
                if (mapa == null) {
                    checkVistaSat.toggle();
                    return;
                }
                // Checked means the hybrid satellite view, and the button then shows the street
                // icon as the way back; unchecked restores the normal map and the satellite icon.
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

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
    }

    /**
     * Adds one marker at the notification's client coordinate, titled with the notification's
     * title, and animates the camera to it at reporteZoom. Nothing is drawn when the notification
     * is null. When there is no vehicle, or its icon cannot be decoded, the default marker is used
     * instead.
     */
    public void pintarPunto() {
        try {
            if (notificacionBean != null) {
                if (mVehiculoBean != null) {
                    Bitmap bmp = null;
                    try {
                        // The icon string is decoded from Base64 to raw image bytes, and
                        // BitmapFactory then turns those bytes into a Bitmap. decodeStream returns
                        // null for bytes it cannot read, which also leads to the plain-marker
                        // branch.
                        byte[] btDataBytes = Base64.decode(mVehiculoBean.getIcono64().getBytes(), Base64.DEFAULT);
                        bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(btDataBytes));
                    } catch (Exception e) {
                        // A missing or malformed Base64 icon falls back to the default marker too.
                        log(ERROR, e);
                    }
                    if (bmp != null) {
                        Marker marker = mapa.addMarker(new MarkerOptions().
                                position(notificacionBean.getCoordenadaCliente()).
                                icon(BitmapDescriptorFactory.fromBitmap(bmp)).
                                title(notificacionBean.getTitulo()));
                        CameraPosition cameraPosition = new CameraPosition.Builder().
                                target(marker.getPosition()).
                                zoom(reporteZoom).
                                build();

                        mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                    } else {
                        Marker marker = mapa.addMarker(new MarkerOptions().
                                position(notificacionBean.getCoordenadaCliente()).
                                title(notificacionBean.getTitulo()));
                        CameraPosition cameraPosition = new CameraPosition.Builder().
                                target(marker.getPosition()).
                                zoom(reporteZoom).
                                build();

                        mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    }
                } else {
                    Marker marker = mapa.addMarker(new MarkerOptions().
                            position(notificacionBean.getCoordenadaCliente()).
                            title(notificacionBean.getTitulo()));

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(marker.getPosition())
                            .zoom(reporteZoom)
                            .build();

                    mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            }
        } catch (Exception e) {
            // Any other failure is logged and the map is left without the marker.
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
            if ((hora >= 18 && hora <= 23) || (hora >= 0 && hora <= 5))
                mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
        } catch (Resources.NotFoundException e) {
            // A missing style resource only costs the night look; the marker is still drawn
            // afterwards.
            log(ERROR, e);
        }

        // This call sits here rather than in onCreate because pintarPunto dereferences mapa, which
        // is only set in this callback.
        pintarPunto();
    }
}
