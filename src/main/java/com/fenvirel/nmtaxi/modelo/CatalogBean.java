/*
 * Carries one catalog entry with seven fields that Android can pass between components as a
 * Parcelable. writeToParcel and the protected Parcel constructor handle the fields in one fixed
 * order, and CREATOR lets the platform call that constructor.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A generic catalog entry (profile, group, chat contact, company resource, activity). Its fields
 * are the columns of the Perfil table and the JSON keys the server sends for such entries.
 */
public class CatalogBean implements Parcelable {

    /**
     * The no-argument constructor leaves id and userId at 0 and all five strings null until the
     * setters run.
     */
    private long id;
    private long userId;
    private String code;
    private String description;
    private String value;
    private String type;
    private String state;

    public CatalogBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly, since a Parcel holds no field
        // names. The strings may be null, which writeString and readString carry through.
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeString(this.code);
        dest.writeString(this.description);
        dest.writeString(this.value);
        dest.writeString(this.type);
        dest.writeString(this.state);
    }

    /**
     * Reads id, then userId, then the five strings, mirroring writeToParcel.
     */
    protected CatalogBean(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.code = in.readString();
        this.description = in.readString();
        this.value = in.readString();
        this.type = in.readString();
        this.state = in.readString();
    }

    /**
     * Used by Android to rebuild entries, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<CatalogBean> CREATOR = new Parcelable.Creator<CatalogBean>() {
        @Override
        public CatalogBean createFromParcel(Parcel source) {
            return new CatalogBean(source);
        }

        @Override
        public CatalogBean[] newArray(int size) {
            return new CatalogBean[size];
        }
    };
}
