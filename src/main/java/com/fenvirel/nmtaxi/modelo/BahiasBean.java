/*
 * Describes one bay, and sorting a list of them puts the nearest first. Most fields have only
 * getters, so they are filled either by the Parcel constructor or when the bean is built from
 * data, as Gson does for the agentes queue. Before sorting, each bean needs a distanciaEntre call
 * with the driver's position; otherwise every distancia stays 0 and all bays compare equal. The
 * zone lists can be replaced through their setters once they are loaded.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.nmtaxi.framework.Turno;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A taxi bay: where it is, its entry (zona) and exit (zonaSalida) zones with their colours, its
 * turn limit and queue (agentes), and service figures shown on its card. Bays sort by their
 * distance to the driver, set with distanciaEntre. The queue is not parceled; the turn screen
 * fetches it again.
 */
public class BahiasBean implements Parcelable, Comparable<BahiasBean> {

    private int id;
    private String codigo;
    private String nombre;
    private String direccion;
    private int tipo;
    private double latitud;
    private double longitud;
    private int limiteTurno;
    private int cantantidadTurnos;
    private String cantidad;
    private String promedio;
    private String tiempo;
    private String colorZonaEntrada;
    private String colorZonaEntradaBorde;
    private String colorZonaSalida;
    private String colorZonaSalidaBorde;
    private ArrayList<PuntoCamaraBean> zona;
    private ArrayList<PuntoCamaraBean> zonaSalida;
    private List<Turno> agentes;
    private boolean ocultarBotones;
    /**
     * transient keeps this derived value out of Gson and Java serialization, yet writeToParcel
     * still writes it, so a sorted bean keeps its distance when passed on.
     */
    private transient double distancia;

    public BahiasBean() {
    }

    public int getId() {
        return id;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public String getDireccion() {
        return direccion;
    }

    public int getTipo() {
        return tipo;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    /**
     * Builds a new LatLng on every call; the LatLng constructor clamps latitude to [-90, 90] and
     * wraps longitude into [-180, 180).
     */
    public LatLng getLatLng() {
        return new LatLng(latitud, longitud);
    }

    public int getLimiteTurno() {
        return limiteTurno;
    }

    public int getCantantidadTurnos() {
        return cantantidadTurnos;
    }

    public String getCantidad() {
        return cantidad;
    }

    public String getPromedio() {
        return promedio;
    }

    public String getTiempo() {
        return tiempo;
    }

    public String getColorZonaEntrada() {
        return colorZonaEntrada;
    }

    public String getColorZonaEntradaBorde() {
        return colorZonaEntradaBorde;
    }

    public String getColorZonaSalida() {
        return colorZonaSalida;
    }

    public String getColorZonaSalidaBorde() {
        return colorZonaSalidaBorde;
    }

    public ArrayList<PuntoCamaraBean> getZona() {
        return zona;
    }

    public void setZona(ArrayList<PuntoCamaraBean> zona) {
        this.zona = zona;
    }

    public ArrayList<PuntoCamaraBean> getZonaSalida() {
        return zonaSalida;
    }

    public void setZonaSalida(ArrayList<PuntoCamaraBean> zonaSalida) {
        this.zonaSalida = zonaSalida;
    }

    public List<Turno> getAgentes() {
        return agentes;
    }

    public boolean isOcultarBotones() {
        return ocultarBotones;
    }

    /**
     * Stores the distance in metres from the bay to the given point, the key of compareTo.
     */
    public void distanciaEntre(LatLng punto) {
        // Great-circle distance on a spherical Earth; two points 0.01° of latitude apart are about
        // 6371009 m × 0.0001745 rad ≈ 1112 m apart.
        this.distancia = SphericalUtil.computeDistanceBetween(getLatLng(), punto);
    }

    @Override
    public int compareTo(BahiasBean otra) {
        // Ascending order, so Collections.sort puts the nearest bay first; Double.compare also
        // gives a total order when NaN is present, placing NaN last.
        return Double.compare(this.distancia, otra.distancia);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.codigo);
        dest.writeString(this.nombre);
        dest.writeString(this.direccion);
        dest.writeInt(this.tipo);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeInt(this.limiteTurno);
        dest.writeInt(this.cantantidadTurnos);
        dest.writeString(this.cantidad);
        dest.writeString(this.promedio);
        dest.writeString(this.tiempo);
        dest.writeString(this.colorZonaEntrada);
        dest.writeString(this.colorZonaEntradaBorde);
        dest.writeString(this.colorZonaSalida);
        dest.writeString(this.colorZonaSalidaBorde);
        // A null list is written as the length -1, and createTypedArrayList reads that back as
        // null, so a bay without zones keeps null rather than an empty list.
        dest.writeTypedList(this.zona);
        dest.writeTypedList(this.zonaSalida);
        dest.writeByte(this.ocultarBotones ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.distancia);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding a field means adding
     * it at the same position in both places.
     */
    protected BahiasBean(Parcel in) {
        this.id = in.readInt();
        this.codigo = in.readString();
        this.nombre = in.readString();
        this.direccion = in.readString();
        this.tipo = in.readInt();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.limiteTurno = in.readInt();
        this.cantantidadTurnos = in.readInt();
        this.cantidad = in.readString();
        this.promedio = in.readString();
        this.tiempo = in.readString();
        this.colorZonaEntrada = in.readString();
        this.colorZonaEntradaBorde = in.readString();
        this.colorZonaSalida = in.readString();
        this.colorZonaSalidaBorde = in.readString();
        // Each zone point is rebuilt through PuntoCamaraBean.CREATOR, so PuntoCamaraBean must also
        // be Parcelable.
        this.zona = in.createTypedArrayList(PuntoCamaraBean.CREATOR);
        this.zonaSalida = in.createTypedArrayList(PuntoCamaraBean.CREATOR);
        this.ocultarBotones = in.readByte() != 0;
        this.distancia = in.readDouble();
    }

    /**
     * Android looks up this static field by name to rebuild beans from a Parcel, as when a bay
     * travels in an Intent or Bundle.
     */
    public static final Parcelable.Creator<BahiasBean> CREATOR = new Parcelable.Creator<BahiasBean>() {
        @Override
        public BahiasBean createFromParcel(Parcel source) {
            return new BahiasBean(source);
        }

        @Override
        public BahiasBean[] newArray(int size) {
            return new BahiasBean[size];
        }
    };
}
