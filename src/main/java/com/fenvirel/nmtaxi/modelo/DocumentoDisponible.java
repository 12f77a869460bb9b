/*
 * Holds four raw org.json arrays and turns each into a typed bean list on demand through one
 * shared Gson instance. It also carries a separate document list, an image URL and a vehicle id.
 * Each typed getter prints its array back to JSON text and parses that text, so every call builds
 * fresh bean objects, and editing a returned list never changes the stored array. An array must be
 * set before its getter runs, because a null array fails on toString with a NullPointerException.
 */
package com.fenvirel.nmtaxi.modelo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DocumentoDisponible {

    private JSONArray documentos;
    private JSONArray asociaciones;
    private JSONArray campos;
    private JSONArray valor;
    /**
     * The date pattern applies only to Date fields inside the beans. Turning off HTML escaping
     * keeps characters such as < and = literal. serializeNulls matters only when writing JSON, and
     * the getters here only read it.
     */
    private Gson gson = new GsonBuilder()
            .setDateFormat("dd-MM-yyyy h:mm:ss a")
            .disableHtmlEscaping()
            .serializeNulls()
            .create();

    private String urlImagen;
    /**
     * This list is set and read on its own and is never filled from the documentos array;
     * getDocumentosBean returns a separate, newly parsed list.
     */
    private ArrayList<DocumentosBean> listDocumentos;
    private String vehiculoId;

    public void setValor(JSONArray valor) {
        this.valor = valor;
    }

    public void setAsociaciones(JSONArray asociaciones) {
        this.asociaciones = asociaciones;
    }

    public void setCampos(JSONArray campos) {
        this.campos = campos;
    }

    public void setDocumentos(JSONArray documentos) {
        this.documentos = documentos;
    }

    public JSONArray getDocumentos() {
        return documentos;
    }

    public JSONArray getAsociaciones() {
        return asociaciones;
    }

    public JSONArray getCampos() {
        return campos;
    }

    public JSONArray getValor() {
        return valor;
    }

    /**
     * The JSON keys must match the DocumentosValorBean field names, or those fields stay at their
     * defaults. A stored "[]" yields an empty list.
     */
    public ArrayList<DocumentosValorBean> getDocumentosValor(){
        Type listType = new TypeToken<List<DocumentosValorBean>>(){}.getType();

        return gson.fromJson(valor.toString(), listType);
    }

    public ArrayList<DocumentosEntidadBean> getDocumentosEntidad(){
        Type listType = new TypeToken<List<DocumentosEntidadBean>>(){}.getType();

        return gson.fromJson(asociaciones.toString(), listType);
    }

    public ArrayList<CamposDocumentosBean> getCamposDocumento(){
        Type listType = new TypeToken<List<CamposDocumentosBean>>(){}.getType();

        return gson.fromJson(campos.toString(), listType);
    }

    /**
     * The result is parsed from documentos on each call and is independent of listDocumentos.
     */
    public ArrayList<DocumentosBean> getDocumentosBean(){
        Type listType = new TypeToken<List<DocumentosBean>>(){}.getType();

        return gson.fromJson(documentos.toString(), listType);
    }

    public ArrayList<DocumentosBean> getlistDocumentos() {
        return listDocumentos;
    }

    public void setlistDocumentos(ArrayList<DocumentosBean> listDocumentos) {
        this.listDocumentos = listDocumentos;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public String getVehiculoId() {
        return vehiculoId;
    }

    public void setVehiculoId(String vehiculoId) {
        this.vehiculoId = vehiculoId;
    }
}
