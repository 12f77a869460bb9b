/*
 * Holds a driver's id and name and passes them between Android components as a Parcelable, writing
 * and reading the two fields in the same order.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The driver named on a payment receipt.
 */
public class ConductorBean implements Parcelable {

    /**
     * There are no setters. Inside this class only the Parcel constructor assigns id and nombre,
     * and the no-argument constructor leaves them at 0 and null.
     */
    private long id;
    private String nombre;

    public ConductorBean() {
    }

    public long getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.nombre);
    }

    protected ConductorBean(Parcel in) {
        this.id = in.readLong();
        this.nombre = in.readString();
    }

    public static final Parcelable.Creator<ConductorBean> CREATOR = new Parcelable.Creator<ConductorBean>() {
        @Override
        public ConductorBean createFromParcel(Parcel source) {
            return new ConductorBean(source);
        }

        @Override
        public ConductorBean[] newArray(int size) {
            return new ConductorBean[size];
        }
    };
}
