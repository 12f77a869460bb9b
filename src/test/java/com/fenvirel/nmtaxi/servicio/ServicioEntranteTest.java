/*
 * Checks that a service offered to the logged-in driver opens AlarmaActivity and is stored as the
 * pending service in NotificacionDao, whether it comes as a push, from the server inbox or from
 * the Firebase node that LocalizacionService follows. It also checks the cases where no alarm may
 * open: off shift, button state 2, the fake-GPS flag set, an alarm already ringing, or nothing
 * pending on the server. Each test prepares state through preferencia, servidor or shared
 * preferences before the delivery and then asserts on started activities, the DAO and server
 * requests.
 */
package com.fenvirel.nmtaxi.servicio;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.MenuPrincipalActivity;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An incoming service reaches the driver (push, inbox, Firebase node) and opens the alarm. */
public class ServicioEntranteTest extends PruebaConConductor {

    @Test
    public void pushDeServicioAbreLaAlarma() throws Exception {
        // A single push should leave four traces: the alarm activity, the saved pending service
        // with its client name, a system notification whose id is the service id 5001, and the
        // driver's in-service flag.
        entregarPush(pushDeServicio(5001));

        assertNotNull(iniciada(AlarmaActivity.class));
        NotificacionBean guardado = NotificacionDao.getInstance(app).getServicioPediente();
        assertEquals(5001, guardado.getServicioId());
        assertEquals("María Gómez", guardado.getNombreCliente());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(5001));
        assertTrue(preferencia.inServicio());
    }

    @Test
    public void laBandejaDelServidorLlegaAlDejarElMenu() throws Exception {
        // The offer is only placed on the server, so the alarm can come only from the inbox
        // request that the menu makes when it pauses.
        servidor.ofrecerServicio(5002, conductor.getId());
        ActivityController<MenuPrincipalActivity> menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        olvidarActividades();
        menu.pause();
        esperarTareas();

        assertNotNull(iniciada(AlarmaActivity.class));
        // The first inbox request carries the driver's id in its "id" field.
        assertEquals(conductor.getId(), servidor.recibidos("service/inbox").get(0).getLong("id"));
        assertEquals(5002, NotificacionDao.getInstance(app).getServicioPediente().getServicioId());
    }

    @Test
    public void elNodoDeFirebaseTraeElServicioPorSuId() throws Exception {
        // The service is created and started with flags 0 and start id 1 before the offer, so it
        // is already following the node when 5003 appears.
        ServiceController<LocalizacionService> localizacion = Robolectric.buildService(LocalizacionService.class,
                new Intent(app, LocalizacionService.class)).create().startCommand(0, 1);
        servidor.ofrecerServicio(5003, conductor.getId());
        esperarTareas();
        // It is destroyed only after the pending tasks run, so the request for the service has
        // already gone out.
        localizacion.destroy();

        // The node gives the id, and the app then asks "service/id" for the full service, which is
        // where the client name checked below comes from.
        JSONObject pedido = servidor.recibidos("service/id").get(0);
        assertEquals(5003, pedido.getLong("id"));
        assertNotNull(iniciada(AlarmaActivity.class));
        assertEquals("Pedro Díaz", NotificacionDao.getInstance(app).getServicioPediente().getNombreCliente());
    }

    @Test
    public void elServicioDetenidoYaNoEscuchaElNodo() throws Exception {
        // Here the service is destroyed before the offer, so no "service/id" request may follow
        // it.
        Robolectric.buildService(LocalizacionService.class, new Intent(app, LocalizacionService.class)).create().startCommand(0, 1).destroy();
        servidor.ofrecerServicio(5003, conductor.getId());
        esperarTareas();

        assertTrue(servidor.recibidos("service/id").isEmpty());
    }

    /**
     * Shared negative check: no alarm was started and no pending service was stored.
     */
    private void sinAlarma() {
        assertNull(iniciada(AlarmaActivity.class));
        assertNull(NotificacionDao.getInstance(app).getServicioPediente());
    }

    @Test
    public void fueraDeJornadaNoHayAlarma() throws Exception {
        preferencia.setInJornada(false);
        entregarPush(pushDeServicio(5001));
        sinAlarma();
    }

    @Test
    public void ocupadoNoHayAlarma() throws Exception {
        // Button state 2 alone is enough to block the alarm while still on shift.
        preferencia.setEstadoBoton(2);
        entregarPush(pushDeServicio(5001));
        sinAlarma();
    }

    @Test
    public void mientrasSuenaUnaAlarmaNoLlegaOtroServicio() throws Exception {
        entregarPush(pushDeServicio(5001));
        // Clearing the record first means that any AlarmaActivity seen next would come from the
        // second push.
        olvidarActividades();
        entregarPush(pushDeServicio(5002));
        assertNull(iniciada(AlarmaActivity.class));
        // The first service stays pending, and the second is not even stored under its own id.
        assertEquals(5001, NotificacionDao.getInstance(app).getServicioPediente().getServicioId());
        assertNull(NotificacionDao.getInstance(app).getByServicioId(5002));
    }

    @Test
    public void conGpsFalsoNoHayAlarma() throws Exception {
        // The fake-GPS flag is written straight into the "preferencias" file; commit writes it
        // synchronously, before the push is delivered.
        app.getSharedPreferences("preferencias", Context.MODE_PRIVATE).edit().putBoolean("gpsFakeActivado", true).commit();
        entregarPush(pushDeServicio(5001));
        sinAlarma();
    }

    @Test
    public void sinServicioPendienteLaBandejaNoAbreNada() throws Exception {
        ActivityController<MenuPrincipalActivity> menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        olvidarActividades();
        menu.pause();
        esperarTareas();
        // The inbox is still asked for even when nothing is pending, yet nothing opens and the
        // in-service flag stays false.
        assertFalse(servidor.recibidos("service/inbox").isEmpty());
        sinAlarma();
        assertFalse(preferencia.inServicio());
    }
}
