package com.fenvirel.nmtaxi.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One place in a bay's turn queue (BahiasBean.getAgentes()): its number, the vehicle holding it,
 * whether it is this driver's own, the colour of its cell and a note that is read out on a tap.
 */
public class Turno implements Parcelable {

    private long turnoNumero;
    private String movil;
    private boolean me;
    private String color;
    private String observacion;

    public Turno() {
    }

    public long getTurnoNumero() {
        return turnoNumero;
    }

    public void setTurnoNumero(long turnoNumero) {
        this.turnoNumero = turnoNumero;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public boolean isMe() {
        return me;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * Never null, so callers can test isEmpty() on turns that carry no note.
     */
    public String getObservacion() {
        return observacion == null ? "" : observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(turnoNumero);
        dest.writeString(movil);
        dest.writeByte((byte) (me ? 1 : 0));
        dest.writeString(color);
        dest.writeString(observacion);
    }

    protected Turno(Parcel in) {
        turnoNumero = in.readLong();
        movil = in.readString();
        me = in.readByte() != 0;
        color = in.readString();
        observacion = in.readString();
    }

    public static final Parcelable.Creator<Turno> CREATOR = new Parcelable.Creator<Turno>() {
        @Override
        public Turno createFromParcel(Parcel in) {
            return new Turno(in);
        }

        @Override
        public Turno[] newArray(int size) {
            return new Turno[size];
        }
    };
}
