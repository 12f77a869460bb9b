package com.fenvirel.nmtaxi.modelo;

/**
 * One entry of the route history of a service (location/getHistoryByServicioId). No screen reads
 * its values yet.
 */
public class HistoriaServicioBean {
}
