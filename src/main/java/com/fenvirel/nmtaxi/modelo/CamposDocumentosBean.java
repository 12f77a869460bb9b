package com.fenvirel.nmtaxi.modelo;

/**
 * One field of a document type (campos), one element of a DocumentoDisponible list. No screen reads its values yet.
 */
public class CamposDocumentosBean {
}
