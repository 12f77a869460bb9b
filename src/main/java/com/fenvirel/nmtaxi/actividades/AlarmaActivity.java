/*
 * Shows a full-screen alert over the lock screen for the pending service notification read from
 * NotificacionDao, with a countdown clock, a ringtone and spoken warnings, so the driver can
 * accept or reject it. onCreate works out how much of the configured answer window is left, starts
 * a CountDownTimer with that remainder, and starts ServicioMinimizadoService with the same
 * remainder. Accepting or rejecting runs ThrowServicio, which sends state 4 or 5 over UDP, falls
 * back to NetworkUtilities when the device is online, updates the DAO and preferences, then
 * navigates and finishes. If the timer runs out first, ThrowServicioSinRespuesta sends state 6 and
 * switches the screen to a timed-out view with only a minimize button. The timer, both tasks and
 * the back button coordinate through servicioPendiente and millisUntilFinished_.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.RespuestaTurno;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.servicio.ServiceServicio;
import com.fenvirel.nmtaxi.sync.ClienteUdp;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.NotificacionNMTaxiManager;
import com.fenvirel.nmtaxi.utils.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Receives its own TextToSpeech init callback and the clicks of the three buttons.
 */
public class AlarmaActivity extends Activity implements TextToSpeech.OnInitListener, View.OnClickListener {
    /**
     * Used both as the log tag and as the wake-lock tag.
     */
    public static String TAG = AlarmaActivity.class.getSimpleName();
    /**
     * Null when no sound source could be opened; stopSonido releases it and sets it back to null.
     */
    private MediaPlayer mMediaPlayer;
    private PowerManager.WakeLock wakeLock;
    /**
     * Only created when more than one second is left; finalizarContador cancels it and sets it to
     * null.
     */
    CountDownTimer timer;
    /**
     * Whole seconds shown on the clock. It starts from the same remainder as the timer and drops
     * by one on each tick.
     */
    private int tiempo;
    private TextView textReloj;
    private TextView txtPlaca;
    private TextView txtTitulo;
    private TextView txtTipoServicio;
    private TextView txtCliente;
    private Button btnIgnorar, btnAceptar, btnMinizar;
    private TextToSpeech tts;
    /**
     * Internal message of the notification; onInit speaks it five seconds after the engine is
     * ready, for types 2 and 3 only.
     */
    private String mensaje;
    private long servicioId;
    private MyPreferencia myPreferencia;
    private NotificacionDao mNotificacionDao;
    /**
     * True while the service is still unanswered. onFinish sends the no-answer state only while
     * this holds. Accept, reject, minimize and both task results set it to false, and onResume
     * sets it back to true.
     */
    private boolean servicioPendiente = true;
    private PersonaBean personaBean;
    private NotificacionNMTaxiManager notificacionNMTaxiManager;
    private NotificacionBean mNotificacionBean;
    /**
     * Always this activity; inner tasks and listeners use it as their Context.
     */
    private AlarmaActivity mContext;
    /**
     * True when the internal message is null or starts with ":". It decides which sound source is
     * tried first and is copied onto the bean passed to the minimized service.
     */
    private boolean servicioAppCliente = false;
    /**
     * Remaining answer time in ms, overwritten on each tick and zeroed at timeout. The wake-lock timeout and
     * the back-button check both read it, and it holds 30000 only until onCreate loads the
     * configured value.
     */
    private long millisUntilFinished_=30000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarma);
        mContext = this;
        NMTaxiApp.setCurrentActivity(this);

        // Mostrar la alarma sobre la pantalla de bloqueo y encender la pantalla
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // These flags keep the screen on while the alert is visible; onPause clears
        // FLAG_KEEP_SCREEN_ON again.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        mNotificacionDao = NotificacionDao.getInstance(this);
        // A null result means there is nothing to answer, and the activity finishes in the else
        // branch.
        mNotificacionBean = mNotificacionDao.getServicioPediente();
        myPreferencia = MyPreferencia.getInstance(mContext);
        notificacionNMTaxiManager = NotificacionNMTaxiManager.getInstance(mContext);
        if (mNotificacionBean != null) {
            long longDate = mNotificacionBean.getLongDate();
            long millis = new Date().getTime();
            // The elapsed time is subtracted from the configured window. Example: window 30000 ms
            // and a notification 8000 ms old give millis 22000 and tiempo 22. A notification older
            // than the window gives a negative remainder, and crearTimer then sends the no-answer
            // state at once.
            long tRespuesta = millis - longDate;
            // Holds the full configured window, not the remainder, until the first tick; onResume
            // uses it as the wake-lock timeout.
            millisUntilFinished_= myPreferencia.getTiempoAceptarServicio();
            millis = millisUntilFinished_ - tRespuesta;
            tiempo = (int) (millis / 1000);
            btnIgnorar = findViewById(R.id.btnIgnorar);
            btnAceptar = findViewById(R.id.btnAceptar);
            btnMinizar = findViewById(R.id.btnMinizar);
            txtPlaca = findViewById(R.id.txtPlaca);
            txtTitulo = findViewById(R.id.txtTitulo);
            txtTipoServicio = findViewById(R.id.txtTipoServicio);
            txtCliente = findViewById(R.id.txtCliente);
            if (txtCliente != null) {
                txtCliente.setSelected(true);
            }
            textReloj = findViewById(R.id.textReloj);
            tts = new TextToSpeech(this, this);
            txtPlaca.setText(mNotificacionBean.getPlaca());
            if (mNotificacionBean.getTitulo() != null) {
                // Cuts the title before the dash and also drops the character just before it.
                // Example: "Servicio 12 - Centro" has the dash at index 12, so substring(0, 11)
                // shows "Servicio 12". A dash at index 0, or no dash, shows the whole title.
                int posicionGuion = mNotificacionBean.getTitulo().indexOf("-");
                if (posicionGuion > 0) {
                    txtTitulo.setText(mNotificacionBean.getTitulo().substring(0, posicionGuion - 1));
                } else {
                    txtTitulo.setText(mNotificacionBean.getTitulo());
                }
            }
            txtCliente.setText(mNotificacionBean.getNombreCliente());
            if (txtTipoServicio != null) {
                // The literal text "null" counts as no value, the same as null or empty.
                if (mNotificacionBean.getInformacionAdicional() != null && !mNotificacionBean.getInformacionAdicional().isEmpty() &&
                        !mNotificacionBean.getInformacionAdicional().equalsIgnoreCase("null")) {
                    txtTipoServicio.setText(mNotificacionBean.getInformacionAdicional());
                }
                if (mNotificacionBean.getInformacionAdicionalColor() != null && !mNotificacionBean.getInformacionAdicionalColor().isEmpty() &&
                        !mNotificacionBean.getInformacionAdicionalColor().equalsIgnoreCase("null")) {
                    // Color.parseColor accepts forms such as "#RRGGBB" or a color name; any other
                    // value keeps the default color.
                    try {
                        txtTipoServicio.setTextColor(Color.parseColor(mNotificacionBean.getInformacionAdicionalColor()));
                    } catch (IllegalArgumentException e) {
                        Utils.log(TAG, e);
                    }
                }
            }
            servicioId = mNotificacionBean.getServicioId();
            UserBeanDao mUserBeanDao = UserBeanDao.getInstance(mContext);
            personaBean = mUserBeanDao.getUserBean();
            // With a message that does not start with ":", the device ringtone is tried first,
            // then the notification sound, then the alarm sound, and last the app's own file in
            // the "empresa" external folder. MediaPlayer.create returns null when a source cannot
            // be opened, which drives each step of the fallback.
            if (mNotificacionBean.getMensajeInterno() != null && !mNotificacionBean.getMensajeInterno().startsWith(":")) {
                servicioAppCliente = false;
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                mMediaPlayer = MediaPlayer.create(mContext, alarmSound);
                if (mMediaPlayer == null) {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    mMediaPlayer = MediaPlayer.create(mContext, alarmSound);
                    if (mMediaPlayer == null) {
                        alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        mMediaPlayer = MediaPlayer.create(mContext, alarmSound);
                        if (mMediaPlayer == null) {
                            try {
                                String soundURL = getExternalFilesDir("empresa") + "/ring_solicitud_servicio.mp3";
                                mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(soundURL)));
                            } catch (Exception e) {
                                Utils.log(TAG, e);
                            }
                        }
                    }
                }
            } else {
                // A null message or one starting with ":" reverses the order: the app's own file
                // comes first, then ringtone, notification and alarm.
                try {
                    servicioAppCliente = true;
                    String soundURL = getExternalFilesDir("empresa") + "/ring_solicitud_servicio.mp3";
                    mMediaPlayer = MediaPlayer.create(this, Uri.fromFile(new File(soundURL)));
                    if (mMediaPlayer == null) {
                        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        mMediaPlayer = MediaPlayer.create(mContext, alarmSound);
                        if (mMediaPlayer == null) {
                            alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            mMediaPlayer = MediaPlayer.create(mContext, alarmSound);
                            if (mMediaPlayer == null) {
                                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                                mMediaPlayer = MediaPlayer.create(mContext, alarmSound);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mNotificacionBean.setServicioAppCliente(servicioAppCliente);
            mensaje = mNotificacionBean.getMensajeInterno();
            // Accept and ignore stay visible and minimize stays hidden until the timeout task
            // swaps them.
            btnIgnorar.setVisibility(View.VISIBLE);
            btnAceptar.setVisibility(View.VISIBLE);
            btnMinizar.setVisibility(View.GONE);
            btnIgnorar.setOnClickListener(this);
            btnAceptar.setOnClickListener(this);
            btnMinizar.setOnClickListener(this);
            // The timer gets the remainder, not the full window, so a reopened alert resumes the
            // same countdown.
            crearTimer(millis);
            // Started only when it is not already running. It carries the bean and the remaining
            // milliseconds under "tiempoFaltante". finalizarServicioMinimizado stops it when the
            // timer expires or when ThrowServicio starts.
            if (!Utils.isMyServiceRunning(this, com.fenvirel.nmtaxi.servicio.ServicioMinimizadoService.class)) {
                Intent serviceIntent = new Intent(this, com.fenvirel.nmtaxi.servicio.ServicioMinimizadoService.class);
                serviceIntent.putExtra("notificacion", mNotificacionBean);
                serviceIntent.putExtra("tiempoFaltante", millis);
                startService(serviceIntent);
            }
        }else{
            finish();
        }
    }

    /**
     * With more than one second left it ticks every second until expiry. Otherwise it sends state
     * 6 at once, without a timer and without stopping the minimized service.
     */
    private void crearTimer(long millis) {
        try {
            if (millis > 1000) {
                timer = new CountDownTimer(millis, 1000) {
                    public void onTick(long millisUntilFinished) {
                        millisUntilFinished_=millisUntilFinished;
                        String progres = "";
                        // The minutes field is fixed at "00" and single digits are padded.
                        // Example: tiempo 7 shows "00:07" and tiempo 25 shows "00:25".
                        if (tiempo >= 0 && tiempo <= 9) {
                            progres = "00:0" + tiempo;
                        } else {
                            progres = "00:" + tiempo;
                        }
                        textReloj.setText(progres);
                        // At ten seconds a spoken warning plays. At three seconds the accept
                        // button is disabled, so it cannot be tapped in the last three seconds,
                        // and the reassignment notice is spoken.
                        if (tiempo == 10) {
                            leerTexto("tienes 10 segundos para aceptar el servicio");
                        }else if(tiempo == 3){
                            btnAceptar.setEnabled(false);
                            leerTexto("El servicio será reasignado");
                        }

                        tiempo--;
                    }

                    public void onFinish() {
                        try {
                            // Skipped once the driver has answered or minimized. Otherwise it
                            // stops the minimized service first and then reports no answer with
                            // state 6.
                            if (servicioPendiente) {
                                finalizarServicioMinimizado();
                                new ThrowServicioSinRespuesta(mContext, "Ignorando servicio...", 6).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception e) {
                            Utils.log(TAG, e);
                        }
                    }
                }.start();
            } else {
                new ThrowServicioSinRespuesta(mContext, "Ignorando servicio...", 6).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Speaks only when the voice preference is on. QUEUE_FLUSH cuts off whatever is being spoken.
     * API 21 and later use the four-argument speak with an id taken from hashCode; older versions
     * pass the id in a parameter map.
     */
    private synchronized void leerTexto(String mensaje) {
        if (myPreferencia.isVozActivado()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String utteranceId = this.hashCode() + "";
                tts.speak(mensaje, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                tts.speak(mensaje, TextToSpeech.QUEUE_FLUSH, map);
            }
        }
    }

    /**
     * On a successful init it sets the default locale. For notification types 2 and 3 it speaks
     * the internal message after a five-second CountDownTimer whose ticks do nothing.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.getDefault());
            if(mNotificacionBean.getType()==3||mNotificacionBean.getType()==2){
                new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        leerTexto(mensaje);
                    }
                }.start();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NMTaxiApp.setCurrentActivity(this);
        try {
            // Every return to the foreground marks the service as pending again.
            servicioPendiente = true;
            if (mNotificacionBean != null && notificacionNMTaxiManager != null) {
                // Removes the status-bar notification for this service; the long id is cast to int
                // to match the notification id.
                notificacionNMTaxiManager.cancelarNotificacionById((int) mNotificacionBean.getServicioId());
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
        try {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // A new lock is built on each resume. Its timeout is millisUntilFinished_, so it
            // releases itself when the answer window ends. That is the full window before the
            // first tick and the last remaining value after that.
            wakeLock = pm.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP), TAG);

            wakeLock.acquire(millisUntilFinished_);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Type 3 gets no sound. For other types, playback is tied to the player's prepared
        // callback instead of being started directly here.
        if (mNotificacionBean.getType()!=3) {
            if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                try {
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mMediaPlayer.start();

                        }
                    });
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the current-activity reference that onCreate and onResume set.
        NMTaxiApp.setCurrentActivity(null);
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Releases the lock onResume acquired, unless its timeout already did.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops sound and speech, then cancels the timer so onFinish cannot run on a destroyed
        // activity, and removes the notification.
        stopSonido();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        finalizarContador();
        personaBean = null;
        super.onDestroy();
    }

    /**
     * The player is stopped, released and set to null, so later calls do nothing. An
     * IllegalStateException from a player in the wrong state is only logged.
     */
    private void stopSonido() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Cancels the timer so its onFinish cannot also send the no-answer state, then removes this
     * service's status-bar notification. Each step has its own try, so a failure in the first does
     * not skip the second.
     */
    private void finalizarContador() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
        try {
            if (mNotificacionBean != null && notificacionNMTaxiManager != null) {
                notificacionNMTaxiManager.cancelarNotificacionById((int) mNotificacionBean.getServicioId());
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }


    /**
     * The timer is cancelled before the request, so the timeout path cannot send state 6 while
     * state 4 is in flight.
     */
    public void aceptarAlarma(View view) {
        finalizarContador();
        servicioPendiente = false;
        new ThrowServicio(this, "Aceptando servicio...", 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also used by the back button with a null view. The dialog cannot be cancelled by tapping
     * outside it; "no" closes it and lets the countdown keep running.
     */
    public void ignorarAlarma(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Rechazar servicio");
            builder.setMessage("¿Desea rechazar el servicio?");
            builder.setCancelable(false);
            builder.setNegativeButton(getText(R.string.boton_negativo_no), null);
            builder.setPositiveButton(getText(R.string.boton_positivo_si),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rechazarServicio();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Also shuts down speech so no further countdown warnings play, then sends state 5.
     */
    private void rechazarServicio() {
        finalizarContador();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        servicioPendiente = false;
        new ThrowServicio(this, "Ignorando servicio...", 5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void responderMensaje(View view) {

    }


    /**
     * Clears pending and brings the main menu to the front without finishing this activity. This
     * is the only exit from the timed-out view apart from back.
     */
    public void minimizarAlarma(View view) {
        Utils.limpiarCacheSinBahia(mContext);
        servicioPendiente = false;
        Intent i = new Intent(mContext, MenuPrincipalActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContext.startActivity(i);
    }

    @Override
    public void onClick(View view) {
        // Routes each of the three buttons by id; other ids are ignored.
        switch (view.getId()) {
            case R.id.btnIgnorar:
                ignorarAlarma(view);
                break;
            case R.id.btnAceptar:
                aceptarAlarma(view);
                break;
            case R.id.btnMinizar:
                minimizarAlarma(view);
                break;
        }
    }

    /**
     * Stops ServicioMinimizadoService; errors are only logged.
     */
    private void finalizarServicioMinimizado() {
        try {
            Intent serviceIntent = new Intent(mContext, com.fenvirel.nmtaxi.servicio.ServicioMinimizadoService.class);
            stopService(serviceIntent);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Persists the driver's button state in the preferences.
     */
    public void setEstadoBoton(int estado) {
        myPreferencia.setEstadoBoton(estado);
    }


    /**
     * Sends the driver's answer to the server, with state 4 for accept or 5 for reject. After any
     * outcome it stops the sound, closes the dialog and finishes the activity.
     */
    private class ThrowServicio extends AsyncTask<Void, Void, RespuestaTurno> {
        private ProgressDialog pDialog;
        private String mensaje;
        private int estado;
        private final WeakReference<AlarmaActivity> alarmaActivityWeakRef;

        public ThrowServicio(AlarmaActivity alarmaActivity, String mensaje, int estado) {
            this.mensaje = mensaje;
            this.estado = estado;
            alarmaActivityWeakRef = new WeakReference<AlarmaActivity>(alarmaActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The minimized service is stopped even when the activity is already finishing, before
            // the dialog check.
            finalizarServicioMinimizado();
            if(alarmaActivityWeakRef.get() == null || alarmaActivityWeakRef.get().isFinishing()) {
                return;
            }
            try {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage(mensaje);
                pDialog.setCancelable(false);
                pDialog.show();

            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }

        @Override
        protected RespuestaTurno doInBackground(Void... params) {
            // Returned as built when UDP fails and the device is offline, or when the fallback
            // returns null.
            RespuestaTurno respuestaTurno = new RespuestaTurno();
            try {
                GpsPointBean gpsPointBean = LocalizacionService.getGpsPointBean();
                gpsPointBean.setServicioId(servicioId);
                gpsPointBean.setEstadoServicioId(estado);

                String respuestaEnvio = ClienteUdp.send(mContext, personaBean, gpsPointBean, ClienteUdp.WEBSERVICES);
                // "OK" and "fail" both count as delivered; "fail" means the server cancelled the
                // service and the message says so. Any other reply falls back to NetworkUtilities
                // when the device is online, copying its success flag, title and message.
                if (respuestaEnvio.equalsIgnoreCase("OK") || respuestaEnvio.equalsIgnoreCase("fail")) {
                    respuestaTurno.setSuccess(true);
                    respuestaTurno.setTitulo(respuestaEnvio);
                    if (respuestaEnvio.equalsIgnoreCase("fail")) {
                        respuestaTurno.setMensaje("SERVICIO CANCELADO");
                    }
                } else {
                    if (Utils.isOnline(mContext)) {
                        RespuestaTurno respuestaLocal = NetworkUtilities.respuestaServicio(personaBean, servicioId, estado);
                        if (respuestaLocal != null) {
                            respuestaTurno.setSuccess(respuestaLocal.getSuccess());
                            respuestaTurno.setTitulo(respuestaLocal.getTitulo());
                            respuestaTurno.setMensaje(respuestaLocal.getMensaje());
                        }
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
            return respuestaTurno;
        }

        @Override
        protected void onPostExecute(RespuestaTurno respuestaTurno) {
            try {
                if (respuestaTurno != null && respuestaTurno.getSuccess()) {
                    // On a cancelled service the stored notification is set to state 10 by service
                    // id. A new bean carrying the cancellation message is then shown in
                    // MensajeActivity.
                    if (respuestaTurno.getTitulo().equals("fail")) {
                        myPreferencia.setServicio(false);
                        NotificacionBean notificacionBean = new NotificacionBean();
                        notificacionBean.setTitulo(respuestaTurno.getMensaje());
                        notificacionBean.setMsg(respuestaTurno.getMensaje());
                        notificacionBean.setMensajeInterno(respuestaTurno.getMensaje());
                        mNotificacionBean.setEstadoId(10);
                        mNotificacionDao.setEstadoServicioByServicioId(mNotificacionBean);
                        Intent mIntent = new Intent(mContext, MensajeActivity.class);
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mIntent.putExtra("notificacion", notificacionBean);
                        startActivity(mIntent);
                    } else {
                        // On any other success the notification is saved with the sent state and
                        // no longer pending, before the state-specific navigation.
                        servicioPendiente = false;
                        try {
                            mNotificacionBean.setEstadoId(estado);
                            mNotificacionBean.setPendiente(false);
                            mNotificacionDao.setEstadoServicio(mNotificacionBean);
                        }catch (Exception e){
                            Utils.log(TAG, e);
                        }

                        // On accept: the button state becomes OCUPADO, speech is shut down and
                        // ServiceServicio starts. For types other than 4, the map opens with the
                        // pickup coordinates and id, and CLEAR_TASK clears the task behind it.
                        if (estado == 4) {
                            setEstadoBoton(AccionesActivity.OCUPADO);
                            if (tts != null) {
                                tts.stop();
                                tts.shutdown();
                            }
                            startService(new Intent(mContext, ServiceServicio.class));
                            if (mNotificacionBean != null && mNotificacionBean.getType() != 4) {
                                Intent mIntent = new Intent(mContext, MapaServicioV2Activity.class);
                                mNotificacionBean.setEstadoId(4);
                                mIntent.putExtra("latitud", mNotificacionBean.getLatitud());
                                mIntent.putExtra("longitud", mNotificacionBean.getLongitud());
                                mIntent.putExtra("servicioId", mNotificacionBean.getServicioId());
                                mIntent.putExtra("notificacion", mNotificacionBean);
                                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myPreferencia.setServicio(true);
                                myPreferencia.verBotonCancelarServicio(true);
                                startActivity(mIntent);
                            }
                        } else if (estado == 5) {
                            // On reject the driver's button state is also set to OCUPADO and the
                            // main menu is brought to the front.
                            myPreferencia.setServicio(false);
                            setEstadoBoton(AccionesActivity.OCUPADO);
                            Intent mIntent = new Intent(mContext, MenuPrincipalActivity.class);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mIntent);
                        } else if (estado == 6) {
                            myPreferencia.setServicio(false);
                        }
                    }
                } else {
                    // On failure the notification is stored as state 6 by service id and the
                    // server's message is shown, or "Error general" when there is no response.
                    myPreferencia.setServicio(false);
                    mNotificacionBean.setEstadoId(6);
                    mNotificacionDao.setEstadoServicioByServicioId(mNotificacionBean);
                    if (respuestaTurno != null) {
                        Toast.makeText(mContext, respuestaTurno.getMensaje(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "Error general", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
            // Runs after every outcome, so the activity always finishes once the answer has been
            // sent.
            try {
                stopSonido();
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                finish();
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }
    }

    /**
     * Reports that the window ran out. It sends one UDP message, ignores the reply and does not
     * fall back. The activity stays open in a timed-out view instead of finishing.
     */
    private class ThrowServicioSinRespuesta extends AsyncTask<Void, Void, RespuestaTurno> {
        private ProgressDialog pDialog;
        private String mensaje;
        private int estado;
        private final WeakReference<AlarmaActivity> alarmaActivityWeakRef;

        public ThrowServicioSinRespuesta(AlarmaActivity alarmaActivity, String mensaje, int estado) {
            this.mensaje = mensaje;
            this.estado = estado;
            alarmaActivityWeakRef = new WeakReference<AlarmaActivity>(alarmaActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(alarmaActivityWeakRef.get() == null || alarmaActivityWeakRef.get().isFinishing()) {
                return;
            }
            try {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage(mensaje);
                pDialog.setCancelable(false);
                pDialog.show();
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }

        @Override
        protected RespuestaTurno doInBackground(Void... params) {
            try {
                GpsPointBean gpsPointBean = LocalizacionService.getGpsPointBean();
                // Takes the id straight from the bean; it is the same value onCreate stored in
                // servicioId.
                gpsPointBean.setServicioId(mNotificacionBean.getServicioId());
                gpsPointBean.setEstadoServicioId(estado);
                ClienteUdp.send(mContext, personaBean, gpsPointBean, ClienteUdp.WEBSERVICES);
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
            RespuestaTurno respuestaTurno = new RespuestaTurno();
            // Success is reported whether or not the send worked.
            respuestaTurno.setSuccess(true);
            return respuestaTurno;
        }

        @Override
        protected void onPostExecute(RespuestaTurno respuestaTurno) {
            try {
                servicioPendiente = false;
                // Zeroing the remainder lets the back button leave normally instead of asking to
                // reject.
                millisUntilFinished_ = 0;
                try {
                    mNotificacionBean.setEstadoId(estado);
                    mNotificacionBean.setPendiente(false);
                    mNotificacionDao.setEstadoServicio(mNotificacionBean);
                }catch (Exception e){
                    Utils.log(TAG, e);
                }

                // For state 6 the cache is cleared; for any other state the response message is
                // shown as a toast.
                if (estado == 6) {
                    Utils.limpiarCacheSinBahia(mContext);
                } else {
                    Toast.makeText(mContext, respuestaTurno.getMensaje(), Toast.LENGTH_SHORT).show();
                }
                // Swaps the answer buttons for minimize and replaces the details with the
                // timed-out text and the service id.
                btnIgnorar.setVisibility(View.GONE);
                btnAceptar.setVisibility(View.GONE);
                btnMinizar.setVisibility(View.VISIBLE);
                txtPlaca.setText("Tiempo Agotado");
                txtCliente.setText("Tiempo Agotado");
                txtTitulo.setText("Se ha agotado el tiempo de espera para aceptar o rechazar el servicio " + mNotificacionBean.getServicioId());
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
            try {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                stopSonido();
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While time remains, back opens the reject confirmation instead of leaving. After the
        // timeout task zeroes the remainder, back behaves normally.
        if(millisUntilFinished_>0){
            ignorarAlarma(null);
        }else{
            super.onBackPressed();
        }
    }
}
