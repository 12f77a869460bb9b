package com.fenvirel.nmtaxi.modelo;

/**
 * A document a driver or vehicle holds (asociaciones), one element of a DocumentoDisponible list. No screen reads its values yet.
 */
public class DocumentosEntidadBean {
}
