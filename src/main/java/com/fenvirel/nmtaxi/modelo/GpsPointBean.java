/*
 * Stores one location fix together with the service it belongs to, so it can be rebuilt as a
 * Location, copied, sent, logged and passed between Android components. The public constructor
 * copies a fix from a Location, and the caller then sets the service fields. The copy constructor,
 * writeToParcel and the Parcel constructor each handle all 23 instance fields in one order, so a
 * new field has to be added to all three. getLocation turns the values back into a Location, and
 * toTableRow renders the log fields as one row of white TextViews.
 */
package com.fenvirel.nmtaxi.modelo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;

/**
 * One GPS fix of the driver, with the fields of android.location.Location (same m-prefixed names,
 * the GPSPointerColumn keys; mSpeed in m/s like Location) and the service it is reported for.
 * The @Expose fields are the ones sent to the server as a position report, the same values the
 * UDP frame carries. fecha, reporteCausa, medioTransmision and transmitido describe the
 * transmission and are kept in the GPSPointerPrueba log.
 */
public class GpsPointBean implements Parcelable {

    /**
     * Tag for the log entry written when toTableRow fails.
     */
    private static final String TAG = "GpsPointBean";

    @Expose
    private String mProvider;
    /**
     * Fix time as Location gives it, in milliseconds since the epoch.
     */
    @Expose
    private long mTime;
    @Expose
    private double mLatitude;
    @Expose
    private double mLongitude;
    /**
     * Each mHas flag records whether the value after it was present in the fix. When the flag is
     * false the value is only a default, and getLocation leaves it unset.
     */
    @Expose
    private boolean mHasAltitude;
    @Expose
    private double mAltitude;
    @Expose
    private boolean mHasSpeed;
    @Expose
    private float mSpeed;
    @Expose
    private boolean mHasBearing;
    @Expose
    private float mBearing;
    @Expose
    private boolean mHasAccuracy;
    @Expose
    private float mAccuracy;

    /**
     * Not exposed, so it stays out of the position report, but it is still copied and parcelled.
     */
    private long personaId;
    @Expose
    private long servicioId;
    @Expose
    private int estadoServicioId;
    /**
     * There is no setter; only the copy constructor and the Parcel constructor fill it, so
     * otherwise it stays 0.
     */
    private double valorServicio;
    /**
     * Stored as an int rather than a boolean, and read back through isGpsFakeActivado.
     */
    @Expose
    private int gpsFakeActivado;
    /**
     * Can only be set; no getter in this class reads it back.
     */
    @Expose
    private long bahiaId;
    private String estadoVelocidad;

    /**
     * fecha through transmitido are filled only through their setters and are read by toTableRow,
     * the copy constructor and the parcel.
     */
    private String fecha;
    private String reporteCausa;
    private String medioTransmision;
    private boolean transmitido;

    public GpsPointBean() {
    }

    /**
     * Copies the fix; gpsFakeActivado is 1 when the fix comes from a mock provider.
     */
    public GpsPointBean(Location location, long personaId) {
        // servicioId, estadoServicioId, valorServicio, bahiaId, estadoVelocidad and the
        // transmission fields keep their defaults (0, null, false) until they are set elsewhere.
        this.mProvider = location.getProvider();
        this.mTime = location.getTime();
        this.mLatitude = location.getLatitude();
        this.mLongitude = location.getLongitude();
        this.mHasAltitude = location.hasAltitude();
        // Values are copied even when the matching has flag is false. In that case Location
        // reports 0 for them, and only the flag tells the two cases apart.
        this.mAltitude = location.getAltitude();
        this.mHasSpeed = location.hasSpeed();
        this.mSpeed = location.getSpeed();
        this.mHasBearing = location.hasBearing();
        this.mBearing = location.getBearing();
        this.mHasAccuracy = location.hasAccuracy();
        this.mAccuracy = location.getAccuracy();
        this.personaId = personaId;
        this.gpsFakeActivado = Utils.toInt(location.isFromMockProvider());
    }

    /**
     * Copies all 23 instance fields. String fields are shared, which causes no aliasing since
     * strings are immutable.
     */
    public GpsPointBean(GpsPointBean otro) {
        this.mProvider = otro.mProvider;
        this.mTime = otro.mTime;
        this.mLatitude = otro.mLatitude;
        this.mLongitude = otro.mLongitude;
        this.mHasAltitude = otro.mHasAltitude;
        this.mAltitude = otro.mAltitude;
        this.mHasSpeed = otro.mHasSpeed;
        this.mSpeed = otro.mSpeed;
        this.mHasBearing = otro.mHasBearing;
        this.mBearing = otro.mBearing;
        this.mHasAccuracy = otro.mHasAccuracy;
        this.mAccuracy = otro.mAccuracy;
        this.personaId = otro.personaId;
        this.servicioId = otro.servicioId;
        this.estadoServicioId = otro.estadoServicioId;
        this.valorServicio = otro.valorServicio;
        this.gpsFakeActivado = otro.gpsFakeActivado;
        this.bahiaId = otro.bahiaId;
        this.estadoVelocidad = otro.estadoVelocidad;
        this.fecha = otro.fecha;
        this.reporteCausa = otro.reporteCausa;
        this.medioTransmision = otro.medioTransmision;
        this.transmitido = otro.transmitido;
    }

    /**
     * A new Location with the stored values; speed, bearing, accuracy and altitude are set only
     * when the fix had them.
     */
    public Location getLocation() {
        // Only the fix data goes into the Location; the person, service and transmission fields
        // are not carried.
        Location location = new Location(mProvider);
        location.setTime(mTime);
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        // Skipping the setter keeps the has flag of the new Location false. A stored fix with
        // mHasSpeed false and mSpeed 0 gives hasSpeed() false rather than a speed of 0.
        if (mHasAltitude)
            location.setAltitude(mAltitude);
        if (mHasSpeed)
            location.setSpeed(mSpeed);
        if (mHasBearing)
            location.setBearing(mBearing);
        if (mHasAccuracy)
            location.setAccuracy(mAccuracy);
        return location;
    }

    /**
     * Builds a new LatLng from the two coordinates only; accuracy and the rest of the fix are
     * dropped.
     */
    public LatLng getLatLng() {
        return new LatLng(mLatitude, mLongitude);
    }

    public String getmProvider() {
        return mProvider;
    }

    public void setmProvider(String mProvider) {
        this.mProvider = mProvider;
    }

    public long getmTime() {
        return mTime;
    }

    public void setmTime(long mTime) {
        this.mTime = mTime;
    }

    public double getmLatitude() {
        return mLatitude;
    }

    public void setmLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public double getmLongitude() {
        return mLongitude;
    }

    public void setmLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public boolean ismHasAltitude() {
        return mHasAltitude;
    }

    public void setmHasAltitude(boolean mHasAltitude) {
        this.mHasAltitude = mHasAltitude;
    }

    public double getmAltitude() {
        return mAltitude;
    }

    public void setmAltitude(double mAltitude) {
        this.mAltitude = mAltitude;
    }

    public boolean ismHasSpeed() {
        return mHasSpeed;
    }

    public void setmHasSpeed(boolean mHasSpeed) {
        this.mHasSpeed = mHasSpeed;
    }

    public float getmSpeed() {
        return mSpeed;
    }

    public void setmSpeed(float mSpeed) {
        this.mSpeed = mSpeed;
    }

    public boolean ismHasBearing() {
        return mHasBearing;
    }

    public void setmHasBearing(boolean mHasBearing) {
        this.mHasBearing = mHasBearing;
    }

    public float getmBearing() {
        return mBearing;
    }

    public void setmBearing(float mBearing) {
        this.mBearing = mBearing;
    }

    public boolean ismHasAccuracy() {
        return mHasAccuracy;
    }

    public void setmHasAccuracy(boolean mHasAccuracy) {
        this.mHasAccuracy = mHasAccuracy;
    }

    public float getmAccuracy() {
        return mAccuracy;
    }

    public void setmAccuracy(float mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public int getEstadoServicioId() {
        return estadoServicioId;
    }

    public void setEstadoServicioId(int estadoServicioId) {
        this.estadoServicioId = estadoServicioId;
    }

    public double getValorServicio() {
        return valorServicio;
    }

    public int isGpsFakeActivado() {
        return gpsFakeActivado;
    }

    public void setBahiaId(long bahiaId) {
        this.bahiaId = bahiaId;
    }

    public String getEstadoVelocidad() {
        return estadoVelocidad;
    }

    public void setEstadoVelocidad(String estadoVelocidad) {
        this.estadoVelocidad = estadoVelocidad;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getReporteCausa() {
        return reporteCausa;
    }

    public void setReporteCausa(String reporteCausa) {
        this.reporteCausa = reporteCausa;
    }

    public String getMedioTransmision() {
        return medioTransmision;
    }

    public void setMedioTransmision(String medioTransmision) {
        this.medioTransmision = medioTransmision;
    }

    public boolean isTransmitido() {
        return transmitido;
    }

    public void setTransmitido(boolean transmitido) {
        this.transmitido = transmitido;
    }

    /**
     * One row of the transmission log: date, position, cause and medium of the report, and
     * whether it was transmitted.
     */
    @SuppressLint("RtlHardcoded")
    public TableRow toTableRow(Context context) {
        // Any exception while filling the row is logged, and the row is returned as built so far,
        // which can leave it with fewer than five cells.
        TableRow registro = new TableRow(context);
        try {
            registro.addView(getTextView(context, fecha, Gravity.CENTER));
            // The doubles are joined in their default text form, so 1.5 and -2.25 show as "1.5,
            // -2.25" with no rounding.
            registro.addView(getTextView(context, mLatitude + ", " + mLongitude, Gravity.LEFT));
            registro.addView(getTextView(context, reporteCausa, Gravity.LEFT));
            registro.addView(getTextView(context, medioTransmision, Gravity.CENTER));
            registro.addView(getTextView(context, transmitido ? "Si" : "No", Gravity.CENTER));
            registro.setPadding(5, 5, 5, 5);
            // The padding is in pixels, and the background color is looked up from resources on
            // each call.
            registro.setBackgroundColor(context.getResources().getColor(R.color.negro_bandeja));
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
        return registro;
    }

    /**
     * Builds one cell: a new TextView with the given text and gravity in white. A null valor shows
     * as an empty cell.
     */
    private TextView getTextView(Context context, String valor, int gravedad) {
        TextView tv = new TextView(context);
        tv.setText(valor);
        tv.setTextColor(context.getResources().getColor(R.color.md_white_1000));
        tv.setGravity(gravedad);
        return tv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly, as a Parcel holds no field names.
        // Unlike the Gson report, the parcel also includes personaId, valorServicio,
        // estadoVelocidad and the transmission fields.
        dest.writeString(this.mProvider);
        dest.writeLong(this.mTime);
        dest.writeDouble(this.mLatitude);
        dest.writeDouble(this.mLongitude);
        // Booleans are written as a byte, 1 or 0, and are read back as true for any non-zero
        // value.
        dest.writeByte(this.mHasAltitude ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.mAltitude);
        dest.writeByte(this.mHasSpeed ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mSpeed);
        dest.writeByte(this.mHasBearing ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mBearing);
        dest.writeByte(this.mHasAccuracy ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.mAccuracy);
        dest.writeLong(this.personaId);
        dest.writeLong(this.servicioId);
        dest.writeInt(this.estadoServicioId);
        dest.writeDouble(this.valorServicio);
        dest.writeInt(this.gpsFakeActivado);
        dest.writeLong(this.bahiaId);
        dest.writeString(this.estadoVelocidad);
        dest.writeString(this.fecha);
        dest.writeString(this.reporteCausa);
        dest.writeString(this.medioTransmision);
        dest.writeByte(this.transmitido ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the 23 fields in writeToParcel's order.
     */
    protected GpsPointBean(Parcel in) {
        this.mProvider = in.readString();
        this.mTime = in.readLong();
        this.mLatitude = in.readDouble();
        this.mLongitude = in.readDouble();
        this.mHasAltitude = in.readByte() != 0;
        this.mAltitude = in.readDouble();
        this.mHasSpeed = in.readByte() != 0;
        this.mSpeed = in.readFloat();
        this.mHasBearing = in.readByte() != 0;
        this.mBearing = in.readFloat();
        this.mHasAccuracy = in.readByte() != 0;
        this.mAccuracy = in.readFloat();
        this.personaId = in.readLong();
        this.servicioId = in.readLong();
        this.estadoServicioId = in.readInt();
        this.valorServicio = in.readDouble();
        this.gpsFakeActivado = in.readInt();
        this.bahiaId = in.readLong();
        this.estadoVelocidad = in.readString();
        this.fecha = in.readString();
        this.reporteCausa = in.readString();
        this.medioTransmision = in.readString();
        this.transmitido = in.readByte() != 0;
    }

    /**
     * Android calls this to rebuild points, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<GpsPointBean> CREATOR = new Parcelable.Creator<GpsPointBean>() {
        @Override
        public GpsPointBean createFromParcel(Parcel source) {
            return new GpsPointBean(source);
        }

        @Override
        public GpsPointBean[] newArray(int size) {
            return new GpsPointBean[size];
        }
    };
}
