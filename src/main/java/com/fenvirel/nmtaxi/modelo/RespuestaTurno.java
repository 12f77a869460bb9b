package com.fenvirel.nmtaxi.modelo;

import com.google.gson.annotations.Expose;

/**
 * The server's answer to turn, service-state and position requests: a Respuesta plus an internal
 * message meant for the app rather than the user.
 */
public class RespuestaTurno extends Respuesta {

    @Expose
    private String mensajeInterno;

    public RespuestaTurno() {
    }

    public String getMensajeInterno() {
        return mensajeInterno;
    }
}
