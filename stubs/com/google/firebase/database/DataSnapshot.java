// Stand-in for the Firebase Realtime Database client (com.google.firebase.database), a server that is
// not here: the value found at one place of the in-memory tree when a listener was told.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String clave;
    private final Object valor;

    DataSnapshot(String clave, Object valor) {
        this.clave = clave;
        this.valor = valor;
    }

    public String getKey() {
        return clave;
    }

    /** Null when nothing is stored here; else a String, Long, Double, Boolean or a Map of children. */
    public Object getValue() {
        return Conversor.copia(valor);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> clase) {
        return (T) Conversor.convertir(valor, clase);
    }

    /** The children in the database's key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> hijos = new ArrayList<>();
        if (valor instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
                hijos.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return hijos;
    }
}
