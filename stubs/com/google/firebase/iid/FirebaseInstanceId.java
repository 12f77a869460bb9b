// Stand-in for Firebase Instance ID (com.google.firebase.iid), the install identity that the push
// server hands out: one token, made at random the first time this process asks for it.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instancia;

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instancia == null) instancia = new FirebaseInstanceId();
        return instancia;
    }

    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        TaskCompletionSource<InstanceIdResult> fuente = new TaskCompletionSource<>();
        fuente.setResult(new InstanceIdResult(token));
        return fuente.getTask();
    }
}
