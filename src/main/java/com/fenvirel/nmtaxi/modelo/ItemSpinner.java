package com.fenvirel.nmtaxi.modelo;

/**
 * An entry of the app's spinners: an id, the title shown and a description, with the vehicle it
 * stands for when it lists vehicles. Its text, used by the spinner filter, is the title.
 */
public class ItemSpinner {

    private long id;
    private String titulo;
    private String descripcion;
    private VehiculoBean mVehiculoBean;

    public ItemSpinner(long id, String titulo, String descripcion) {
        this.id = id;
        this.titulo = titulo;
        this.descripcion = descripcion;
    }

    public long getId() {
        return id;
    }

    public String getTituloSpinner() {
        return titulo;
    }

    public void setmVehiculoBean(VehiculoBean mVehiculoBean) {
        this.mVehiculoBean = mVehiculoBean;
    }

    @Override
    public String toString() {
        return titulo;
    }
}
