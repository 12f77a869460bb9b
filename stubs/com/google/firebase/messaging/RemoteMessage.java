// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), a push server that is not
// here: one data message as it reached the device.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    /** The key/value pairs the sender put in the message. */
    public Map<String, String> getData() {
        return data;
    }
}
