package com.fenvirel.nmtaxi.servicio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.google.firebase.messaging.FirebaseMessagingService;

import com.fenvirel.nmtaxi.actividades.MenuPrincipalActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: an incoming service reaches the driver (push, inbox, Firebase node) and opens the alarm. */
public class ServicioEntranteTest extends PruebaConConductor {

    private Map<String, String> pushServicio() {
        Map<String, String> datos = new HashMap<>();
        datos.put("topic", "servicio");
        datos.put("titulo", "Servicio Calle 72");
        datos.put("cliente", "María Gómez");
        datos.put("telefono", "3104567890");
        datos.put("servicioId", "5001");
        datos.put("latitud", "10.9961");
        datos.put("longitud", "-74.8062");
        datos.put("msg", "Calle 72 # 45 - 10");
        datos.put("msgInterno", "Servicio en la calle setenta y dos");
        datos.put("hasDestino", "false");
        datos.put("type", "2");
        return datos;
    }

    private void entregarPush(Map<String, String> datos) throws Exception {
        Intent intent = FirebaseMessagingService.intentMensaje(app, datos);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        FirebaseMessagingService.esperarMensajes();
        esperarTareas();
    }

    @Test
    public void pushDeServicioAbreLaAlarma() throws Exception {
        entregarPush(pushServicio());

        assertNotNull(iniciada(AlarmaActivity.class));
        NotificacionBean guardado = NotificacionDao.getInstance(app).getServicioPediente();
        assertEquals(5001, guardado.getServicioId());
        assertEquals("María Gómez", guardado.getNombreCliente());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(5001));
        assertEquals(true, preferencia.inServicio());
    }

    @Test
    public void laBandejaDelServidorLlegaAlDejarElMenu() throws Exception {
        servidor.ofrecerServicio(5002, conductor.getId());
        ActivityController<MenuPrincipalActivity> menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        olvidarActividades();
        menu.pause();
        esperarTareas();

        assertNotNull(iniciada(AlarmaActivity.class));
        assertEquals(1, servidor.recibidos("service/inbox").size());
        assertEquals(5002, NotificacionDao.getInstance(app).getServicioPediente().getServicioId());
    }

    @Test
    public void elNodoDeFirebaseTraeElServicioPorSuId() throws Exception {
        ServiceController<LocalizacionService> localizacion = Robolectric.buildService(LocalizacionService.class,
                new Intent(app, LocalizacionService.class)).create().startCommand(0, 1);
        servidor.ofrecerServicio(5003, conductor.getId());
        esperarTareas();
        localizacion.destroy();

        JSONObject pedido = servidor.recibidos("service/id").get(0);
        assertEquals(5003, pedido.getLong("id"));
        assertNotNull(iniciada(AlarmaActivity.class));
        assertEquals("Pedro Díaz", NotificacionDao.getInstance(app).getServicioPediente().getNombreCliente());
    }
}
