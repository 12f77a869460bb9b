/*
 * Collects the data of a service request as a mutable holder: company, vehicle and requester ids,
 * a phone number, the street parts (tipoVia, nombreVia, duplicador, numeroPuerta), a contact,
 * coordinates, a free-text location and an observation. Unlike the classes beside it, it does not
 * implement Parcelable and has no behaviour beyond plain getters and setters plus one fixed value.
 */
package com.fenvirel.nmtaxi.modelo;

public class Servicio {

    /**
     * telefono is stored as a numeric long, so only digits fit and any leading zero is not kept.
     */
    private long empresaId, telefono;
    private long vehiculoId;
    private String tipoVia, nombreVia, duplicador, numeroPuerta, contacto;
    private double latitud, longitud;
    private String ubicacion;
    private long solicitanteId;
    private String observacion;
    /**
     * Fixed at 20 for every instance; it has no setter and can only be read through getConstanste.
     */
    private final int constanste = 20;

    /**
     * Every long and double field starts at 0 and every String at null until its setter runs.
     */
    public Servicio() {
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    public long getTelefono() {
        return telefono;
    }

    public void setTelefono(long telefono) {
        this.telefono = telefono;
    }

    public long getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(long vehiculoId) {
        this.vehiculoId = vehiculoId;
    }

    public String getTipoVia() {
        return tipoVia;
    }

    public void setTipoVia(String tipoVia) {
        this.tipoVia = tipoVia;
    }

    public String getNombreVia() {
        return nombreVia;
    }

    public void setNombreVia(String nombreVia) {
        this.nombreVia = nombreVia;
    }

    public String getDuplicador() {
        return duplicador;
    }

    public void setDuplicador(String duplicador) {
        this.duplicador = duplicador;
    }

    public String getNumeroPuerta() {
        return numeroPuerta;
    }

    public void setNumeroPuerta(String numeroPuerta) {
        this.numeroPuerta = numeroPuerta;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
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

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public long getSolicitanteId() {
        return solicitanteId;
    }

    public void setSolicitanteId(long solicitanteId) {
        this.solicitanteId = solicitanteId;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public int getConstanste() {
        return constanste;
    }
}
