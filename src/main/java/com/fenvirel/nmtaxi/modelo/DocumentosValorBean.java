package com.fenvirel.nmtaxi.modelo;

/**
 * The value of one field of a held document (valor), one element of a DocumentoDisponible list. No screen reads its values yet.
 */
public class DocumentosValorBean {
}
