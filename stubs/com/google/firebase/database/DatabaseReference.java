// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), a server that is
// not here: a path in the in-memory tree of FirebaseDatabase, to write, read and listen at.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final List<String> ruta;

    DatabaseReference(FirebaseDatabase database, List<String> ruta) {
        this.database = database;
        this.ruta = ruta;
    }

    public DatabaseReference child(String camino) {
        List<String> hija = new ArrayList<>(ruta);
        hija.addAll(FirebaseDatabase.partir(camino));
        return new DatabaseReference(database, hija);
    }

    /** A child under a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(database.nuevaClave());
    }

    /** The last part of the path; null at the root. */
    public String getKey() {
        return ruta.isEmpty() ? null : ruta.get(ruta.size() - 1);
    }

    /** Replaces what is stored here; null removes it. */
    public void setValue(Object value) {
        database.escribir(ruta, value);
    }

    public void removeValue() {
        database.escribir(ruta, null);
    }

    /** The listener hears the current value and then every change, until it is removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.escuchar(ruta, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.escuchar(ruta, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.dejarDeEscuchar(ruta, listener);
    }
}
