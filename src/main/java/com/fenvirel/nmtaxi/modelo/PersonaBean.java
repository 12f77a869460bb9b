/*
 * Builds the driver's record from the login JSON through jsonToUserBan, whose texto helper turns
 * JSON nulls into Java nulls. The record moves between Android components as a Parcelable, and
 * writeToParcel and the Parcel constructor must keep the same field order. The parser never fills
 * _id, password, codigoGcm or actualizarCodigoGcm, so these keep their defaults until a setter or
 * a parcel supplies them. Profile entries are built after the server id is read, so each
 * CatalogBean carries its owner's id.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The logged-in driver: the login answer of the server, stored in the User table. _id is the
 * local row id and id the server's. Only the @Expose fields travel when the user is sent back to
 * the server (push token updates).
 */
public class PersonaBean implements Parcelable {

    public static final String TAG = "PersonaBean";

    /**
     * jsonToUserBan does not fill this, so a freshly parsed bean holds 0 here until set_id is
     * called.
     */
    private long _id;
    @Expose
    private long id;
    @Expose
    private long empresaId;
    @Expose
    private long idDispositivo;
    @Expose
    private String user;
    /**
     * Not exposed and not read from the login answer. It is set only through setPassword or by the
     * parcel constructor, and writeToParcel does copy it.
     */
    private String password;
    private String email;
    private String name;
    private String lastname;
    private String fullName;
    private String numberPhone1;
    private String numberPhone2;
    private String registred;
    private String estado;
    private String ip;
    private String software;
    private String imagenPerfil;
    private String movil;
    private String membresia;
    private String colorFondo;
    private String colorTexto;
    private int tipoVehiculoId;
    private boolean success;
    private String mensaje;
    /**
     * Together with the flag below, this is set only through its setter; parsing leaves it null
     * and the flag false.
     */
    @Expose
    private String codigoGcm;
    @Expose
    private boolean actualizarCodigoGcm;
    /**
     * Null when the answer has no "perfil" array, and an empty list when the array is empty, so
     * callers must handle both cases.
     */
    private ArrayList<CatalogBean> perfil;

    public PersonaBean() {
    }

    /**
     * Reads the login answer by the keys of NMTaxiContract.UserBeanColumn; an absent key leaves
     * its field at the default. "perfil" is the list of the user's profile entries. A failed login
     * still gives a bean, with success false and the server's mensaje.
     */
    public static PersonaBean jsonToUserBan(JSONObject json) throws JSONException {
        PersonaBean personaBean = new PersonaBean();
        // optLong and optInt give 0, and optBoolean gives false, for an absent or unconvertible
        // value, so an answer from a failed login without ids still parses. A numeric string such
        // as "42" is coerced to 42.
        personaBean.id = json.optLong("id");
        personaBean.empresaId = json.optLong("empresaId");
        personaBean.idDispositivo = json.optLong("idDispositivo");
        personaBean.user = texto(json, "user");
        personaBean.email = texto(json, "email");
        personaBean.name = texto(json, "name");
        personaBean.lastname = texto(json, "lastname");
        personaBean.fullName = texto(json, "fullName");
        personaBean.numberPhone1 = texto(json, "numberPhone1");
        personaBean.numberPhone2 = texto(json, "numberPhone2");
        personaBean.registred = texto(json, "registred");
        personaBean.estado = texto(json, "estado");
        personaBean.ip = texto(json, "ip");
        personaBean.software = texto(json, "software");
        personaBean.imagenPerfil = texto(json, "imagenPerfil");
        personaBean.movil = texto(json, "movil");
        personaBean.membresia = texto(json, "membresia");
        personaBean.colorFondo = texto(json, "colorFondo");
        personaBean.colorTexto = texto(json, "colorTexto");
        personaBean.tipoVehiculoId = json.optInt("tipoVehiculoId");
        personaBean.success = json.optBoolean("success");
        personaBean.mensaje = texto(json, "mensaje");
        // optJSONArray returns null both for a missing key and for a value that is not an array,
        // and either case leaves perfil null.
        JSONArray perfiles = json.optJSONArray("perfil");
        if (perfiles != null) {
            personaBean.perfil = new ArrayList<>();
            for (int i = 0; i < perfiles.length(); i++) {
                // getJSONObject throws JSONException when an element is not an object. That aborts
                // the whole parse instead of skipping the entry, and it is the only call here that
                // can throw.
                JSONObject item = perfiles.getJSONObject(i);
                CatalogBean catalogo = new CatalogBean();
                catalogo.setId(item.optLong("id"));
                // Uses the server id assigned above, so this must stay after that assignment. If
                // the answer has no id, each entry gets 0.
                catalogo.setUserId(personaBean.id);
                catalogo.setCode(texto(item, "code"));
                catalogo.setDescription(texto(item, "description"));
                catalogo.setValue(texto(item, "value"));
                catalogo.setType(texto(item, "type"));
                catalogo.setState(texto(item, "state"));
                personaBean.perfil.add(catalogo);
            }
        }
        return personaBean;
    }

    /**
     * optString alone would turn a JSON null into the text "null", so isNull is checked first.
     * isNull is also true for an absent key, which gives null there instead of an empty string.
     * Non-string values are coerced: a number 5 becomes "5".
     */
    private static String texto(JSONObject json, String clave) {
        return json.isNull(clave) ? null : json.optString(clave);
    }

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEmpresaId() {
        return empresaId;
    }

    public void setEmpresaId(long empresaId) {
        this.empresaId = empresaId;
    }

    public long getIdDispositivo() {
        return idDispositivo;
    }

    public void setIdDispositivo(long idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getNumberPhone1() {
        return numberPhone1;
    }

    public void setNumberPhone1(String numberPhone1) {
        this.numberPhone1 = numberPhone1;
    }

    public String getNumberPhone2() {
        return numberPhone2;
    }

    public void setNumberPhone2(String numberPhone2) {
        this.numberPhone2 = numberPhone2;
    }

    public String getRegistred() {
        return registred;
    }

    public void setRegistred(String registred) {
        this.registred = registred;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public String getImagenPerfil() {
        return imagenPerfil;
    }

    public void setImagenPerfil(String imagenPerfil) {
        this.imagenPerfil = imagenPerfil;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public String getMembresia() {
        return membresia;
    }

    public void setMembresia(String membresia) {
        this.membresia = membresia;
    }

    public String getColorFondo() {
        return colorFondo;
    }

    public void setColorFondo(String colorFondo) {
        this.colorFondo = colorFondo;
    }

    public String getColorTexto() {
        return colorTexto;
    }

    public void setColorTexto(String colorTexto) {
        this.colorTexto = colorTexto;
    }

    public int getTipoVehiculoId() {
        return tipoVehiculoId;
    }

    public void setTipoVehiculoId(int tipoVehiculoId) {
        this.tipoVehiculoId = tipoVehiculoId;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getCodigoGcm() {
        return codigoGcm;
    }

    public void setCodigoGcm(String codigoGcm) {
        this.codigoGcm = codigoGcm;
    }

    public boolean isActualizarCodigoGcm() {
        return actualizarCodigoGcm;
    }

    public void setActualizarCodigoGcm(boolean actualizarCodigoGcm) {
        this.actualizarCodigoGcm = actualizarCodigoGcm;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this bean.
     */
    public ArrayList<CatalogBean> getPerfil() {
        return perfil;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Writes every field, including _id and the password, in a fixed order that the Parcel
     * constructor reads back one for one. Adding a field means adding it at the same position in
     * both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this._id);
        dest.writeLong(this.id);
        dest.writeLong(this.empresaId);
        dest.writeLong(this.idDispositivo);
        dest.writeString(this.user);
        dest.writeString(this.password);
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeString(this.lastname);
        dest.writeString(this.fullName);
        dest.writeString(this.numberPhone1);
        dest.writeString(this.numberPhone2);
        dest.writeString(this.registred);
        dest.writeString(this.estado);
        dest.writeString(this.ip);
        dest.writeString(this.software);
        dest.writeString(this.imagenPerfil);
        dest.writeString(this.movil);
        dest.writeString(this.membresia);
        dest.writeString(this.colorFondo);
        dest.writeString(this.colorTexto);
        dest.writeInt(this.tipoVehiculoId);
        // A Parcel here has no boolean write, so each flag is stored as a byte 1 or 0 and read
        // back as true for any nonzero byte.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.mensaje);
        dest.writeString(this.codigoGcm);
        dest.writeByte(this.actualizarCodigoGcm ? (byte) 1 : (byte) 0);
        // A null list is written as a -1 count, and createTypedArrayList turns that back into
        // null, so a bean without a profile keeps null after the round trip.
        dest.writeTypedList(this.perfil);
    }

    /**
     * Reached only through CREATOR. If the reads get out of step with writeToParcel, each value
     * lands in its neighbour's field or the reads run past the data.
     */
    protected PersonaBean(Parcel in) {
        this._id = in.readLong();
        this.id = in.readLong();
        this.empresaId = in.readLong();
        this.idDispositivo = in.readLong();
        this.user = in.readString();
        this.password = in.readString();
        this.email = in.readString();
        this.name = in.readString();
        this.lastname = in.readString();
        this.fullName = in.readString();
        this.numberPhone1 = in.readString();
        this.numberPhone2 = in.readString();
        this.registred = in.readString();
        this.estado = in.readString();
        this.ip = in.readString();
        this.software = in.readString();
        this.imagenPerfil = in.readString();
        this.movil = in.readString();
        this.membresia = in.readString();
        this.colorFondo = in.readString();
        this.colorTexto = in.readString();
        this.tipoVehiculoId = in.readInt();
        this.success = in.readByte() != 0;
        this.mensaje = in.readString();
        this.codigoGcm = in.readString();
        this.actualizarCodigoGcm = in.readByte() != 0;
        this.perfil = in.createTypedArrayList(CatalogBean.CREATOR);
    }

    /**
     * Android looks up this exact static field by name to rebuild the bean from a parcel or an
     * Intent extra.
     */
    public static final Parcelable.Creator<PersonaBean> CREATOR = new Parcelable.Creator<PersonaBean>() {
        @Override
        public PersonaBean createFromParcel(Parcel source) {
            return new PersonaBean(source);
        }

        @Override
        public PersonaBean[] newArray(int size) {
            // Returns an array of nulls that the framework fills in itself.
            return new PersonaBean[size];
        }
    };
}
