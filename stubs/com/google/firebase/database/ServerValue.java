// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), a server that is
// not here: placeholders that the database replaces with its own value when it stores a write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** Stored as the database's clock (milliseconds since the epoch) at the moment of the write. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
