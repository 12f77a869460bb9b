/*
 * Mutable holder for one GPS reading and its context: position, heading, speed, accuracy, battery,
 * device and app versions, company, and the service with its state. The empty constructor leaves
 * every field at its Java default (0, 0.0, false or null), so a reader can fill it through the
 * setters. The full constructor assigns all eighteen fields, in the order they are declared.
 */
package com.fenvirel.nmtaxi.modelo;

public class GpsPointFirebase {

    private int actividad;
    private double angulo;
    private int bateria;
    private String dispositivo;
    private long empresaId;
    /**
     * fecha is a raw number and fechaFormat a separate text; nothing here derives one from the
     * other, so they match only if the caller sets both.
     */
    private long fecha;
    private String imei;
    private String fechaFormat;
    /**
     * The accessors for this field are isFake and setFake, so bean-style tools see a property
     * named "fake", while field-based tools see "isFake".
     */
    private boolean isFake;
    /**
     * Coordinates are doubles here, unlike the floats in HistorialBean, so no precision is lost
     * when building a LatLng from them.
     */
    private double latitud;
    private double longitud;
    private int servicioEstadoId;
    private long servicioId;
    private double velocidad;
    private int versionApk;
    private int versionOs;
    /**
     * A per-point flag copied as given; nothing in this class reads or changes it.
     */
    private boolean jornada;
    private double precision;

    public GpsPointFirebase() {
    }

    /**
     * Arguments are positional, and several neighbours share a type (latitud and longitud,
     * servicioEstadoId and versionApk), so swapping two of them still compiles and silently stores
     * the wrong values.
     */
    public GpsPointFirebase(int actividad, double angulo, int bateria, String dispositivo, long empresaId, long fecha, String imei, String fechaFormat, boolean isFake, double latitud, double longitud, int servicioEstadoId, long servicioId, double velocidad, int versionApk, int versionOs, boolean jornada, double precision) {
        this.actividad = actividad;
        this.angulo = angulo;
        this.bateria = bateria;
        this.dispositivo = dispositivo;
        this.empresaId = empresaId;
        this.fecha = fecha;
        this.imei = imei;
        this.fechaFormat = fechaFormat;
        this.isFake = isFake;
        this.latitud = latitud;
        this.longitud = longitud;
        this.servicioEstadoId = servicioEstadoId;
        this.servicioId = servicioId;
        this.velocidad = velocidad;
        this.versionApk = versionApk;
        this.versionOs = versionOs;
        this.jornada = jornada;
        this.precision = precision;
    }

    public int getActividad() {
        return actividad;
    }

    public void setActividad(int actividad) {
        this.actividad = actividad;
    }

    public double getAngulo() {
        return angulo;
    }

    public void setAngulo(double angulo) {
        this.angulo = angulo;
    }

    public int getBateria() {
        return bateria;
    }

    public void setBateria(int bateria) {
        this.bateria = bateria;
    }

    public String getDispositivo() {
        return dispositivo;
    }

    public void setDispositivo(String dispositivo) {
        this.dispositivo = dispositivo;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    public long getFecha() {
        return fecha;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getFechaFormat() {
        return fechaFormat;
    }

    public void setFechaFormat(String fechaFormat) {
        this.fechaFormat = fechaFormat;
    }

    /**
     * The getter is named isFake rather than getIsFake, which is what gives the property its name
     * "fake".
     */
    public boolean isFake() {
        return isFake;
    }

    /**
     * Assigns through the bare field name because the parameter is named fake and does not shadow
     * it.
     */
    public void setFake(boolean fake) {
        isFake = fake;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public int getServicioEstadoId() {
        return servicioEstadoId;
    }

    public void setServicioEstadoId(int servicioEstadoId) {
        this.servicioEstadoId = servicioEstadoId;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public double getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(double velocidad) {
        this.velocidad = velocidad;
    }

    public int getVersionApk() {
        return versionApk;
    }

    public void setVersionApk(int versionApk) {
        this.versionApk = versionApk;
    }

    public int getVersionOs() {
        return versionOs;
    }

    public void setVersionOs(int versionOs) {
        this.versionOs = versionOs;
    }

    public boolean isJornada() {
        return jornada;
    }

    public void setJornada(boolean jornada) {
        this.jornada = jornada;
    }

    public double getPrecision() {
        return precision;
    }

    public void setPrecision(double precision) {
        this.precision = precision;
    }

}
