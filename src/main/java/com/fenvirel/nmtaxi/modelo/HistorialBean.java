/*
 * One point of a recorded service track, with float coordinates, the service and state it belonged
 * to, an activity code, and flags marking the start and end points. getPosition builds a new
 * LatLng on every call, widening the floats to double.
 */
package com.fenvirel.nmtaxi.modelo;

import com.google.android.gms.maps.model.LatLng;

public class HistorialBean {

    /**
     * A float holds about 7 significant digits. Near 74 degrees one step is 2^-17 ≈ 7.6e-6
     * degrees, roughly 0.85 m, so stored positions are rounded to about a metre.
     */
    private float latitud;
    private float longitud;
    private long servicioId;
    private long servicioEstadoId;
    private long actividad;
    private boolean _inicial;
    private boolean _final;

    public float getLatitud() {
        return latitud;
    }

    public void setLatitud(float latitud) {
        this.latitud = latitud;
    }

    public float getLongitud() {
        return longitud;
    }

    public void setLongitud(float longitud) {
        this.longitud = longitud;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public long getServicioEstadoId() {
        return servicioEstadoId;
    }

    public void setServicioEstadoId(long servicioEstadoId) {
        this.servicioEstadoId = servicioEstadoId;
    }

    public long getActividad() {
        return actividad;
    }

    public void setActividad(long actividad) {
        this.actividad = actividad;
    }

    public boolean is_inicial() {
        return _inicial;
    }

    public void set_inicial(boolean ini) {
        this._inicial = ini;
    }

    public boolean is_final() {
        return _final;
    }

    public void set_final(boolean fin) {
        this._final = fin;
    }

    /**
     * The widening to double cannot bring back precision the floats already lost.
     */
    public LatLng getPosition(){
        return new LatLng(latitud, longitud);
    }

}
