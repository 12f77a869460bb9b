/*
 * Chat screen where the user exchanges text messages with administrator contacts listed in a
 * right-side drawer. On create it binds the views, reads an optional message from the launching
 * intent and starts CargarAdmintradores. That task reads contacts from ChatDao in the background,
 * then opens the intent's sender if that sender is listed. Choosing a contact calls
 * cargarContacto, which sets adminId and loads that contact's stored messages into a fresh
 * MensajeAdapter. Sending is allowed only once adminId is positive; enviarMensaje then shows and
 * stores the message before SendMessage posts it over the network, and base-class hooks for
 * incoming messages and contact-state changes reload the conversation or the contact list.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.ChatDao;
import com.fenvirel.nmtaxi.framework.adapter.ChatAdapter;
import com.fenvirel.nmtaxi.framework.adapter.MensajeAdapter;
import com.fenvirel.nmtaxi.framework.dataitem.ContactoChatCard;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;
import com.fenvirel.nmtaxi.modelo.Respuesta;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.DividerBlancoRecyclerView;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class ChatActivity extends BaseActionBarActivity implements  View.OnClickListener {

    public static final String TAG = "ChatActivity";

    private Context mContext;

    private DrawerLayout drawerLayout;

    private NavigationView navviewRigth;

    private RecyclerView listadoContactos;

    private MensajeAdapter mensajeAdapter;

    private ImageButton btnEnviarMensaje, btnMensajePredeternimado;

    private RecyclerView listaMensaje;

    private LinearLayout layoutBotonesChat;

    private ImageView imgEmpty;

    private TextView txtPara;

    private EditText txtMensaje;

    private ArrayList<CatalogBean> listAdministradores;

    /**
     * Id of the contact whose conversation is open; it is zero until cargarMensajes runs. Both
     * send paths refuse to send while it is not positive, which also guarantees mensajeAdapter has
     * been created by then.
     */
    private long adminId;

    private ChatDao chatDao;

    /**
     * Message passed in the launch intent, if any; only its origin is read.
     */
    private MensajeChatBean mensajeChatBean;

    /**
     * Contact to open once the contact list has loaded; each incoming message replaces it with
     * that message's sender.
     */
    private CatalogBean origenDelMensaje;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        configurarActionBar(true);

        mContext = ChatActivity.this;

        chatDao = ChatDao.getInstance(mContext);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_chat_activity);

        navviewRigth = (NavigationView) findViewById(R.id.navviewRigth);


        listadoContactos = (RecyclerView) findViewById(R.id.listadoContactos);
        listadoContactos.setLayoutManager(new LinearLayoutManager(mContext));
        listadoContactos.setItemAnimator(new DefaultItemAnimator());
        listadoContactos.addItemDecoration(new DividerBlancoRecyclerView(mContext, LinearLayoutManager.VERTICAL));

        listaMensaje = (RecyclerView) findViewById(R.id.listadoMensajes);
        listaMensaje.setLayoutManager(new LinearLayoutManager(mContext));
        listaMensaje.setItemAnimator(new DefaultItemAnimator());

        layoutBotonesChat = (LinearLayout) findViewById(R.id.layoutBotonesChat);
        imgEmpty = (ImageView) findViewById(R.id.imgEmpty);

        txtPara = (TextView) findViewById(R.id.txtPara);

        txtMensaje = (EditText) findViewById(R.id.txtMensaje);

        btnMensajePredeternimado = (ImageButton) findViewById(R.id.btnMensajePredeternimado);
        btnMensajePredeternimado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarMensajesPredeterminados();
            }
        });

        btnEnviarMensaje = (ImageButton) findViewById(R.id.btnEnviarMensaje);
        btnEnviarMensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive adminId means a contact is open, so mensajeAdapter exists for
                // enviarMensaje; blank text is rejected with a field error instead of being sent.
                if (adminId > 0){
                    String mensaje = txtMensaje.getText().toString().trim();

                    if (mensaje.isEmpty()){
                        txtMensaje.setError("Campo requerido");
                    }else{
                        enviarMensaje(mensaje);
                    }

                }else{
                    Utils.log(TAG, new Exception("adminId == null"));
                }
            }
        });

        // A message in the intent sets origenDelMensaje, so CargarAdmintradores opens that
        // sender's conversation after loading the contacts.
        if (getIntent() != null && getIntent().getExtras() != null){
            mensajeChatBean = getIntent().getExtras().getParcelable(MensajeChatBean.TAG);

            if (mensajeChatBean != null){
                origenDelMensaje = mensajeChatBean.getOrigen();
            }
        }

        // The thread-pool executor lets this task run alongside other tasks instead of queuing
        // behind them on AsyncTask's default serial executor.
        new CargarAdmintradores().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_show_contacts:
                if (drawerLayout.isDrawerOpen(navviewRigth)){
                    drawerLayout.closeDrawer(navviewRigth);
                }else{
                    drawerLayout.openDrawer(navviewRigth);
                }
                break;

            case R.id.action_update_contacts:
                new ActualizarContactosFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }

        return false;
    }

    private void mostrarMensajesPredeterminados(){
        // Quick messages come from a string array resource; picking one sends it unchanged to the
        // open contact, under the same adminId check as the send button.
        final String[] mensajes = getResources().getStringArray(R.array.mensajes_rapidos);

        if (mensajes != null && mensajes.length > 0){

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder
                .setTitle(R.string.mensaje_rapido)
                .setCancelable(true)
                .setNegativeButton("Cancelar", null)
                .setItems(mensajes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (adminId > 0){
                            String mensaje = mensajes[which];

                            if (!mensaje.isEmpty()){
                                enviarMensaje(mensaje);
                            }else {
                                Utils.log(TAG, new Exception("mensaje == vacio"));
                            }
                        }else{
                            Utils.log(TAG, new Exception("adminId == null"));
                        }
                    }
                });

            builder.create().show();

        }else{
            Utils.log(TAG, new Exception("log_"));
            Toast.makeText(mContext, "No hoy mensajes para mostrar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The message is shown and stored locally before the network send starts. Nothing here changes
     * that local copy afterwards; a failed send is told to the user and leaves the typed text.
     */
    private void enviarMensaje(String mensaje) {

        if (imgEmpty.getVisibility() == View.VISIBLE){
            imgEmpty.setVisibility(View.GONE);
        }

        MensajeChatBean mensajeBean = new MensajeChatBean();
        mensajeBean.setTipo("2");
        mensajeBean.setMensaje(mensaje);
        mensajeBean.setOrigenNombre(personaBean.getFullName());
        mensajeBean.setGenerado(new Date().getTime());
        mensajeBean.setLeer(false);
        mensajeBean.setFromMe(true);

        // The origin carries the recipient's id, the same id that cargarMensajes passes to
        // getListaMensajesByOrigenId, paired with the user's own name.
        CatalogBean origen = new CatalogBean();
        origen.setDescription(personaBean.getFullName());
        origen.setId(adminId);

        mensajeBean.setOrigen(origen);

        mensajeAdapter.add(mensajeBean);

        chatDao.insert(mensajeBean);

        // Scrolls to the new last item so the sent message is in view.
        listaMensaje.scrollToPosition(mensajeAdapter.getItemCount()-1);

        // SendMessage takes adminId when it is created here, so a contact opened meanwhile does
        // not change where the message goes.
        new SendMessage(mensaje).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClick(View v) {
        if (v != null){
            // The activity is the ChatAdapter row listener, so v is expected to be a row of
            // listadoContactos whose holder is a ContactoChatCard; the drawer closes after the
            // contact opens.
            ContactoChatCard contactoChatCard = (ContactoChatCard) listadoContactos.getChildViewHolder(v);

            if (contactoChatCard != null){
                cargarContacto(contactoChatCard.getContacto());
                drawerLayout.closeDrawer(navviewRigth);
            }else {
                Utils.log(TAG, new Exception("contactoChatCard == null"));
            }

        }else{
            Utils.log(TAG, new Exception("View == null"));
        }
    }

    /**
     * Shows the compose bar and the recipient's name, then loads the conversation; a null contact
     * or a missing label is only logged.
     */
    private void cargarContacto(CatalogBean contacto){
        if (contacto != null){

            layoutBotonesChat.setVisibility(View.VISIBLE);

            if (txtPara != null){
                txtPara.setText(contacto.getDescription());
                cargarMensajes(contacto);
            }else{
                Utils.log(TAG, new Exception("txtPara == null"));
            }


        }else{
            Utils.log(TAG, new Exception("contacto == null"));
        }
    }

    /**
     * Builds a new adapter from the DAO rather than adding to the old one, so each call shows what
     * is stored for that contact. A null result is treated as an empty conversation with the empty
     * image shown.
     */
    private void cargarMensajes(CatalogBean contacto) {

        // Set first, so any message sent after this call goes to this contact.
        adminId = contacto.getId();

        ArrayList<MensajeChatBean> listaMensajes = chatDao.getListaMensajesByOrigenId(adminId);

        if (listaMensajes != null){

            if (listaMensajes.size() > 0){
                imgEmpty.setVisibility(View.GONE);
            }else{
                imgEmpty.setVisibility(View.VISIBLE);
            }

            mensajeAdapter = new MensajeAdapter(listaMensajes, mContext);
            listaMensaje.setAdapter(mensajeAdapter);
            // Scrolls to the newest message, which is the last in the list.
            listaMensaje.scrollToPosition(listaMensajes.size()-1);
        }else {
            listaMensajes = new ArrayList<>();

            imgEmpty.setVisibility(View.VISIBLE);
            mensajeAdapter = new MensajeAdapter(listaMensajes, mContext);
            listaMensaje.setAdapter(mensajeAdapter);
            listaMensaje.scrollToPosition(listaMensajes.size()-1);
        }



    }

    @Override
    protected void mensajeChatEntrante(MensajeChatBean mensajeChat) {

        if (mensajeChat != null){

            origenDelMensaje = mensajeChat.getOrigen();

            if (origenDelMensaje != null){

                ChatAdapter adapter = (ChatAdapter) listadoContactos.getAdapter();

                if (adapter != null){
                    if (adapter.contieneContacto(origenDelMensaje.getId())){
                        cargarContacto(origenDelMensaje);
                    }
                }
            }
        }

    }

    @Override
    protected void onActualizarEstadoContactoChat() {

        try{
            listAdministradores = chatDao.listaAdmintradores();

            ChatAdapter adapter = new ChatAdapter(mContext, listAdministradores);
            adapter.setListener(this);

            listadoContactos.setAdapter(adapter);
        }catch (Exception e){
            log(Log.DEBUG, e);
        }
    }

    /**
     * Fetches the administrator list with the user's data, writes it to ChatDao, then reloads the
     * drawer from the DAO. A null list leaves the stored contacts untouched, and errors are only
     * logged.
     */
    private class ActualizarContactosFromServer extends AsyncTask<Void, Void, Void>{
        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage("Actualizando contactos...");
                pDialog.setCancelable(false);
                pDialog.show(); //Mostramos el dialogo de espera...
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                ArrayList<CatalogBean> listaContactoChatBeen =  NetworkUtilities.getAdministradores(personaBean);

                if (listaContactoChatBeen != null){
                    // Uses the DAO singleton for the same context rather than the chatDao field.
                    ChatDao.getInstance(mContext).insertDestinario(listaContactoChatBeen);
                }

            } catch (Exception e) {
                log(Log.DEBUG, e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            //v es el del doInBackground

            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss(); //Cerramos el dialogo de espera...
            } catch (Exception e) {
                Utils.log(TAG, e);
            }

            // Started only after doInBackground has finished the insert, so the reload reads the
            // new contacts.
            new CargarAdmintradores().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sends one message text to one contact; on success it only clears the input, on failure it
     * tells the user.
     */
    private class SendMessage extends AsyncTask<Void, Void, Respuesta>{
        private String mensaje;
        private long para = adminId;

        public SendMessage(String mensaje) {
            this.mensaje = mensaje;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Respuesta doInBackground(Void... voids) {

            // Nothing here catches exceptions from the call.
            return NetworkUtilities.sendMessage(mensaje, para, personaBean);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            //respuesta es el del doInBackground

            if (respuesta == null || !respuesta.getSuccess()) {
                // A null response shows a fixed text; an unsuccessful one shows the server's own
                // message.
                Toast.makeText(mContext, respuesta != null ? respuesta.getMensaje() : "No se pudo enviar el mensaje", Toast.LENGTH_SHORT).show();
            } else if (mensaje.equals(txtMensaje.getText().toString().trim())) {
                // Only the sent text is cleared, not a new draft typed meanwhile.
                txtMensaje.setText("");
            }
        }
    }

    /**
     * Reads the contacts and builds the adapter off the main thread; onPostExecute attaches the
     * adapter and opens the pending contact on the main thread.
     */
    private class CargarAdmintradores extends AsyncTask<Void, Void, ChatAdapter>{

        private ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage("Cargando...");
                pDialog.setCancelable(false);
                pDialog.show(); //Mostramos el dialogo de espera...
            } catch (Exception e) {
                Utils.log(TAG, e);
            }

        }

        @Override
        protected ChatAdapter doInBackground(Void... voids) {

            // Also assigns the listAdministradores field, not only the returned adapter.
            listAdministradores = chatDao.listaAdmintradores();

            return new ChatAdapter(mContext, listAdministradores);
        }

        @Override
        protected void onPostExecute(ChatAdapter adapter) {

            try {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss(); //Cerramos el dialogo de espera...

                // Makes the activity the row click listener, which leads to onClick above.
                adapter.setListener(ChatActivity.this);
                listadoContactos.setAdapter(adapter);

                // Opens the conversation from the intent, or from the latest incoming message,
                // once its sender is found among the loaded contacts.
                if (origenDelMensaje != null){

                    if (adapter.contieneContacto(origenDelMensaje.getId())){
                        cargarContacto(origenDelMensaje);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG, e);
            }

        }
    }
}
