// Stand-in for Firebase Instance ID (com.google.firebase.iid), the install identity that the push
// server hands out: the token that addresses push messages to this install.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
