/*
 * Holds a service offer (id, timestamp and formatted date, pickup coordinates and address, zone
 * name, destination address, value, service type, maximum distance and vehicle type) and carries
 * it between components as a Parcel. getLatLng builds a map point from the pickup coordinates, and
 * getNombreZona turns a missing zone into an empty string. Writing and reading the parcel follow
 * one fixed field order that both methods must share.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class ServicioOfertaBean implements Parcelable {
    public static final String MENSJAE_LEER = "mensajeLeer";
    public static final String TAG = "ServicioOfertaBean";

    /**
     * Raw timestamp as a long; fechaFormato holds a separately supplied text form, and nothing
     * here derives one from the other.
     */
    private long fecha;
    private double latitud;
    private double longitud;
    private String fechaFormato;
    private String direccion;
    private String nombreZona;
    private String destinodireccion;
    /**
     * Kept as a String, so this class applies no numeric parsing or formatting to the value.
     */
    private String valor;
    private String tipoServicio;
    private int id;
    private int distanciaMaxima;
    private int tipoVehiculo;


    public long getFecha() {
        return fecha;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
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

    public String getFechaFormato() {
        return fechaFormato;
    }

    public void setFechaFormato(String fechaFormato) {
        this.fechaFormato = fechaFormato;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombreZona() {
        // Null becomes "" so callers can show or concatenate the zone without a null check; an
        // empty string that was set is returned unchanged.
        if (this.nombreZona == null) return "";
        return nombreZona;
    }

    public void setNombreZona(String nombreZona) {
        this.nombreZona = nombreZona;
    }

    public int getDistanciaMaxima() {
        return distanciaMaxima;
    }

    public void setDistanciaMaxima(int distanciaMaxima) {
        this.distanciaMaxima = distanciaMaxima;
    }

    public int getTipoVehiculo() {
        return tipoVehiculo;
    }

    public void setTipoVehiculo(int tipoVehiculo) {
        this.tipoVehiculo = tipoVehiculo;
    }

    public String getDestinodireccion() {
        return destinodireccion;
    }

    public void setDestinodireccion(String destinodireccion) {
        this.destinodireccion = destinodireccion;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public String getTipoServicio() {
        return tipoServicio;
    }

    public void setTipoServicio(String tipoServicio) {
        this.tipoServicio = tipoServicio;
    }

    public LatLng getLatLng() {
        // Builds a new LatLng from the current fields on each call.
        return new LatLng(latitud, longitud);
    }

    public ServicioOfertaBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is one long, two doubles, six strings, then three ints. The Parcel constructor
        // reads in exactly this sequence, so any change must be made in both places.
        dest.writeLong(this.fecha);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeString(this.fechaFormato);
        dest.writeString(this.direccion);
        dest.writeString(this.nombreZona);
        dest.writeString(this.destinodireccion);
        dest.writeString(this.valor);
        dest.writeString(this.tipoServicio);
        dest.writeInt(this.id);
        dest.writeInt(this.distanciaMaxima);
        dest.writeInt(this.tipoVehiculo);
    }

    protected ServicioOfertaBean(Parcel in) {
        this.fecha = in.readLong();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.fechaFormato = in.readString();
        this.direccion = in.readString();
        this.nombreZona = in.readString();
        this.destinodireccion = in.readString();
        this.valor = in.readString();
        this.tipoServicio = in.readString();
        // The three ints are read last, matching their position in writeToParcel.
        this.id = in.readInt();
        this.distanciaMaxima = in.readInt();
        this.tipoVehiculo = in.readInt();
    }

    public static final Parcelable.Creator<ServicioOfertaBean> CREATOR = new Parcelable.Creator<ServicioOfertaBean>() {
        @Override
        public ServicioOfertaBean createFromParcel(Parcel source) {
            return new ServicioOfertaBean(source);
        }

        @Override
        public ServicioOfertaBean[] newArray(int size) {
            return new ServicioOfertaBean[size];
        }
    };
}
