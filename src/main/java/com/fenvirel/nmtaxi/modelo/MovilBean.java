package com.fenvirel.nmtaxi.modelo;

import com.google.android.gms.maps.model.LatLng;

/**
 * A vehicle of the company seen on the fleet map: driver id, position, label (descripcion), plate
 * and activity (1 available, 2 busy). Vehicles sort by their label.
 */
public class MovilBean implements Comparable<MovilBean> {

    private long id;
    private double latitud;
    private double longitud;
    private String descripcion;
    private String placa;
    private int actividadId;

    public MovilBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public LatLng getCoordenada() {
        return new LatLng(latitud, longitud);
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public int getActividadId() {
        return actividadId;
    }

    public void setActividadId(int actividadId) {
        this.actividadId = actividadId;
    }

    /**
     * By label, ignoring case; vehicles without a label come last.
     */
    @Override
    public int compareTo(MovilBean otro) {
        if (descripcion == null)
            return otro.descripcion == null ? 0 : 1;
        if (otro.descripcion == null)
            return -1;
        return descripcion.compareToIgnoreCase(otro.descripcion);
    }
}
