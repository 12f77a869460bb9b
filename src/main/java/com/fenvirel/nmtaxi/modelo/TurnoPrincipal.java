/*
 * Holds a turn result (success flag, turn number, label and whether to play a sound) and passes it
 * through a Parcel. getTurnoString pads single-digit positive turns to two characters.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class TurnoPrincipal implements Parcelable {

    public static final String TAG = "TurnoPrincipal";

    private boolean success;
    private int turno;
    private String label;
    private boolean playSound;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getTurno() {
        return turno;
    }

    public void setTurno(int turno) {
        this.turno = turno;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public String getTurnoString() {
        // Only 1 to 9 get a leading zero, for example 7 gives "07"; 0, negatives and numbers of 10
        // or more are returned as they are, for example 0 gives "0" and 12 gives "12".
        if (this.turno > 0 && this.turno < 10) {
            return "0" + String.valueOf(this.turno);
        } else {
            return String.valueOf(this.turno);
        }
    }

    public TurnoPrincipal() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both booleans are written first as bytes, then the int and then the string; the Parcel
        // constructor reads in the same order, so the two must change together.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeByte(this.playSound ? (byte) 1 : (byte) 0);
        dest.writeInt(this.turno);
        dest.writeString(this.label);
    }

    protected TurnoPrincipal(Parcel in) {
        this.success = in.readByte() != 0;
        this.playSound = in.readByte() != 0;
        this.turno = in.readInt();
        this.label = in.readString();
    }

    public static final Parcelable.Creator<TurnoPrincipal> CREATOR = new Parcelable.Creator<TurnoPrincipal>() {
        @Override
        public TurnoPrincipal createFromParcel(Parcel source) {
            return new TurnoPrincipal(source);
        }

        @Override
        public TurnoPrincipal[] newArray(int size) {
            return new TurnoPrincipal[size];
        }
    };
}
