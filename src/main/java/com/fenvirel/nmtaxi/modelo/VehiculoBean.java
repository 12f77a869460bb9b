/*
 * Holds one vehicle's registration, engine, insurance, media and position data as a mutable bean,
 * and lets Android pass it between components by flattening it into a Parcel. writeToParcel writes
 * the fields in a fixed sequence, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same sequence, so the two lists must always change together. Only id carries the
 * Gson @Expose annotation. getPlaca substitutes a placeholder for a missing plate, and
 * getItemSpinner wraps the vehicle in an ItemSpinner keyed by the device id rather than by the
 * vehicle id.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class VehiculoBean implements Parcelable {

    private static final String TAG = VehiculoBean.class.getSimpleName();
    @Expose
    private long id;
    private String alias;
    private String descripcion;
    /**
     * A single position, kept separately from the points list; either may be null, and both
     * survive the parcel round trip as null.
     */
    private PointBean point;
    private ArrayList<PointBean> points;

    /**
     * A second identifier, distinct from id; getItemSpinner uses this one, not id, as the spinner
     * item's key.
     */
    private long idDispositivo;

    private String modelo;
    private String placa;
    private String marca;
    private String fechaInstalacion;
    private String color;

    private String propietarioVehiculo;
    private String conductor;
    private String chasis;
    private String origenPlaca;
    private String marcaMotor;
    private String referenciaMotor;
    private String anoMotor;
    private String tipoCarroceria;
    private String aseguradora;
    private String soatVencimiento;
    private String icono;
    private String icono64;
    private CatalogBean actividad;
    private TipoVehiculo tipoVehiculo;
    private String lineacolor;
    /**
     * Both string lists are written with writeStringList and rebuilt with createStringArrayList,
     * so a null list comes back as null rather than as an empty list.
     */
    private ArrayList<String> listaFoto;
    private ArrayList<String> listaDoucmento;

    private String linea;
    private String cilindraje;
    private String servicio;
    private String combustible;
    private String capasidadPsj;
    private String numMotor;

    private String reg;
    private String vin;
    private String numChasis;

    /**
     * Leaves both long ids at 0 and every reference field null; the bean is then filled through
     * the setters.
     */
    public VehiculoBean() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public PointBean getPoint() {
        return point;
    }

    public void setPoint(PointBean point) {
        this.point = point;
    }

    /**
     * Returns the stored list itself, so changes made through it change this bean. The field stays
     * an ArrayList because the Parcel constructor assigns createTypedArrayList's ArrayList result
     * to it directly.
     */
    public List<PointBean> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<PointBean> points) {
        this.points = points;
    }

    public CatalogBean getActividad() {
        return actividad;
    }

    public void setActividad(CatalogBean actividad) {
        this.actividad = actividad;
    }

    public String getModelo() {
        return modelo;
    }

    public void setModelo(String modelo) {
        this.modelo = modelo;
    }

    public String getPlaca() {
        // Null and "" both yield the placeholder "XXX-XXX". The length() and isEmpty() tests check
        // the same condition, and a plate made only of spaces is returned unchanged. writeToParcel
        // and getItemSpinner read the field directly, so they see null, not the placeholder.
        return (placa != null && placa.length() > 0 && !placa.isEmpty()) ? placa : "XXX-XXX";
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getMarca() {
        return marca;
    }

    public void setMarca(String marca) {
        this.marca = marca;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getLineacolor() {
        return lineacolor;
    }

    public void setLineacolor(String lineacolor) {
        this.lineacolor = lineacolor;
    }

    public String getPropietarioVehiculo() {
        return propietarioVehiculo;
    }

    public void setPropietarioVehiculo(String propietarioVehiculo) {
        this.propietarioVehiculo = propietarioVehiculo;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getChasis() {
        return chasis;
    }

    public void setChasis(String chasis) {
        this.chasis = chasis;
    }

    public String getOrigenPlaca() {
        return origenPlaca;
    }

    public void setOrigenPlaca(String origenPlaca) {
        this.origenPlaca = origenPlaca;
    }

    public String getMarcaMotor() {
        return marcaMotor;
    }

    public void setMarcaMotor(String marcaMotor) {
        this.marcaMotor = marcaMotor;
    }

    public String getReferenciaMotor() {
        return referenciaMotor;
    }

    public void setReferenciaMotor(String referenciaMotor) {
        this.referenciaMotor = referenciaMotor;
    }

    public String getTipoCarroceria() {
        return tipoCarroceria;
    }

    public void setTipoCarroceria(String tipoCarroceria) {
        this.tipoCarroceria = tipoCarroceria;
    }

    public String getAseguradora() {
        return aseguradora;
    }

    public void setAseguradora(String aseguradora) {
        this.aseguradora = aseguradora;
    }

    public String getFechaInstalacion() {
        return fechaInstalacion;
    }

    public String getIcono() {
        return icono;
    }

    public void setIcono(String icono) {
        this.icono = icono;
    }

    public void setFechaInstalacion(String fechaInstalacion) {
        this.fechaInstalacion = fechaInstalacion;
    }

    public String getIcono64() {
        return icono64;
    }

    public void setIcono64(String icono64) {
        this.icono64 = icono64;
    }

    public String getAnoMotor() {
        return anoMotor;
    }

    public void setAnoMotor(String anoMotor) {
        this.anoMotor = anoMotor;
    }

    public String getSoatVencimiento() {
        return soatVencimiento;
    }

    public void setSoatVencimiento(String soatVencimiento) {
        this.soatVencimiento = soatVencimiento;
    }

    public long getIdDispositivo() {
        return idDispositivo;
    }

    public void setIdDispositivo(long idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public ItemSpinner getItemSpinner() {
        // Passes the raw placa field, which may be null, instead of getPlaca(), then links the
        // item back to this bean so a chosen spinner entry can reach the full vehicle.
        ItemSpinner itemSpinner = new ItemSpinner(this.idDispositivo, this.placa, descripcion);
        itemSpinner.setmVehiculoBean(this);
        return itemSpinner;
    }

    public TipoVehiculo getTipoVehiculo() {
        return tipoVehiculo;
    }

    public void setTipoVehiculo(TipoVehiculo tipoVehiculo) {
        this.tipoVehiculo = tipoVehiculo;
    }

    public ArrayList<String> getListaFoto() {
        return listaFoto;
    }

    public void setListaFoto(ArrayList<String> listaFoto) {
        this.listaFoto = listaFoto;
    }

    public ArrayList<String> getListaDoucmento() {
        return listaDoucmento;
    }

    public void setListaDoucmento(ArrayList<String> listaDoucmento) {
        this.listaDoucmento = listaDoucmento;
    }


    public String getLinea() {
        return linea;
    }

    public void setLinea(String linea) {
        this.linea = linea;
    }

    public String getCilindraje() {
        return cilindraje;
    }

    public void setCilindraje(String cilindraje) {
        this.cilindraje = cilindraje;
    }

    public String getServicio() {
        return servicio;
    }

    public void setServicio(String servicio) {
        this.servicio = servicio;
    }

    public String getCombustible() {
        return combustible;
    }

    public void setCombustible(String combustible) {
        this.combustible = combustible;
    }

    public String getCapasidadPsj() {
        return capasidadPsj;
    }

    public void setCapasidadPsj(String capasidadPsj) {
        this.capasidadPsj = capasidadPsj;
    }

    public String getNumMotor() {
        return numMotor;
    }

    public void setNumMotor(String numMotor) {
        this.numMotor = numMotor;
    }

    public String getReg() {
        return reg;
    }

    public void setReg(String reg) {
        this.reg = reg;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getNumChasis() {
        return numChasis;
    }

    public void setNumChasis(String numChasis) {
        this.numChasis = numChasis;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel's layout. A field added here must be read at the
        // same position in the Parcel constructor, otherwise every later read picks up the wrong
        // value.
        dest.writeLong(this.id);
        dest.writeString(this.alias);
        dest.writeString(this.descripcion);
        // writeParcelable records the object's class name before its contents and accepts null,
        // which is why the reading side supplies PointBean's class loader.
        dest.writeParcelable(this.point, flags);
        // writeTypedList writes the element count and then each element without class names, and
        // writes -1 for a null list. That is why the matching read uses PointBean.CREATOR
        // directly.
        dest.writeTypedList(this.points);
        dest.writeLong(this.idDispositivo);
        dest.writeString(this.modelo);
        dest.writeString(this.placa);
        dest.writeString(this.marca);
        dest.writeString(this.fechaInstalacion);
        dest.writeString(this.color);
        dest.writeString(this.propietarioVehiculo);
        dest.writeString(this.conductor);
        dest.writeString(this.chasis);
        dest.writeString(this.origenPlaca);
        dest.writeString(this.marcaMotor);
        dest.writeString(this.referenciaMotor);
        dest.writeString(this.anoMotor);
        dest.writeString(this.tipoCarroceria);
        dest.writeString(this.aseguradora);
        dest.writeString(this.soatVencimiento);
        dest.writeString(this.icono);
        dest.writeString(this.icono64);
        // Both objects go through writeParcelable, so each may be null. Their own classes decide
        // what is written for them.
        dest.writeParcelable(this.actividad, flags);
        dest.writeParcelable(this.tipoVehiculo, flags);
        dest.writeString(this.lineacolor);
        dest.writeStringList(this.listaFoto);
        dest.writeStringList(this.listaDoucmento);

        dest.writeString(this.linea);
        dest.writeString(this.cilindraje);
        dest.writeString(this.servicio);
        dest.writeString(this.combustible);
        dest.writeString(this.capasidadPsj);
        dest.writeString(this.numMotor);

        dest.writeString(this.reg);
        dest.writeString(this.vin);
        dest.writeString(this.numChasis);

    }

    /**
     * Android finds the static field named CREATOR on a Parcelable class to rebuild instances.
     * createFromParcel delegates to the protected constructor, and newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<VehiculoBean> CREATOR = new Parcelable.Creator<VehiculoBean>() {
        @Override
        public VehiculoBean createFromParcel(Parcel source) {
            return new VehiculoBean(source);
        }

        @Override
        public VehiculoBean[] newArray(int size) {
            return new VehiculoBean[size];
        }
    };

    /**
     * Reads each value in exactly the order writeToParcel wrote it. If one long or string is
     * skipped or swapped, the rest of the fields are silently misaligned rather than rejected.
     */
    protected VehiculoBean(Parcel in) {
        this.id = in.readLong();
        this.alias = in.readString();
        this.descripcion = in.readString();
        // The class loader lets the Parcel instantiate the class whose name writeParcelable
        // recorded. A null point was written as a null marker and reads back as null.
        this.point = in.readParcelable(PointBean.class.getClassLoader());
        // When writeTypedList stored -1 for a null list, createTypedArrayList returns null, so a
        // missing points list stays null.
        this.points = in.createTypedArrayList(PointBean.CREATOR);
        this.idDispositivo = in.readLong();
        this.modelo = in.readString();
        this.placa = in.readString();
        this.marca = in.readString();
        this.fechaInstalacion = in.readString();
        this.color = in.readString();
        this.propietarioVehiculo = in.readString();
        this.conductor = in.readString();
        this.chasis = in.readString();
        this.origenPlaca = in.readString();
        this.marcaMotor = in.readString();
        this.referenciaMotor = in.readString();
        this.anoMotor = in.readString();
        this.tipoCarroceria = in.readString();
        this.aseguradora = in.readString();
        this.soatVencimiento = in.readString();
        this.icono = in.readString();
        this.icono64 = in.readString();
        // Reads the two nested objects with their own class loaders, in the same order they were
        // written.
        this.actividad = in.readParcelable(CatalogBean.class.getClassLoader());
        this.tipoVehiculo = in.readParcelable(TipoVehiculo.class.getClassLoader());
        this.lineacolor = in.readString();
        this.listaFoto = in.createStringArrayList();
        this.listaDoucmento = in.createStringArrayList();

        this.linea = in.readString();
        this.cilindraje = in.readString();
        this.servicio = in.readString();
        this.combustible = in.readString();
        this.capasidadPsj = in.readString();
        this.numMotor = in.readString();

        this.reg = in.readString();
        this.vin = in.readString();
        this.numChasis = in.readString();

    }


}
