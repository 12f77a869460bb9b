/*
 * Wraps the system NotificationManager and Vibrator in a lazily created singleton and builds the
 * Notification objects the app posts. Each generar method gets a builder from one of two helpers.
 * On Android O and later these helpers register the channel first, then bind the builder to it.
 * The method then sets icons, texts, sound and a PendingIntent that opens the target activity.
 * Callers pass the result to mostrarNotificacion, which posts it under an id and can vibrate.
 * Several methods shorten the title at its first dash.
 */
package com.fenvirel.nmtaxi.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.MenuPrincipalActivity;
import com.fenvirel.nmtaxi.actividades.PagosActivity;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PagoBean;

/**
 * Builds and shows the app notifications on two channels. Channel 00 (IMPORTANCE_LOW) carries the
 * ongoing foreground notifications; channel 01 (IMPORTANCE_LOW) carries service, payment and offer
 * notifications.
 */
public class NotificacionNMTaxiManager {
    private final static String TAG = NotificacionNMTaxiManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and then kept; it holds that caller's Context.
     */
    private static NotificacionNMTaxiManager mInstance = null;
    private Context mContext;
    private NotificationManager mNotificationManager;
    private Vibrator vibrador;

    public static final String NOTIFICACION_CHANNEL_0 = "nmtaxi_channel_00";
    public static final String NOTIFICACION_CHANNEL_1 = "nmtaxi_channel_01";


    /**
     * Later Context arguments are ignored once the instance exists.
     */
    public static NotificacionNMTaxiManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NotificacionNMTaxiManager(context);
        }
        return mInstance;
    }

    private NotificacionNMTaxiManager(Context context) {
        this.mContext = context;

        // getSystemService(Class) needs API 23, so older versions look the manager up by name and
        // cast it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            mNotificationManager = this.mContext.getSystemService(NotificationManager.class);
        else
            mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Used by mostrarNotificacion when it is asked to vibrate.
        vibrador = (Vibrator) this.mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Takes the same id that was given to mostrarNotificacion. It is the way to remove the ongoing
     * notifications, which the user cannot swipe away.
     */
    public void cancelarNotificacionById(int notificationId) {
        mNotificationManager.cancel(notificationId);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel crearChannel_00(){
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NOTIFICACION_CHANNEL_0;
            String channelName = mContext.getString(R.string.channel_name_00);
            String channelDescription = mContext.getString(R.string.channel_description_00);
            int importance = NotificationManager.IMPORTANCE_LOW;

            mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
        }
        return mChannel;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel crearChannel_01(){
        NotificationChannel mChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NOTIFICACION_CHANNEL_1;
            String channelName = mContext.getString(R.string.channel_name_01);
            String channelDescription = mContext.getString(R.string.channel_description_01);
            int importance = NotificationManager.IMPORTANCE_LOW;

            mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
        }
        return mChannel;
    }

    /**
     * On Android O and later the channel is registered before the builder is bound to it, because
     * notifications posted to an unregistered channel are not shown. Registering an existing id
     * again creates no duplicate. Older versions get a builder with a null channel id, which they
     * ignore. Any exception is logged and null is returned.
     */
    private NotificationCompat.Builder crearNotificacionWithChannel_00(){

        NotificationCompat.Builder builder = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chnnel_00 = crearChannel_00();
                if (chnnel_00 != null) {
                    mNotificationManager.createNotificationChannel(chnnel_00);
                    builder = new NotificationCompat.Builder(mContext, NOTIFICACION_CHANNEL_0);
                }
            } else
                builder = new NotificationCompat.Builder(mContext, null);
        }catch (Exception e){
            Utils.log(TAG, e);
        }
        return builder;
    }

    /**
     * Same steps as crearNotificacionWithChannel_00, applied to channel 01.
     */
    private NotificationCompat.Builder crearNotificacionWithChannel_01(){
        NotificationCompat.Builder builder = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chnnel_01 = crearChannel_01();
                if (chnnel_01 != null) {
                    mNotificationManager.createNotificationChannel(chnnel_01);
                    builder = new NotificationCompat.Builder(mContext, NOTIFICACION_CHANNEL_1);
                }
            } else
                builder = new NotificationCompat.Builder(mContext, null);
        }catch (Exception e){
            Utils.log(TAG, e);
        }
        return builder;
    }

    /**
     * Posting with an id that is already shown replaces that notification. Vibration uses
     * Parametro.VIBRAR_LONG and is separate from any pattern set on the notification.
     */
    public void mostrarNotificacion(int id, Notification notification, boolean vibrar){
        mNotificationManager.notify(id, notification);
        if (vibrar) {
            vibrador.vibrate(Parametro.VIBRAR_LONG);
        }
    }

    /**
     * Ongoing and not auto-cancel, so it stays until cancelled. The small icon comes from the
     * caller; the large icon is the launcher image.
     */
    public Notification generarNotificacionForegroundLocalizacion(int icono){
        NotificationCompat.Builder builder = crearNotificacionWithChannel_00();
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
        .setSmallIcon(icono)
        .setContentTitle("NMTaxi")
        .setAutoCancel(false)
        .setOngoing(true)
        .setContentText("Jornada iniciada...");

        Intent notIntent = new Intent(mContext, MenuPrincipalActivity.class);
        // CLEAR_TASK together with NEW_TASK makes a tap start MenuPrincipalActivity as the root of
        // a fresh task.
        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // With request code 0 and flags 0, a matching existing PendingIntent is reused as it is.
        builder.setContentIntent(PendingIntent.getActivity(mContext,
                0, notIntent, 0));
        return builder.build();
    }

    public Notification generarNotificacionForegroundServicioMinimizado(NotificacionBean notificacion){
        String titulo = "Titulo";
        // The title falls back to "Titulo"; otherwise it is cut before the first dash, which also
        // drops the character just before the dash. "Taxi 12 - Centro" has its dash at index 8 and
        // yields "Taxi 12". A dash at index 0 keeps the whole title.
        if (notificacion == null || notificacion.getTitulo() == null)titulo = "Titulo";
        else {
            int indice = notificacion.getTitulo().indexOf("-");
            if (indice > 0)titulo = notificacion.getTitulo().substring(0, indice - 1);
            else titulo = notificacion.getTitulo();
        }

        NotificationCompat.Builder builder = crearNotificacionWithChannel_00();
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.servicio))
                .setSmallIcon(R.drawable.servicio)
                .setContentTitle(titulo)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentText("Nuevo servicio");

        Intent notIntent = new Intent(mContext, AlarmaActivity.class);
        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        builder.setContentIntent(PendingIntent.getActivity(mContext,
                0, notIntent, 0));

        return builder.build();
    }

    public Notification generarNotificacionServicio(NotificacionBean notificacion){

        String titulo;
        int indice = 0;
        // indice stays 0 when the bean or its title is null, so the else branch takes the title
        // whole.
        if (notificacion != null && notificacion.getTitulo() != null) {
            indice = notificacion.getTitulo().indexOf("-");
        }
        if (indice > 0)titulo = notificacion.getTitulo().substring(0, indice - 1);
        else titulo = notificacion.getTitulo();

        // Uses the ringtone rather than the notification sound. On Android O and later, the sound
        // and vibration set on the builder give way to the channel's settings.
        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        NotificationCompat.Builder builder = crearNotificacionWithChannel_01();
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.servicio))
                .setSmallIcon(R.drawable.servicio)
                .setContentTitle(titulo)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(sonido)
                .setContentText(notificacion.getNombreCliente());

        Intent notificationIntent = new Intent(mContext, AlarmaActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
        // updates it instead of adding another.
        PendingIntent intent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        return builder.build();
    }

    /**
     * Auto-cancels on tap. The vibration pattern alternates off and on times in milliseconds,
     * starting with a wait. This gives six 200 ms pulses, each after 1000 ms off, about 7.2
     * seconds in all.
     */
    public Notification generarNotificacionDetallePago(PagoBean pagoBean){
        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        NotificationCompat.Builder builder = crearNotificacionWithChannel_01();
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), android.R.drawable.ic_dialog_email))
                .setSmallIcon(android.R.drawable.ic_dialog_email)
                .setContentTitle("Pago realizado")
                .setAutoCancel(true)
                .setSound(sonido)
                .setVibrate(new long[]{1000, 200, 1000, 200, 1000, 200, 1000, 200, 1000, 200, 1000, 200})
                .setContentText("Numero del recibo: " + pagoBean.getNumeroRecibo());
        Intent notificationIntent = new Intent(mContext, PagosActivity.class);
        // Unlike the other intents here, no CLEAR_TOP or CLEAR_TASK flag is set, so an existing
        // task is not cleared.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent intent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        return builder.build();
    }

    public Notification generarNotificacionMQTT(NotificacionBean prefeciaNotificacion){

        // Expects a non-null bean with a title, which is cut at the first dash in the same way as
        // the other service notifications.
        int indice = prefeciaNotificacion.getTitulo().indexOf("-");
        String titulo = "";
        if (indice > 0)titulo = prefeciaNotificacion.getTitulo().substring(0, indice - 1);
        else titulo = prefeciaNotificacion.getTitulo();

        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        NotificationCompat.Builder builder = crearNotificacionWithChannel_01();
        // Ongoing like the service notification, but with the same six-pulse vibration as the
        // payment notification.
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.servicio))
                .setSmallIcon(R.drawable.servicio)
                .setContentTitle(titulo)
                .setAutoCancel(false)
                .setOngoing(true)
                .setSound(sonido)
                .setVibrate(new long[]{1000, 200, 1000, 200, 1000, 200, 1000, 200, 1000, 200, 1000, 200})
                .setContentText(prefeciaNotificacion.getNombreCliente());
        Intent notificationIntent = new Intent(mContext, AlarmaActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent intent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        return builder.build();
    }

    /**
     * The title is always the app name and the tap opens the caller's Intent. Uses the
     * notification sound and the pattern {1000, 200, 1000}: one 200 ms pulse after a one-second
     * wait.
     */
    public Notification generarNotificacionOferta(NotificacionBean prefeciaNotificacion, Intent intent){

        String title = String.valueOf(mContext.getText(R.string.app_name));
        String msg = prefeciaNotificacion.getMsg();
        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = crearNotificacionWithChannel_01();
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ofertica))
                .setSmallIcon(R.drawable.ofertica)
                .setContentTitle(title)
                .setSound(sonido)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 200, 1000})
                .setContentText(msg);
        // With request code 0 and FLAG_UPDATE_CURRENT, intents that are equal under
        // Intent.filterEquals share one PendingIntent, and its extras are replaced by the newest
        // ones.
        PendingIntent intentP = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intentP);
        return builder.build();
    }

    /**
     * Builds the same notification as the bean overload, but from a plain message.
     */
    public Notification generarNotificacionOferta(String msg, Intent intent){

        String title = String.valueOf(mContext.getText(R.string.app_name));
        Uri sonido = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = crearNotificacionWithChannel_01();
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ofertica))
                .setSmallIcon(R.drawable.ofertica)
                .setContentTitle(title)
                .setSound(sonido)
                .setAutoCancel(true)
                .setVibrate(new long[]{1000, 200, 1000})
                .setContentText(msg);
        PendingIntent intentP = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intentP);
        return builder.build();
    }
}
