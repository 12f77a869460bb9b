// Stand-in for GeoFire (com.firebase.geofire), locations kept in the Firebase Realtime Database
// stand-in: follows the locations under a reference and tells its listeners which keys enter, move
// within and leave a circle, by great-circle (haversine) distance.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoQuery {

    private static final double RADIO_TIERRA_M = 6371008.8;

    private final DatabaseReference referencia;
    private final GeoLocation centro;
    private final double radioKm;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private Map<String, GeoLocation> dentro = new LinkedHashMap<>();
    private boolean escuchando;
    private boolean listo;

    /**
     * This stub reads every child of the reference on each change and filters by distance, unlike
     * GeoFire, which queries geohash ranges on the "g" child.
     */
    private final ValueEventListener escucha = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            actualizar(dataSnapshot);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            for (GeoQueryEventListener l : new ArrayList<>(listeners)) l.onGeoQueryError(databaseError);
        }
    };

    GeoQuery(DatabaseReference referencia, GeoLocation centro, double radioKm) {
        this.referencia = referencia;
        this.centro = centro;
        this.radioKm = radioKm;
    }

    /** The first listener starts the query; a later one hears the keys already within the radius. */
    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        listeners.add(listener);
        if (!escuchando) {
            escuchando = true;
            referencia.addValueEventListener(escucha);
            return;
        }
        final Map<String, GeoLocation> actuales = new LinkedHashMap<>(dentro);
        final boolean yaListo = listo;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) return;
                for (Map.Entry<String, GeoLocation> e : actuales.entrySet()) listener.onKeyEntered(e.getKey(), e.getValue());
                if (yaListo) listener.onGeoQueryReady();
            }
        });
    }

    public void removeAllListeners() {
        referencia.removeEventListener(escucha);
        listeners.clear();
        dentro = new LinkedHashMap<>();
        escuchando = false;
        listo = false;
    }

    private void actualizar(DataSnapshot snapshot) {
        Map<String, GeoLocation> ahora = new LinkedHashMap<>();
        for (DataSnapshot hijo : snapshot.getChildren()) {
            GeoLocation ubicacion = ubicacion(hijo.getValue());
            if (ubicacion != null && distanciaMetros(centro, ubicacion) <= radioKm * 1000) {
                ahora.put(hijo.getKey(), ubicacion);
            }
        }
        Map<String, GeoLocation> antes = dentro;
        dentro = ahora;
        List<GeoQueryEventListener> oyentes = new ArrayList<>(listeners);
        for (String clave : antes.keySet()) {
            if (!ahora.containsKey(clave)) for (GeoQueryEventListener l : oyentes) l.onKeyExited(clave);
        }
        for (Map.Entry<String, GeoLocation> e : ahora.entrySet()) {
            GeoLocation previa = antes.get(e.getKey());
            GeoLocation nueva = e.getValue();
            if (previa == null) {
                for (GeoQueryEventListener l : oyentes) l.onKeyEntered(e.getKey(), nueva);
            } else if (previa.latitude != nueva.latitude || previa.longitude != nueva.longitude) {
                for (GeoQueryEventListener l : oyentes) l.onKeyMoved(e.getKey(), nueva);
            }
        }
        if (!listo) {
            listo = true;
            for (GeoQueryEventListener l : oyentes) l.onGeoQueryReady();
        }
    }

    /** The "l" pair of a stored location, or null when the value holds none. */
    private static GeoLocation ubicacion(Object valor) {
        if (!(valor instanceof Map)) return null;
        Object l = ((Map<?, ?>) valor).get("l");
        if (!(l instanceof Map)) return null;
        Object lat = ((Map<?, ?>) l).get("0");
        Object lng = ((Map<?, ?>) l).get("1");
        if (!(lat instanceof Number) || !(lng instanceof Number)) return null;
        return new GeoLocation(((Number) lat).doubleValue(), ((Number) lng).doubleValue());
    }

    private static double distanciaMetros(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * RADIO_TIERRA_M * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
