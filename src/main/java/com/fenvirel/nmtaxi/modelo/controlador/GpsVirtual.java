/*
 * Turns each fix stored with setLocation into a callback to an OnGpsListener. The callback carries
 * the location, an exponentially smoothed bearing and a map zoom chosen from the point's speed.
 * getInstance keeps one shared object, so the smoothed bearing and the first-point flag carry over
 * between callers. setLocation must run before procesarUbicacion, because the latter reads both
 * mLocation and gpsPointBean.
 */
package com.fenvirel.nmtaxi.modelo.controlador;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.fenvirel.nmtaxi.listener.OnGpsListener;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;

import java.util.ArrayList;

public class GpsVirtual {

    private static final String TAG = GpsVirtual.class.getSimpleName();
    private ArrayList<Location> ultimasUbicaciones;
    private final int LIMITE_ULTIMAS_UBICACIONES = 4;
    private Location lastLocation;
    private Location mLocation;
    private GpsPointBean gpsPointBean;
    private static GpsVirtual mInstance;
    private Context mContext;
    private OnGpsListener onGpsListener;
    /**
     * Weight given to each new bearing, clamped to 0..1 when used: 1 follows the raw bearing
     * exactly, and 0 never moves away from the current smoothed value.
     */
    private float alfa = 0.85f;

    private boolean swPrimerPunto = true;
    /**
     * Starts at 0, so the first smoothed step after the first point pulls from north toward the
     * real bearing.
     */
    private float bearingSuavizado = 0;

    public GpsVirtual(Context context) {
        mContext = context;
        this.ultimasUbicaciones = new ArrayList<Location>();
        this.ultimasUbicaciones.clear();
        this.swPrimerPunto = true;
    }

    /**
     * Only the context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static GpsVirtual getInstance(Context mContext) {
        if (mInstance == null) {
            mInstance = new GpsVirtual(mContext);
        }
        return mInstance;
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * Copies the Location out of the bean at call time. A null bean throws here.
     */
    public void setLocation(GpsPointBean gpsPointBean) {
        this.gpsPointBean = gpsPointBean;
        this.mLocation = this.gpsPointBean.getLocation();
    }

    public OnGpsListener getOnGpsListener() {
        return onGpsListener;
    }

    public void setOnGpsListener(OnGpsListener onGpsListener) {
        this.onGpsListener = onGpsListener;
    }


    public float getAlfa() {
        return alfa;
    }

    public void setAlfa(float alfa) {
        this.alfa = alfa;
    }

    public void procesarUbicacion() {
        // The first point is reported with bearing and zoom 0 and does not feed the smoothing. The
        // flag is cleared only when a listener exists, so calls made without a listener are all
        // still treated as the first point.
        if (swPrimerPunto) {
            if (onGpsListener != null) {
                swPrimerPunto = false;
                onGpsListener.onLocationChange(mLocation, 0f, 0f, gpsPointBean.getEstadoVelocidad());
            } else {
                Log.e(TAG, "onGpsListener == null");
            }
        } else {
            if (alfa > 1) {
                alfa = 1;
            } else if (alfa < 0) {
                alfa = 0;
            }
            // Exponential smoothing of the bearing, along the shorter way round the circle (350 and
            // 10 degrees are 20 apart), kept within 0..360.
            float diferencia = ((mLocation.getBearing() - bearingSuavizado) % 360 + 540) % 360 - 180;
            // Example with a smoothed value of 350, a new bearing of 10 and alfa 0.85: the
            // difference is ((-340 % 360) + 540) % 360 - 180 = 20, and the new value is (350 + 17)
            // % 360 = 7.
            bearingSuavizado = ((bearingSuavizado + diferencia * alfa) % 360 + 360) % 360;

            if (onGpsListener != null) {
                float zoom;
                // Speeds from 0 to 10 give zoom 18, above 10 up to 20 give 17, above 20 up to 30
                // give 16, and above 30 give 15. A negative speed, or NaN, fails every test and
                // falls to 16.
                if (gpsPointBean.getmSpeed() >= 0 && gpsPointBean.getmSpeed() <= 10) {
                    zoom = 18.0f;
                } else if (gpsPointBean.getmSpeed() > 10 && gpsPointBean.getmSpeed() <= 20) {
                    zoom = 17.0f;
                } else if (gpsPointBean.getmSpeed() > 20 && gpsPointBean.getmSpeed() <= 30) {
                    zoom = 16.0f;
                } else if (gpsPointBean.getmSpeed() > 30) {
                    zoom = 15.0f;
                } else {
                    zoom = 16.0f;
                }
                onGpsListener.onLocationChange(mLocation, bearingSuavizado, zoom, gpsPointBean.getEstadoVelocidad());
            } else {
                Log.e(TAG, "onGpsListener == null");
            }

        }
        lastLocation = mLocation;
    }

    private float bearingBetweenLatLngs(Location begin, Location end) {
        return begin.bearingTo(end);
    }


}
