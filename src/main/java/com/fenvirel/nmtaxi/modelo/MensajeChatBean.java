/*
 * A chat or notification message. Gson maps its JSON keys and Android Parcels carry it between
 * components. The two @SerializedName fields take their values from JSON keys msg and fecha.
 * writeToParcel and the Parcel constructor handle the same seventeen instance fields in the same
 * order, so any field added, removed or reordered must be changed in both, or every later value is
 * read into the wrong field. getRemitente picks the display name of the sender.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MensajeChatBean implements Parcelable {

    /**
     * A static constant, so it is not sent in the Parcel, and Gson skips it by default.
     */
    public static final String TAG = "MensajeChatBean";

    public long id;
    public String titulo;
    public String tipo;
    /**
     * The JSON key "msg" fills mensaje; a key named "mensaje" would be ignored.
     */
    @SerializedName("msg")
    public String mensaje;
    public String mensajeInterno;
    private boolean leer;
    /**
     * The JSON key "fecha" fills generado. It is a raw long, and nothing here fixes its unit.
     */
    @SerializedName("fecha")
    private long generado;
    private long expira;
    /**
     * Written with writeParcelable, so CatalogBean must itself be Parcelable.
     */
    private CatalogBean origen;
    private String origenNombre;
    private long estadoId;
    private boolean cambioEstado;
    /**
     * This is carried in the Parcel like any other field; nothing in this class sets it from other
     * data.
     */
    private boolean fromMe;
    private long rutaId;
    private long servicioId;
    private long pasajeroId;
    private int subTipo;

    public MensajeChatBean(){}

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getMensajeInterno() {
        return mensajeInterno;
    }

    public void setMensajeInterno(String mensajeInterno) {
        this.mensajeInterno = mensajeInterno;
    }

    public boolean isLeer() {
        return leer;
    }

    public void setLeer(boolean leer) {
        this.leer = leer;
    }

    public long getGenerado() {
        return generado;
    }

    public void setGenerado(long generado) {
        this.generado = generado;
    }

    public long getExpira() {
        return expira;
    }

    public void setExpira(long expira) {
        this.expira = expira;
    }

    public long getEstadoId() {
        return estadoId;
    }

    public void setEstadoId(long estadoId) {
        this.estadoId = estadoId;
    }

    public boolean isCambioEstado() {
        return cambioEstado;
    }

    public void setCambioEstado(boolean cambioEstado) {
        this.cambioEstado = cambioEstado;
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicioId) {
        this.servicioId = servicioId;
    }

    public long getPasajeroId() {
        return pasajeroId;
    }

    public void setPasajeroId(long pasajeroId) {
        this.pasajeroId = pasajeroId;
    }

    public long getRutaId() {
        return rutaId;
    }

    public void setRutaId(long rutaId) {
        this.rutaId = rutaId;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    /**
     * Leaves out rutaId, servicioId, pasajeroId and subTipo, so two messages that differ only in
     * those print the same text.
     */
    @Override
    public String toString() {
        return "MensajeChatBean{" +
                "id=" + id +
                ", titulo='" + titulo + '\'' +
                ", tipo='" + tipo + '\'' +
                ", mensaje='" + mensaje + '\'' +
                ", mensajeInterno='" + mensajeInterno + '\'' +
                ", leer=" + leer +
                ", generado=" + generado +
                ", expira=" + expira +
                ", origen=" + origen +
                ", origenNombre='" + origenNombre + '\'' +
                ", estadoId=" + estadoId +
                ", cambioEstado=" + cambioEstado +
                ", fromMe=" + fromMe +
                '}';
    }

    public CatalogBean getOrigen() {
        return origen;
    }

    public void setOrigen(CatalogBean origen) {
        this.origen = origen;
    }

    public String getOrigenNombre() {
        return origenNombre;
    }

    public void setOrigenNombre(String origenNombre) {
        this.origenNombre = origenNombre;
    }

    /** The sender: the origin's description, or origenNombre when there is none. */
    public String getRemitente() {
        // The fallback applies both when origen is null and when its description is null. If
        // origenNombre is also null, the result is null.
        return origen != null && origen.getDescription() != null ? origen.getDescription() : origenNombre;
    }

    public int getSubTipo() {
        return subTipo;
    }

    public void setSubTipo(int subTipo) {
        this.subTipo = subTipo;
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data has no field names, only position, so this sequence is the contract the
        // Parcel constructor reads back.
        dest.writeLong(this.id);
        dest.writeString(this.titulo);
        dest.writeString(this.tipo);
        dest.writeString(this.mensaje);
        dest.writeString(this.mensajeInterno);
        // Booleans go out as one byte, 1 or 0, and are read back with != 0.
        dest.writeByte(this.leer ? (byte) 1 : (byte) 0);
        dest.writeLong(this.generado);
        dest.writeLong(this.expira);
        // writeParcelable records the class name before the content, and a null origen comes back
        // as null.
        dest.writeParcelable(this.origen, flags);
        dest.writeString(this.origenNombre);
        dest.writeLong(this.estadoId);
        dest.writeByte(this.cambioEstado ? (byte) 1 : (byte) 0);
        dest.writeByte(this.fromMe ? (byte) 1 : (byte) 0);
        dest.writeLong(this.rutaId);
        dest.writeLong(this.servicioId);
        dest.writeLong(this.pasajeroId);
        dest.writeInt(this.subTipo);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; it is reached through
     * CREATOR.
     */
    protected MensajeChatBean(Parcel in) {
        this.id = in.readLong();
        this.titulo = in.readString();
        this.tipo = in.readString();
        this.mensaje = in.readString();
        this.mensajeInterno = in.readString();
        this.leer = in.readByte() != 0;
        this.generado = in.readLong();
        this.expira = in.readLong();
        // The CatalogBean class loader is needed to resolve the class name stored by
        // writeParcelable.
        this.origen = in.readParcelable(CatalogBean.class.getClassLoader());
        this.origenNombre = in.readString();
        this.estadoId = in.readLong();
        this.cambioEstado = in.readByte() != 0;
        this.fromMe = in.readByte() != 0;
        this.rutaId = in.readLong();
        this.servicioId = in.readLong();
        this.pasajeroId = in.readLong();
        this.subTipo = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and called CREATOR.
     */
    public static final Creator<MensajeChatBean> CREATOR = new Creator<MensajeChatBean>() {
        @Override
        public MensajeChatBean createFromParcel(Parcel source) {
            return new MensajeChatBean(source);
        }

        @Override
        public MensajeChatBean[] newArray(int size) {
            return new MensajeChatBean[size];
        }
    };
}
