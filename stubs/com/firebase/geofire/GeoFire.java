// Stand-in for GeoFire (com.firebase.geofire), locations kept in the Firebase Realtime Database
// stand-in: each key's location is stored under the reference as {"g": geohash, "l": {"0": lat, "1": lng}}.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

public class GeoFire {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    public interface CompletionListener {
        /** Called on the main thread once the location is stored; error is null on success. */
        void onComplete(String key, DatabaseError error);
    }

    private final DatabaseReference referencia;

    public GeoFire(DatabaseReference referencia) {
        this.referencia = referencia;
    }

    public void setLocation(final String key, GeoLocation location, final CompletionListener listener) {
        Map<String, Object> l = new HashMap<>();
        l.put("0", location.latitude);
        l.put("1", location.longitude);
        Map<String, Object> valor = new HashMap<>();
        valor.put("g", geohash(location, 10));
        valor.put("l", l);
        referencia.child(key).setValue(valor);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(key, null);
                }
            });
        }
    }

    /** Keys whose location lies within radiusKm kilometres of center. */
    public GeoQuery queryAtLocation(GeoLocation center, double radiusKm) {
        return new GeoQuery(referencia, center, radiusKm);
    }

    /** Halves the longitude and latitude ranges in turn, 5 bits per character. */
    private static String geohash(GeoLocation location, int largo) {
        double[] lat = {-90, 90};
        double[] lng = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean esLongitud = true;
        int bits = 0, valor = 0;
        while (hash.length() < largo) {
            double[] rango = esLongitud ? lng : lat;
            double medio = (rango[0] + rango[1]) / 2;
            double v = esLongitud ? location.longitude : location.latitude;
            valor <<= 1;
            if (v >= medio) {
                valor |= 1;
                rango[0] = medio;
            } else {
                rango[1] = medio;
            }
            esLongitud = !esLongitud;
            if (++bits == 5) {
                hash.append(BASE32.charAt(valor));
                bits = 0;
                valor = 0;
            }
        }
        return hash.toString();
    }
}
