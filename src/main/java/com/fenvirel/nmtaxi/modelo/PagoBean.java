/*
 * A payment receipt: issuer details, receipt number and date, operator, amounts, payment method,
 * notes, the driver, and a list of line items. The object is Parcelable. writeToParcel and the
 * Parcel constructor cover the same fifteen fields in the same order, and both must change
 * together when a field is added or moved.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PagoBean implements Parcelable {

    public static final String TAG = "PagoBean";

    private String empresa;
    private String nit;
    private String direccion;
    private String dian;
    private String numeroRecibo;
    /**
     * The date is kept as text, exactly as supplied, and is not parsed here.
     */
    private String fecha;
    private String operador;
    /**
     * The three amounts are stored independently. Nothing here checks that vuelto equals
     * valorPagado − total (for example 20000 − 15000 = 5000), so the caller must supply consistent
     * values.
     */
    private long total;
    private long valorPagado;
    private long vuelto;
    private String formaPago;
    private String notas;
    private ConductorBean conductor;
    private long pagoId;
    /**
     * The setter keeps the given list itself, so later changes the caller makes to that list show
     * up in this receipt.
     */
    private ArrayList<PagoDetalleBean> detallePago;

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getNit() {
        return nit;
    }

    public void setNit(String nit) {
        this.nit = nit;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getDian() {
        return dian;
    }

    public void setDian(String dian) {
        this.dian = dian;
    }

    public String getNumeroRecibo() {
        return numeroRecibo;
    }

    public void setNumeroRecibo(String numeroRecibo) {
        this.numeroRecibo = numeroRecibo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getOperador() {
        return operador;
    }

    public void setOperador(String operador) {
        this.operador = operador;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getValorPagado() {
        return valorPagado;
    }

    public void setValorPagado(long valorPagado) {
        this.valorPagado = valorPagado;
    }

    public long getVuelto() {
        return vuelto;
    }

    public void setVuelto(long vuelto) {
        this.vuelto = vuelto;
    }

    public String getFormaPago() {
        return formaPago;
    }

    public void setFormaPago(String formaPago) {
        this.formaPago = formaPago;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public ConductorBean getConductor() {
        return conductor;
    }

    public void setConductor(ConductorBean conductor) {
        this.conductor = conductor;
    }

    public long getPagoId() {
        return pagoId;
    }

    public void setPagoId(long pagoId) {
        this.pagoId = pagoId;
    }

    public ArrayList<PagoDetalleBean> getDetallePago() {
        return detallePago;
    }

    public void setDetallePago(ArrayList<PagoDetalleBean> detallePago) {
        this.detallePago = detallePago;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Positions in the Parcel stand in for field names, so this order must match the
        // constructor below line for line.
        dest.writeString(this.empresa);
        dest.writeString(this.nit);
        dest.writeString(this.direccion);
        dest.writeString(this.dian);
        dest.writeString(this.numeroRecibo);
        dest.writeString(this.fecha);
        dest.writeString(this.operador);
        dest.writeLong(this.total);
        dest.writeLong(this.valorPagado);
        dest.writeLong(this.vuelto);
        dest.writeString(this.formaPago);
        dest.writeString(this.notas);
        // writeParcelable stores the class name with the data, so a null conductor survives the
        // round trip as null.
        dest.writeParcelable(this.conductor, flags);
        dest.writeLong(this.pagoId);
        // writeTypedList writes the size and then each item's own writeToParcel, without class
        // names. A null list is written as −1 and read back as null.
        dest.writeTypedList(this.detallePago);
    }

    /**
     * All fields start as null or 0 until the setters run.
     */
    public PagoBean() {
    }

    /**
     * Reads the fields back in the exact order writeToParcel wrote them.
     */
    protected PagoBean(Parcel in) {
        this.empresa = in.readString();
        this.nit = in.readString();
        this.direccion = in.readString();
        this.dian = in.readString();
        this.numeroRecibo = in.readString();
        this.fecha = in.readString();
        this.operador = in.readString();
        this.total = in.readLong();
        this.valorPagado = in.readLong();
        this.vuelto = in.readLong();
        this.formaPago = in.readString();
        this.notas = in.readString();
        // The class loader lets the Parcel resolve the class name stored for conductor.
        this.conductor = in.readParcelable(ConductorBean.class.getClassLoader());
        this.pagoId = in.readLong();
        // Must use PagoDetalleBean.CREATOR, which pairs with writeTypedList, because no class name
        // was written for the items.
        this.detallePago = in.createTypedArrayList(PagoDetalleBean.CREATOR);
    }

    /**
     * Android finds this field by name when rebuilding a PagoBean from a Parcel.
     */
    public static final Creator<PagoBean> CREATOR = new Creator<PagoBean>() {
        @Override
        public PagoBean createFromParcel(Parcel source) {
            return new PagoBean(source);
        }

        @Override
        public PagoBean[] newArray(int size) {
            return new PagoBean[size];
        }
    };
}
