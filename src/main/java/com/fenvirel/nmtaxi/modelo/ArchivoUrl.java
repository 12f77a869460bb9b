/*
 * Carries a file reference between components through Parcelable. writeToParcel and the Parcel
 * constructor handle the fields in the same order, url then the local flag, and must stay in step.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A picture or document of a vehicle: an http URL, or the path of a copy kept on the device when
 * local is true.
 */
public class ArchivoUrl implements Parcelable {

    private String url;
    private boolean local;

    public ArchivoUrl() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Treats url as a file path, which only names a real file in the local case; an unset url
     * makes the File constructor throw NullPointerException.
     */
    public File getFotoFile() {
        return new File(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        // Written as a byte; the reader treats any non-zero byte as true.
        dest.writeByte(this.local ? (byte) 1 : (byte) 0);
    }

    protected ArchivoUrl(Parcel in) {
        this.url = in.readString();
        this.local = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ArchivoUrl> CREATOR = new Parcelable.Creator<ArchivoUrl>() {
        @Override
        public ArchivoUrl createFromParcel(Parcel source) {
            return new ArchivoUrl(source);
        }

        @Override
        public ArchivoUrl[] newArray(int size) {
            return new ArchivoUrl[size];
        }
    };
}
