package com.fenvirel.nmtaxi.modelo;

/**
 * One entry of the driver's speed, distance or usage statistics of the last days
 * (estadistica/getVelocidadLastDays, getDistanciaLastDays, getTiempoUsoLastDays). No screen reads
 * its values yet.
 */
public class DatoVelocidadBean {
}
