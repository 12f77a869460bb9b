package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A vehicle type. It is a catalog entry (the TipoVehiculo table has the same id, code, state,
 * type, description and value columns), with its own CREATOR so it unparcels as a TipoVehiculo.
 */
public class TipoVehiculo extends CatalogBean {

    public TipoVehiculo() {
    }

    protected TipoVehiculo(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TipoVehiculo> CREATOR = new Parcelable.Creator<TipoVehiculo>() {
        @Override
        public TipoVehiculo createFromParcel(Parcel source) {
            return new TipoVehiculo(source);
        }

        @Override
        public TipoVehiculo[] newArray(int size) {
            return new TipoVehiculo[size];
        }
    };
}
