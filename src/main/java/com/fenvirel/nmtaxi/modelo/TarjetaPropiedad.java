/*
 * Carries the vehicle's property card between Android components as a Parcelable. None of the
 * thirty-two fields has a setter or is assigned by a constructor outside a parcel, so values
 * arrive only by reflective mapping or from a parcel. writeToParcel and the Parcel constructor
 * copy the fields in one fixed order, which both methods must keep. Every value, including dates
 * and numbers, stays text, and nothing in this class parses or checks it.
 */
package com.fenvirel.nmtaxi.modelo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The vehicle's property card (licencia de tránsito), as the text the server sends for each field
 * (keys of NMTaxiContract.TarjetaPropiedadColumn).
 */
public class TarjetaPropiedad implements Parcelable {

    /**
     * Any field missing from the source stays null and passes through a parcel as null, because
     * writeString and readString both accept null.
     */
    private String licenciaTransito;
    private String placa;
    private String marca;
    private String linea;
    private String modelo;
    private String cilindradaCc;
    private String color;
    private String servicio;
    private String claseVehiculo;
    private String tipoCarroceria;
    private String combustible;
    /**
     * Capacity, engine size and power are kept as text, so a caller must parse them before doing
     * arithmetic or comparing them.
     */
    private String capacidadKgPsj;
    private String numeroMotor;
    private String numeroMotorReg;
    private String vin;
    private String numeroSerie;
    private String numeroChasis;
    private String propietario;
    private String tipoIdentificacion;
    private String identificacion;
    private String restriccionMovilidad;
    private String blindaje;
    private String potenciaHp;
    private String declaracionImportacion;
    private String iE;
    private String fechaImport;
    private String puertas;
    private String limitacionALaPropiedad;
    /**
     * The registration, issue and expiry dates are not parsed here. Deciding whether the card has
     * expired needs the caller to read the date text in whatever form it arrived.
     */
    private String fechaMatricula;
    private String fechaExpLictto;
    private String fechaVencimiento;
    private String organismoTransito;

    /**
     * Leaves every field null.
     */
    public TarjetaPropiedad() {
    }

    public String getLicenciaTransito() {
        return licenciaTransito;
    }

    public String getPlaca() {
        return placa;
    }

    public String getMarca() {
        return marca;
    }

    public String getLinea() {
        return linea;
    }

    public String getModelo() {
        return modelo;
    }

    public String getCilindradaCc() {
        return cilindradaCc;
    }

    public String getColor() {
        return color;
    }

    public String getServicio() {
        return servicio;
    }

    public String getClaseVehiculo() {
        return claseVehiculo;
    }

    public String getTipoCarroceria() {
        return tipoCarroceria;
    }

    public String getCombustible() {
        return combustible;
    }

    public String getCapacidadKgPsj() {
        return capacidadKgPsj;
    }

    public String getNumeroMotor() {
        return numeroMotor;
    }

    public String getNumeroMotorReg() {
        return numeroMotorReg;
    }

    public String getVin() {
        return vin;
    }

    public String getNumeroSerie() {
        return numeroSerie;
    }

    public String getNumeroChasis() {
        return numeroChasis;
    }

    public String getPropietario() {
        return propietario;
    }

    public String getTipoIdentificacion() {
        return tipoIdentificacion;
    }

    public String getIdentificacion() {
        return identificacion;
    }

    public String getRestriccionMovilidad() {
        return restriccionMovilidad;
    }

    public String getBlindaje() {
        return blindaje;
    }

    public String getPotenciaHp() {
        return potenciaHp;
    }

    public String getDeclaracionImportacion() {
        return declaracionImportacion;
    }

    public String getIE() {
        return iE;
    }

    public String getFechaImport() {
        return fechaImport;
    }

    public String getPuertas() {
        return puertas;
    }

    public String getLimitacionALaPropiedad() {
        return limitacionALaPropiedad;
    }

    public String getFechaMatricula() {
        return fechaMatricula;
    }

    public String getFechaExpLictto() {
        return fechaExpLictto;
    }

    public String getFechaVencimiento() {
        return fechaVencimiento;
    }

    public String getOrganismoTransito() {
        return organismoTransito;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Writes all thirty-two fields in declaration order. The Parcel constructor must read them in
     * the same sequence, so a new field has to be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.licenciaTransito);
        dest.writeString(this.placa);
        dest.writeString(this.marca);
        dest.writeString(this.linea);
        dest.writeString(this.modelo);
        dest.writeString(this.cilindradaCc);
        dest.writeString(this.color);
        dest.writeString(this.servicio);
        dest.writeString(this.claseVehiculo);
        dest.writeString(this.tipoCarroceria);
        dest.writeString(this.combustible);
        dest.writeString(this.capacidadKgPsj);
        dest.writeString(this.numeroMotor);
        dest.writeString(this.numeroMotorReg);
        dest.writeString(this.vin);
        dest.writeString(this.numeroSerie);
        dest.writeString(this.numeroChasis);
        dest.writeString(this.propietario);
        dest.writeString(this.tipoIdentificacion);
        dest.writeString(this.identificacion);
        dest.writeString(this.restriccionMovilidad);
        dest.writeString(this.blindaje);
        dest.writeString(this.potenciaHp);
        dest.writeString(this.declaracionImportacion);
        dest.writeString(this.iE);
        dest.writeString(this.fechaImport);
        dest.writeString(this.puertas);
        dest.writeString(this.limitacionALaPropiedad);
        dest.writeString(this.fechaMatricula);
        dest.writeString(this.fechaExpLictto);
        dest.writeString(this.fechaVencimiento);
        dest.writeString(this.organismoTransito);
    }

    /**
     * Reads the values in the order writeToParcel wrote them. Missing or swapping one read shifts
     * every later value into the wrong field, with no error raised, because all the fields are
     * Strings.
     */
    protected TarjetaPropiedad(Parcel in) {
        this.licenciaTransito = in.readString();
        this.placa = in.readString();
        this.marca = in.readString();
        this.linea = in.readString();
        this.modelo = in.readString();
        this.cilindradaCc = in.readString();
        this.color = in.readString();
        this.servicio = in.readString();
        this.claseVehiculo = in.readString();
        this.tipoCarroceria = in.readString();
        this.combustible = in.readString();
        this.capacidadKgPsj = in.readString();
        this.numeroMotor = in.readString();
        this.numeroMotorReg = in.readString();
        this.vin = in.readString();
        this.numeroSerie = in.readString();
        this.numeroChasis = in.readString();
        this.propietario = in.readString();
        this.tipoIdentificacion = in.readString();
        this.identificacion = in.readString();
        this.restriccionMovilidad = in.readString();
        this.blindaje = in.readString();
        this.potenciaHp = in.readString();
        this.declaracionImportacion = in.readString();
        this.iE = in.readString();
        this.fechaImport = in.readString();
        this.puertas = in.readString();
        this.limitacionALaPropiedad = in.readString();
        this.fechaMatricula = in.readString();
        this.fechaExpLictto = in.readString();
        this.fechaVencimiento = in.readString();
        this.organismoTransito = in.readString();
    }

    /**
     * Android looks up this static field by its exact name to rebuild the card from a parcel or an
     * Intent extra.
     */
    public static final Parcelable.Creator<TarjetaPropiedad> CREATOR = new Parcelable.Creator<TarjetaPropiedad>() {
        @Override
        public TarjetaPropiedad createFromParcel(Parcel source) {
            return new TarjetaPropiedad(source);
        }

        @Override
        public TarjetaPropiedad[] newArray(int size) {
            // Returns an array of nulls that the framework fills in itself.
            return new TarjetaPropiedad[size];
        }
    };
}
