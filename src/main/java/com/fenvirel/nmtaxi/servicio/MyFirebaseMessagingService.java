/*
 * Receives Firebase data messages for the driver app and routes each one by the topic text in its
 * payload. The topics are incoming service assignments, text messages, toasts, remote commands,
 * chat messages, payment details and broadcasts to everyone. Handlers store data through the DAO
 * singletons and update the driver state held in MyPreferencia, such as button state, in-service
 * and in-jornada. They also post notifications, open activities, or send broadcasts with action
 * "REQUEST_PROCESSED_POSITIONS_NMTAXI" whose "casoMensaje" extra tells the receiving screen what
 * to refresh. Work that needs the network outside the message thread runs in the inner AsyncTasks,
 * which share this service's preferences and current user bean.
 */
package com.fenvirel.nmtaxi.servicio;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.AccionesActivity;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.BaseActionBarActivity;
import com.fenvirel.nmtaxi.actividades.ChatActivity;
import com.fenvirel.nmtaxi.actividades.DetallePagoActivity;
import com.fenvirel.nmtaxi.actividades.ListaOfertaServicioActivity;
import com.fenvirel.nmtaxi.actividades.MensajeActivity;
import com.fenvirel.nmtaxi.actividades.MensajeChatActivity;
import com.fenvirel.nmtaxi.actividades.SolicitarTurnoActivity;
import com.fenvirel.nmtaxi.actividades.TurnoActivity;
import com.fenvirel.nmtaxi.asynctask.AsyncSendGpsPointBean;
import com.fenvirel.nmtaxi.basedato.NMTaxiContract.EstadoServicio;
import com.fenvirel.nmtaxi.dao.BahiaDao;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.dao.ChatDao;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PagoBean;
import com.fenvirel.nmtaxi.modelo.Parametros;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;
import com.fenvirel.nmtaxi.modelo.TurnoPrincipal;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.NotificacionNMTaxiManager;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Topics are matched with contains(), not equality, so the order of checks in
     * onMessageReceived matters: "mensajetoast" also contains "mensaje", and any topic containing
     * "servicio" is taken as a service before any other check.
     */
    private final String TOPIC_MENSAJE = "mensaje";
    private final String TOPIC_MENSAJE_TOAST = "mensajetoast";
    private final String TOPIC_SERVICIO = "servicio";
    private final String TOPIC_COMANDO = "comando";
    private final String TOPIC_CHAT = "chat";
    private final String TOPIC_PAGO = "pago";
    private final String TOPIC_ALL = "all";
    private String TOPIC_USUARIO;
    private String TOPIC_EMPRESA;
    /**
     * Default preferences file; only the "leerTexto" voice flag is read from it here.
     */
    private SharedPreferences defaultSharedPreferences;
    /**
     * Private "preferencias" file holding the "inJornada" flag, download markers, server
     * parameters and the FCM registration token.
     */
    protected SharedPreferences mSharedPreferences;
    private MyPreferencia myPreferencia;
    /**
     * Current user loaded from UserBeanDao; reloaded on each message and may be null when nobody
     * is stored, which several handlers check before use.
     */
    private PersonaBean mPersonaBean;
    private boolean swRecibiendoServicio = false;
    private Vibrator vibrador;
    private NotificacionNMTaxiManager notificacionNMTaxiManager;
    /**
     * Sound id returned by SoundPool.load in onCreate; stays 0 if loading threw, and is played by
     * actualizarUITurno.
     */
    private int flujoSonidoCambioTurno;
    /**
     * Sound pool allowing up to 8 simultaneous streams, shared by playSonido under a lock.
     */
    private SoundPool sp;
    private Context mContext;

    public MyFirebaseMessagingService() {

    }

    /**
     * Sets up every singleton and preferences handle the handlers rely on; the framework calls
     * this before any message or token callback, so those fields are ready when handlers run.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;
        myPreferencia = MyPreferencia.getInstance(mContext);
        notificacionNMTaxiManager = NotificacionNMTaxiManager.getInstance(mContext);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mSharedPreferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Initial user load so onNewToken can send the token even before the first message
        // arrives.
        mPersonaBean = UserBeanDao.getInstance(this).getUserBean();

        int rawCambioTurno = R.raw.notificacion_cambio_de_turno;

        // API 21 and later use the builder with audio attributes; older versions fall back to the
        // stream-type constructor with the same 8-stream limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();

            sp = new SoundPool.Builder()
                    .setAudioAttributes(audioAttributes)
                    .setMaxStreams(8)
                    .build();
        } else {
            sp = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        }

        try {
            // Loading is asynchronous: the id is returned at once with priority 1, but the sound
            // may not be playable until decoding finishes.
            flujoSonidoCambioTurno = sp.load(this, rawCambioTurno, 1);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * FCM calls this on a background thread, so UI work later goes through the main looper or
     * through startActivity and broadcasts. Every exception is caught at the end so one bad
     * payload only gets logged.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            // Reloaded on every message so a login or logout since onCreate is reflected in the
            // handlers below.
            mPersonaBean = UserBeanDao.getInstance(this).getUserBean();
            String msgs = remoteMessage.getData().toString();
            Utils.log(TAG, msgs);

            // Only data payloads are handled; a message with an empty data map is ignored.
            if (remoteMessage.getData().size() > 0) {
                // The bean is built from the data map, and isSuccess gates all further routing.
                NotificacionBean msg = new NotificacionBean(remoteMessage.getData());
                if (msg.isSuccess()) {
                    String temaDestino = msg.getTopic();

                    // Example of why order matters: topic "mensajetoast" passes
                    // contains("mensaje"), so the next branch excludes it explicitly and the
                    // branch after that routes it to the toast handler.
                    if (temaDestino.contains(TOPIC_SERVICIO)) {
                        servicioEntrante(msg);
                    } else if (temaDestino.contains(TOPIC_MENSAJE) && !temaDestino.contains(TOPIC_MENSAJE_TOAST)) {
                        // Text messages are shown during a jornada, read from the "preferencias"
                        // file, or outside it only when the payload is flagged as requiring
                        // attention.
                        if (inJornada()) {
                            mensaje(msg);
                        } else if (msg.isRequiereAtencion()) {
                            mensaje(msg);
                        }
                    } else if (temaDestino.contains(TOPIC_MENSAJE_TOAST)) {
                        mensajeToast(msg);
                    } else if (temaDestino.contains(TOPIC_COMANDO)) {
                        ejecutarComando(msg);
                    } else {
                        // Chat and payment payloads carry JSON in the inner message; this Gson
                        // parses dates like "05-03-2020 4:07:09 PM" and keeps nulls and HTML
                        // characters as they are.
                        Gson gson = new GsonBuilder()
                                .setDateFormat("dd-MM-yyyy h:mm:ss a")
                                .disableHtmlEscaping()
                                .serializeNulls()
                                .create();

                        if (temaDestino.contains(TOPIC_CHAT)) {
                            // The chat and payment branches check jornada through MyPreferencia,
                            // while the message and "all" branches use this class's own
                            // inJornada() read from the "preferencias" file.
                            if (myPreferencia.inJornada()) {
                                MensajeChatBean bean = gson.fromJson(msg.getMensajeInterno(), MensajeChatBean.class);
                                mensajeDesdeChat(bean);
                            }
                        } else if(temaDestino.contains(TOPIC_PAGO)) {
                            if (myPreferencia.inJornada()) {
                                PagoBean bean = gson.fromJson(msg.getMensajeInterno(), PagoBean.class);
                                // Gson returns null for an empty inner message, so a missing
                                // payment body is skipped.
                                if(bean != null)
                                    mostrarVentanaDetallePago(bean);
                            }
                        } else if(temaDestino.contains(TOPIC_ALL)) {
                            // Broadcasts to every device show only the inner text as a toast;
                            // nothing is stored for this topic.
                            if(inJornada())
                                mensajeToast(msg.getMensajeInterno());
                            else if(msg.isRequiereAtencion()) {
                                mensajeToast(msg.getMensajeInterno());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Called when a new FCM token is generated.
     */
    @Override
    public void onNewToken(String token){
        // FCM calls this when the registration token changes.
        Utils.log(TAG, "Refreshed token: " + token);

        sendRegistrationTokenToServer(token);
    }

    /**
     * Saves the token and sends it to the server with the user's data.
     *
     * @param token The new token.
     */
    private void sendRegistrationTokenToServer(String token) {
        // With no user loaded the token is dropped entirely, because SendToken is also what stores
        // it under "registration_id".
        if(mPersonaBean != null)
            new SendToken().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, token);
    }

    /**
     * Accepts a service only when GPS is not faked, the driver is in jornada, the button is
     * DISPONIBLE and no service is in progress. Otherwise the message is ignored with no state
     * change and no GPS report, since the finally block sits inside this check.
     */
    private void servicioEntrante(NotificacionBean msg) throws Exception {
        if (!myPreferencia.isGpsFakeActivado() && myPreferencia.inJornada() && myPreferencia.getEstadoBoton() == AccionesActivity.DISPONIBLE
                && !myPreferencia.inServicio()) {
            NotificacionDao servicioDao = NotificacionDao.getInstance(mContext);
            // State reported to the server in the finally block; it stays ASIGNACION on success
            // and is replaced by an error code on each failure path.
            int casoEstadoServicio = EstadoServicio.ASIGNACION;
            try {
                if (msg != null) {
                    // Stored as pending with the receive time in epoch milliseconds so the service
                    // screen can show and time it.
                    msg.setPendiente(true);
                    msg.setLongDate(new Date().getTime());


                    msg.setEstadoId(EstadoServicio.ASIGNACION);
                    msg.setMostrarServicio(true);


                    // A row id above zero means the insert succeeded; that id replaces the bean's
                    // id so later updates hit the same row.
                    long svId = servicioDao.insert(msg);

                    if (svId > 0) {
                        msg.setId(svId);
                        // Setting OCUPADO and in-service before showing UI means a second service
                        // message arriving now fails the gate above.
                        myPreferencia.setEstadoBoton(AccionesActivity.OCUPADO);
                        myPreferencia.setServicio(true);

                        mostrarNotification(msg);
                        mostrarActivityServicio();
                    } else {
                        // Insert failed: no UI is shown and the driver stays available, but the
                        // error code is still reported below.
                        casoEstadoServicio = EstadoServicio.ERROR_BASEDATO;
                    }
                } else {
                    casoEstadoServicio = EstadoServicio.ERROR_500;
                }
            } catch (Exception e) {
                // Any exception records ERROR_LOCAL and is rethrown after the finally block has
                // reported it; onMessageReceived then logs it.
                casoEstadoServicio = EstadoServicio.ERROR_LOCAL;
                Utils.log(TAG, e);
                throw e;
            } finally {
                // Runs after success, database failure and exceptions alike, so the server gets
                // exactly one GPS point per accepted attempt.
                swRecibiendoServicio = false;

                try {
                    // The shared GPS point from LocalizacionService is tagged with this service id
                    // and state, then sent on the serial executor so it queues behind other serial
                    // AsyncTasks instead of running in parallel.
                    GpsPointBean g = LocalizacionService.getGpsPointBean();

                    g.setServicioId(msg != null ? msg.getServicioId() : -1);
                    g.setEstadoServicioId(casoEstadoServicio);

                    AsyncSendGpsPointBean gps = new AsyncSendGpsPointBean();
                    gps.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, g);
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }
        }
    }

    /**
     * Uses the service id as the notification id; the long is cast to int, so ids above
     * Integer.MAX_VALUE wrap, for example 4294967297 becomes 1.
     */
    private void mostrarNotification(NotificacionBean msg){
        try {
            if(notificacionNMTaxiManager != null){
                Notification notification = notificacionNMTaxiManager.generarNotificacionMQTT(msg);
                notificacionNMTaxiManager.mostrarNotificacion((int)msg.getServicioId(), notification, true);
            }
        } catch (Exception e){
            Utils.log(TAG, e);
        }
    }

    /**
     * Closes the alarm, turn-request or turn screen if one is in front, then opens AlarmaActivity.
     * A previous alarm is therefore replaced by a fresh instance rather than reused.
     */
    private void mostrarActivityServicio(){
        if(NMTaxiApp.getCurrentActivity() != null) {
            // Classes are compared by simple name, so a class with the same short name in another
            // package would also match.
            if (NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(AlarmaActivity.class.getSimpleName()) ||
                NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(SolicitarTurnoActivity.class.getSimpleName()) ||
                NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(TurnoActivity.class.getSimpleName())) {
                NMTaxiApp.getCurrentActivity().finish();
            }
        }

        Intent intent = new Intent(this, AlarmaActivity.class);
        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP with
        // SINGLE_TOP clears anything stacked above an existing alarm.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * <p>Indicador para leear en voz alta datos.</p>
     * */
    protected synchronized void leerTexto(String nombre) {
        try {
            if (isVozActivado()) {
                Intent responceIntent = new Intent(
                        "REQUEST_PROCESSED_TEXTO_LEER_NMTAXI");
                responceIntent.putExtra(
                        "casoMensaje", LocalizacionService.LEER_TEXTO); // leer
                responceIntent.putExtra("textoParaLeer", nombre);
                sendBroadcast(responceIntent);
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * <p> Retorna si la voz esta activada</p>
     * */
    public boolean isVozActivado() {
        // Voice is on by default until the user turns "leerTexto" off.
        return defaultSharedPreferences.getBoolean("leerTexto", true);
    }

    /**
     * <p> Retorna si inJornada </p>
     * */
    public boolean inJornada() {
        // Read from the private "preferencias" file, defaulting to false when the key was never
        // written.
        return mSharedPreferences.getBoolean("inJornada", false);
    }

    private boolean isRecibirOfertasFcm() {
        return myPreferencia.isRecibirOfertasFcm();
    }

    /**
     * Restarts location tracking by stopping and then starting the service, so it runs its startup
     * path again.
     */
    public void resetearLocalizacion() {
        try {
            stopService(new Intent(this, LocalizacionService.class));
            startService(new Intent(this, LocalizacionService.class));
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Delivers a chat message to an open ChatActivity, which reads the bean under
     * MensajeChatBean.TAG when the case is MENSAJE_CHAT.
     */
    public void sendResult(MensajeChatBean bean) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("REQUEST_PROCESSED_POSITIONS_NMTAXI");
        broadcastIntent.putExtra(MensajeChatBean.TAG, bean);
        broadcastIntent.putExtra("casoMensaje", BaseActionBarActivity.MENSAJE_CHAT); // recibir mensajes
        sendBroadcast(broadcastIntent);
    }

    /**
     * Asks the main screen to redraw its status button after the button state in MyPreferencia
     * changed.
     */
    public void sendResult() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("REQUEST_PROCESSED_POSITIONS_NMTAXI");
        broadcastIntent.putExtra("casoMensaje", BaseActionBarActivity.UPDATE_BOTON_PRINCIPAL);
        mContext.sendBroadcast(broadcastIntent);
    }

    /**
     * Stores the notification, reads its inner text aloud if present, closes any MensajeActivity
     * already showing, and opens a new one. With a null bean nothing is stored or read, but the
     * window steps still run.
     */
    private void mensaje(NotificacionBean notificacionBean){
        if(notificacionBean != null) {
            NotificacionDao.getInstance(mContext).insert(notificacionBean);

            String msgl = notificacionBean.getMensajeInterno();

            if (msgl != null && !msgl.isEmpty())
                leerTexto(msgl);
        }

        if(NMTaxiApp.getCurrentActivity() != null) {
            if (NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(MensajeActivity.class.getSimpleName())) {
                NMTaxiApp.getCurrentActivity().finish();
            }
        }

        // Si la ventana servicio entrante no esta active mostrar mensaje
        if(!Utils.isVentanaServicioEntranteActiva()) {
            Intent intent = new Intent(this, MensajeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("notificacion", notificacionBean);
            startActivity(intent);
        }
    }

    /**
     * The chat message is always stored first. If ChatActivity is in front it gets the message by
     * broadcast; otherwise a popup is shown unless a service window is active, which is a
     * different check from the one used by mensaje.
     */
    private void mensajeDesdeChat(MensajeChatBean mensajeChatBean){
        ChatDao.getInstance(mContext).insert(mensajeChatBean);

        if (NMTaxiApp.getCurrentActivity() != null && NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(ChatActivity.class.getSimpleName())) {
            sendResult(mensajeChatBean);
        } else {
            if(NMTaxiApp.getCurrentActivity() != null && NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(MensajeChatActivity.class.getSimpleName())) {
                NMTaxiApp.getCurrentActivity().finish();
            }

            // Si la ventana servicio no esta active mostrar mensaje
            if(!Utils.isVentanaServicioActiva()) {
                Intent intent = new Intent(this, MensajeChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(MensajeChatBean.TAG, mensajeChatBean);
                startActivity(intent);
            }
        }
    }

    /**
     * Stores the notification and reads its inner message aloud, but the toast shows getMsg(),
     * which may differ from the text that is spoken.
     */
    private void mensajeToast(final NotificacionBean msg){
        if(msg != null) {
            try {
                NotificacionDao.getInstance(mContext).insert(msg);

                String msgl = msg.getMensajeInterno();

                leerTexto(msgl);

                // Toasts need a Looper thread and this runs on the FCM worker thread, so the toast
                // is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, msg.getMsg(), Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e){
                Utils.log(TAG, e);
            }
        }
    }

    /**
     * Variant for plain text: nothing is stored, and null or empty text is skipped entirely.
     */
    private void mensajeToast(final String msg){
        try {
            if(msg != null && !msg.isEmpty()) {
                leerTexto(msg);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Remote commands selected by the notification's numeric type. Some run network calls
     * synchronously on the caller's thread, and some change driver state that other handlers gate
     * on. Types with no case are ignored.
     */
    private void ejecutarComando(NotificacionBean notificacion) {
        UserBeanDao userDao = UserBeanDao.getInstance(mContext);

        // Fallback load for command types that need the user id.
        if(mPersonaBean == null)
            mPersonaBean = userDao.getUserBean();

        switch (notificacion.getType()) {
            case Parametro.COMANDO_REPORTARCE:
                myPreferencia.reportarce(true);
                break;
            // Suspension: the button is locked to SUSPENDIDO and the reason is shown.
            case 2:
                myPreferencia.setEstadoBoton(AccionesActivity.SUSPENDIDO);
                mensaje(notificacion);
                break;
            // Lifting a suspension returns the button to OCUPADO if a service is in progress,
            // otherwise to DISPONIBLE.
            case 3:
                if(myPreferencia.inServicio()) {
                    myPreferencia.setEstadoBoton(AccionesActivity.OCUPADO);
                } else
                    myPreferencia.setEstadoBoton(AccionesActivity.DISPONIBLE);
                mensaje(notificacion);
                break;
            case 4:
                // The start and end of a jornada call the server synchronously before changing
                // local state.
                inicioJornada();
                break; // Iniciar Jornada
            case 5:
                finJornada();
                break; // Finalizar Jornada
            case 6:
                resetearLocalizacion();
                break;
            case 7:
                // May terminate the whole process through System.exit on API 22 and later.
                cerrarSesion();
                break; // Desvincular persona del dispositivo. Cerrar toda la informacion de cuenta e inicio de jornada.
            case 8:
                try {
                    // execute() runs the download on the serial AsyncTask executor.
                    new GetParametros().execute();
                } catch (Exception e){
                    Utils.log(TAG, e);
                }

                break;
            case 9:
                cancelarServicio(notificacion);
                break;
            case 10:
                // The notification id is used as the new vehicle id. If no user is stored,
                // mPersonaBean is still null here, so the next line throws after setVehiculoId
                // already ran, and onMessageReceived logs the exception.
                myPreferencia.setVehiculoId(notificacion.getId());
                userDao.updateMovil(notificacion, mPersonaBean.getId());
                mPersonaBean.setTipoVehiculoId(notificacion.getTipoVehiculoId());

                mensaje(notificacion);
                break;
            case 11:
                Utils.limpiarCacheSinBahia(mContext);
                break;
            case 12:
                // Resource download and history deletion run on the thread pool, so they can run
                // alongside other tasks.
                new getRecursos().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 13:
                new getEliminarServicios().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 14:
                String msgl = notificacion.getMensajeInterno();

                if (msgl != null && !msgl.isEmpty())
                    leerTexto(msgl);

                // The state field is reused as the new button state, then a report is requested
                // and the main screen is told to redraw.
                int estadoBoton = (int) notificacion.getEstadoId();

                myPreferencia.setEstadoBoton(estadoBoton);
                myPreferencia.reportarce(true);
                sendResult();
                break; // Cambia estado del boton

            case 15: // leer Tts
                // Text to speech is only sent to drivers in jornada.
                if (inJornada()) {
                    String msg = notificacion.getMensajeInterno();

                    leerTexto(msg);
                }
                break;
            case 16:
                if (!myPreferencia.isGpsFakeActivado()) {
                    // Offers pass only when GPS is not faked, FCM offers are enabled, the driver
                    // is in jornada and DISPONIBLE, and offer notifications are on; case 19
                    // applies the same gate to removals.
                    if (isRecibirOfertasFcm() && inJornada() && myPreferencia.getEstadoBoton() == AccionesActivity.DISPONIBLE
                            && myPreferencia.isNotificarServicioOferta()) {
                        actualizarListaServiciosOferta(notificacion); // Recibir ofertas de servicio
                    }
                }
                break;
            case 18: {
                if(notificacion != null) {
                    if (myPreferencia.inJornada()) {
                        try {
                            // Updates the chat recipient from the origin catalog when present; the
                            // contact-state broadcast is sent either way.
                            CatalogBean catalogBean = notificacion.getOrigen();

                            if (catalogBean != null) {
                                ChatDao chatDao = ChatDao.getInstance(mContext);
                                chatDao.actualizarDestinario(catalogBean);
                            }

                            actualizarEstadoContactoChat();
                        } catch (Exception e) {
                            Utils.log(TAG, e);
                        }
                    }
                }
            }
            break;
            case 19: // Eliminar servicios ofertados
                if (!myPreferencia.isGpsFakeActivado()) {
                    if (isRecibirOfertasFcm() && inJornada() && myPreferencia.getEstadoBoton() == AccionesActivity.DISPONIBLE
                            && myPreferencia.isNotificarServicioOferta()) {
                        notificarEliminacionServicioOferta(notificacion);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the turn-change sound when the turn says so, then always broadcasts the turn, which
     * may be null, to the main menu.
     */
    public void actualizarUITurno(final TurnoPrincipal turnoPrincipal) {
        if(turnoPrincipal != null) {
            if (turnoPrincipal.isPlaySound())
                playSonido(flujoSonidoCambioTurno, 1);
        }

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("REQUEST_PROCESSED_POSITIONS_NMTAXI");
        broadcastIntent.putExtra("casoMensaje", BaseActionBarActivity.UPDATE_TURNO_MENU_PRINCIPAL); // actualizar ui turno
        broadcastIntent.putExtra(TurnoPrincipal.TAG, turnoPrincipal);
        sendBroadcast(broadcastIntent);
    }

    public void actualizarEstadoContactoChat() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("REQUEST_PROCESSED_POSITIONS_NMTAXI");
        broadcastIntent.putExtra("casoMensaje", BaseActionBarActivity.ACTUALIZAR_ESTADO_CONTACTO_CHAT); // actualizar estado
        sendBroadcast(broadcastIntent);
    }

    /**
     * Vibrates for Parametro.VIBRAR_SHORT, then plays at full left and right volume, priority 1,
     * normal rate. SoundPool's loop argument repeats after the first play, so vez 1 sounds twice;
     * 0 would play once and -1 would loop forever.
     */
    private void playSonido(int flujoSonido, int vez) {
        vibrador.vibrate(Parametro.VIBRAR_SHORT);

        // Locking on the pool serializes play calls coming from the FCM thread and any other
        // caller.
        synchronized (sp) {
            sp.play(flujoSonido, 1, 1, 1, vez, 1);
        }
    }

    /**
     * Replaces any open payment screen, posts a notification keyed by the payment id cast to int,
     * and opens the detail screen unless the incoming-service window is active. A notification
     * failure is logged without stopping the screen from opening.
     */
    private void mostrarVentanaDetallePago(PagoBean bean) {
        try {

            if(NMTaxiApp.getCurrentActivity() != null && NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(DetallePagoActivity.class.getSimpleName()))
                NMTaxiApp.getCurrentActivity().finish();


            try {
                if (notificacionNMTaxiManager != null) {
                    Notification notification = notificacionNMTaxiManager.generarNotificacionDetallePago(bean);
                    notificacionNMTaxiManager.mostrarNotificacion((int) bean.getPagoId(), notification, true);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            if(!Utils.isVentanaServicioEntranteActiva()) {
                Intent intent = new Intent(this, DetallePagoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(PagoBean.TAG, bean);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Tells an open offer list to drop the services carried in this notification.
     */
    public void notificarEliminacionServicioOferta(NotificacionBean notificacion) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("REQUEST_PROCESSED_POSITIONS_NMTAXI");
        broadcastIntent.putExtra("casoMensaje", BaseActionBarActivity.ELIMINAR_SERVICIO_EN_OFERTA); // servicios ofertados
        broadcastIntent.putExtra(ServicioOfertaBean.TAG, notificacion.getServicios());
        sendBroadcast(broadcastIntent);
    }

    /**
     * Entry point for offer commands; all the work is in mostrarNotificacionServicioOferta.
     */
    public void actualizarListaServiciosOferta(NotificacionBean notificacion) {
        mostrarNotificacionServicioOferta(notificacion);
    }

    /**
     * Mostrando ventana de ofertas de servicio para que el taxista acepte
     * */
    private void mostrarNotificacionServicioOferta(NotificacionBean notification) {
        try {
            boolean ventanaActivada = myPreferencia.isMostrarVentanaServicioOferta();

            Intent intent = new Intent(mContext, ListaOfertaServicioActivity.class);
            // CLEAR_TASK with NEW_TASK empties the target task before the list opens, so it
            // becomes the only screen there.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            ArrayList<ServicioOfertaBean> ofertas;

            int tipoVehiculo = 0;

            if(ventanaActivada) {
                ofertas = notification.getServicios();

                // Quita las ofertas de otro tipo de vehiculo; las de tipo 0 no se muestran al tipo 3
                for(int i = 0; i < ofertas.size(); i++) {
                    tipoVehiculo = ofertas.get(i).getTipoVehiculo();

                    if(tipoVehiculo != 0 && (tipoVehiculo != mPersonaBean.getTipoVehiculoId())) {
                        ofertas.remove(i);
                        i--;
                    } else if(tipoVehiculo == 0 && (mPersonaBean.getTipoVehiculoId() == 3)) {
                        ofertas.remove(i);
                        i--;
                    }
                }

                // While a service-offer window counted by isVentanaServicioActivaOferta is active,
                // only a toast is shown. Otherwise an open offer list is updated by broadcast,
                // which may carry an empty filtered list, and a new list is opened only when at
                // least one offer survived filtering.
                if(!Utils.isVentanaServicioActivaOferta()) {
                    if (!Utils.isVentanaServicioOfertaActiva()) {
                        if(ofertas != null && ofertas.size() > 0) {
                            intent.putExtra(ServicioOfertaBean.TAG, ofertas);
                            intent.putExtra("fromMqtt", true);
                            startActivity(intent);
                        } else {
                            Utils.log(TAG, "Las ofertas se filtraron y no quedo ninguna para mostrar");
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("REQUEST_PROCESSED_POSITIONS_NMTAXI");
                        broadcastIntent.putExtra("casoMensaje", BaseActionBarActivity.SERVICIO_EN_OFERTA); // servicios ofertados
                        broadcastIntent.putExtra(ServicioOfertaBean.TAG, ofertas);
                        broadcastIntent.putExtra("fromMqtt", true);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    mensajeToast("Ofertas actualizadas");
                }
            } else {
                // una notificacion para motrar que hay una oferta
                if(NMTaxiApp.getCurrentActivity() == null ||
                        (NMTaxiApp.getCurrentActivity() != null && !NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(ListaOfertaServicioActivity.class.getSimpleName()))){

                    if (notificacionNMTaxiManager != null) {
                        Notification notificacion = notificacionNMTaxiManager.generarNotificacionOferta(notification, intent);
                        // The notification id comes from the Notification object's hashCode rather
                        // than from a service id.
                        notificacionNMTaxiManager.mostrarNotificacion(notificacion.hashCode(), notificacion, false);
                    }
                }
            }
        } catch (Exception e){
            Utils.log(TAG, e);
        }
    }

    /**
     * <li> Obtiene las bahias de la empresa desde el servidor </li>
     * */
    public void getBahias() {
        ArrayList<BahiasBean> bahias;
        try {

            bahias = NetworkUtilities.getBahias(mPersonaBean, true);

            if (bahias != null && bahias.size() > 0) {
                try {

                    BahiaDao dao = BahiaDao.getInstance(mContext);
                    dao.deleteAllData();

                    for (int i = 0; i < bahias.size(); i++) {

                        dao.insert(bahias.get(i));

                    }

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // Marks bays as downloaded with value 2; cerrarSesion resets this key to 0.
                    editor.putInt("BahiasDescargadas", 2);
                    editor.commit();

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }


        } catch(Exception e){
            Utils.log(TAG, e);
        }
    }

    /**
     * <li> Obtiene las camaras de la EMPRESA desde el servidor </li>
     * */
    private void descargarCamaras() {
        ArrayList<CamaraBean> camaras;
        try {

            int descargada = mSharedPreferences.getInt("CamarasDescargadas", 0);

            if (descargada == 0) {
                camaras = NetworkUtilities.getCamaras();
                if (camaras != null && camaras.size() > 0) {
                    try {

                        CamarasDao dao = CamarasDao.getInstance(mContext);
                        dao.deleteAllData();
                        for (int i = 0; i < camaras.size(); i++) {
                            dao.insert(camaras.get(i));

                        }

                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt("CamarasDescargadas", 1);
                        editor.commit();
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Handles a cancellation from the central. The stored service row is matched by service id. If
     * any row changed, the driver is freed and shown the cancellation; if none changed, the driver
     * is still freed with no screen shown.
     */
    private void cancelarServicio(NotificacionBean notificacionBean) {
        int casoEstadoServicio = EstadoServicio.CENTRAL_CANCELA;
        try {
            NotificacionDao servicioDao = NotificacionDao.getInstance(mContext);
            
            notificacionBean.setEstadoId(casoEstadoServicio);
            notificacionBean.setPendiente(false);
            
            // Updates by service id, not row id, so the bean from the command only needs the
            // service id to find the stored assignment.
            long rowAfectados = servicioDao.setEstadoServicioByServicioId(notificacionBean);

            if (rowAfectados > 0) {
                try {
                    // Tags the shared GPS point with the cancelled service id and the
                    // CENTRAL_CANCELA state.
                    GpsPointBean g = LocalizacionService.getGpsPointBean();

                    g.setServicioId(notificacionBean != null ? notificacionBean.getServicioId() : -1);
                    g.setEstadoServicioId(casoEstadoServicio);
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }

                // Clearing in-service and setting DISPONIBLE reopens the gate in servicioEntrante
                // for the next assignment.
                myPreferencia.setServicio(false);

                myPreferencia.setEstadoBoton(AccionesActivity.DISPONIBLE);
                myPreferencia.setEstadoServicio(casoEstadoServicio);

                if(notificacionBean != null) {
                    String msg = notificacionBean.getMensajeInterno();

                    if (msg != null && !msg.isEmpty())
                        leerTexto(msg);
                }

                // Closes the alarm screen if the cancelled service is still being offered there.
                if(NMTaxiApp.getCurrentActivity() != null) {
                    if (NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(AlarmaActivity.class.getSimpleName())) {
                        NMTaxiApp.getCurrentActivity().finish();
                    }
                }

                try {
                    stopService(new Intent(mContext, ServicioMinimizadoService.class));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }

                // Opens the message window with the cancellation bean without checking the
                // incoming-service window, unlike mensaje.
                Intent intent = new Intent(this, MensajeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("notificacion", notificacionBean);
                startActivity(intent);

            } else {
                myPreferencia.setServicio(false);

                myPreferencia.setEstadoBoton(AccionesActivity.DISPONIBLE);
                myPreferencia.setEstadoServicio(casoEstadoServicio);
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * <li> Debido a que se ah removido la cuenta los datos almacenador en el preferences ya no tienen
     *      efectos se resetea los datos </li>
     * */
    public void cerrarSesion() {
        final AccountManager mAccountManager;
        mAccountManager = AccountManager.get(mContext);
        final Account[] accounts = mAccountManager.getAccountsByType("com.fenvirel.nmtaxi");

        myPreferencia.setInTurno(false);

        Utils.limpiarCacheSinBahia(mContext);

        // From API 22 removal is synchronous. On success the password is cleared, both services
        // are stopped, the "update" and "BahiasDescargadas" markers are reset and the process
        // exits. If there is no account or removal returns false, nothing more happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (accounts != null && accounts.length > 0 && mAccountManager.removeAccountExplicitly(accounts[0])){
                // succeeded
                mAccountManager.clearPassword(accounts[0]);

                if (Utils.isMyServiceRunning(this, LocalizacionService.class))
                    mContext.stopService(new Intent(mContext, LocalizacionService.class));

                mContext.stopService(new Intent(mContext, MyFirebaseMessagingService.class));

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putInt("update", 0);
                editor.putInt("BahiasDescargadas", 0);
                editor.commit();

                // Ends the process, so nothing after this point in the message handling runs.
                System.exit(0);
            }
        } else {
            if (mAccountManager != null && accounts != null && accounts.length > 0) {
                // Before API 22 removal is asynchronous with a callback on a new Handler. The
                // callback ignores the future's result, only clears the password and stops
                // services, and neither resets the markers nor exits.
                mAccountManager.removeAccount(accounts[0],
                        new AccountManagerCallback<Boolean>() {
                            @Override
                            public void run(AccountManagerFuture<Boolean> future) {

                                mAccountManager.clearPassword(accounts[0]);

                                if (Utils.isMyServiceRunning(mContext, LocalizacionService.class))
                                    mContext.stopService(new Intent(mContext, LocalizacionService.class));

                                mContext.stopService(new Intent(mContext, MyFirebaseMessagingService.class));
                            }
                        }, new Handler());
            }
        }
    }

    /**
     * The button is set to DISPONIBLE before the server call and stays so even if the call fails.
     * Only a response with success true marks the jornada started and starts location tracking.
     */
    private void inicioJornada() {
        try {
            myPreferencia.setEstadoBoton(AccionesActivity.DISPONIBLE);

            PersonaBean personaBean = UserBeanDao.getInstance(mContext).getUserBean();

            if (personaBean != null) {
                JSONObject resul = NetworkUtilities.setInicioTurno(personaBean);

                // getBoolean throws a JSONException when "success" is missing, and the catch below
                // logs it.
                if (resul != null && resul.getBoolean("success")) {
                    myPreferencia.setInJornada(true);

                    if (!Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                        // From API 26 a service started from the background must be started as a
                        // foreground service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            mContext.startForegroundService(new Intent(mContext, LocalizacionService.class));
                        } else {
                            mContext.startService(new Intent(mContext, LocalizacionService.class));
                        }
                    }

                    sendResult(); // actualizar boton
                }
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Mirror of inicioJornada: FIN_TURNO is set first, and only a response with success true
     * clears the jornada flag and stops location tracking.
     */
    private void finJornada() {
        try {
            myPreferencia.setEstadoBoton(AccionesActivity.FIN_TURNO);

            PersonaBean personaBean = UserBeanDao.getInstance(mContext).getUserBean();

            if (personaBean != null) {
                JSONObject data = NetworkUtilities.setFinTurno(personaBean);

                if (data != null && data.getBoolean("success")) {
                    myPreferencia.setInJornada(false);

                    if (Utils.isMyServiceRunning(mContext, LocalizacionService.class))
                        mContext.stopService(new Intent(mContext, LocalizacionService.class));

                    sendResult(); // actualizar boton
                }
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    /**
     * Downloads the company's logo and request sound into the app's external "empresa" folder,
     * then toasts on the main thread. Catalog entries of type "1" are audio and all other types
     * are the logo.
     */
    public class getRecursos extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Density string sent to the server so it can return a logo suited to the screen;
            // "ERROR" is sent when it was never stored.
            String telefonoDensidad = mSharedPreferences.getString("telefonoDensidad", "ERROR");
            UserBeanDao userDao = UserBeanDao.getInstance(mContext);
            PersonaBean personaBean = userDao.getUserBean();
            ArrayList<CatalogBean> logoAudioEmpresa = NetworkUtilities.getLogoAudioEmpresa(personaBean.getEmpresaId(), telefonoDensidad);

            for (CatalogBean bean : logoAudioEmpresa) {
                if (bean.getType().equals("1")) {
                    //el sonido de la aplicacion
                    guardarAudioEmpresa(bean.getDescription());
                } else {
                    //el Logo de la aplicacion
                    guardarImagenEmpresa(bean.getDescription());
                }
            }
            return null;
        }

        /**
         * Copies the response into ring_solicitud_servicio.mp3 in 1 KB chunks, overwriting any
         * earlier file. Read and write failures are logged, not rethrown.
         */
        public void guardarAudioEmpresa(String url) {
            try {

                URL srcUrl = new URL(url);
                URLConnection ucon = srcUrl.openConnection();
                ucon.connect();

                InputStream inputStream = new BufferedInputStream(srcUrl.openStream());

                OutputStream outputStream = new FileOutputStream(NMTaxiApp.getContext().getExternalFilesDir("empresa") + "/ring_solicitud_servicio.mp3");

                byte[] byteArray = new byte[1024];

                int readBytes = 0;

                while ((readBytes = inputStream.read(byteArray)) != -1) {
                    outputStream.write(byteArray, 0, readBytes);
                }

                outputStream.flush();
                outputStream.close();

                inputStream.close();
            } catch (IOException | NullPointerException e) {
                Log.e("guardarAudioEmpresa", e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e("Exception", e.getLocalizedMessage());
            }
        }

        /**
         * Decodes the response as a bitmap and writes it as app_logo.png; when decoding yields
         * null no file is written and the old logo stays.
         */
        private void guardarImagenEmpresa(String logoUrl) {
            if (logoUrl != null && !logoUrl.isEmpty()) {
                try {
                    URL imageUrl = new URL(logoUrl);
                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.connect();
                    Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());

                    File file = null;

                    if (bmp != null) {
                        // File resolves the leading slash in the child name against the parent, so
                        // this is the "empresa" folder plus app_logo.png.
                        file = new File(NMTaxiApp.getContext().getExternalFilesDir("empresa"), "/app_logo.png");
                        file.createNewFile();

                        FileOutputStream fos = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 80 has no effect.
                        bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException | NullPointerException e) {
                    Log.e("guardarImagenEmpresa", e.getLocalizedMessage());
                } catch (Exception e) {
                    Log.e("Exception", e.getLocalizedMessage());
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Runs on the main thread after doInBackground and shows the toast whether or not the
            // individual downloads succeeded.
            Toast.makeText(mContext, "Recursos descargados", Toast.LENGTH_LONG).show();
        }
    }

    public class getEliminarServicios extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Clears every stored notification and service row.
            NotificacionDao.getInstance(mContext).deleteAllData();
            return null;
        }
    }

    /**
     * Fetches server parameters and saves them into the "preferencias" file. Bay and camera
     * downloads run synchronously in the same background thread before anything is saved.
     */
    private class GetParametros extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sends -1 as the user id when no user is loaded, plus the installed version code.
                long idUsuario = mPersonaBean != null ? mPersonaBean.getId() : -1;
                int versionCode = NMTaxiApp.getVersionCode(mContext);
                JSONObject resul = NetworkUtilities.getParametros(idUsuario, versionCode);

                int animacionZoom, inicialZoom, reporteZoom, versionApk;
                String urlNoticias, inicialUbicacion, linkSoporte, linkTienda, empresaDescripcion;
                boolean pointRotate;

                try {
                    if (resul != null) {
                        // Required fields arrive as strings and are parsed with parseInt. A
                        // missing key or non-numeric value throws, skipping the bay and camera
                        // downloads and the save below.
                        animacionZoom = Integer.parseInt(resul.getString("animacionZoom"));
                        // "update" debe ser numerico aunque no se guarda
                        Integer.parseInt(resul.getString("update"));
                        inicialZoom = Integer.parseInt(resul.getString("inicialZoom"));
                        reporteZoom = Integer.parseInt(resul.getString("reporteZoom"));
                        inicialUbicacion = resul.getString("inicialUbicacion");
                        empresaDescripcion = resul.getString("empresaDescripcion");
                        // Optional keys fall back to null for news, 0 for the APK version and
                        // empty strings for the support and store links.
                        urlNoticias = resul.has("urlNoticias") ? resul.getString("urlNoticias") : null;
                        versionApk = resul.has("versionApk") ? resul.getInt("versionApk") : 0;
                        linkSoporte = resul.has("linkSoporte") ? resul.getString("linkSoporte") : "";
                        linkTienda = resul.has("linkTienda") ? resul.getString("linkTienda") : "";
                        pointRotate = resul.getBoolean("pointRotate");

                        getBahias();
                        descargarCamaras();

                        try {
                            // The nested "parametros" object is parsed and saved in its own try,
                            // so a bad nested object is logged without blocking the main
                            // parameters.
                            if(resul.has("parametros")) {
                                Gson gson = new GsonBuilder()
                                       .setDateFormat("dd-MM-yyyy h:mm:ss a")
                                       .disableHtmlEscaping()
                                       .serializeNulls()
                                       .create();

                                Parametros parametros = gson.fromJson(resul.getJSONObject("parametros").toString(), Parametros.class);
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.putInt("servicioTiempoAceptar", parametros.getServicioTiempoAceptar());
                                editor.putString("sonidoAppCliente", parametros.getSonidoAppServicio());
                                editor.putString("sonidoAppServicio", parametros.getSonidoAppServicio());
                                editor.commit();
                            }
                        } catch (JsonSyntaxException e) {
                            Log.e(TAG, e.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString());
                        }

                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putInt("animacionZoom", animacionZoom);
                        editor.putInt("inicialZoom", inicialZoom);
                        editor.putInt("reporteZoom", reporteZoom);
                        editor.putInt("versionApk", versionApk);
                        editor.putString("inicialUbicacion", inicialUbicacion);
                        editor.putString("empresaDescripcion", empresaDescripcion);
                        editor.putBoolean("pointRotate", pointRotate);
                        editor.putString("linkSoporte", linkSoporte);
                        editor.putString("linkTienda", linkTienda);

                        // org.json returns "null" for a JSON null, so that text counts as absent.
                        // Example: with server value U, company 7 and user 42 the stored URL is
                        // U7&userId=42. Without a usable value, or with no user, the configured
                        // resource string is stored instead.
                        if (urlNoticias != null && !urlNoticias.equalsIgnoreCase("null") && mPersonaBean != null) {
                            editor.putString("urlNoticias", urlNoticias + mPersonaBean.getEmpresaId() + "&userId=" + mPersonaBean.getId());
                        } else {
                            editor.putString("urlNoticias", getText(R.string.configuracion_ip) + "");
                        }

                        editor.commit();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            return null;
        }
    }

    /**
     * Stores the token under "registration_id", marks it on the user bean as needing an update and
     * sends the bean to the server. Only started when mPersonaBean is non-null.
     */
    private class SendToken extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                String token = params[0];
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("registration_id", token);
                editor.commit();

                mPersonaBean.setCodigoGcm(token);
                mPersonaBean.setActualizarCodigoGcm(true);

                NetworkUtilities.setUserBean(mPersonaBean);
            } catch (Exception e){
                Utils.log(TAG, e);
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
