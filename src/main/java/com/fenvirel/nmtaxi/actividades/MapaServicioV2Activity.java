/*
 * Drives one active taxi service from a map screen. The intent extras give the pickup point, the
 * service id and the notification. The notification's state id decides which next step the single
 * status button offers. Each tap sends that step to the server, and on success the new state is
 * stored locally and in the notification; then the button is relabelled or the service is ended.
 * The MapView gets each lifecycle call forwarded, and the taxi marker follows GPS points once the
 * map is ready.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.EstadoServicioDao;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.Respuesta;
import com.fenvirel.nmtaxi.modelo.RespuestaTurno;
import com.fenvirel.nmtaxi.servicio.ServiceServicio;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * Servicio activo: mapa con el cliente, el destino y el taxi, datos del cliente y botones para
 * avanzar el servicio (llegada 23, usuario a bordo 11 con taximetro, fin 12), cancelarlo con un
 * motivo de la tabla EstadoServicio o enviar un mensaje al cliente.
 */
public class MapaServicioV2Activity extends BaseActionBarActivity implements OnMapReadyCallback {

    private MapView mMapView;
    private GoogleMap mapa;
    /**
     * The taxi marker is created on the first GPS point after the map is ready and is only moved
     * after that.
     */
    private Marker mMarker;
    private Button btnEstado;
    private NotificacionBean notificacion;
    private LatLng puntoCliente;
    /**
     * This id goes with every state change and every message sent from this screen.
     */
    private long servicioId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa_servicio_v2);
        configurarActionBar(true);

        // getExtras is used directly and the notification is read without a null check, so the
        // intent must carry these keys. getDouble and getLong give 0 for an absent key.
        Bundle extras = getIntent().getExtras();
        puntoCliente = new LatLng(extras.getDouble("latitud"), extras.getDouble("longitud"));
        servicioId = extras.getLong("servicioId");
        notificacion = extras.getParcelable("notificacion");

        ((TextView) findViewById(R.id.txtCliente)).setText(notificacion.getNombreCliente());
        ((TextView) findViewById(R.id.txtDireccion)).setText(notificacion.getTitulo());
        ((TextView) findViewById(R.id.txtTelefono)).setText(notificacion.getTelefonoCliente());
        findViewById(R.id.btnCancelar).setVisibility(verBotonCancelarServicio() ? View.VISIBLE : View.GONE);
        btnEstado = (Button) findViewById(R.id.btnEstado);
        // The button label comes from the notification's current state before the map has loaded.
        mostrarEstado();

        mMapView = (MapView) findViewById(R.id.map);
        // MapView needs its own onCreate, with the saved state, before getMapAsync can deliver the
        // map.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Adds the client marker, the destination marker when there is one, and the taxi marker,
        // then animates the camera to the client at reporteZoom.
        mapa = googleMap;
        mapa.addMarker(new MarkerOptions().position(puntoCliente).title(notificacion.getNombreCliente()));
        if (notificacion.hasDestino()) {
            mapa.addMarker(new MarkerOptions().position(notificacion.getCoordenadaDestino()).title(notificacion.getDestinoDireccion()));
        }
        // onGpsPoint drops points that arrive before the map exists, so the app's last known point
        // is drawn here; otherwise the taxi would stay hidden until the next point.
        if (NMTaxiApp.getGpsPointBean() != null) {
            onGpsPoint(NMTaxiApp.getGpsPointBean());
        }
        mapa.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(puntoCliente).zoom(reporteZoom).build()));
    }

    @Override
    protected void onGpsPoint(GpsPointBean gps) {
        // Points that arrive before onMapReady are ignored; onMapReady draws the last known point
        // instead.
        if (mapa == null) {
            return;
        }
        if (mMarker == null) {
            mMarker = mapa.addMarker(new MarkerOptions().position(gps.getLatLng())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.estoyaqui)));
        } else {
            mMarker.setPosition(gps.getLatLng());
        }
    }

    /**
     * Maps the current state to the next step. For example, 23 gives 11, 11 gives 12, and any
     * other state, including 12 itself, gives 23.
     */
    private int siguienteEstado() {
        switch ((int) notificacion.getEstadoId()) {
            case 23:
                return 11;
            case 11:
                return 12;
            default:
                return 23;
        }
    }

    /**
     * Labels the button with the step that siguienteEstado would send; for example, state 23 gives
     * 11 and the label "Usuario a bordo".
     */
    private void mostrarEstado() {
        switch (siguienteEstado()) {
            case 11:
                btnEstado.setText("Usuario a bordo");
                break;
            case 12:
                btnEstado.setText("Finalizar servicio");
                break;
            default:
                btnEstado.setText("Llegué");
        }
    }

    public void cambiarEstado(View v) {
        int estado = siguienteEstado();
        String valor = null;
        // Only the finishing step carries an amount. A running taximeter is stopped before the
        // stored total is read. The dollar sign is stripped, so "$12500" is sent as "12500", and a
        // missing total is sent as "0".
        if (estado == 12) {
            if (taximetroCorriendo()) {
                finalizarTaximetroInServicio();
            }
            valor = mSharedPreferences.getString("totalServicio", "$0").replace("$", "");
        }
        // A null value selects the server call that takes no amount.
        new CambiarEstadoServicio(estado, valor).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelarServicio(View v) {
        // The cancellation reasons come from the local EstadoServicio table, and each reason's id
        // is sent as the new state.
        final ArrayList<CatalogBean> motivos = EstadoServicioDao.getInstance(mContext).getAll();
        // Names are copied in list order, so a tapped position is also the index of its reason in
        // motivos.
        String[] nombres = new String[motivos.size()];
        for (int i = 0; i < nombres.length; i++) {
            nombres[i] = motivos.get(i).getDescription();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Motivo de la cancelación");
        builder.setItems(nombres, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position, used as the index into motivos.
                new CambiarEstadoServicio((int) motivos.get(which).getId(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    public void enviarMensaje(View v) {
        // The text is sent as typed, with no check for empty input.
        final EditText txtMensaje = new EditText(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Mensaje al cliente");
        builder.setView(txtMensaje);
        builder.setPositiveButton("Enviar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new EnviarMensaje().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, txtMensaje.getText().toString());
            }
        });
        builder.setNegativeButton("Cancelar", null);
        builder.show();
    }

    /**
     * Libera al conductor (estado 1, sin servicio), detiene ServiceServicio y devuelve el servicio
     * actualizado a ListaServicioActivity cuando lo pidio, si no vuelve al menu principal.
     */
    private void terminarServicio() {
        // This check is needed because a cancellation reaches this method without passing through
        // the taximeter stop in cambiarEstado.
        if (taximetroCorriendo()) {
            finalizarTaximetroInServicio();
        }
        stopService(new Intent(mContext, ServiceServicio.class));
        // El estado 1 tambien borra "inServicio" (Utils.limpiarCacheSinBahia).
        setEstadoBoton(AccionesActivity.DISPONIBLE);
        // getCallingActivity is non-null only when this screen was started for a result, so only
        // then is the updated notification returned to the caller.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("notificacion", notificacion));
            finish();
        } else {
            finalizarVentana();
        }
    }

    private class CambiarEstadoServicio extends AsyncTask<Void, Void, RespuestaTurno> {
        /**
         * The target state, and the fare amount, which is set only when finishing.
         */
        private final int estado;
        private final String valor;

        CambiarEstadoServicio(int estado, String valor) {
            this.estado = estado;
            this.valor = valor;
        }

        @Override
        protected RespuestaTurno doInBackground(Void... params) {
            if (valor == null) {
                return NetworkUtilities.respuestaServicio(personaBean, servicioId, estado);
            }
            return NetworkUtilities.respuestaServicio(personaBean, servicioId, estado, valor);
        }

        @Override
        protected void onPostExecute(RespuestaTurno respuestaTurno) {
            // A missing answer or an unsuccessful one leaves all local state unchanged, so the
            // same step can be tried again.
            if (respuestaTurno == null || !respuestaTurno.getSuccess()) {
                miToast.show("No fue posible actualizar el servicio");
                return;
            }
            // "fail": la central ya cancelo el servicio (estado 10, como en AlarmaActivity).
            int estadoNuevo = "fail".equalsIgnoreCase(respuestaTurno.getTitulo()) ? 10 : estado;
            if (estadoNuevo == 10) {
                miToast.show(respuestaTurno.getMensaje());
            }
            // The new state is saved through setEstadoServicio and in the notification table
            // before the screen reacts to it.
            setEstadoServicio(servicioId, estadoNuevo);
            mNotificacionDao.setEstadoServicio(servicioId, estadoNuevo);
            // Updating the notification in memory makes the next tap send the following step.
            notificacion.setEstadoId(estadoNuevo);
            if (estadoNuevo == 11) {
                // The taximeter starts only once the passenger is on board.
                iniciarTaximetro();
            }
            // Only 23 and 11 keep the service open. Any other value, such as 12, 10 or a
            // cancellation reason id, ends it through terminarServicio.
            if (estadoNuevo == 23 || estadoNuevo == 11) {
                mostrarEstado();
            } else {
                terminarServicio();
            }
        }
    }

    private class EnviarMensaje extends AsyncTask<String, Void, Respuesta> {
        @Override
        protected Respuesta doInBackground(String... params) {
            // params[0] is the typed text; servicioId ties the message to this service.
            return NetworkUtilities.sendMensaje(params[0], servicioId);
        }

        @Override
        protected void onPostExecute(Respuesta respuesta) {
            // Shows the server's own message, or a fixed error text when no answer came back.
            miToast.show(respuesta != null ? respuesta.getMensaje() : "No fue posible enviar el mensaje");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The MapView must get every lifecycle call. Here it is destroyed before the activity's
        // own teardown runs.
        mMapView.onDestroy();
        super.onDestroy();
    }
}
