// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), a server that is
// not here: an error reported by the database to a listener.
package com.google.firebase.database;

public class DatabaseError {

    private final String mensaje;

    public DatabaseError(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getMessage() {
        return mensaje;
    }
}
