package com.fenvirel.nmtaxi.modelo;

/**
 * How the services offered to the driver in one period (tiempo, e.g. a month) ended: finished,
 * cancelled, rejected, or left without an answer. One pie chart each.
 */
public class CantidadServicioBean {

    private String tiempo;
    private int finalizados;
    private int cancelados;
    private int rechazados;
    private int sinRespuesta;

    public String getTiempo() {
        return tiempo;
    }

    public int getFinalizados() {
        return finalizados;
    }

    public int getCancelados() {
        return cancelados;
    }

    public int getRechazados() {
        return rechazados;
    }

    public int getSinRespuesta() {
        return sinRespuesta;
    }
}
