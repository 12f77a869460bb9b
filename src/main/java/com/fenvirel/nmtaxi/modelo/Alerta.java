package com.fenvirel.nmtaxi.modelo;

/**
 * An emergency or GPS alert of a driver, written to Firebase under alertas/{empresaId}/noatendidas
 * with the same short keys as NetworkUtilities.sendAlerta: cd driver, ti alert type, lt/ln
 * position, tp event name, ts time in milliseconds.
 */
public class Alerta {

    private long cd;
    private long ti;
    private double lt;
    private double ln;
    private String tp;
    private long ts;

    public Alerta(long conductorId, long tipo, double longitud, double latitud, String evento) {
        this.cd = conductorId;
        this.ti = tipo;
        this.ln = longitud;
        this.lt = latitud;
        this.tp = evento;
        this.ts = System.currentTimeMillis();
    }

    public long getCd() {
        return cd;
    }

    public long getTi() {
        return ti;
    }

    public double getLt() {
        return lt;
    }

    public double getLn() {
        return ln;
    }

    public String getTp() {
        return tp;
    }

    public long getTs() {
        return ts;
    }
}
