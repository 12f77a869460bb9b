package com.fenvirel.nmtaxi.modelo;

/**
 * The service a driver is on, written under the driver's node "l/sr" in Firebase next to the
 * position: the service id and its state.
 */
public class ServicioFireBase {

    private long servicioId;
    private int estadoServicioId;

    public ServicioFireBase(long servicioId, int estadoServicioId) {
        this.servicioId = servicioId;
        this.estadoServicioId = estadoServicioId;
    }

    public long getServicioId() {
        return servicioId;
    }

    public int getEstadoServicioId() {
        return estadoServicioId;
    }
}
