package com.fenvirel.nmtaxi.framework;

/**
 * One place in a bay's turn queue (BahiasBean.getAgentes(), read by Gson): its number, the vehicle
 * holding it, whether it is this driver's own, the colour of its cell and a note that is read out
 * on a tap.
 */
public class Turno {

    private long turnoNumero;
    private String movil;
    private boolean me;
    private String color;
    private String observacion;

    public long getTurnoNumero() {
        return turnoNumero;
    }

    public String getMovil() {
        return movil;
    }

    public boolean isMe() {
        return me;
    }

    public String getColor() {
        return color;
    }

    /**
     * Never null, so callers can test isEmpty() on turns that carry no note.
     */
    public String getObservacion() {
        return observacion == null ? "" : observacion;
    }
}
