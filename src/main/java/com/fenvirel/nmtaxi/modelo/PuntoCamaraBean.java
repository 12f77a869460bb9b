/*
 * Carries one map point tied to a camera (its point id, camera id, coordinates and a type string)
 * and moves it through a Parcel. Points built from a LatLng start with -1 for both ids, and the
 * parcel stores the ids as plain longs.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class PuntoCamaraBean implements Parcelable {
    private Long puntoCamaraId;
    private Long camaraId;
    private double lat;
    private double lng;
    private String tipo;

    public Long getPuntoCamaraId() {
        return puntoCamaraId;
    }

    public void setPuntoCamaraId(Long puntoCamaraId) {
        this.puntoCamaraId = puntoCamaraId;
    }

    public Long getCamaraId() {
        return camaraId;
    }

    public void setCamaraId(Long camaraId) {
        this.camaraId = camaraId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public LatLng getLatLng() {
        return new LatLng(this.lat, this.lng);
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Builds a point that has no stored ids yet, marking both with -1L; coordenadas must not be
     * null, since its fields are read directly.
     */
    public PuntoCamaraBean(LatLng coordenadas) {
        this.lat = coordenadas.latitude;
        this.lng = coordenadas.longitude;
        this.puntoCamaraId = -1L;
        this.camaraId = -1L;
    }

    public PuntoCamaraBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null Parcel the method writes nothing and returns.
        if (dest != null) {
            // A null id is written as 0, so after a round trip through the Parcel constructor it
            // comes back as 0L instead of null.
            if (this.puntoCamaraId != null) {
                dest.writeLong(this.puntoCamaraId);
            } else {
                dest.writeLong(0);
            }
            if (this.camaraId != null) {
                dest.writeLong(this.camaraId);
            } else {
                dest.writeLong(0);
            }
            dest.writeDouble(this.lat);
            dest.writeDouble(this.lng);
            dest.writeString(this.tipo);

        }
    }

    protected PuntoCamaraBean(Parcel in) {
        // readLong results are autoboxed into the Long fields, so neither id is null after this
        // constructor.
        this.puntoCamaraId = in.readLong();
        this.camaraId = in.readLong();
        this.lat = in.readDouble();
        this.lng = in.readDouble();
        this.tipo = in.readString();
    }

    public static final Parcelable.Creator<PuntoCamaraBean> CREATOR = new Parcelable.Creator<PuntoCamaraBean>() {
        @Override
        public PuntoCamaraBean createFromParcel(Parcel source) {
            return new PuntoCamaraBean(source);
        }

        @Override
        public PuntoCamaraBean[] newArray(int size) {
            return new PuntoCamaraBean[size];
        }
    };
}
