package com.fenvirel.nmtaxi.sync;

import android.location.Location;
import android.location.LocationManager;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.dao.GPSPointPruebaDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ClienteUdpTest extends PruebaEnJornada {

    /** A frame the server does not confirm (the service was cancelled) goes again over HTTP with the service's state. */
    @Test
    public void tramaNoConfirmadaSeReenviaPorHttp() throws Exception {
        iniciarSesion();
        preferencias().edit().putInt("disponibilidad", 2).commit();
        servidor.cancelarServicio(5001);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(10.9878);
        l.setLongitude(-74.7889);
        GpsPointBean punto = new GpsPointBean(l, conductor.getId());
        punto.setServicioId(5001);
        punto.setEstadoServicioId(4);

        assertEquals("fail", ClienteUdp.send(app, conductor, punto, ClienteUdp.UDP));

        assertEquals(5001, servidor.tramas().get(0).getLong("servicioId"));
        List<JSONObject> http = servidor.recibidos("function/serviciosestadovalor");
        assertEquals(1, http.size());
        assertEquals(5001, http.get(0).getLong("servicioId"));
        assertEquals(4, http.get(0).getJSONObject("actividad").getInt("id"));
        List<GpsPointBean> log = GPSPointPruebaDao.getInstance(app).getAll();
        assertEquals("WS", log.get(0).getMedioTransmision());
        assertFalse(log.get(0).isTransmitido());
    }
}
