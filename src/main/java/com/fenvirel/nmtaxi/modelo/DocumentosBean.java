package com.fenvirel.nmtaxi.modelo;

/**
 * A document type the company asks of its drivers (documentos), one element of a DocumentoDisponible list. No screen reads its values yet.
 */
public class DocumentosBean {
}
