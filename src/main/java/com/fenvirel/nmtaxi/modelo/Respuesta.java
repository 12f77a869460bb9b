package com.fenvirel.nmtaxi.modelo;

import com.google.gson.annotations.Expose;

/**
 * The server's plain answer to a request: whether it succeeded, with a title and a message for
 * the user (keys of NMTaxiContract.Respuesta). The fields carry @Expose because some answers are
 * read with a Gson that only maps exposed fields.
 */
public class Respuesta {

    @Expose
    private boolean success;
    @Expose
    private String titulo;
    @Expose
    private String mensaje;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
