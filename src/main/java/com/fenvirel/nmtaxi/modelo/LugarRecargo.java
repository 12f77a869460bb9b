/*
 * A named place with a reference point and a polygon zone. inArea tests whether a LatLng falls
 * inside that polygon by treating latitude and longitude as flat x and y.
 */
package com.fenvirel.nmtaxi.modelo;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class LugarRecargo {

    private long lugarRecargoId;

    private String nombre;

    private double latitud;

    private double longitud;

    /**
     * Polygon vertices in order; the last vertex joins back to the first without being repeated in
     * the list.
     */
    private ArrayList<PuntoCamaraBean> zona;

    public long getLugarRecargoId() {
        return lugarRecargoId;
    }

    public void setLugarRecargoId(long lugarRecargoId) {
        this.lugarRecargoId = lugarRecargoId;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public ArrayList<PuntoCamaraBean> getZona() {
        return zona;
    }

    public void setZona(ArrayList<PuntoCamaraBean> zona) {
        this.zona = zona;
    }

    public LatLng getLatLng(){
        return new LatLng(this.latitud,this.longitud);
    }

    // Ray casting: counts edge crossings of the zone polygon; an odd count means the point is inside
    public boolean inArea(LatLng punto){
        // A null or empty zone leaves the count at 0, so the result is false.
        int intersecciones = 0;

        if (this.zona != null && this.zona.size() > 0){
            LatLng _a = this.zona.get(0).getLatLng(), _b;

            // Running i up to size and taking i % size makes the final edge go from the last
            // vertex back to vertex 0, which closes the polygon.
            for (int i = 1; i <= this.zona.size(); i++){
                _b = this.zona.get(i % this.zona.size()).getLatLng();

                // The range is open below and closed above, so a vertex shared by two edges counts
                // once. Only edges whose crossing lies at or north of the point, by latitude, can
                // count.
                if(punto.longitude > min(_a.longitude, _b.longitude) && punto.longitude <= max(_a.longitude, _b.longitude) && punto.latitude <= max(_a.latitude, _b.latitude)){
                    // When both longitudes are equal, the range test above already fails. This
                    // check still keeps the division below from ever using a zero denominator.
                    if(_a.longitude != _b.longitude){
                        // Latitude of the edge at the point's longitude. Example: zone
                        // (0,0),(0,2),(2,2),(2,0) as lat,lng and point (1,1). Only edge
                        // (2,2)→(2,0) passes; xinters = (1−2)·0/(−2)+2 = 2, so there is one
                        // crossing, and the point is inside.
                        double xinters = (punto.longitude - _a.longitude) * (_b.latitude - _a.latitude) / (_b.longitude - _a.longitude) + _a.latitude;

                        if(_a.latitude == _b.latitude || punto.latitude <= xinters)
                            intersecciones ++;
                    }
                }

                _a = _b;
            }
        }

        return ((intersecciones % 2) !=0);
    }

    public double max(double a, double b){return (a > b) ? a : b; }

    public double min(double a, double b){return (a < b) ? a : b; }
}
