/*
 * Carries the technical-mechanical certificate between Android components as a Parcelable of seven
 * text fields. No setter or ordinary constructor assigns them, so values come only from reflective
 * mapping or from a parcel. writeToParcel and the Parcel constructor copy the fields in the same
 * fixed order.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The vehicle's technical-mechanical review certificate (keys of
 * NMTaxiContract.TecnicoMecanicaColumn).
 */
public class TecnicoMecanica implements Parcelable {

    private String nroControl;
    private String nroConsecutivoRunt;
    private String centroDianosticoAutomotor;
    private String nit;
    /**
     * The issue and expiry dates stay as text, so any check for expiry must parse them first; a
     * missing date is null.
     */
    private String fechaExpedicion;
    private String fechaVencimiento;
    private String nroCertificadoAcredicaion;

    public TecnicoMecanica() {
    }

    public String getNroControl() {
        return nroControl;
    }

    public String getNroConsecutivoRunt() {
        return nroConsecutivoRunt;
    }

    public String getCentroDianosticoAutomotor() {
        return centroDianosticoAutomotor;
    }

    public String getNit() {
        return nit;
    }

    public String getFechaExpedicion() {
        return fechaExpedicion;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public String getNroCertificadoAcredicaion() {
        return nroCertificadoAcredicaion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor. Null strings are written and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nroControl);
        dest.writeString(this.nroConsecutivoRunt);
        dest.writeString(this.centroDianosticoAutomotor);
        dest.writeString(this.nit);
        dest.writeString(this.fechaExpedicion);
        dest.writeString(this.fechaVencimiento);
        dest.writeString(this.nroCertificadoAcredicaion);
    }

    /**
     * Reading in any other order would put each value into the wrong field with no error, because
     * all seven fields are Strings.
     */
    protected TecnicoMecanica(Parcel in) {
        this.nroControl = in.readString();
        this.nroConsecutivoRunt = in.readString();
        this.centroDianosticoAutomotor = in.readString();
        this.nit = in.readString();
        this.fechaExpedicion = in.readString();
        this.fechaVencimiento = in.readString();
        this.nroCertificadoAcredicaion = in.readString();
    }

    public static final Parcelable.Creator<TecnicoMecanica> CREATOR = new Parcelable.Creator<TecnicoMecanica>() {
        @Override
        public TecnicoMecanica createFromParcel(Parcel source) {
            return new TecnicoMecanica(source);
        }

        @Override
        public TecnicoMecanica[] newArray(int size) {
            return new TecnicoMecanica[size];
        }
    };
}
