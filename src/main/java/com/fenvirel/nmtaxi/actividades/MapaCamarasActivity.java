/*
 * Shows stored speed cameras on a Google map, follows the device with fused location updates, and
 * warns the driver with vibration, speech and sounds when it nears a camera. onCreate builds the
 * location client, map view, speech engine and sound pool; onStart connects the client and
 * downloads the camera set through GetCamaras until a download has been stored; onConnected waits
 * three seconds and then starts updates. Each fix reaches onLocationChanged, which moves the
 * own-position marker, shows the speed, recenters the map in follow mode and, when the detector
 * preference is on, passes nearby cameras to inArea, which picks tones or speech through
 * playAlerta. Detection state is shared across fixes in mCamaraBean, contadorAlerta and
 * marcadorSeleccionado, and cameras are drawn by pintarCamara from the DAO, from a sync, or from a
 * camera returned by AgregarCamaraActivity.
 */
package com.fenvirel.nmtaxi.actividades;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.interfaces.LatLngInterpolator;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.MarkerAnimation;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity acts as the map's location source, the Play Services client's connection listener,
 * the fused location listener and the speech engine's init listener, so all of these callbacks
 * share its fields.
 */
public class MapaCamarasActivity extends BaseActionBarActivity
        implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationSource, TextToSpeech.OnInitListener {

    /**
     * Request code for AgregarCamaraActivity; onActivityResult acts only on results that carry
     * this code.
     */
    public static final int NUEVA_CAMARA = 200;
    private GoogleMap mapa;
    private GoogleApiClient mGoogleApiClient;
    private TextToSpeech tts;
    private LocationRequest mLocationRequest;
    private Location mLastLocation;
    private MapView mMapView;
    /**
     * Set by the map through activate and cleared by deactivate; onLocationChanged forwards each
     * fix to it only while it is set.
     */
    private LocationSource.OnLocationChangedListener myLocationListener = null;
    private Marker myMarker;
    private TextView txtVelocidadCamara;
    private TextView km_h;
    /**
     * Hash code of the own-position marker, taken when the first fix creates it; onMarkerClic
     * compares clicked markers against it, and it stays 0 until then.
     */
    private int myHasCode = 0;
    /**
     * Follow mode: while true, every fix recenters the camera on the device; clicking the own
     * marker toggles it and the my-location button turns it back on.
     */
    private boolean marcadorSeleccionado = true;
    private CamarasDao camarasDao;
    /**
     * All cameras from the DAO, null until cargarCamaras runs; onPause empties it, and its size is
     * sent as the camera count when adding a new camera.
     */
    private ArrayList<CamaraBean> listaCamarasDisponibles;
    /**
     * Cameras near the last fix, replaced on each fix while no camera is being tracked.
     */
    private ArrayList<CamaraBean> listaCamarasCercanas;
    private SoundPool sp;
    /**
     * Sound IDs returned by SoundPool.load, one per alert ring plus one for being inside a
     * camera's area; playAlerta passes them to play.
     */
    private int flujoTonoInRadioExterno;
    private int flujoTonoInRadioMedio;
    private int flujoTonoInRadioInterno;
    private int flujoTonoInArea;

    private ToggleButton checkVistaSat;

    /**
     * Limit for the counter below: alerts that respect it play only while contadorAlerta is at
     * most 7.
     */
    private int maximaAlerta = 7;

    /**
     * Starts at 1 and grows with every playAlerta call; the first call speaks instead of playing a
     * tone. From 1 the calls run 1→2 (speech), then 2..7 (tones), reaching 8, after which the
     * limited ring alerts stop until resetContadorAlerta.
     */
    private int contadorAlerta = 1;

    /**
     * Camera whose area the device is in, set when its inArea code is 1 and cleared on -1; while
     * set, only this camera is checked on each fix.
     */
    private CamaraBean mCamaraBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_camara);
        configurarActionBar(true);
        // The engine starts asynchronously and reports back in onInit, which sets the language.
        tts = new TextToSpeech(this, this);

        buildGoogleApiClient();

        mMapView = (MapView) findViewById(R.id.mapview);
        // MapView needs the activity's lifecycle calls forwarded to it; getMapAsync later calls
        // onMapReady, where the map is set up.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        txtVelocidadCamara = (TextView) findViewById(R.id.txtVelocidadCamara);
        km_h = (TextView) findViewById(R.id.km_h);

        checkVistaSat = (ToggleButton) findViewById(R.id.checkVistaSat);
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

        Typeface fp = Typeface.createFromAsset(getAssets(), "font/letra_velocimetro.ttf");
        txtVelocidadCamara.setTypeface(fp);

        km_h.setTypeface(fp);


        camarasDao = CamarasDao.getInstance(this);


        // From API 21 the pool is built with audio attributes; older devices use the constructor
        // on the notification stream. Both allow up to 8 sounds at once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttrib = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            sp = new SoundPool.Builder()
                    .setAudioAttributes(audioAttrib)
                    .setMaxStreams(8)
                    .build();
        } else {
            sp = new SoundPool(8, AudioManager.STREAM_NOTIFICATION, 0);
        }

        // Hardware volume keys then adjust the notification stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);

        // Loading runs in the background; the returned IDs, not the resource IDs, are what play
        // expects.
        flujoTonoInRadioExterno = sp.load(this, R.raw.sonar, 1);
        flujoTonoInRadioMedio = sp.load(this, R.raw.sonar_2, 1);
        flujoTonoInRadioInterno = sp.load(this, R.raw.sonar_3, 1);
        flujoTonoInArea = sp.load(this, R.raw.camara_alert, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.camara_menu, menu);
        try {
            // Exactly one of the start and stop items is shown, depending on whether the detector
            // preference is on.
            boolean estadoDetener = myPreferencia.isDetectorCamaraActivado();

            MenuItem iniciar = menu.findItem(R.id.action_iniciar);
            if (iniciar != null) {
                iniciar.setVisible(!estadoDetener);
            }

            MenuItem detener = menu.findItem(R.id.action_detener);
            if (detener != null) {
                detener.setVisible(estadoDetener);
            }

        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_addcam:
                // Adding a camera needs a known fix and a loaded list; the position becomes the
                // new camera's location and the list size is passed as the current count.
                if (mLastLocation != null && listaCamarasDisponibles != null) {
                    Intent intent = new Intent(mContext, AgregarCamaraActivity.class);
                    intent.putExtra("locationCamera", new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()));
                    intent.putExtra("cam", listaCamarasDisponibles.size());
                    startActivityForResult(intent, NUEVA_CAMARA);
                } else {
                    Toast.makeText(mContext, "Esperando ubicación...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_iniciar:
                // onLocationChanged reads this preference before checking cameras;
                // invalidateOptionsMenu re-runs onCreateOptionsMenu so the visible item flips.
                myPreferencia.setDetectorCamaraActivado(true);
                invalidateOptionsMenu();
                break;


            case R.id.action_detener:
                myPreferencia.setDetectorCamaraActivado(false);
                invalidateOptionsMenu();
                break;

            case R.id.action_sync:
                // Manual sync: downloads the camera set again, replaces the stored one and
                // repaints the map.
                new GetCamaras().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }

        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public synchronized void leerTexto(String texto) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            // Uses the activity's hash code as the utterance ID; QUEUE_FLUSH drops whatever is
            // being spoken or queued, so a new warning cuts off the previous one.
            String utteranceId = this.hashCode() + "";
            tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        } else {
            // Before API 21 the utterance ID goes in a parameter map with the older speak
            // overload.
            HashMap<String, String> myHashAlarm = new HashMap();//utterance
            myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
            tts.speak(texto, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            // The language is set only when the engine started; on failure it is left as it is.
            tts.setLanguage(Locale.getDefault());
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Map and location work run only when Google Play services is available on the device.
        int success = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (success == ConnectionResult.SUCCESS) {
            mMapView.onResume();
            // onPause empties the camera list, so it is read again for the count a new camera gets.
            if (listaCamarasDisponibles != null) {
                // Only a list already created by cargarCamaras is reloaded; before the map is
                // ready it stays null.
                listaCamarasDisponibles = camarasDao.getAllCamaraBean();
            }
            if (mGoogleApiClient.isConnected()) {
                //restart location updates every time we come back
                CountDownTimer cdt = new CountDownTimer(3000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        startLocationUpdates();
                    }
                };
                cdt.start();
            } else {
                // After onPause the client is disconnected, so this branch reconnects it and
                // onConnected schedules the updates.
                mGoogleApiClient.connect();
            }

        }


    }

    private void cargarCamaras() {
        // Draws every stored camera and shows the count in the toolbar title, for example "… -
        // 42"; with no cameras nothing is drawn and the title is left unchanged.
        listaCamarasDisponibles = camarasDao.getAllCamaraBean();
        if (listaCamarasDisponibles != null) {
            if (listaCamarasDisponibles.size() > 0) {
                pintarCamara(listaCamarasDisponibles);

                if (toolbar != null) {
                    if (listaCamarasDisponibles.size() > 0) {
                        toolbar.setTitle(getText(R.string.titulo_wind_cam) + " - " + listaCamarasDisponibles.size());
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Besides removing updates this disconnects the client and detaches the map's location
        // source.
        stopLocationUpdates();

        if (listaCamarasDisponibles != null) {
            listaCamarasDisponibles.clear();
        }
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
        // The map view is destroyed before the speech engine and sound pool are released.
        mMapView.onDestroy();

        // Stops any speech and releases the TextToSpeech engine and the alert sounds.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        sp.release();

        super.onDestroy();

    }



    @Override
    public void onMapReady(GoogleMap googleMap
    ) {

        try {
            mapa = googleMap;

            mapa.getUiSettings().setZoomControlsEnabled(true);
            mapa.getUiSettings().setMapToolbarEnabled(false);


            try {
                Calendar c = Calendar.getInstance();
                int hora = c.get(Calendar.HOUR_OF_DAY);

                // Night style covers the hours 18 to 23 and 0 to 5; at 05:59 the hour is 5, so
                // night style applies, while at 06:00 the default style stays.
                if ((hora >= 18 && hora <= 23) || (hora >= 0 && hora <= 5)) {
                    mapa.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.mapstyle_night));
                }

            } catch (Resources.NotFoundException e) {
                log(Log.DEBUG, e);
            }


            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                // Sin permiso de ubicación no se configura el resto del mapa
                return;
            }

            // The map's own location layer is off; the map instead receives fixes from this
            // activity through activate and onLocationChanged.
            mapa.setMyLocationEnabled(false);
            mapa.setLocationSource(this);

            mapa.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {

                    // Pressing the button turns follow mode back on and restores the normal
                    // own-marker icon.
                    if (!marcadorSeleccionado) {
                        marcadorSeleccionado = !marcadorSeleccionado;
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
                        myMarker.setIcon(bitmapDescriptor);
                    }

                    // Reads the last fix, which onConnected or onLocationChanged must have set
                    // before the button is used.
                    LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());

                    CameraPosition cp = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(reporteZoom)
                            .tilt(90)
                            .build();


                    mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cp));

                    return true;
                }
            });

            mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    onMarkerClic(marker);
                    // Returning false keeps the map's default marker behavior, which centers on
                    // the marker and shows its info window.
                    return false;
                }
            });


            // Before the first fix, the map is centered on the point stored in the app object, if
            // there is one.
            LatLng latLng = NMTaxiApp.getGpsPointBean() != null ? NMTaxiApp.getGpsPointBean().getLatLng() : null;

            if (latLng != null) {
                centrarMapa(latLng);
            }

            // Cameras are drawn only once the map exists, which is why loading happens here rather
            // than in onCreate.
            cargarCamaras();


        } catch (Exception e) {
            log(Log.DEBUG, e);
        }

    }

    /**
     * Draws each camera in turn; the list is neither copied nor changed.
     */
    private void pintarCamara(ArrayList<CamaraBean> lista) {
        for (CamaraBean camara : lista) {
            pintarCamara(camara);
        }
    }

    private void centrarMapa(LatLng latLng, float bearing, float speed) {

        // The bearing follows the device only above 5 km/h; at 4 km/h the map keeps its current
        // bearing, which stops the view from spinning on noisy headings while stopped. Zoom is
        // kept as it is.
        CameraPosition cp = new CameraPosition.Builder()
                .target(latLng)
                .bearing(speed > 5 ? bearing : mapa.getCameraPosition().bearing)
                .tilt(90)
                .zoom(mapa.getCameraPosition().zoom)
                .build();

        mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    private void centrarMapa(LatLng latLng) {
        // Recenters at reporteZoom with no bearing or tilt given, so the builder's defaults of 0
        // apply.
        CameraPosition cp = new CameraPosition.Builder()
                .target(latLng)
                .zoom(reporteZoom)
                .build();

        mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
    }

    private Location convertLatLngToLocation(LatLng latLng) {
        Location loc = new Location("someLoc");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        return loc;
    }

    private void pintarCamara(CamaraBean camaraBean) {

        try {

            // The icon is picked from the camera's speed truncated to int, for example 59.9
            // becomes 59.
            BitmapDescriptor bitmapDescriptor = chooseImageCamara((int) camaraBean.getVelocidad());

            if (bitmapDescriptor != null) {
                LatLng latLng = camaraBean.getLatLng();


                int colorExterno;
                int colorMedio;
                int colorInterno;


                try {
                    // Cameras with status "P" get their own colors; otherwise type 2 gets the
                    // anti-lock colors and every other type the standard ones. A null status
                    // throws, and the catch falls back to the standard colors.
                    if (camaraBean.getEstado().equalsIgnoreCase("P")) {
                        colorExterno = getResources().getColor(R.color.radio_p_camara_3);
                        colorMedio = getResources().getColor(R.color.radio_p_camara_2);
                        colorInterno = getResources().getColor(R.color.radio_p_camara_1);
                    } else {
                        if (camaraBean.getTipo() == 2) {
                            colorExterno = getResources().getColor(R.color.radio_camara_antibloqueo_3);
                            colorMedio = getResources().getColor(R.color.radio_camara_antibloqueo_2);
                            colorInterno = getResources().getColor(R.color.radio_camara_antibloqueo_1);
                        } else {
                            colorExterno = getResources().getColor(R.color.radio_camara_3);
                            colorMedio = getResources().getColor(R.color.radio_camara_2);
                            colorInterno = getResources().getColor(R.color.radio_camara_1);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    log(Log.DEBUG, e);

                    colorExterno = getResources().getColor(R.color.radio_camara_3);
                    colorMedio = getResources().getColor(R.color.radio_camara_2);
                    colorInterno = getResources().getColor(R.color.radio_camara_1);
                }
                // Rings are added from the outer to the inner radius.
                mapa.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(camaraBean.getRadioExterno())
                        .fillColor(colorExterno)
                        .strokeColor(colorExterno)
                        .strokeWidth(1.0F));
                mapa.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(camaraBean.getRadioMedio())
                        .fillColor(colorMedio)
                        .strokeColor(colorMedio)
                        .strokeWidth(1.0F));
                mapa.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(camaraBean.getRadioInterno())
                        .fillColor(colorInterno)
                        .strokeColor(colorInterno)
                        .strokeWidth(1.0F));

                // The camera marker is added after its rings, with the icon chosen above.
                mapa.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDescriptor));

                try {
                    // If the camera has zone points, they are joined into a red polygon in the
                    // order returned; a failure here leaves the rings and marker already drawn.
                    if (camaraBean.getZona() != null && camaraBean.getZona().size() > 0) {
                        ArrayList<LatLng> latLngArrayList = new ArrayList<>();

                        for (PuntoCamaraBean punto : camaraBean.getZona()) {
                            latLngArrayList.add(punto.getLatLng());
                        }


                        mapa.addPolygon(new PolygonOptions()
                                .addAll(latLngArrayList)
                                .strokeColor(Color.RED)
                                .fillColor(Color.RED));
                    }
                } catch (Exception e) {
                    log(Log.DEBUG, e);
                }

            }
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    private BitmapDescriptor chooseImageCamara(int type) throws Exception {
        BitmapDescriptor bitmapDescriptor;

        try {

            // Speeds 20 to 100 in steps of 10 have their own icons and 0 has the anti-lock icon;
            // anything else, such as 45 or 59, gets the generic camera icon.
            switch (type) {
                case 20:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._20);
                    break;
                case 30:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._30);
                    break;
                case 40:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._40);
                    break;
                case 50:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._50);
                    break;
                case 60:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._60);
                    break;
                case 70:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._70);
                    break;
                case 80:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._80);
                    break;
                case 90:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._90);
                    break;
                case 100:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable._100);
                    break;

                case 0:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.lantibloqueo);
                    break;

                default:
                    bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.cam_veloc);
            }

        } catch (Exception e) {
            log(Log.DEBUG, e);
            bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.cam_veloc);
        }


        return bitmapDescriptor;
    }

    private void onMarkerClic(Marker marker) {

        // Only a click on the own-position marker toggles follow mode; clicks on camera markers
        // leave it unchanged.
        if (marker.hashCode() == myHasCode) {

            marcadorSeleccionado = !marcadorSeleccionado;

        }

        // With follow mode off, the own marker is dimmed and the camera zooms to 15 on the clicked
        // marker, which may be a camera marker.
        if (!marcadorSeleccionado) {
            LatLng myLatLng = marker.getPosition();


            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui_d);
            if (myMarker != null) {
                myMarker.setIcon(bitmapDescriptor);
            }
            CameraPosition cp = new CameraPosition.Builder()
                    .target(myLatLng)
                    .zoom(15)
                    .build();

            mapa.animateCamera(CameraUpdateFactory.newCameraPosition(cp));
        } else {
            // With follow mode on, the own marker keeps or regains its normal icon.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);
            if (myMarker != null) {
                myMarker.setIcon(bitmapDescriptor);
            }
        }


    }


    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();

        // On the first start, before any successful download, this fetches the camera set.
        validarCamaras();
    }

    private void validarCamaras() {
        try {
            // The flag defaults to 0 and is set to 1 only by GetCamaras after a non-empty download
            // is stored, so failed or empty downloads are retried on the next start.
            if (mSharedPreferences.getInt("CamarasDescargadas", 0) == 0) {
                new GetCamaras().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            log(Log.DEBUG, e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Pairs with the connect in onStart.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    protected synchronized void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // The request must exist before startLocationUpdates passes it to the fused provider.
        createLocationRequest();
    }


    protected void startLocationUpdates() {

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {

                // Updates are requested only if the fine or the coarse location permission is
                // granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                // Fixes arrive in onLocationChanged at the intervals set in createLocationRequest.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }

    }


    protected void stopLocationUpdates() {

        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {

                // Removes updates, then disconnects; the location source is detached here and set
                // again in onConnected.
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
                mGoogleApiClient.disconnect();
                if (mapa != null) {
                    mapa.setLocationSource(null);
                }
            }
        }


    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Intervals come from Parametro; high accuracy asks the fused provider to prefer GPS.
        mLocationRequest.setInterval(Parametro.UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(Parametro.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    public void onConnected(Bundle bundle) {
        // stopLocationUpdates clears the location source and disconnects, so the source is set
        // again on every connection. The services may connect before the map has loaded; then
        // onMapReady sets it.
        if (mapa != null) {
            mapa.setLocationSource(this);
        }

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // The last known fix may be null until the first update arrives; the add-camera action
        // checks for that.
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);

        // Updates start 3 seconds after connecting, the same delay used in onResume.
        CountDownTimer cdt = new CountDownTimer(3000L, 1000L) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                startLocationUpdates();
            }
        };
        cdt.start();


    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }


    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {

        // Stored first, so that other actions use the newest fix, and then forwarded to the map's
        // location layer.
        mLastLocation = location;

        if (myLocationListener != null) {
            myLocationListener.onLocationChanged(mLastLocation);
        }

        if (mLastLocation != null) {
            LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            // The first fix creates the own marker and centers the map; later fixes animate the
            // existing marker to the new point.
            if (myMarker == null) {

                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui);

                myMarker = mapa.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(bitmapDescriptor));


                // Recorded so onMarkerClic can tell the own marker from camera markers.
                myHasCode = myMarker.hashCode();


                centrarMapa(latLng);
            } else {


                LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
                MarkerAnimation.animateMarkerToGB(myMarker, latLng, latLngInterpolator);

            }

            // m/s a km/h
            double num = mLastLocation.getSpeed();
            // getSpeed is in m/s; multiplying by 3.6 gives km/h, and the cast truncates: 10 m/s
            // becomes 36.0 and shows as 36.
            num = num * 3.6;
            int v = (int) num;


            String converted = String.valueOf(v);
            txtVelocidadCamara.setText(converted);

            if (marcadorSeleccionado) {
                // The truncated km/h value is passed as the speed that decides whether the bearing
                // follows the device.
                centrarMapa(latLng, mLastLocation.getBearing(), v);
            }


            if (listaCamarasCercanas != null) {
                // The list is emptied on every fix; when a camera is tracked it is not refilled
                // and stays empty.
                listaCamarasCercanas.clear();
            }

            // Cameras are checked only while the detector preference is on; the marker and speed
            // are updated either way.
            if (myPreferencia.isDetectorCamaraActivado()) {
                try {
                    if (mCamaraBean == null) {
                        // Fetches the cameras the DAO returns for 150 around the current position.
                        listaCamarasCercanas = camarasDao.getAllCamaraBeanByLatLng(latLng, 150);

                        if (listaCamarasCercanas != null && listaCamarasCercanas.size() > 0) {
                            for (CamaraBean camaraBean : listaCamarasCercanas) {
                                // inArea returns true for code 1 and for unhandled codes, so the
                                // loop stops at the first such camera; ring codes return false, so
                                // several cameras can sound on one fix.
                                if (inArea(camaraBean, latLng, v)) {
                                    break;
                                }
                            }
                        } else {
                            // With no nearby cameras the alert counter starts over, so the next
                            // approach begins with speech again.
                            resetContadorAlerta();
                        }
                    } else {
                        // While a camera is tracked only it is checked, and the result is ignored;
                        // code -1 clears the tracking.
                        inArea(mCamaraBean, latLng, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private boolean inArea(CamaraBean camaraBean, LatLng latLng, int speed) {
        // The code comes from CamaraBean.inArea: 1 is handled by camera type, 4, 3 and 2 play the
        // outer, middle and inner ring tones, and -1 ends tracking.
        int location = camaraBean.inArea(latLng);
        boolean inArea = false;

        switch (location) {
            case 1: {
                switch (camaraBean.getTipo()) {
                    //externo
                    case 0: {
                        playAlerta(flujoTonoInRadioExterno, 0);
                    }
                    break;
                    //preventiva
                    case 1: {
                        // Above the camera's speed the area tone plays on every fix, ignoring the
                        // counter; at or below it, it plays only within the alert limit.
                        if (speed > (int) camaraBean.getVelocidad()) {
                            playAlerta(flujoTonoInArea, 0);
                        } else {
                            if (contadorAlerta <= maximaAlerta) {
                                playAlerta(flujoTonoInArea, 0);
                            }
                        }
                    }
                    break;
                    //Anti bloqueo
                    case 2: {
                        // Types 2 and 3 alert once per bean object, with 5 or 10 repeats; since
                        // the tracked bean is reused while it is tracked, they sound once while
                        // inside.
                        if (!camaraBean.isAlertada()) {
                            playAlerta(flujoTonoInArea, 5);
                            camaraBean.setAlertada(true);
                        }
                    }
                    break;

                    //copia preventiva
                    case 3: {
                        if (!camaraBean.isAlertada()) {
                            playAlerta(flujoTonoInArea, 10);
                            camaraBean.setAlertada(true);
                        }
                    }
                    break;
                }
                this.mCamaraBean = null;
                // Records the camera so later fixes check only it until its code becomes -1.
                this.mCamaraBean = camaraBean;
                inArea = true;
            }
            break;

            case 4:
            case 3:
            case 2:
                if (contadorAlerta <= maximaAlerta) {
                    // Code 4 plays the outer tone, 3 the middle tone and 2 the inner tone, all
                    // within the alert limit.
                    playAlerta((location == 4) ? flujoTonoInRadioExterno : ((location == 3) ? flujoTonoInRadioMedio : flujoTonoInRadioInterno), 0);
                }
                break;
            case -1:
                this.mCamaraBean = null;
                break;
            // Any other code counts as inside, which stops the nearby-camera loop without changing
            // the tracked camera.
            default:
                inArea = true;
                break;
        }

        return inArea;
    }

    private void anunciarCamara() {
        leerTexto("Se está acercando a un punto de detección electrónica");
    }

    private void playAlerta(int idSonido, int repetir) {
        // Every alert vibrates, including ones where the counter turns the sound into speech.
        vibrador.vibrate(Parametro.VIBRAR_SHORT);

        // The first alert of an approach is spoken; later ones play the given sound.
        if (contadorAlerta <= 1) {
            anunciarCamara();
        } else {
            synchronized (sp) {
                // Plays at full left and right volume, priority 1 and normal rate; repetir is the
                // number of extra repeats, so 5 plays the sound six times.
                sp.play(idSonido, 1, 1, 1, repetir, 1);
            }
        }

        // The counter grows even when speech is used instead of a sound.
        contadorAlerta++;
    }

    private void resetContadorAlerta() {
        this.contadorAlerta = 1;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by the map once this activity is set as its location source; fixes then reach the
        // map through this listener.
        this.myLocationListener = listener;
    }

    @Override
    public void deactivate() {
        this.myLocationListener = null;
    }

    /**
     * Downloads the camera set, replaces the local table with it and redraws the map, showing a
     * blocking progress dialog while it runs.
     */
    private class GetCamaras extends AsyncTask<Void, Integer, ArrayList<CamaraBean>> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Cargando...");
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.show();
        }


        @Override
        protected ArrayList<CamaraBean> doInBackground(Void... params) {
            // A null or empty result leaves the stored cameras and the download flag untouched.
            ArrayList<CamaraBean> lista = NetworkUtilities.getCamaras();

            if (lista != null) {
                if (lista.size() > 0) {
                    try {
                        pDialog.setMax(lista.size());

                        // All stored cameras are deleted before the new ones are inserted, so the
                        // table holds only this download; an exception partway leaves it partly
                        // filled and the flag unset.
                        camarasDao.deleteAllData();

                        for (int i = 0; i < lista.size(); i++) {
                            CamaraBean item = lista.get(i);

                            camarasDao.insert(item);

                            // Progress is counted from 1, so the bar reaches its maximum after the
                            // last insert.
                            publishProgress(i + 1);
                        }

                        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                        // Marks the download as done so validarCamaras skips it on later starts.
                        mEditor.putInt("CamarasDescargadas", 1);
                        mEditor.commit();

                    } catch (Exception e) {
                        log(Log.DEBUG, e);
                    }
                }
            }
            return lista;
        }

        @Override
        protected void onProgressUpdate(Integer... progreso) {
            try {
                pDialog.setProgress(progreso[0]);
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<CamaraBean> lista) {
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                if (lista != null) {
                    if (lista.size() > 0) {

                        // clear removes every overlay, including the own marker, so myMarker is
                        // reset and the next fix creates a new one with a new hash code.
                        mapa.clear();
                        myMarker = null;

                        // Only the downloaded cameras are drawn; the list field keeps its earlier
                        // contents.
                        pintarCamara(lista);

                        if (toolbar != null) {
                            if (lista.size() > 0) {
                                toolbar.setTitle(getText(R.string.titulo_wind_cam) + " - " + lista.size());
                            }
                        }
                    }
                }
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == NUEVA_CAMARA) {
                if (data != null) {
                    try {
                        // The new camera comes back as a parcelable extra; it is drawn at once and
                        // appended so the next add sends the updated count.
                        CamaraBean camaraBean = data.getParcelableExtra("camaraBean");

                        if (camaraBean != null) {
                            pintarCamara(camaraBean);
                            if (listaCamarasDisponibles != null) {
                                listaCamarasDisponibles.add(camaraBean);
                            }
                        }

                    } catch (Exception e) {
                        log(Log.DEBUG, e);
                    }
                }
            }
        }
    }
}
