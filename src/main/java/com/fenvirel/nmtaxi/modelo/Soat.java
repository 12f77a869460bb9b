/*
 * Carries the SOAT policy data as text between Android components. The twenty fields have no
 * setters and no constructor assigns them outside a parcel, so only reflective mapping or the
 * Parcel constructor gives them values. writeToParcel and the Parcel constructor copy all twenty
 * fields in one shared order, and any value missing from the source stays null.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The vehicle's SOAT insurance policy (keys of NMTaxiContract.SoatColumn).
 */
public class Soat implements Parcelable {

    /**
     * Every field is a String, including dates and amounts, so nothing here parses, validates or
     * formats a value.
     */
    private String fechaExpedicion;
    private String vigencia;
    private String desde00Horas;
    private String desde24Horas;
    private String telefonoTomador;
    private String codSucursalExpedidora;
    private String claveProductor;
    private String ciudadExpedicion;
    private String direccionTomador;
    private String ciudadResidenciaTomador;
    private String polizaNo;
    private String at1333;
    private String nroVin;
    private String pasajeros;
    private String capacidadTon;
    /**
     * Fares, premiums, fees and the total are text as well, so any sum or comparison needs the
     * caller to parse them first.
     */
    private String tarifa;
    private String primaSoat;
    private String contribucionFosyga;
    private String tasaRunt;
    private String totalAPagar;

    /**
     * Leaves every field null.
     */
    public Soat() {
    }

    public String getFechaExpedicion() {
        return fechaExpedicion;
    }

    public String getVigencia() {
        return vigencia;
    }

    public String getDesde00Horas() {
        return desde00Horas;
    }

    public String getDesde24Horas() {
        return desde24Horas;
    }

    public String getTelefonoTomador() {
        return telefonoTomador;
    }

    public String getCodSucursalExpedidora() {
        return codSucursalExpedidora;
    }

    public String getClaveProductor() {
        return claveProductor;
    }

    public String getCiudadExpedicion() {
        return ciudadExpedicion;
    }

    public String getDireccionTomador() {
        return direccionTomador;
    }

    public String getCiudadResidenciaTomador() {
        return ciudadResidenciaTomador;
    }

    public String getPolizaNo() {
        return polizaNo;
    }

    public String getAt1333() {
        return at1333;
    }

    public String getNroVin() {
        return nroVin;
    }

    public String getPasajeros() {
        return pasajeros;
    }

    public String getCapacidadTon() {
        return capacidadTon;
    }

    public String getTarifa() {
        return tarifa;
    }

    public String getPrimaSoat() {
        return primaSoat;
    }

    public String getContribucionFosyga() {
        return contribucionFosyga;
    }

    public String getTasaRunt() {
        return tasaRunt;
    }

    public String getTotalAPagar() {
        return totalAPagar;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * writeString accepts null, so an absent value survives the round trip as null. The order of
     * these writes is the contract with the Parcel constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fechaExpedicion);
        dest.writeString(this.vigencia);
        dest.writeString(this.desde00Horas);
        dest.writeString(this.desde24Horas);
        dest.writeString(this.telefonoTomador);
        dest.writeString(this.codSucursalExpedidora);
        dest.writeString(this.claveProductor);
        dest.writeString(this.ciudadExpedicion);
        dest.writeString(this.direccionTomador);
        dest.writeString(this.ciudadResidenciaTomador);
        dest.writeString(this.polizaNo);
        dest.writeString(this.at1333);
        dest.writeString(this.nroVin);
        dest.writeString(this.pasajeros);
        dest.writeString(this.capacidadTon);
        dest.writeString(this.tarifa);
        dest.writeString(this.primaSoat);
        dest.writeString(this.contribucionFosyga);
        dest.writeString(this.tasaRunt);
        dest.writeString(this.totalAPagar);
    }

    /**
     * Reads back in exactly the order written above. A change to either list alone would silently
     * shift each later value into the next field.
     */
    protected Soat(Parcel in) {
        this.fechaExpedicion = in.readString();
        this.vigencia = in.readString();
        this.desde00Horas = in.readString();
        this.desde24Horas = in.readString();
        this.telefonoTomador = in.readString();
        this.codSucursalExpedidora = in.readString();
        this.claveProductor = in.readString();
        this.ciudadExpedicion = in.readString();
        this.direccionTomador = in.readString();
        this.ciudadResidenciaTomador = in.readString();
        this.polizaNo = in.readString();
        this.at1333 = in.readString();
        this.nroVin = in.readString();
        this.pasajeros = in.readString();
        this.capacidadTon = in.readString();
        this.tarifa = in.readString();
        this.primaSoat = in.readString();
        this.contribucionFosyga = in.readString();
        this.tasaRunt = in.readString();
        this.totalAPagar = in.readString();
    }

    /**
     * Android finds this static field by its exact name when it rebuilds a policy from a parcel.
     */
    public static final Parcelable.Creator<Soat> CREATOR = new Parcelable.Creator<Soat>() {
        @Override
        public Soat createFromParcel(Parcel source) {
            return new Soat(source);
        }

        @Override
        public Soat[] newArray(int size) {
            // Returns an array of nulls that the framework fills in itself.
            return new Soat[size];
        }
    };
}
