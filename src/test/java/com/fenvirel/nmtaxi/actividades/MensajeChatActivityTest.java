/*
 * Opens the chat message popup with a MensajeChatBean under MensajeChatBean.TAG and checks that it
 * shows the text and the origin's description. It then checks that Responder starts ChatActivity
 * with the same bean and finishes the popup.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MensajeChatActivityTest extends PruebaPantallaConductor {

    /** The popup shows the incoming chat message; Responder opens the chat on its sender and closes. */
    @Test
    public void muestraElMensajeYResponderAbreElChatConEl() throws Exception {
        // The origin's id is what the reply must pass on; its description is what the popup shows
        // as the origin.
        CatalogBean origen = new CatalogBean();
        origen.setId(5);
        origen.setDescription("Central norte");
        MensajeChatBean mensaje = new MensajeChatBean();
        mensaje.setTitulo("Central");
        mensaje.setMensaje("Pase por la oficina");
        mensaje.setOrigen(origen);
        MensajeChatActivity activity = Robolectric.buildActivity(MensajeChatActivity.class,
                new Intent().putExtra(MensajeChatBean.TAG, mensaje)).setup().get();
        assertEquals("Pase por la oficina", ((TextView) activity.findViewById(R.id.txtMensaje)).getText().toString());
        assertEquals("Central norte", ((TextView) activity.findViewById(R.id.txtOrigen)).getText().toString());

        boton(activity, "Responder").performClick();

        Intent abierto = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), abierto.getComponent().getClassName());
        // The bean comes back through the intent as a Parcelable, so its origin id is checked
        // after that round trip, not by object identity.
        MensajeChatBean pasado = abierto.getParcelableExtra(MensajeChatBean.TAG);
        assertEquals(5, pasado.getOrigen().getId());
        assertTrue(activity.isFinishing());
    }
}
