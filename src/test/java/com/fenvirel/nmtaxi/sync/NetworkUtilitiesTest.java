/*
 * Checks against the test server that login yields the driver's id and name only for the right
 * password, and that a document request carries the driver's id and company id.
 */
package com.fenvirel.nmtaxi.sync;

import com.fenvirel.nmtaxi.PruebaConServidor;
import com.fenvirel.nmtaxi.modelo.MobileBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkUtilitiesTest extends PruebaConServidor {

    @Test
    public void elLoginLlegaAlServidorYSoloLaClaveCorrectaDaElConductor() throws Exception {
        PersonaBean conductor = NetworkUtilities.authenticate("conductor1", "taxi2020", new MobileBean());
        assertTrue(conductor.isSuccess());
        assertEquals(101, conductor.getId());
        assertEquals("Carlos Mendoza", conductor.getFullName());

        assertFalse(NetworkUtilities.authenticate("conductor1", "otra", new MobileBean()).isSuccess());
        // Entry 1 is the second login request, so the wrong password still reaches the server, and
        // the failure comes from the server's answer.
        assertEquals("otra", servidor.recibidos("user/login").get(1).getString("password"));
    }

    /** A driver's documents are asked for that driver and company. */
    @Test
    public void losDocumentosSePidenParaElConductor() throws Exception {
        iniciarSesion();
        NetworkUtilities.getDocumentosById(conductor);

        JSONObject pedido = servidor.recibidos("documento/documentByUser").get(0);
        assertEquals(conductor.getId(), pedido.getJSONObject("document").getLong("personaId"));
        assertEquals(conductor.getEmpresaId(), pedido.getJSONObject("empresa").getLong("id"));
    }
}
