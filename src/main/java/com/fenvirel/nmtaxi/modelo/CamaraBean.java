/*
 * Holds one camera record that Gson reads or writes through its @Expose fields and that Android
 * passes between components as a Parcelable. For the alert logic, inArea ranks a position against
 * the camera, first with LugarRecargo's polygon test and then by distance from getLatLng, and
 * getMensaje builds the spoken text. writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

/**
 * A speed or traffic camera (fields after the Camara table): its position, type (0 external, 1
 * speed, 2 anti-blocking, 3 other), speed limit in km/h, three alert radii in metres and an
 * optional detection zone polygon. alertada is local state and neither travels nor is stored.
 */
public class CamaraBean implements Parcelable {

    @Expose
    private long camaraId;
    @Expose
    private String localidad;
    @Expose
    private String direccion;
    @Expose
    private double latitud;
    @Expose
    private double longitud;
    @Expose
    private int tipo;
    @Expose
    private double velocidad;
    @Expose
    private String sentido;
    @Expose
    private double radioInterno;
    @Expose
    private double radioMedio;
    @Expose
    private double radioExterno;
    @Expose
    private String estado;
    /**
     * Points of the detection polygon. It may be null, because a null list written to a Parcel is
     * read back as null. inArea hands it to LugarRecargo unchanged.
     */
    @Expose
    private ArrayList<PuntoCamaraBean> zona;
    /**
     * No constructor sets it, so every new or unparcelled instance starts with false until
     * setAlertada is called.
     */
    private transient boolean alertada;

    public CamaraBean() {
    }

    public long getCamaraId() {
        return camaraId;
    }

    public void setCamaraId(long camaraId) {
        this.camaraId = camaraId;
    }

    public String getLocalidad() {
        return localidad;
    }

    public void setLocalidad(String localidad) {
        this.localidad = localidad;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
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

    /**
     * Builds a new LatLng on each call; inArea uses it as the centre for the distance test.
     */
    public LatLng getLatLng() {
        return new LatLng(latitud, longitud);
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public double getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(double velocidad) {
        this.velocidad = velocidad;
    }

    public String getSentido() {
        return sentido;
    }

    public void setSentido(String sentido) {
        this.sentido = sentido;
    }

    public double getRadioInterno() {
        return radioInterno;
    }

    public void setRadioInterno(double radioInterno) {
        this.radioInterno = radioInterno;
    }

    public double getRadioMedio() {
        return radioMedio;
    }

    public void setRadioMedio(double radioMedio) {
        this.radioMedio = radioMedio;
    }

    public double getRadioExterno() {
        return radioExterno;
    }

    public void setRadioExterno(double radioExterno) {
        this.radioExterno = radioExterno;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public ArrayList<PuntoCamaraBean> getZona() {
        return zona;
    }

    public void setZona(ArrayList<PuntoCamaraBean> zona) {
        this.zona = zona;
    }

    public boolean isAlertada() {
        return alertada;
    }

    public void setAlertada(boolean alertada) {
        this.alertada = alertada;
    }

    /**
     * The sentence spoken when the driver nears the camera.
     */
    public String getMensaje() {
        String mensaje = "Se está acercando a un punto de detección";
        // The cast truncates, so 59.9 is spoken as 59, and a limit of 0 or below leaves the clause
        // out. With 60 and direccion "Calle 10" the text ends ", velocidad máxima 60 kilómetros
        // por hora, Calle 10".
        if (velocidad > 0)
            mensaje += ", velocidad máxima " + (int) velocidad + " kilómetros por hora";
        // Null and empty direccion are both skipped, so no trailing comma is added.
        if (direccion != null && !direccion.isEmpty())
            mensaje += ", " + direccion;
        return mensaje;
    }

    /**
     * 1 when the point is inside the zone polygon (the same ray-casting test as LugarRecargo),
     * else 2, 3 or 4 when it is within the inner, medium or outer radius, else -1.
     */
    public int inArea(LatLng punto) {
        // A throwaway LugarRecargo is used only for its polygon test. That test runs before any
        // radius check, so a point inside the zone returns 1 even when it is also within a radius.
        LugarRecargo area = new LugarRecargo();
        area.setZona(zona);
        if (area.inArea(punto))
            return 1;
        // Great-circle distance in metres, the same unit as the three radii.
        double distancia = SphericalUtil.computeDistanceBetween(getLatLng(), punto);
        // The first match wins, so the bands only make sense when radioInterno <= radioMedio <=
        // radioExterno. With radii of 100, 250 and 500 and a distance of 180, the inner test fails
        // and the medium one returns 3; at 600 the result is -1.
        if (distancia <= radioInterno)
            return 2;
        if (distancia <= radioMedio)
            return 3;
        if (distancia <= radioExterno)
            return 4;
        return -1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel holds no field names, so these writes must stay in the exact order the Parcel
        // constructor reads them. A new field must go at the same place in both.
        dest.writeLong(this.camaraId);
        dest.writeString(this.localidad);
        dest.writeString(this.direccion);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeInt(this.tipo);
        dest.writeDouble(this.velocidad);
        dest.writeString(this.sentido);
        dest.writeDouble(this.radioInterno);
        dest.writeDouble(this.radioMedio);
        dest.writeDouble(this.radioExterno);
        dest.writeString(this.estado);
        // A null zona is written as a length of -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.zona);
    }

    protected CamaraBean(Parcel in) {
        this.camaraId = in.readLong();
        this.localidad = in.readString();
        this.direccion = in.readString();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.tipo = in.readInt();
        this.velocidad = in.readDouble();
        this.sentido = in.readString();
        this.radioInterno = in.readDouble();
        this.radioMedio = in.readDouble();
        this.radioExterno = in.readDouble();
        this.estado = in.readString();
        this.zona = in.createTypedArrayList(PuntoCamaraBean.CREATOR);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<CamaraBean> CREATOR = new Parcelable.Creator<CamaraBean>() {
        @Override
        public CamaraBean createFromParcel(Parcel source) {
            return new CamaraBean(source);
        }

        @Override
        public CamaraBean[] newArray(int size) {
            return new CamaraBean[size];
        }
    };
}
