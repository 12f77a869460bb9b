/*
 * Shows the service offers open to the signed-in driver and lets them take one. The offers come
 * either from the launching intent (when it is flagged as coming from MQTT) or from a background
 * fetch through NetworkUtilities. Either way they land in listaAntiguasOfertas, which setDatos
 * filters in place, counts per zone and hands to a new ServicioOfertaAdapter. setDatos also builds
 * the spoken summary in mensaje. Tapping an offer runs TomarServicioOfertaToServer. On success,
 * validarServicioEnOferta stores the notification, marks the driver busy and opens the service
 * map.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.framework.adapter.ServicioOfertaAdapter;
import com.fenvirel.nmtaxi.listener.OnServicioOfertaListener;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class ListaOfertaServicioActivity extends BaseActionBarActivity implements OnServicioOfertaListener {

    /**
     * Extra key for a boolean. When it is true, onResume shows the list passed in the extras
     * instead of asking the server.
     */
    public static final String FROM_MQTT = "fromMqtt";
    private RecyclerView listaServicio;
    private ServicioOfertaAdapter servicioAdapter;
    /**
     * Written by onCreate from the extras or by GetServicioOfertaToServer from the server, and
     * trimmed in place by setDatos. Both toolbar titles count its size.
     */
    private ArrayList<ServicioOfertaBean> listaAntiguasOfertas;
    private ImageView imgEmpty;
    /**
     * Zone summary that setDatos rebuilds and speaks through leerTexto.
     */
    private String mensaje = "";
    private boolean fromMqtt = false;
    private final int ANIMATION_DURATION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oferta_servicios);
        configurarActionBar(true);

        listaServicio = (RecyclerView) findViewById(R.id.listaServicio);
        listaServicio.setLayoutManager(new LinearLayoutManager(this));
        imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        // The switch starts from the notify preference, and each toggle writes the same value into
        // both the show-window and notify preferences.
        Switch chkActivo = (Switch) findViewById(R.id.mostrarVentanaServicioEnOferta);
        chkActivo.setChecked(myPreferencia.isNotificarServicioOferta());
        chkActivo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                myPreferencia.setMostrarVentanaServicioOferta(isChecked);
                myPreferencia.setNotificarServicioOferta(isChecked);
            }
        });

        // Without extras, the list stays null and fromMqtt stays false, so onResume fetches from
        // the server.
        try{
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                listaAntiguasOfertas = bundle.getParcelableArrayList(ServicioOfertaBean.TAG);
                fromMqtt = bundle.getBoolean(FROM_MQTT);
            }
         }catch(Exception e){
            Utils.log(TAG,e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_servicio_oferta, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_sync:
                mensaje = "";
                // Manual refresh. It runs on the thread pool, and setDatos redraws the list when
                // it finishes.
                new GetServicioOfertaToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }
        // Returns false for every item, including the two it handles.
        return false;
    }

    @Override
    protected void onActualizarServicioOferta(ArrayList<ServicioOfertaBean> servicios) {
        super.onActualizarServicioOferta(servicios);
        if (servicioAdapter != null) {
            servicioAdapter.setActualizacionOfertas(servicios);
        }

        if(toolbar != null) {
            if(listaAntiguasOfertas != null) {
                toolbar.setTitle("Ofertas (" + listaAntiguasOfertas.size() + ")");
            }
        }
        actualizarVisibilidadListaServicio();
    }

    /**
     * Swaps between the empty image and the list by the adapter's item count. Before the first
     * setDatos there is no adapter, so neither view is touched.
     */
    private void actualizarVisibilidadListaServicio() {
        if(servicioAdapter != null){
            if(servicioAdapter.getItemCount() == 0){
                imgEmpty.setVisibility(View.VISIBLE);
                listaServicio.setVisibility(View.GONE);
            }else{
                imgEmpty.setVisibility(View.GONE);
                listaServicio.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onEliminarServicioOferta(ArrayList<ServicioOfertaBean> servicios) {
        super.onEliminarServicioOferta(servicios);
        if (servicioAdapter != null) {
            servicioAdapter.eliminarServicioOferta(servicios);
        }

        if(toolbar != null) {
            if(listaAntiguasOfertas != null){
                if(servicios != null){
                    toolbar.setTitle("Ofertas (" + listaAntiguasOfertas.size() + ")");
                }
            }
        }
        actualizarVisibilidadListaServicio();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // fromMqtt is never reset, so while this instance lives, every resume redraws the extras
        // list rather than fetching.
        if (fromMqtt) {
            setDatos();
        } else {
            GetServicioOfertaToServer mTask = new GetServicioOfertaToServer();
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * doInBackground replaces the shared list on a worker thread. onPostExecute runs back on the
     * main thread, where setDatos reads it.
     */
    private class GetServicioOfertaToServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The result may be null; setDatos then installs an empty adapter.
            listaAntiguasOfertas = NetworkUtilities.getServicioOferta(personaBean);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setDatos();
        }
    }


    /**
     * Rebuilds the whole screen from listaAntiguasOfertas while keeping the scroll position. It
     * drops offers of the wrong vehicle type, counts the rest per zone, sets the title, builds the
     * spoken summary, installs a fresh adapter and speaks after a short delay. Any exception is
     * only logged.
     */
    private void setDatos() {
        try {
            // Captured before the adapter is replaced and restored after setAdapter, so a rebuild
            // does not jump back to the top.
            Parcelable state = listaServicio.getLayoutManager().onSaveInstanceState();
            if (listaAntiguasOfertas != null) {
                // A TreeMap keeps zone names in natural String order, so the summary lists zones
                // alphabetically.
                TreeMap<String, Integer> mapaZona = new TreeMap<>();
                for (int i = 0; i < listaAntiguasOfertas.size(); i++) {
                    ServicioOfertaBean servicioOfertaBean = listaAntiguasOfertas.get(i);
                    int tipoVehiculoId = servicioOfertaBean.getTipoVehiculo();
                    //Se descartan las ofertas que no corresponden al tipo de vehiculo de la persona
                    if (tipoVehiculoId != 0) {
                        if (tipoVehiculoId != personaBean.getTipoVehiculoId()) {
                            listaAntiguasOfertas.remove(i);
                            // After remove(i), the next offer shifts into index i. The decrement
                            // makes the loop look at it next. For example, with [A, B] and A
                            // dropped at i=0, i goes to -1, then the loop's i++ brings it back to
                            // 0, which is now B.
                            i--;
                            continue;
                        }
                    }else{
                        // An offer whose vehicle type is 0 is kept for every person except one
                        // whose vehicle type id is 3.
                        if(personaBean.getTipoVehiculoId() == 3){
                            listaAntiguasOfertas.remove(i);
                            i--;
                            continue;
                        }
                    }

                    // Counts kept offers per zone name. Zones Centro, Centro, Norte give
                    // {Centro=2, Norte=1}.
                    if(mapaZona.get(servicioOfertaBean.getNombreZona()) == null){
                        mapaZona.put(servicioOfertaBean.getNombreZona(),1);
                    }else{
                       int cantidad = mapaZona.get(servicioOfertaBean.getNombreZona());
                        mapaZona.put(servicioOfertaBean.getNombreZona(),cantidad + 1);
                    }
                }
                toolbar.setTitle("Ofertas (" + listaAntiguasOfertas.size() + ")");

                mensaje = "";
                // With the map above, mensaje becomes "2 en centro,  en norte, ". A count of 1
                // omits the number, and every entry ends with ", ".
                for (Map.Entry<String, Integer> entry : mapaZona.entrySet()) {
                    String key = entry.getKey();
                    Integer value = entry.getValue();
                    if(value == 1){
                        mensaje += " en " +  key.toLowerCase() + ", ";
                    }else{
                        mensaje += value+ " en " + key.toLowerCase()  + ", ";
                    }
                }
                // The adapter gets the person's vehicle type and the filtered list. Registering
                // this activity as its listener routes card taps to onTomarServicio.
                servicioAdapter = new ServicioOfertaAdapter(personaBean.getTipoVehiculoId(), listaAntiguasOfertas);
                servicioAdapter.setOnClickListener(this);
            } else {
                // A null list still gets an empty adapter, so the empty image is shown instead of
                // a stale list, and no stale summary is spoken.
                mensaje = "";
                servicioAdapter = new ServicioOfertaAdapter(personaBean.getTipoVehiculoId(), new ArrayList<ServicioOfertaBean>());
            }


            listaServicio.setAdapter(servicioAdapter);
            listaServicio.getLayoutManager().onRestoreInstanceState(state);
            servicioAdapter.notifyDataSetChanged();
            actualizarVisibilidadListaServicio();


            if(mensaje != null && !mensaje.isEmpty()) {
                // A single 700 ms tick delays the speech. onFinish reads the mensaje field when it
                // fires, not when the timer starts.
                new CountDownTimer(700, 700) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        leerTexto(mensaje);
                    }
                }.start();
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    public void onBackPressed() {

        // CLEAR_TOP with SINGLE_TOP reuses an existing MenuPrincipalActivity and removes the
        // activities above it. This screen then finishes itself.
        Intent intent = new Intent(mContext, MenuPrincipalActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }


    @Override
    public void onTomarServicio(final ServicioOfertaBean servicioOfertaBean) {
        // A null offer is ignored. Unlike the other tasks here, this one uses plain execute(), not
        // the thread pool.
        if(servicioOfertaBean != null) {
            try {
                TomarServicioOfertaToServer mTask = new TomarServicioOfertaToServer();
                mTask.execute(servicioOfertaBean);
            }catch (Exception e){
                log(ERROR, e);
            }
        }

    }


    /**
     * onPreExecute shows a non-cancelable progress dialog and waits a random interval from
     * Utils.getRandomNumberFrom(500, 1000). doInBackground claims the offer for the person, and
     * onPostExecute closes the dialog and acts on the reply.
     */
    private class TomarServicioOfertaToServer extends AsyncTask<ServicioOfertaBean,Void,NotificacionBean>{

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            try {
                pDialog = new ProgressDialog(mContext);
                pDialog.setMessage("Solicitando el servicio...");
                pDialog.setCancelable(false);
                pDialog.show();
            }catch(Exception e){
                log(ERROR, e);
            }
            try {
                // onPreExecute runs on the thread that called execute, so this pause happens there
                // before the request starts.
                Thread.sleep(Utils.getRandomNumberFrom(500, 1000));
            }catch(InterruptedException e){
                log(ERROR, e);
            }
        }

        @Override
        protected NotificacionBean doInBackground(ServicioOfertaBean... servicioOfertaBeen) {
            // Sends only the offer id and the person id. A null reply means no usable answer came
            // back.
            return NetworkUtilities.setServicioOferta(servicioOfertaBeen[0].getId(), personaBean.getId());
        }

        @Override
        protected void onPostExecute(NotificacionBean notificacionBean) {
            super.onPostExecute(notificacionBean);
            try{
                if(pDialog != null && pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }catch(Exception e){
                log(ERROR, e);
            }
            try {
                // Three outcomes. Success hands over to validarServicioEnOferta. Refusal shows the
                // server's message and removes that service from the list. No reply shows a
                // generic toast.
                if (notificacionBean != null) {
                    if (notificacionBean.isSuccess()) {
                        validarServicioEnOferta(notificacionBean);
                    } else {
                            miToast.show(notificacionBean.getMsg());
                            // The row is found by the servicioId in the reply, not by the bean
                            // that was tapped.
                            int posicion = servicioAdapter.getPosition(notificacionBean.getServicioId());
                            servicioAdapter.removeItem(posicion);
                            servicioAdapter.notifyDataSetChanged();
                    }
                } else {
                    miToast.show("Servicio no disponible");
                }
            } catch (Exception e) {
                log(ERROR, e);
            }
        }
    }

    /**
     * Accepts a taken offer only if it succeeded, fake GPS is off, the button state is DISPONIBLE
     * and no service is already running. If any check fails, it does nothing. When all pass, it
     * marks the driver in service, stamps the notification, sends it over UDP, stores it locally
     * and opens MapaServicioV2Activity. Exceptions are only logged.
     */
    protected void validarServicioEnOferta(NotificacionBean notificacion) {
        try {
            if (notificacion != null && notificacion.isSuccess()) {

                NotificacionDao mNotificacionDao = NotificacionDao.getInstance(mContext);
                //verificamos si en el celular esta activado el gps fake
                if(!myPreferencia.isGpsFakeActivado()){
                    if(myPreferencia.getEstadoBoton() == AccionesActivity.DISPONIBLE){
                        if(!myPreferencia.inServicio()){
                            try {
                                // These preferences are written before the insert, so they hold
                                // even when the insert below returns no positive id.
                                myPreferencia.setServicio(true);
                                myPreferencia.verBotonCancelarServicio(true);
                                notificacion.setMostrarServicio(true);
                                notificacion.setPendiente(false);
                                notificacion.setLongDate(new Date().getTime());
                                notificacion.setEstadoId(4L);

                                EnviarUDP mTask = new EnviarUDP();
                                // The UDP send is started on the thread pool before the insert, so
                                // it runs alongside the database write below.
                                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,notificacion);

                                // insert returns the new row id. Only a positive id is copied into
                                // the notification, switches the button to OCUPADO and opens the
                                // map.
                                long response = mNotificacionDao.insert(notificacion);
                                if (response > 0) {
                                    notificacion.setId(response);
                                    setEstadoBoton(AccionesActivity.OCUPADO);
                                    // The map receives the coordinates, the service id and the
                                    // whole notification as a Parcelable.
                                    Intent mIntent = new Intent(mContext, MapaServicioV2Activity.class);
                                    mIntent.putExtra("latitud", notificacion.getLatitud());
                                    mIntent.putExtra("longitud", notificacion.getLongitud());
                                    mIntent.putExtra("servicioId", notificacion.getServicioId());
                                    mIntent.putExtra("notificacion", notificacion);
                                    startActivity(mIntent);
                                }
                            }catch(Exception e){
                                Utils.log(TAG,e);
                            }
                        }

                    }
                }
            }
        }catch(Exception e){
            Log.e(TAG,e.toString());

        }

    }
}
