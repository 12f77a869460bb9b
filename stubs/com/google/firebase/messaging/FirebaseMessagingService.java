// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push server that is not
// here: the app's service (declared with the action MESSAGING_EVENT) is started with an intent made
// by intentMensaje or intentNuevoToken, and its onMessageReceived or onNewToken then runs on a
// worker thread, one message after the other, as push messages reach a device.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FirebaseMessagingService extends Service {

    public static final String ACCION_MENSAJE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACCION_NUEVO_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    private static final ExecutorService HILO = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "firebase-messaging");
            t.setDaemon(true);
            return t;
        }
    });

    /** A data message arrived. Runs on the worker thread. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The install's push token was made. Runs on the worker thread. */
    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final String accion = intent == null ? null : intent.getAction();
        final Map<String, String> datos = datos(intent == null ? null : intent.getExtras());
        HILO.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ACCION_MENSAJE.equals(accion)) {
                        onMessageReceived(new RemoteMessage(datos));
                    } else if (ACCION_NUEVO_TOKEN.equals(accion)) {
                        onNewToken(FirebaseInstanceId.getInstance().getToken());
                    }
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * For the server stand-in and tests: the intent that starts the app's messaging service with a
     * data message holding data.
     */
    public static Intent intentMensaje(Context context, Map<String, String> data) {
        Intent intent = intentServicio(context, ACCION_MENSAJE);
        for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        return intent;
    }

    /** For tests: the intent that tells the app's messaging service the install's token. */
    public static Intent intentNuevoToken(Context context) {
        return intentServicio(context, ACCION_NUEVO_TOKEN);
    }

    /** For the server stand-in and tests: waits until every message handed over so far is handled. */
    public static void esperarMensajes() throws Exception {
        HILO.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    /** Aimed at the service the app declares for messaging events. */
    private static Intent intentServicio(Context context, String accion) {
        Intent intent = new Intent(accion).setPackage(context.getPackageName());
        List<ResolveInfo> servicios = context.getPackageManager()
                .queryIntentServices(new Intent(ACCION_MENSAJE).setPackage(context.getPackageName()), 0);
        if (!servicios.isEmpty()) {
            intent.setClassName(context.getPackageName(), servicios.get(0).serviceInfo.name);
        }
        return intent;
    }

    private static Map<String, String> datos(Bundle extras) {
        Map<String, String> datos = new HashMap<>();
        if (extras != null) {
            for (String clave : extras.keySet()) {
                Object valor = extras.get(clave);
                if (valor instanceof String) datos.put(clave, (String) valor);
            }
        }
        return datos;
    }
}
