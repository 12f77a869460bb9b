/*
 * Tests of the chat with dispatch centres. They drive the real screens: the menu button opens the
 * chat, the contact list is refreshed from the server, and then messages are typed or picked and
 * sent. Incoming chat pushes are built by pushChat and delivered through entregarPush. Results are
 * checked on screen, in ChatDao's local store and in the requests the test server received.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.PruebaConConductor;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.ChatDao;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Chat with dispatch, from the main menu's button to a conversation, and the incoming chat push. */
public class ChatActivityTest extends PruebaConConductor {

    /** Opens the chat from the main menu's chat button, as the driver does. */
    private ChatActivity abrirChatDesdeMenu() throws Exception {
        ActivityController<MenuPrincipalActivity> menu = Robolectric.buildActivity(MenuPrincipalActivity.class).setup();
        // Clears earlier started activities so that iniciada returns only the intent from the chat
        // button.
        olvidarActividades();
        menu.get().findViewById(R.id.imageButton10).performClick();
        Intent intent = iniciada(ChatActivity.class);
        assertNotNull(intent);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Lets the screen's background loading finish before the caller inspects it.
        esperarTareas();
        return chat;
    }

    /**
     * Measures and lays the list out on a 1000 by 4000 area so that a view holder exists for each
     * item. It then reads the given text view of each item in adapter order.
     */
    private static List<String> textos(RecyclerView lista, int idTexto) {
        lista.measure(0, 0);
        lista.layout(0, 0, 1000, 4000);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            r.add(((TextView) lista.findViewHolderForAdapterPosition(i).itemView.findViewById(idTexto)).getText().toString());
        }
        return r;
    }

    /**
     * Builds the data of a chat push as the app receives it. The message's origin, id 2 "Central
     * Sur", is what selects the conversation it belongs to.
     */
    private Map<String, String> pushChat(String texto) throws Exception {
        Map<String, String> datos = new HashMap<>();
        datos.put("topic", "chat");
        datos.put("msgInterno", new JSONObject().put("id", 9).put("titulo", "Central").put("msg", texto)
                .put("fecha", System.currentTimeMillis())
                .put("origen", new JSONObject().put("id", 2).put("description", "Central Sur")).toString());
        return datos;
    }

    @Test
    public void conversacionConLaCentral() throws Exception {
        ChatActivity chat = abrirChatDesdeMenu();
        RecyclerView contactos = chat.findViewById(R.id.listadoContactos);
        EditText texto = chat.findViewById(R.id.txtMensaje);
        // No contacts are shown until the driver asks for them.
        assertEquals(0, contactos.getAdapter().getItemCount());

        // The update menu action asks the server for the administrators of the driver's company.
        // The test server answers with two centres, listed in this order.
        chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_update_contacts));
        esperarTareas();
        assertEquals(1, servidor.recibidos("user/administradores").size());
        assertEquals(conductor.getEmpresaId(), servidor.recibidos("user/administradores").get(0).getJSONObject("empresa").getLong("id"));
        assertEquals(java.util.Arrays.asList("Central Norte", "Central Sur"), textos(contactos, R.id.txtNombreContacto));

        // Selecting the second contact sets the recipient shown at the top.
        contactos.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Central Sur", ((TextView) chat.findViewById(R.id.txtPara)).getText().toString());

        // The surrounding spaces are trimmed before sending, as the expected list shows.
        texto.setText("  Voy para la Calle 72 ");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        esperarTareas();
        // The quick-message button opens a dialog list. Item 1 is "Llegué al sitio", which is sent
        // at once.
        chat.findViewById(R.id.btnMensajePredeternimado).performClick();
        ListView rapidos = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        rapidos.performItemClick(rapidos.getAdapter().getView(1, null, rapidos), 1, 1);
        esperarTareas();

        assertEquals(java.util.Arrays.asList("Voy para la Calle 72", "Llegué al sitio"),
                textos((RecyclerView) chat.findViewById(R.id.listadoMensajes), R.id.txtMensaje));
        // Both sent messages are stored locally under the contact's id, 2.
        assertEquals(2, ChatDao.getInstance(app).getListaMensajesByOrigenId(2).size());
        List<JSONObject> enviados = servidor.recibidos("user/enviaMensajeCliente");
        assertEquals(2, enviados.size());
        assertEquals("Llegué al sitio", enviados.get(1).getString("mensaje"));
        // personaId is the selected contact and origen is the driver.
        assertEquals(2, enviados.get(1).getLong("personaId"));
        assertEquals(conductor.getId(), enviados.get(1).getJSONObject("origen").getLong("id"));
        // A sent message clears the text box.
        assertEquals("", texto.getText().toString());

        // A chat push from the open contact shows in the conversation.
        entregarPush(pushChat("Recibido, gracias"));
        assertEquals(java.util.Arrays.asList("Voy para la Calle 72", "Llegué al sitio", "Recibido, gracias"),
                textos((RecyclerView) chat.findViewById(R.id.listadoMensajes), R.id.txtMensaje));
    }

    @Test
    public void mensajeDelChatFueraDeLaConversacionAbreLaVentanaYSuRespuesta() throws Exception {
        // Stores Central Sur as a known contact before the push arrives.
        ArrayList<com.fenvirel.nmtaxi.modelo.CatalogBean> centrales = new ArrayList<>();
        com.fenvirel.nmtaxi.modelo.CatalogBean sur = new com.fenvirel.nmtaxi.modelo.CatalogBean();
        sur.setId(2);
        sur.setDescription("Central Sur");
        centrales.add(sur);
        ChatDao.getInstance(app).insertDestinario(centrales);

        // The chat is not open, so the push stores the message and starts the message window
        // instead.
        entregarPush(pushChat("Diríjase a la bahía norte"));

        assertEquals("Diríjase a la bahía norte", ChatDao.getInstance(app).getListaMensajesByOrigenId(2).get(0).getMensaje());
        Intent ventana = iniciada(MensajeChatActivity.class);
        assertNotNull(ventana);
        // Answering from the window starts the chat already set on that push's origin.
        Robolectric.buildActivity(MensajeChatActivity.class, ventana).setup().get().responder(null);
        Intent respuesta = iniciada(ChatActivity.class);
        assertNotNull(respuesta);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, respuesta).setup().get();
        esperarTareas();
        assertEquals("Central Sur", ((TextView) chat.findViewById(R.id.txtPara)).getText().toString());
        assertEquals(java.util.Arrays.asList("Diríjase a la bahía norte"),
                textos((RecyclerView) chat.findViewById(R.id.listadoMensajes), R.id.txtMensaje));
    }

    @Test
    public void unMensajeEnBlancoNoSeEnvia() throws Exception {
        // Opens the chat directly on a single known contact.
        ChatActivity chat = chatCon(1, "Central Norte");

        EditText texto = chat.findViewById(R.id.txtMensaje);
        texto.setText("   ");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        esperarTareas();

        // A text of only spaces counts as empty. It is marked required and is neither sent nor
        // stored.
        assertEquals("Campo requerido", texto.getError().toString());
        assertEquals(0, servidor.recibidos("user/enviaMensajeCliente").size());
        assertEquals(0, ChatDao.getInstance(app).getListaMensajesByOrigenId(1).size());
    }

    /** A message dispatch refuses is not cleared from the box, and the driver is told why. */
    @Test
    public void unMensajeRechazadoSeAvisaYQuedaEnLaCaja() throws Exception {
        // The test server answers a message to id 7 with "Destinatario no encontrado".
        ChatActivity chat = chatCon(7, "Central Este");

        EditText texto = chat.findViewById(R.id.txtMensaje);
        texto.setText("Voy para la Calle 72");
        chat.findViewById(R.id.btnEnviarMensaje).performClick();
        esperarTareas();

        // The request was made, and the refusal is shown as a toast.
        assertEquals(1, servidor.recibidos("user/enviaMensajeCliente").size());
        assertEquals("Destinatario no encontrado", ShadowToast.getTextOfLatestToast());
        assertEquals("Voy para la Calle 72", texto.getText().toString());
    }

    /** The chat opened from the menu on its only contact, the given dispatch centre. */
    private ChatActivity chatCon(long id, String nombre) throws Exception {
        // Stores the single centre, then opens the chat without an intent so it loads its contacts
        // from the local store.
        ArrayList<com.fenvirel.nmtaxi.modelo.CatalogBean> centrales = new ArrayList<>();
        com.fenvirel.nmtaxi.modelo.CatalogBean central = new com.fenvirel.nmtaxi.modelo.CatalogBean();
        central.setId(id);
        central.setDescription(nombre);
        centrales.add(central);
        ChatDao.getInstance(app).insertDestinario(centrales);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        esperarTareas();
        RecyclerView contactos = chat.findViewById(R.id.listadoContactos);
        // Laying the list out creates the view holder that is then clicked.
        textos(contactos, R.id.txtNombreContacto);
        contactos.findViewHolderForAdapterPosition(0).itemView.performClick();
        return chat;
    }
}
