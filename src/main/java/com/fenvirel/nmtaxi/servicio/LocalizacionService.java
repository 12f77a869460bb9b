/*
 * Runs as a sticky foreground Android service that takes fused-provider GPS fixes, turns each fix
 * into a GpsPointBean, labels it parked, stopped or moving, and broadcasts it to the app's
 * screens. A per-second RelojLocalizacion thread calls back into validarTrama, which sends the
 * current point to the server over UDP once enough distance or time has built up. The last point
 * lives in the static gpsPointBean, mirrored into NMTaxiApp, and is shared by the location
 * callback, the clock thread and the service-assignment code. A Firebase listener watches the
 * driver's node for an assigned service, fetches it, stores it and opens AlarmaActivity. Fixes
 * also drive nearby-camera alerts and mock-location reporting. onCreate builds the clients,
 * onStartCommand starts the clock, updates and listener, and onDestroy tears them down.
 */
package com.fenvirel.nmtaxi.servicio;

import android.Manifest;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.AccionesActivity;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.AlertaGpsFalsoActivity;
import com.fenvirel.nmtaxi.actividades.BaseActionBarActivity;
import com.fenvirel.nmtaxi.actividades.ListaOfertaServicioActivity;
import com.fenvirel.nmtaxi.actividades.SolicitarTurnoActivity;
import com.fenvirel.nmtaxi.actividades.TurnoActivity;
import com.fenvirel.nmtaxi.asynctask.AsynResetMqttLocation;
import com.fenvirel.nmtaxi.asynctask.AsyncSendAlerta;
import com.fenvirel.nmtaxi.asynctask.AsyncSendGpsPointBean;
import com.fenvirel.nmtaxi.basedato.NMTaxiContract.EstadoServicio;
import com.fenvirel.nmtaxi.broadcast.GpsChangeReceiver;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.listener.OnValidarTramaListener;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;
import com.fenvirel.nmtaxi.sync.ClienteUdp;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.NMTaximetro;
import com.fenvirel.nmtaxi.utils.NotificacionNMTaxiManager;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Service que se encarga de hace el trackeo del con el GPS del celular
 */
public class LocalizacionService extends Service implements TextToSpeech.OnInitListener, OnValidarTramaListener {
    /**
     * Used as the log tag everywhere, including inside the static RelojLocalizacion, and as the
     * name of the HandlerThread created in onCreate.
     */
    private static final String TAG = "LocalizacionService";
    private Context mContext;
    private NotificacionNMTaxiManager notificacionNMTaxiManager;
    /**
     * Responde a la llamada si identificar el caso de la llamada, si es para leer texto.
     */
    public static final int LEER_TEXTO = 132;
    /**
     * Extra key for the text to speak in a SERVICE_LEER_TEXTO broadcast handled by
     * ProgressReceiver.
     */
    public static final String TEXTO_PARA_LEER = "textoParaLeer";
    /**
     * Used both as the broadcast action and as the extra key: sendResult puts the GPS point under
     * it, and onOfertaFromServer reuses the action for offer updates, told apart by the
     * "casoMensaje" extra.
     */
    public static final String SERVICE_RESULT = "REQUEST_PROCESSED_POSITIONS_NMTAXI";
    /**
     * Action that ProgressReceiver is registered for in onCreate.
     */
    public static final String SERVICE_LEER_TEXTO = "REQUEST_PROCESSED_TEXTO_LEER_NMTAXI";
    /**
     * Notification id shared by startForeground and the status icon that EnviarEstadoServidor
     * cancels and redraws on each send.
     */
    public static int LOCATION_SERVICE = 235;
    /**
     * Camera currently being approached; while it is non-null, validarCamaras checks only this
     * camera and skips the nearby query, and inArea sets it back to null once the zone reports -1.
     */
    private CamaraBean mCamaraBean;
    private ProgressReceiver rcv;
    /**
     * Distance and time thresholds read from preferences on each start command; the time is
     * compared against the clock's count, which grows by 1000 per tick, so it is in milliseconds.
     */
    private int distanciaTransmisionGps;
    private int tiempoTransmisionGps;
    /**
     * Last known point, static so the clock thread can reach it through getGpsPointBean; a
     * separate copy is kept in NMTaxiApp.
     */
    private static GpsPointBean gpsPointBean;
    /**
     * Handler on a background HandlerThread; onDestroy clears its queue.
     */
    private Handler mServiceHandler;
    private RelojLocalizacion mReloj;
    private PersonaBean personaBean;
    /**
     * Static, so every instance of the service overwrites the same field in onCreate.
     */
    static SharedPreferences mSharedPreferencesDefault;
    private MyPreferencia myPreferencia;
    //Receiver que esta vigilando cuando se prende y se apaga el GPS
    private GpsChangeReceiver gpsChangeReceiver;
    private DatabaseReference dbServicios;
    private ValueEventListener servicioListener;
    private FusedLocationProviderClient mFusedLocationClient;
    private CamarasDao camarasDao;
    /**
     * Distance accumulated since the last UDP send; validarTrama adds to it on every tick and each
     * send resets it to 0.
     */
    private int distancia;
    private CountDownTimer timerUdp;
    private Vibrator vibrador;
    /**
     * Cameras returned by the last nearby query; cleared in place before each new check.
     */
    private ArrayList<CamaraBean> listaCamarasCercanas;
    private LocationRequest mLocationRequest;
    private NMTaximetro nmTaximetro;
    /**
     * Zone alerts stop once contadorAlerta exceeds this: the counter starts at 1 and goes up on
     * every alert, so 7 alerts sound (one spoken, six tones) before the limit is hit.
     */
    private int maximaAlerta = 7;
    /**
     * Reset to 1 only when the nearby query finds no cameras, so the next approach starts again
     * with a spoken announcement.
     */
    private int contadorAlerta = 1;
    private LocationCallback mLocationCallback;
    private TextToSpeech tts;
    private SoundPool sp;
    /**
     * Sample ids returned by SoundPool.load in onCreate and passed to sp.play by playAlerta.
     */
    private int flujoTonoInRadioInterno;
    private int flujoTonoInRadioMedio;
    private int flujoTonoInRadioExterno;
    private int flujoTonoInArea;

    private final int PARQUEADO = 1;
    private final int DETENIDO = 2;
    private final int MOVIMIENTO = 3;
    /**
     * Index 0 holds the current speed state and index 1 the previous one; both start PARQUEADO.
     */
    private int[] estadoVelocidad = {PARQUEADO, PARQUEADO};

    private final int SIN_ACELERACION = 0;
    private final int ACELERANDO = 1;
    private final int DESACELERANDO = -1;
    /**
     * Derived by setEstadoVelocidad from the previous and new speed states.
     */
    private int aceleracion = SIN_ACELERACION;
    /**
     * True while a GetServicioFromFireBase task is running; the Firebase listener skips new
     * queries while it is set so that only one service fetch runs at a time.
     */
    private boolean isConsultandoServicioToServer = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        camarasDao = CamarasDao.getInstance(this);
        vibrador = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        notificacionNMTaxiManager = NotificacionNMTaxiManager.getInstance(this);
        // The service is its own OnInitListener; onInit sets the language once the engine is
        // ready.
        tts = new TextToSpeech(this, this);
        mContext = this;
        myPreferencia = MyPreferencia.getInstance(mContext);
        // Access Shared Preferences
        mSharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(NMTaxiApp.getContext());

        nmTaximetro = NMTaximetro.getInstance(this);

        // SoundPool.Builder needs API 21; older devices use the constructor. Both allow up to 8
        // sounds at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_GAME).build();

            sp = new SoundPool.Builder().setAudioAttributes(aa).setMaxStreams(8).build();
        } else {

            sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        }
        // A failed load is only logged, and any ids not yet loaded keep the int default.
        try {

            flujoTonoInRadioExterno = sp.load(mContext, R.raw.sonar, 1);
            flujoTonoInRadioMedio = sp.load(mContext, R.raw.sonar_2, 1);
            flujoTonoInRadioInterno = sp.load(mContext, R.raw.sonar_3, 1);
            flujoTonoInArea = sp.load(mContext, R.raw.camara_alert, 1);
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Each batch of fixes is reduced to its latest location before entering the same pipeline
        // used by getLastLocation.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onLocationChanged(locationResult.getLastLocation());
            }
        };

        // Must come before onStartCommand, whose requestLocationUpdates passes mLocationRequest.
        createLocationRequest();
        getLastLocation();

        // The thread is started before its Looper is taken, because getLooper waits for a running
        // thread.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        mServiceHandler = new Handler(handlerThread.getLooper());
        /* Receiver que valida si el GPS esta activo o no **/
        gpsChangeReceiver = new GpsChangeReceiver(new GpsChangeReceiver.LocationCallBack() {
            @Override
            public void turnedOn() {
                // A provider switching on clears the fake-GPS flag; switching off is reported the
                // same way as a detected mock location.
                Log.e("GpsReceiver", "is turned on");
                myPreferencia.setGpsFakeActivado(false);
            }

            @Override
            public void turnedOff() {
                Log.e("GpsReceiver", "is turned off");
                alertServerMockLocationDetected();
            }
        });
        // This action string is the platform's broadcast for location providers being switched on
        // or off.
        registerReceiver(gpsChangeReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        /**
         * Receiver que permite leer texto
         */
        IntentFilter filtroLeerTexto = new IntentFilter();
        filtroLeerTexto.addAction(SERVICE_LEER_TEXTO);
        rcv = new ProgressReceiver();
        registerReceiver(rcv, filtroLeerTexto);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int idArranque) {
        personaBean = UserBeanDao.getInstance(mContext).getUserBean();

        if (mReloj == null) {
            mReloj = RelojLocalizacion.getInstance();
            mReloj.setListener(this);

            // A Thread can be started only once, so only a NEW instance is started.
            if (mReloj.getState() == Thread.State.NEW) {
                mReloj.start();
            }
        }
        myPreferencia.reportarce(true);
        tiempoTransmisionGps = myPreferencia.getTransmisionGpsTiempo();
        distanciaTransmisionGps = myPreferencia.getTransmisionGpsDistancia();

        requestLocationUpdates();

        conectarFireBaseFromServicio();

        // The icon shown at first is the "sending" one; EnviarEstadoServidor swaps it for the send
        // result.
        startForeground(LOCATION_SERVICE, notification(R.drawable.ic_conection_send));
        return START_STICKY;
    }

    /**
     * Builds a high-accuracy request with the normal and fastest intervals from Parametro; the
     * fastest interval caps how often fixes can arrive.
     */
    protected void createLocationRequest() {
        try {

            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(Parametro.UPDATE_INTERVAL_IN_MILLISECONDS);

            // Sets the fastest rate for active location updates. Updates will never be more frequent
            // than this value.
            mLocationRequest.setFastestInterval(Parametro.FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);

            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    /**
     * Seeds the pipeline with the provider's cached fix. The task result is null when no fix is
     * known; that case, like a failed task, is only logged.
     */
    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful() && task.getResult() != null) {
                                onLocationChanged(task.getResult());
                            } else {
                                Utils.log(TAG, "Failed to get location.");
                            }
                        }
                    });
        } catch (SecurityException unlikely) {
            Utils.log(TAG, "Lost location permission." + unlikely);
        }
    }

    /**
     * Called from both the main thread and the clock thread. When the service has no point yet, it
     * restores the one kept in NMTaxiApp and passes it through setGpsPointBean, which stores a
     * fresh copy back in NMTaxiApp.
     */
    public static GpsPointBean getGpsPointBean() {
        if (gpsPointBean == null && NMTaxiApp.getGpsPointBean() != null) {
            gpsPointBean = NMTaxiApp.getGpsPointBean();
            setGpsPointBean(gpsPointBean);
        }
        return gpsPointBean;
    }

    /**
     * A point built from a Location has no service data, so the previous point's servicioId and
     * estadoServicioId are copied onto p, which is mutated. p itself becomes the shared point, and
     * NMTaxiApp gets a separate copy made by the copy constructor.
     */
    public static void setGpsPointBean(GpsPointBean p) {
        if (gpsPointBean != null) {
            p.setServicioId(gpsPointBean.getServicioId());
            p.setEstadoServicioId(gpsPointBean.getEstadoServicioId());
        }

        gpsPointBean = p;
        NMTaxiApp.setGpsPointBean(new GpsPointBean(gpsPointBean));
    }

    private Notification notification(int icono) {
        return notificacionNMTaxiManager.generarNotificacionForegroundLocalizacion(icono);
    }

    @Override
    public void onDestroy() {

        try {
            if (gpsChangeReceiver != null) {
                unregisterReceiver(gpsChangeReceiver);
            }

            if (rcv != null) {
                unregisterReceiver(rcv);
            }
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
        try {
            mServiceHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
        try {
            removeLocationUpdates();
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
        try {
            if (servicioListener != null)
                dbServicios.removeEventListener(servicioListener);
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
        if (mReloj != null) {
            // Stopping the clock ends its loop within one tick and clears its singleton, so the
            // next onStartCommand creates and starts a new thread.
            mReloj.setIniciarReloj(false);
            mReloj.setTiempoRecorido(0);
            mReloj = null;
        }
        if (timerUdp != null) {
            timerUdp.cancel();
            timerUdp = null;
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        try {
            if (notificacionNMTaxiManager != null) {
                notificacionNMTaxiManager.cancelarNotificacionById(LOCATION_SERVICE);
            }
        } catch (Exception ignore) {
            Utils.log(TAG, ignore);
        }
        try {
            stopForeground(true);
        } catch (Exception ignore) {
            Utils.log(TAG, ignore);
        }
        super.onDestroy();
    }

    /**
     * Main per-fix pipeline: mock check, building and storing the point, taximeter update, speed
     * state, an immediate send if one is pending, then the camera check. Any exception is logged
     * and the fix is dropped.
     */
    public void onLocationChanged(Location location) {
        try {
            if (Utils.isMockLocation(mContext, location)) {
                Utils.log(TAG, "MockLocation detected");
                alertServerMockLocationDetected();//enviar/avizar al servidor del falso gps.
            } else {
                myPreferencia.setGpsFakeActivado(false);
            }
            // Both coordinates must be non-zero, so a fix with either one exactly 0 is ignored
            // entirely.
            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                // The point is tagged with the user's id, and setGpsPointBean copies over the
                // current service ids.
                GpsPointBean p = new GpsPointBean(location, personaBean.getId());
                setGpsPointBean(p);

                if (nmTaximetro != null) {
                    try {
                        nmTaximetro.setUbicacionActual(location);
                        NMTaximetro.widgetId = myPreferencia.getWidgetId();
                        nmTaximetro.calcularUnidades();
                    } catch (Exception ex) {
                        Utils.log(TAG, ex);
                    }
                }
                // Speed states use hysteresis: 10 or more means moving; 1 to under 10 keeps moving
                // only if already moving; under 1 after moving means stopped; parked stays parked.
                // For example, from PARQUEADO at speed 5, only the last branch matches, so the
                // point is broadcast as parked. From DETENIDO at speed 5, no branch matches, so
                // the state stays and nothing is broadcast.
                if (gpsPointBean.getmSpeed() >= 10) {
                    setEstadoVelocidad(MOVIMIENTO);
                    gpsPointBean.setEstadoVelocidad("MOVIMIENTO");
                    sendResult(gpsPointBean);
                } else if (gpsPointBean.getmSpeed() >= 1 && gpsPointBean.getmSpeed() < 10 && getEstadoVelocidad() == MOVIMIENTO) {
                    setEstadoVelocidad(MOVIMIENTO);
                    gpsPointBean.setEstadoVelocidad("MOVIMIENTO");
                    sendResult(gpsPointBean);
                } else if (gpsPointBean.getmSpeed() < 1 && getEstadoVelocidad() == MOVIMIENTO) {
                    setEstadoVelocidad(DETENIDO);
                    gpsPointBean.setEstadoVelocidad("DETENIDO");
                    sendResult(gpsPointBean);
                } else if (getEstadoVelocidad() == PARQUEADO) {
                    setEstadoVelocidad(PARQUEADO);
                    gpsPointBean.setEstadoVelocidad("PARQUEADO");
                    sendResult(gpsPointBean);
                }

                // The flag set in onStartCommand makes the first fix after a start go out at once,
                // with the distance and clock counters reset.
                if (myPreferencia.hasReportarce()) {
                    myPreferencia.reportarce(false);
                    distancia = 0;
                    if (mReloj != null) {
                        mReloj.resetTime();
                    }
                    // getGpsPointBean returns the point stored just above.
                    sendUdp(getGpsPointBean());
                }
                if (myPreferencia.isDetectorCamaraActivado()) {
                    validarCamaras(location);
                }
            }
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    /**
     * Runs on the clock thread about once a second. It adds the taximeter's distanciaEntre to
     * distancia on every tick, then sends if a send is pending or either threshold is met. For
     * example, with thresholds 500 and 60000, a tick at 30000 ms with distancia 520 sends with
     * cause "distancia" and resets both counters. When distance and time are both over, distance
     * is reported as the cause.
     */
    private void validarTrama(GpsPointBean g, long tiempoTransmitido) {
        distancia += nmTaximetro.distanciaEntre();

        g.setFecha(Utils.dateToString(new Date()));

        if (myPreferencia.hasReportarce()) {
            myPreferencia.reportarce(false);
            distancia = 0;
            if (mReloj != null) {
                mReloj.resetTime();
            }
            sendUdp(g);

        } else if (distancia >= distanciaTransmisionGps || tiempoTransmitido >= tiempoTransmisionGps) {
            if (distancia >= distanciaTransmisionGps) {
                g.setReporteCausa("distancia");
            } else {
                // This reason label is literal text, whatever value tiempoTransmisionGps holds.
                g.setReporteCausa("tiempoTotal 20000");
            }
            distancia = 0;
            if (mReloj != null) {
                mReloj.resetTime();
            }

            sendUdp(g);
        }
    }

    private int getEstadoVelocidad() {
        return estadoVelocidad[0];
    }

    /**
     * Shifts the current state into index 1 and sets aceleracion from the transition. Any move
     * into MOVIMIENTO, including MOVIMIENTO to MOVIMIENTO, is ACELERANDO; leaving MOVIMIENTO for
     * DETENIDO or PARQUEADO is DESACELERANDO; every other pair is SIN_ACELERACION. For example,
     * DETENIDO then MOVIMIENTO gives ACELERANDO.
     */
    private void setEstadoVelocidad(int velocidad) {
        int temp = estadoVelocidad[0];

        estadoVelocidad[0] = velocidad;
        estadoVelocidad[1] = temp;

        if (temp == PARQUEADO && velocidad == PARQUEADO) {
            aceleracion = SIN_ACELERACION;
        } else if (temp == DETENIDO && velocidad == DETENIDO) {
            aceleracion = SIN_ACELERACION;
        } else if (temp == MOVIMIENTO && velocidad == MOVIMIENTO) {
            aceleracion = ACELERANDO;
        } else if (temp == PARQUEADO && velocidad == DETENIDO) {
            aceleracion = SIN_ACELERACION;
        } else if (temp == PARQUEADO && velocidad == MOVIMIENTO) {
            aceleracion = ACELERANDO;
        } else if (temp == DETENIDO && velocidad == PARQUEADO) {
            aceleracion = SIN_ACELERACION;
        } else if (temp == DETENIDO && velocidad == MOVIMIENTO) {
            aceleracion = ACELERANDO;
        } else if (temp == MOVIMIENTO && velocidad == PARQUEADO) {
            aceleracion = DESACELERANDO;
        } else if (temp == MOVIMIENTO && velocidad == DETENIDO) {
            aceleracion = DESACELERANDO;
        }
    }

    /**
     * Ignores null points and points with a zero coordinate. Each call starts a new
     * EnviarEstadoServidor on the thread pool, so sends can overlap.
     */
    private void sendUdp(GpsPointBean infoVehicle) {
        try {
            if (infoVehicle != null && infoVehicle.getmLongitude() != 0 && infoVehicle.getmLatitude() != 0) {
                new EnviarEstadoServidor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, infoVehicle);
            }
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    @Override
    public void onValidarTrama(long tiempoTrancurrido, GpsPointBean gpsPointBean) {
        validarTrama(getGpsPointBean(), tiempoTrancurrido);
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    public void requestLocationUpdates() {
        Utils.log(TAG, "Requesting location updates");
        try {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException unlikely) {
            Utils.log(TAG, "Lost location permission. Could not request updates. " + unlikely);
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void removeLocationUpdates() {
        Utils.log(TAG, "Removing location updates");
        try {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
            stopSelf();
        } catch (SecurityException unlikely) {
            Utils.log(TAG, "Lost location permission. Could not remove updates. " + unlikely);
        }
    }

    public void onMessageReceivedFromSocket(String topic, String mensaje) {

    }

    private void validarConexionSocket() {

    }

    /**
     * Converts the fix speed from m/s to km/h (15 m/s × 3.6 = 54). With no tracked camera, it
     * queries cameras within 250 of the position and checks them in order until inArea returns
     * true, or resets the alert counter if none are found. With a tracked camera, only that camera
     * is checked.
     */
    private void validarCamaras(Location posiction) {
        if (posiction != null) {
            try {
                LatLng currentPosition = new LatLng(posiction.getLatitude(), posiction.getLongitude());
                double speedMts = posiction.getSpeed();
                int speedKm = (int) (speedMts * 3.6);

                if (listaCamarasCercanas != null) {
                    listaCamarasCercanas.clear();
                }
                try {
                    if (mCamaraBean == null) {
                        listaCamarasCercanas = camarasDao.getAllCamaraBeanByLatLng(currentPosition, 250);
                        if (listaCamarasCercanas != null && listaCamarasCercanas.size() > 0) {
                            for (CamaraBean cb : listaCamarasCercanas) {
                                if (inArea(cb, currentPosition, speedKm)) {
                                    break;
                                }
                            }
                        } else {
                            resetContadorAlerta();
                        }
                    } else {
                        inArea(mCamaraBean, currentPosition, speedKm);
                    }
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }
    }

    /**
     * The parameter shadows the field, and this.mCamaraBean is the tracked camera. Zone -1 drops
     * tracking. Zones 2, 3 and 4 track the camera and play the inner, middle and outer tones while
     * the counter allows. Zone 1 tracks it and alerts by camera type. Any other zone returns true
     * without tracking. Only zone 1 and the default return true, which stops the loop in
     * validarCamaras.
     */
    private boolean inArea(CamaraBean mCamaraBean, LatLng currentPosition, int currentSpeed) {
        boolean state = false;
        int zona = mCamaraBean.inArea(currentPosition);
        switch (zona) {
            case -1:
                this.mCamaraBean = null;
                break;
            case 1:
                this.mCamaraBean = mCamaraBean;
                state = true;
                switch (mCamaraBean.getTipo()) {
                    // Type 0 plays the outer tone on every fix, with no counter limit.
                    case 0:
                        playAlerta(flujoTonoInRadioExterno, 0);
                        break;
                    case 1:
                        // Above the camera's speed it alerts on every fix. For example, with limit
                        // 60 and speed 54, it alerts only while the counter is at most 7.
                        if (currentSpeed > (int) mCamaraBean.getVelocidad()) {
                            playAlerta(flujoTonoInArea, 0);
                        } else if (contadorAlerta <= maximaAlerta) {
                            playAlerta(flujoTonoInArea, 0);
                        }
                        break;
                    case 2:
                        // Types 2 and 3 alert once per camera object, marked with setAlertada;
                        // SoundPool's loop argument adds repeats, so 2 plays three times and 10
                        // plays eleven times.
                        if (!mCamaraBean.isAlertada()) {
                            playAlerta(flujoTonoInArea, 2);
                            mCamaraBean.setAlertada(true);
                        }
                        break;
                    case 3:
                        if (!mCamaraBean.isAlertada()) {
                            playAlerta(flujoTonoInArea, 10);
                            mCamaraBean.setAlertada(true);
                        }
                        break;
                }

                break;
            case 2:
                this.mCamaraBean = mCamaraBean;

                if (contadorAlerta <= maximaAlerta) {
                    playAlerta(flujoTonoInRadioInterno, 0);
                }
                break;
            case 3:
                this.mCamaraBean = mCamaraBean;
                if (contadorAlerta <= maximaAlerta) {
                    playAlerta(flujoTonoInRadioMedio, 0);
                }
                break;
            case 4:
                this.mCamaraBean = mCamaraBean;
                if (contadorAlerta <= maximaAlerta) {
                    playAlerta(flujoTonoInRadioExterno, 0);
                }
                break;

            default:
                state = true;
                break;
        }
        return state;
    }

    /**
     * Speaks the tracked camera's own message, or a generic warning when no camera is tracked.
     */
    private void anunciarCamara() {
        if (mCamaraBean != null) {
            leerTexto(mCamaraBean.getMensaje());
        } else {
            leerTexto("Se está acercando a un punto de detección");
        }
    }

    /**
     * Every alert vibrates. The first alert after a reset, while the counter is at most 1, is
     * spoken instead of a tone, and later ones play the given sample. The counter goes up either
     * way.
     */
    private void playAlerta(int tipo, int loop) {
        vibrador.vibrate(Parametro.VIBRAR_SHORT);
        if (contadorAlerta <= 1) {
            anunciarCamara();
        } else {
            synchronized (sp) {
                sp.play(tipo, 1, 1, 1, loop, 1);
            }
        }
        contadorAlerta++;
    }

    private void resetContadorAlerta() {
        contadorAlerta = 1;
    }

    /**
     * Acts only on casoMensaje LEER_TEXTO; a missing casoMensaje reads as 0 and is ignored like
     * any other case.
     */
    public class ProgressReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getExtras() != null) {
                    int caso = intent.getExtras().getInt("casoMensaje");
                    switch (caso) {
                        case LEER_TEXTO:
                            String casoTexto = intent.getStringExtra(TEXTO_PARA_LEER);
                            leerTexto(casoTexto);
                            break;
                    }
                }
            } catch (Exception ex) {
                Utils.log(TAG, ex);
            }
        }
    }

    /**
     * Synchronized on the service, because it is reached from the main thread and from camera
     * alerts. QUEUE_FLUSH cuts off whatever is being spoken. API 21+ uses the four-argument speak
     * with an utterance id; older versions pass the id in a map.
     */
    private synchronized void leerTexto(String texto) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String utteranceId = this.hashCode() + "";
                tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                HashMap<String, String> myHashAlarm = new HashMap<>();
                myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                tts.speak(texto, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
            }

        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.getDefault());
        }
    }

    /**
     * Sent on every classified fix, with casoMensaje GPS_POINT so receivers of SERVICE_RESULT can
     * tell it apart from offer updates.
     */
    public void sendResult(GpsPointBean message) {
        Intent intent = new Intent(SERVICE_RESULT);
        intent.putExtra(SERVICE_RESULT, message);
        intent.putExtra("casoMensaje", BaseActionBarActivity.GPS_POINT);
        sendBroadcast(intent);
    }

    /**
     * Process-wide singleton clock thread: a max-priority daemon that adds 1000 to a static
     * millisecond count each second and reports it to the static listener. validarTrama uses that
     * count as the time since the last send, and resetTime clears it after each send.
     */
    public static class RelojLocalizacion extends Thread {
        private static RelojLocalizacion ourInstance;

        /**
         * A finished Thread cannot be restarted, so setIniciarReloj(false) clears ourInstance and
         * the next call builds a fresh clock.
         */
        public static RelojLocalizacion getInstance() {
            if (ourInstance == null) {
                ourInstance = new RelojLocalizacion();
            }
            return ourInstance;
        }

        /**
         * Per-instance loop flag; the time count and listener are static.
         */
        private boolean iniciarReloj = true;
        private static int tiempoRecorido;
        private static OnValidarTramaListener listener;

        /**
         * Creating a clock resets the shared time to 0.
         */
        public RelojLocalizacion() {
            setPriority(Thread.MAX_PRIORITY);
            setDaemon(true);
            iniciarReloj = true;
            tiempoRecorido = 0;
        }

        public boolean isIniciarReloj() {
            return iniciarReloj;
        }

        /**
         * Stopping also drops the singleton so a new service start gets a new thread.
         */
        public void setIniciarReloj(boolean iniciarReloj) {
            this.iniciarReloj = iniciarReloj;
            if (!iniciarReloj) {
                ourInstance = null;
            }
        }

        public int getTiempoRecorido() {
            return tiempoRecorido;
        }

        public void setTiempoRecorido(int tiempoRecorido) {
            RelojLocalizacion.tiempoRecorido = tiempoRecorido;

        }

        public void resetTime() {
            tiempoRecorido = 0;
        }

        public void setListener(OnValidarTramaListener listener) {
            RelojLocalizacion.listener = listener;
        }

        @Override
        public void run() {
            iniciarReloj = true; // volver a iniciar este este thread por tanto iniciarReloj vuelve tomar el valor true, aunque anteriormente aya sido igual a false.
            // 1000 is added before sleeping, so the first callback reports 1000 after about one
            // second. An interrupt is only logged. The loop ends only when iniciarReloj becomes
            // false, at most one tick later. The time and the listener are static and shared by
            // every instance; each clock has its own iniciarReloj, so a new one does not keep an
            // old one running.
            while (iniciarReloj) {
                tiempoRecorido += 1000;
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    Utils.log(TAG, e);
                }
                // No report is made until some point exists, whether from a fix or from NMTaxiApp.
                if (getGpsPointBean() != null) {
                    if (listener != null) {
                        listener.onValidarTrama(tiempoRecorido, getGpsPointBean());
                    }
                }
            }
        }
    }

    /**
     * Starts AsynResetMqttLocation on the thread pool.
     */
    public void onLocationAlertaDelayedTime(long tiempoTrancurrido) {
        new AsynResetMqttLocation().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Watches servicios/<empresaId>/<userId>. onDataChange fires with the current value when
     * attached and again on every change. The first child's key is parsed as the servicioId. A
     * non-numeric key throws and is logged, and non-positive ids are logged and skipped.
     */
    private void conectarFireBaseFromServicio() {
        try {
            // Each start command replaces the listener of the previous one; onDestroy removes it.
            if (servicioListener != null)
                dbServicios.removeEventListener(servicioListener);
            dbServicios = NMTaxiApp.getDatabase()
                    .getReference()
                    .child("servicios")
                    .child(String.valueOf(personaBean.getEmpresaId()))
                    .child(String.valueOf(personaBean.getId()));
            servicioListener = dbServicios
                    .addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            try {
                                if (dataSnapshot != null && dataSnapshot.getKey() != null && dataSnapshot.getValue() != null) {
                                    /* la llave de cada hijo es el servicioId; solo se revisa el primer hijo */

                                    for (DataSnapshot hijo : dataSnapshot.getChildren()) {
                                        if (hijo != null && hijo.getKey() != null) {
                                            long servicioId = Long.parseLong(hijo.getKey());
                                            if (servicioId > 0) {
                                                if (!isConsultandoServicioToServer) {
                                                    // Parameters are the servicioId and the user id,
                                                    // read as params[0] and params[1] in doInBackground.
                                                    new LocalizacionService.GetServicioFromFireBase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, servicioId, personaBean.getId());
                                                } else {
                                                    Utils.log(TAG, "No fue posible solicitar el servicio " + servicioId + ", ya que esta activo otro servicio y no se cual es :)");
                                                }
                                            } else {
                                                Utils.log(TAG, "ServicioId no valido, " + servicioId);
                                            }
                                        }
                                        // Breaks after the first child whether or not it was
                                        // valid.
                                        break;
                                    }
                                }
                            } catch (Exception ax) {
                                Utils.log(TAG, ax);
                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            Utils.log(TAG, databaseError.getMessage());
                        }
                    });
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    /**
     * Fetches the assigned service off the main thread and hands it to servicioEntrante. The busy
     * flag is set in onPreExecute and cleared in onPostExecute, both on the main thread, and again
     * in servicioEntrante's finally.
     */
    private class GetServicioFromFireBase extends AsyncTask<Long, Void, NotificacionBean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isConsultandoServicioToServer = true;
        }

        @Override
        protected NotificacionBean doInBackground(Long[] params) {
            return NetworkUtilities.getServicioFromFireBase(params[0],params[1]);
        }

        @Override
        protected void onPostExecute(NotificacionBean result) {
            super.onPostExecute(result);
            isConsultandoServicioToServer = false;
            try {
                servicioEntrante(result);
            } catch (Exception ax) {
                Utils.log(TAG, ax);
            }
        }
    }

    /**
     * Accepts a service only when GPS is not flagged fake, the driver is in a shift, the button is
     * DISPONIBLE and no service is active; otherwise nothing is stored or reported. The result
     * code sent is ERROR_500 for a null bean, ERROR_BASEDATO if the insert returns an id of 0 or
     * less, ERROR_LOCAL if it throws (the exception is rethrown), and ASIGNACION on success.
     */
    private void servicioEntrante(NotificacionBean notificacionBean) throws Exception {
        if (!myPreferencia.isGpsFakeActivado() && myPreferencia.inJornada() && myPreferencia.getEstadoBoton() == AccionesActivity.DISPONIBLE && !myPreferencia.inServicio()) {
            NotificacionDao notificacionDao = NotificacionDao.getInstance(mContext);
            int estadoServicioId = EstadoServicio.ERROR_500;
            try {
                if (notificacionBean != null) {

                    estadoServicioId = EstadoServicio.ASIGNACION;
                    // The notification is stored as pending and shown; only a positive row id
                    // switches the driver to OCUPADO and in service.
                    notificacionBean.setPendiente(true);
                    notificacionBean.setLongDate(new Date().getTime());
                    notificacionBean.setEstadoId(EstadoServicio.ASIGNACION);
                    notificacionBean.setMostrarServicio(true);//se mostrara el servicio y se mostrara la ui
                    long idNotifiacion = notificacionDao.insert(notificacionBean);
                    if (idNotifiacion > 0) {
                        notificacionBean.setId(idNotifiacion);
                        myPreferencia.setEstadoBoton(AccionesActivity.OCUPADO);
                        myPreferencia.setServicio(true);
                        mostrarNotification(notificacionBean);
                        mostrarActivityServicio();
                    } else {
                        estadoServicioId = EstadoServicio.ERROR_BASEDATO;

                    }
                }
            } catch (Exception ax) {
                /* NO SE ALCANZO A GRABAR EL SERVICIO */
                estadoServicioId = EstadoServicio.ERROR_LOCAL;
                Utils.log(TAG, ax);
                throw ax;
            } finally {
                // Always reports the outcome with the current point, using servicioId -1 when the
                // bean is null. The shared point itself is modified, so later points inherit these
                // ids through setGpsPointBean. The serial executor sends these reports one at a
                // time, in order.
                isConsultandoServicioToServer = false;
                try {
                    GpsPointBean gpsActual = getGpsPointBean();
                    gpsActual.setServicioId(notificacionBean != null ? notificacionBean.getServicioId() : -1);
                    gpsActual.setEstadoServicioId(estadoServicioId);
                    new AsyncSendGpsPointBean().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, gpsActual);
                } catch (Exception ax) {
                    Utils.log(TAG, ax);
                }
            }
        }
    }

    /**
     * Uses the servicioId, cast to int, as the notification id, so a later notification for the
     * same service replaces the earlier one.
     */
    private void mostrarNotification(NotificacionBean notificacionBean) {
        try {
            if (notificacionNMTaxiManager != null) {
                Notification notificacion = notificacionNMTaxiManager.generarNotificacionMQTT(notificacionBean);
                notificacionNMTaxiManager.mostrarNotificacion((int) notificacionBean.getServicioId(), notificacion, true);
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Compares simple class names against the foreground activity and finishes it if it is one of
     * the three screens. AlarmaActivity is then started with NEW_TASK, which a Service context
     * needs, plus CLEAR_TOP and SINGLE_TOP so that an existing instance is reused.
     */
    private void mostrarActivityServicio() {
        //Si hay activity entonces se cierra para mostrar el activity del servicio
        if (NMTaxiApp.getCurrentActivity() != null && (NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(AlarmaActivity.class.getSimpleName()) ||
                NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(SolicitarTurnoActivity.class.getSimpleName()) ||
                NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(TurnoActivity.class.getSimpleName()))) {
            NMTaxiApp.getCurrentActivity().finish();
        }
        /* se abre el servicio entrante.*/
        Intent dialogIntent = new Intent(this, AlarmaActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dialogIntent);

    }

    /**
     * Filters the caller's list in place, stepping i back after each removal so no element is
     * skipped. For example, for a type-2 vehicle, [0,2,3] becomes [0,2]; for a type-3 vehicle,
     * [0,3,1] becomes [3]. Filtering happens only when the offer window preference is on.
     */
    public void onOfertaFromServer(ArrayList<ServicioOfertaBean> lista) {
        try {
            /**
             * Si el usuario tiene la activity de ofertas abierta entonces no se manda la notificación.
             * Sino, se genera una notificación que da acceso directo a las ofertas.
             * */
            boolean mostrarVentanaServicioOferta = myPreferencia.isMostrarVentanaServicioOferta();
            Intent intentOtorgarServicio = new Intent(mContext, ListaOfertaServicioActivity.class);
            intentOtorgarServicio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (mostrarVentanaServicioOferta) {
                for (int i = 0; i < lista.size(); i++) {
                    int tipoVehiculoId = lista.get(i).getTipoVehiculo();
                    /**
                     * Se quitan las ofertas de otro tipo de vehiculo, y las ofertas para todos (tipo 0)
                     * cuando el vehiculo del usuario es de tipo 3.
                     */
                    if (tipoVehiculoId != 0 && tipoVehiculoId != personaBean.getTipoVehiculoId()) {
                        lista.remove(i);
                        i--;
                    } else if (tipoVehiculoId == 0 && personaBean.getTipoVehiculoId() == 3) {
                        lista.remove(i);
                        i--;
                    }
                }
                /***
                 * Si la ventana servicio activa ya muestra las ofertas, solo se avisa que fueron actualizadas.
                 */
                if (!Utils.isVentanaServicioActivaOferta()) {
                    /**
                     * Si la ventana servicio oferta no esta activa entonces la activamos y le pasamos las ofertas
                     */
                    if (!Utils.isVentanaServicioOfertaActiva()) {
                        if (lista != null && lista.size() > 0) {
                            intentOtorgarServicio.putExtra(ServicioOfertaBean.TAG, lista);
                            intentOtorgarServicio.putExtra("fromMqtt", true);
                            startActivity(intentOtorgarServicio);
                        } else {
                            Utils.log(TAG, "Las ofertas se filtraron y no quedo ninguna para mostrar");
                        }

                    } else {
                        /**
                         * Como hay una VentanaServicioOferta Activa entonces se envia el menaje para que se entere de que las ofertas fueron actualizadas.
                         */
                        Intent message = new Intent(SERVICE_RESULT);
                        message.putExtra("casoMensaje", BaseActionBarActivity.SERVICIO_EN_OFERTA);//ofertas actualizadas
                        message.putExtra(ServicioOfertaBean.TAG, lista);
                        message.putExtra("fromMqtt", true);
                        sendBroadcast(message);
                    }
                } else {
                    // The offers are not passed on in this branch; the user only gets a spoken and
                    // on-screen notice.
                    mensajeToast("Ofertas actualizadas");
                }
            } else {

                //Si el usuario no esta en la activity de ofertas se crea una notificación.
                if (NMTaxiApp.getCurrentActivity() == null || (NMTaxiApp.getCurrentActivity() != null && !NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(ListaOfertaServicioActivity.class.getSimpleName()))) {
                    if (notificacionNMTaxiManager != null) {
                        Notification notificacion = notificacionNMTaxiManager.generarNotificacionOferta("Nuevas ofertas", intentOtorgarServicio);
                        notificacionNMTaxiManager.mostrarNotificacion(notificacion.hashCode(), notificacion, false);
                    }
                }
            }
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    /**
     * Speaks the text and posts the Toast to the main looper, so it can be called from any thread;
     * null or empty text does nothing.
     */
    private void mensajeToast(final String msgToast) {
        try {
            if (msgToast != null && !msgToast.isEmpty()) {
                leerTexto(msgToast);
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, msgToast, Toast.LENGTH_LONG).show();
                    }
                });

            }
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    /**
     * Works on a copy of the current point, so the MOCK_LOCATION status does not end up on the
     * shared point. The alert window opens only when some activity is in the foreground and it is
     * not already AlertaGpsFalsoActivity.
     */
    private void alertServerMockLocationDetected() {
        //Marca el GPS como falso, avisa al servidor y muestra la ventana de alerta
        try {
            myPreferencia.setGpsFakeActivado(true);
            GpsPointBean gpsActual = new GpsPointBean(getGpsPointBean());
            gpsActual.setEstadoServicioId(EstadoServicio.MOCK_LOCATION);
            new AsyncSendAlerta(personaBean, gpsActual, 20).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            if (NMTaxiApp.getCurrentActivity() != null && !NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(AlertaGpsFalsoActivity.TAG)) {
                Intent intent = new Intent(mContext, AlertaGpsFalsoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
    }

    /**
     * One UDP send cycle. Before it, the "sending" icon is shown, but only during a shift. In the
     * background, the turno is refreshed when the driver is DISPONIBLE and the point is sent.
     * Afterwards, the icon is set from the reply and the service node is read once.
     */
    protected class EnviarEstadoServidor extends AsyncTask<GpsPointBean, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //pintar iconito que enviando estado al server udp
            if (notificacionNMTaxiManager != null) {
                notificacionNMTaxiManager.cancelarNotificacionById(LOCATION_SERVICE);
                if (myPreferencia.inJornada()) {
                    notificacionNMTaxiManager.mostrarNotificacion(LOCATION_SERVICE, notification(R.drawable.ic_conection_send), false);
                }
            }
        }

        @Override
        protected String doInBackground(GpsPointBean... params) {
            if (myPreferencia.getEstadoBoton() == AccionesActivity.DISPONIBLE) {//Si el estado es 1 entonces se consulta el turno.
                NetworkUtilities.getMyTurno(personaBean.getId());
            }
            // The returned status string drives the icon in onPostExecute.
            return ClienteUdp.send(mContext, personaBean, params[0], ClienteUdp.UDP);

        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            int drawable;
            // "NOK_ACTION" shows the out-of-shift icon, "OK" the success icon, and any other reply
            // the error icon; case is ignored.
            if (output.equalsIgnoreCase("NOK_ACTION")) {
                drawable = R.drawable.ic_conection_fuera_jornada;
            } else if (output.equalsIgnoreCase("OK")) {
                drawable = R.drawable.ic_conection_ok;
            } else {
                drawable = R.drawable.ic_conection_error;
            }
            if (notificacionNMTaxiManager != null) {
                notificacionNMTaxiManager.cancelarNotificacionById(LOCATION_SERVICE);
                if (myPreferencia.inJornada()) {
                    notificacionNMTaxiManager.mostrarNotificacion(LOCATION_SERVICE, notification(drawable), false);
                }
            }
            try {
                // A single read of the same node the listener watches. Unlike the listener, it
                // skips invalid keys, starts a fetch for the first positive one, and does not
                // check isConsultandoServicioToServer.
                NMTaxiApp.getDatabase()
                        .getReference()
                        .child("servicios")
                        .child(String.valueOf(personaBean.getEmpresaId()))
                        .child(String.valueOf(personaBean.getId()))
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                try {
                                    if (dataSnapshot != null && dataSnapshot.getKey() != null && dataSnapshot.getValue() != null) {
                                        /* la llave de cada hijo es el servicioId; se toma el primero valido */

                                        for (DataSnapshot hijo : dataSnapshot.getChildren()) {
                                            if (hijo != null && hijo.getKey() != null) {
                                                long servicioId = Long.parseLong(hijo.getKey());
                                                if (servicioId > 0) {

                                                    new LocalizacionService.GetServicioFromFireBase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, servicioId,personaBean.getId());
                                                    break;
                                                } else {
                                                    Utils.log(TAG, "ServicioId no valido, " + servicioId);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ax) {
                                    Utils.log(TAG, ax);
                                }

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                Utils.log(TAG, databaseError.getMessage());
                            }
                        });
            } catch (Exception ex) {
                Utils.log(TAG, ex);
            }


            validarConexionSocket();
        }
    }
}
