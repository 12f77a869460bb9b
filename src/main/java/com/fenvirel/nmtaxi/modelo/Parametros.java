/*
 * Holds the company settings as read-only values. No constructor or setter assigns any field, so
 * each field gets its value only when the settings are mapped in by reflection. A key missing from
 * the data leaves its field at 0, 0.0 or null.
 */
package com.fenvirel.nmtaxi.modelo;

import java.util.ArrayList;

/**
 * The company's settings ("parametros" of properties/findbyall): taximeter fares and surcharges,
 * the time to accept a service, the service sound and the taximeter surcharge zones.
 */
public class Parametros {

    private int taximetroBase;
    private int taximetroValorMinima;
    /**
     * The per-unit fare is the only fractional setting; every other amount here is a whole number.
     */
    private float taximetroValorUnidad;
    private int taximetroNocturno;
    private int taximetroDomingoFestivo;
    private int taximetroPoiAeropuerto;
    private int taximetroPoiGranabasto;
    private int taximetroPoiTtrasporte;
    private int servicioTiempoAceptar;
    private String sonidoAppServicio;
    /**
     * Stays null, not empty, when the data has no zones, so callers must check it before
     * iterating. The getter returns this same list.
     */
    private ArrayList<PuntoCamaraBean> zonaTaximetro;

    public int getTaximetroBase() {
        return taximetroBase;
    }

    public int getTaximetroValorMinima() {
        return taximetroValorMinima;
    }

    public float getTaximetroValorUnidad() {
        return taximetroValorUnidad;
    }

    public int getTaximetroNocturno() {
        return taximetroNocturno;
    }

    public int getTaximetroDomingoFestivo() {
        return taximetroDomingoFestivo;
    }

    public int getTaximetroPoiAeropuerto() {
        return taximetroPoiAeropuerto;
    }

    public int getTaximetroPoiGranabasto() {
        return taximetroPoiGranabasto;
    }

    public int getTaximetroPoiTtrasporte() {
        return taximetroPoiTtrasporte;
    }

    public int getServicioTiempoAceptar() {
        return servicioTiempoAceptar;
    }

    public String getSonidoAppServicio() {
        return sonidoAppServicio;
    }

    public ArrayList<PuntoCamaraBean> getZonaTaximetro() {
        return zonaTaximetro;
    }
}
