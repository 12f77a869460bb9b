/*
 * Groups the three vehicle documents and the list of document files, and passes them between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor handle the six
 * fields in one order, and the nested documents travel as their own Parcelables.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The papers of a vehicle: property card, technical-mechanical review and SOAT insurance, plus its
 * document pictures. local is true when the documents are files kept on the device.
 */
public class DetalleVehiculo implements Parcelable {

    private long idDispositivo;
    private boolean local;
    private TarjetaPropiedad tarjetaPropiedad;
    private TecnicoMecanica tecnicoMecanica;
    private Soat soat;
    private ArrayList<ArchivoUrl> listaDoucmento;

    public DetalleVehiculo() {
    }

    public long getIdDispositivo() {
        return idDispositivo;
    }

    public boolean isLocal() {
        return local;
    }

    public TarjetaPropiedad getTarjetaPropiedad() {
        return tarjetaPropiedad;
    }

    public TecnicoMecanica getTecnicoMecanica() {
        return tecnicoMecanica;
    }

    public Soat getSoat() {
        return soat;
    }

    public ArrayList<ArchivoUrl> getListaDoucmento() {
        return listaDoucmento;
    }

    public void setListaDoucmento(ArrayList<ArchivoUrl> listaDoucmento) {
        this.listaDoucmento = listaDoucmento;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.idDispositivo);
        // local is written as a byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.local ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name before the contents and also accepts null, so a
        // missing document comes back as null.
        dest.writeParcelable(this.tarjetaPropiedad, flags);
        dest.writeParcelable(this.tecnicoMecanica, flags);
        dest.writeParcelable(this.soat, flags);
        dest.writeTypedList(this.listaDoucmento);
    }

    protected DetalleVehiculo(Parcel in) {
        this.idDispositivo = in.readLong();
        this.local = in.readByte() != 0;
        // Each read is given its class's loader so the platform can find the class named in the
        // parcel.
        this.tarjetaPropiedad = in.readParcelable(TarjetaPropiedad.class.getClassLoader());
        this.tecnicoMecanica = in.readParcelable(TecnicoMecanica.class.getClassLoader());
        this.soat = in.readParcelable(Soat.class.getClassLoader());
        // A null list was written as -1 and is recreated as null.
        this.listaDoucmento = in.createTypedArrayList(ArchivoUrl.CREATOR);
    }

    public static final Parcelable.Creator<DetalleVehiculo> CREATOR = new Parcelable.Creator<DetalleVehiculo>() {
        @Override
        public DetalleVehiculo createFromParcel(Parcel source) {
            return new DetalleVehiculo(source);
        }

        @Override
        public DetalleVehiculo[] newArray(int size) {
            return new DetalleVehiculo[size];
        }
    };
}
