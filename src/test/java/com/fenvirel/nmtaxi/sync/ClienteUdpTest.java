package com.fenvirel.nmtaxi.sync;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.GPSPointPruebaDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;

import org.json.JSONObject;
import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

    /** A change to busy (16) sent over HTTP is stored once: reported as a change, the bay turn cancelled once. */
    @Test
    public void elCambioAOcupadoSeGuardaUnaVez() throws Exception {
        iniciarSesion();
        preferencias().edit().putInt("disponibilidad", 1).commit();

        ClienteUdp.send(app, conductor, punto(), 16, ClienteUdp.WEBSERVICES);

        assertEquals(2, preferencias().getInt("disponibilidad", 0));
        assertTrue(preferencias().getBoolean("reportarce", false));
        assertEquals(1, servidor.recibidos("function/turnocancelar").size());
    }

    /** Without a network, a change to busy is stored and the send returns. */
    @Test
    public void sinRedElCambioAOcupadoTermina() throws Exception {
        iniciarSesion();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Thread envio = new Thread(() -> ClienteUdp.send(app, conductor, punto(), 16, ClienteUdp.WEBSERVICES));
        envio.setDaemon(true);
        envio.start();
        envio.join(5000);

        assertFalse(envio.isAlive());
        assertEquals(2, preferencias().getInt("disponibilidad", 0));
    }

    /** A frame with a service that the server never answers leaves no socket open. */
    @Test
    public void sinRespuestaElSocketSeCierra() throws Exception {
        iniciarSesion();
        GpsPointBean punto = punto();
        punto.setServicioId(5001);
        new DatagramSocket(puertoDelEnvioSinRespuesta(() -> ClienteUdp.send(app, conductor, punto, ClienteUdp.UDP))).close();
    }

    /** The same on the send without internet. */
    @Test
    public void sinInternetYSinRespuestaElSocketSeCierra() throws Exception {
        iniciarSesion();
        new DatagramSocket(puertoDelEnvioSinRespuesta(() -> ClienteUdp.enviarTramaSinInternet(app, conductor, punto(), 1))).close();
    }

    /** Sends to a server that never answers and returns the port the app sent from (taken again by the caller once it is free). */
    private int puertoDelEnvioSinRespuesta(Runnable envio) throws Exception {
        InetAddress mudo = InetAddress.getByName("127.0.0.2");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.configuracion_str_ip), mudo.getHostAddress()).commit();
        try (DatagramSocket escucha = new DatagramSocket(7916, mudo)) {
            envio.run();
            DatagramPacket trama = new DatagramPacket(new byte[64], 64);
            escucha.receive(trama);
            return trama.getPort();
        }
    }

    private GpsPointBean punto() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(10.9878);
        l.setLongitude(-74.7889);
        return new GpsPointBean(l, conductor.getId());
    }
}
