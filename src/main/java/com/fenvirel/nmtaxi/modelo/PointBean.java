/*
 * Holds one tracked position sample of a device (timestamp, coordinates, heading, speed, distance,
 * address, ignition flag and an activity catalog entry) and moves it between Android components
 * through a Parcel. toTableRow turns the sample into a three-cell TableRow: the time, the activity
 * description, and an underlined "Ver" link. A tap on that link is passed through OnClic to
 * whatever OnPointBeanListener is set at that moment. The position field is used only for the
 * row's alternating background, and, like idDispositivo and the listener, it is not written to the
 * parcel.
 */
package com.fenvirel.nmtaxi.modelo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.listener.OnPointBeanListener;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class PointBean implements Parcelable {
    private static final String TAG = "PointBean";

    private long id;
    private long idDispositivo;
    /**
     * Index used only by toTableRow, whose parity picks the row's background colour.
     */
    private long position;
    /**
     * Epoch milliseconds; getFecha wraps it in a new Date on every call.
     */
    private long time;
    private double latitud;
    private double longitud;
    private String color;
    private double angle;
    private String address;
    private double distance;
    private double speed;
    private boolean encendido;
    private CatalogBean actividad;
    /**
     * Receives taps on the row's link; it is not part of the parcel, so a bean recreated from a
     * Parcel has no listener until one is set again.
     */
    private OnPointBeanListener mOnPointBeanListener;

    public PointBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public Date getFecha() {
        return new Date(this.time);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public CatalogBean getActividad() {
        return actividad;
    }

    public void setActividad(CatalogBean actividad) {
        this.actividad = actividad;
    }

    /**
     * Builds a fresh LatLng from the current latitud and longitud on each call, so a LatLng
     * already returned does not change when the setters run later.
     */
    public LatLng getCoordenada() {
        return new LatLng(latitud, longitud);
    }

    public String getAddress() {
        // Falls back to "Desconocida" when the address is null, empty, or the text "null" in any
        // letter case (for example "NULL" gives "Desconocida"), so callers never get null from
        // here.
        return (address != null && !address.equals("") && !address.equalsIgnoreCase("null")) ? address : "Desconocida";
    }

    public boolean getEncendido() {
        return encendido;
    }

    public void setEncendido(boolean encendido) {
        this.encendido = encendido;
    }

    public long getIdDispositivo() {
        return idDispositivo;
    }

    public void setIdDispositivo(long idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public OnPointBeanListener getmOnPointBeanListener() {
        return mOnPointBeanListener;
    }

    public void setmOnPointBeanListener(OnPointBeanListener mOnPointBeanListener) {
        this.mOnPointBeanListener = mOnPointBeanListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the Parcel constructor exactly, because reads are
        // positional; a new field has to be added at the same place in both methods.
        dest.writeLong(this.id);
        dest.writeLong(this.time);
        dest.writeDouble(this.latitud);
        dest.writeDouble(this.longitud);
        dest.writeString(this.color);
        dest.writeDouble(this.speed);
        dest.writeDouble(this.angle);
        dest.writeString(this.address);
        dest.writeDouble(this.distance);
        // The flag travels as a byte, 1 or 0, and the constructor treats any nonzero byte as true.
        dest.writeByte(this.encendido ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.actividad, flags);
    }

    protected PointBean(Parcel in) {
        this.id = in.readLong();
        this.time = in.readLong();
        this.latitud = in.readDouble();
        this.longitud = in.readDouble();
        this.color = in.readString();
        this.speed = in.readDouble();
        this.angle = in.readDouble();
        this.address = in.readString();
        this.distance = in.readDouble();
        this.encendido = in.readByte() != 0;
        // Uses CatalogBean's class loader so the nested Parcelable can be created; it is read
        // last, matching the last writeParcelable call.
        this.actividad = in.readParcelable(CatalogBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<PointBean> CREATOR = new Parcelable.Creator<PointBean>() {
        @Override
        public PointBean createFromParcel(Parcel source) {
            return new PointBean(source);
        }

        @Override
        public PointBean[] newArray(int size) {
            return new PointBean[size];
        }
    };

    @SuppressLint("RtlHardcoded")
    public TableRow toTableRow(Context context) {
        // If anything throws while the row is filled (for example a null actividad at the
        // description cell), the exception is logged and the partly filled row is still returned,
        // so callers always get a non-null TableRow.
        TableRow registro = new TableRow(context);
        try {

            registro.addView(getTextView(context, Utils.dateToHora(this.getFecha()), Gravity.CENTER));
            registro.addView(getTextView(context, this.actividad.getDescription(), Gravity.LEFT));
            TextView clic = getTextView(context, "Ver", Gravity.CENTER);
            // Wraps the cell's text in a SpannableString so an UnderlineSpan can cover its whole
            // length and mark it as a link.
            SpannableString spanString = new SpannableString(clic.getText());
            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
            clic.setText(spanString);
            clic.setOnClickListener(new OnClic(this));

            registro.addView(clic);
            registro.setPadding(5, 5, 5, 5);
            // Even positions get md_blue_grey_800 and odd ones negro_bandeja; for example position
            // 4 gives blue grey and 5 gives negro_bandeja, producing striped rows.
            if (position % 2 == 0)
                registro.setBackgroundColor(context.getResources().getColor(R.color.md_blue_grey_800));
            else
                registro.setBackgroundColor(context.getResources().getColor(R.color.negro_bandeja));
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }
        return registro;
    }

    /**
     * Creates one cell with white text and the given gravity; all three cells of the row come from
     * here.
     */
    private TextView getTextView(Context context, String valor, int gravedad) {
        TextView tv = new TextView(context);
        tv.setText(valor);
        tv.setTextColor(context.getResources().getColor(R.color.md_white_1000));
        tv.setGravity(gravedad);
        return tv;
    }


    /**
     * As an inner class, onClick reads the outer bean's listener at tap time. A listener set after
     * toTableRow ran still gets the click, and with no listener set the tap does nothing.
     */
    private class OnClic implements View.OnClickListener {

        private PointBean mPointBean;

        public OnClic(PointBean pointBean) {
            mPointBean = pointBean;
        }

        @Override
        public void onClick(View v) {
            if (mOnPointBeanListener != null) {
                mOnPointBeanListener.onClicPointBean(mPointBean);
            }
        }
    }
}
