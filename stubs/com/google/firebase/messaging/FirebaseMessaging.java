// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push server that is not
// here: keeps the topics this install is subscribed to, for the server stand-in to send to.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {

    /** The characters a topic name may hold. */
    private static final String TEMA_VALIDO = "[a-zA-Z0-9-_.~%]{1,900}";

    private static FirebaseMessaging instancia;

    private final Set<String> temas = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instancia == null) instancia = new FirebaseMessaging();
        return instancia;
    }

    /** Fails with IllegalArgumentException for a name the push server does not accept. */
    public Task<Void> subscribeToTopic(String topic) {
        return cambiar(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return cambiar(topic, false);
    }

    /** For the server stand-in and tests: the topics this install now receives. */
    public synchronized Set<String> getTemas() {
        return new TreeSet<>(temas);
    }

    private synchronized Task<Void> cambiar(String tema, boolean suscribir) {
        TaskCompletionSource<Void> fuente = new TaskCompletionSource<>();
        if (tema == null || !tema.matches(TEMA_VALIDO)) {
            fuente.setException(new IllegalArgumentException("Invalid topic name: " + tema));
        } else {
            if (suscribir) temas.add(tema);
            else temas.remove(tema);
            fuente.setResult(null);
        }
        return fuente.getTask();
    }
}
