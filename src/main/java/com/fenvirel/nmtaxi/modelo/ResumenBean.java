/*
 * Stores a summary made of thirteen values (panico, encendidas, tiempoMovimiento, excesos,
 * tiempoDetenido, ubicacionFinal, totalRecorrido, apagadas, ubicacionInicial, recorridos,
 * velocidadMaxima, velocidadPromedio and horasUso), each kept as a String. The class does no
 * parsing or arithmetic on them; values come in already as text and leave as text. Besides getters
 * and setters, it only copies the thirteen strings into and out of a Parcel in one fixed order.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class ResumenBean implements Parcelable {
    /**
     * Any field may be null; writeString and readString keep null as null, so a missing value
     * stays missing after the parcel round trip.
     */
    private String panico;
    private String encendidas;
    private String tiempoMovimiento;
    private String excesos;
    private String tiempoDetenido;
    private String ubicacionFinal;
    private String totalRecorrido;
    private String apagadas;
    private String ubicacionInicial;
    private String recorridos;
    private String velocidadMaxima;
    private String velocidadPromedio;
    private String horasUso;

    public String getPanico() {
        return panico;
    }

    public void setPanico(String panico) {
        this.panico = panico;
    }

    public String getEncendidas() {
        return encendidas;
    }

    public void setEncendidas(String encendidas) {
        this.encendidas = encendidas;
    }

    public String getTiempoMovimiento() {
        return tiempoMovimiento;
    }

    public void setTiempoMovimiento(String tiempoMovimiento) {
        this.tiempoMovimiento = tiempoMovimiento;
    }

    public String getExcesos() {
        return excesos;
    }

    public void setExcesos(String excesos) {
        this.excesos = excesos;
    }

    public String getTiempoDetenido() {
        return tiempoDetenido;
    }

    public void setTiempoDetenido(String tiempoDetenido) {
        this.tiempoDetenido = tiempoDetenido;
    }

    public String getUbicacionFinal() {
        return ubicacionFinal;
    }

    public void setUbicacionFinal(String ubicacionFinal) {
        this.ubicacionFinal = ubicacionFinal;
    }

    public String getTotalRecorrido() {
        return totalRecorrido;
    }

    public void setTotalRecorrido(String totalRecorrido) {
        this.totalRecorrido = totalRecorrido;
    }

    public String getApagadas() {
        return apagadas;
    }

    public void setApagadas(String apagadas) {
        this.apagadas = apagadas;
    }

    public String getUbicacionInicial() {
        return ubicacionInicial;
    }

    public void setUbicacionInicial(String ubicacionInicial) {
        this.ubicacionInicial = ubicacionInicial;
    }

    public String getRecorridos() {
        return recorridos;
    }

    public void setRecorridos(String recorridos) {
        this.recorridos = recorridos;
    }

    public String getVelocidadMaxima() {
        return velocidadMaxima;
    }

    public void setVelocidadMaxima(String velocidadMaxima) {
        this.velocidadMaxima = velocidadMaxima;
    }

    public String getVelocidadPromedio() {
        return velocidadPromedio;
    }

    public void setVelocidadPromedio(String velocidadPromedio) {
        this.velocidadPromedio = velocidadPromedio;
    }

    public String getHorasUso() {
        return horasUso;
    }

    public void setHorasUso(String horasUso) {
        this.horasUso = horasUso;
    }

    /**
     * Leaves all thirteen fields null until the setters fill them.
     */
    public ResumenBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the strings in declaration order. The Parcel constructor reads them back by
        // position in the same order, so a new field must be added at the same place in both
        // methods.
        dest.writeString(this.panico);
        dest.writeString(this.encendidas);
        dest.writeString(this.tiempoMovimiento);
        dest.writeString(this.excesos);
        dest.writeString(this.tiempoDetenido);
        dest.writeString(this.ubicacionFinal);
        dest.writeString(this.totalRecorrido);
        dest.writeString(this.apagadas);
        dest.writeString(this.ubicacionInicial);
        dest.writeString(this.recorridos);
        dest.writeString(this.velocidadMaxima);
        dest.writeString(this.velocidadPromedio);
        dest.writeString(this.horasUso);
    }

    protected ResumenBean(Parcel in) {
        // This order mirrors writeToParcel field by field; a mismatch would raise no error but
        // would quietly move values, for example putting encendidas into panico.
        this.panico = in.readString();
        this.encendidas = in.readString();
        this.tiempoMovimiento = in.readString();
        this.excesos = in.readString();
        this.tiempoDetenido = in.readString();
        this.ubicacionFinal = in.readString();
        this.totalRecorrido = in.readString();
        this.apagadas = in.readString();
        this.ubicacionInicial = in.readString();
        this.recorridos = in.readString();
        this.velocidadMaxima = in.readString();
        this.velocidadPromedio = in.readString();
        this.horasUso = in.readString();
    }

    /**
     * Lets Android rebuild beans from a Parcel and size arrays of them; createFromParcel hands off
     * to the protected constructor.
     */
    public static final Parcelable.Creator<ResumenBean> CREATOR = new Parcelable.Creator<ResumenBean>() {
        @Override
        public ResumenBean createFromParcel(Parcel source) {
            return new ResumenBean(source);
        }

        @Override
        public ResumenBean[] newArray(int size) {
            return new ResumenBean[size];
        }
    };
}
