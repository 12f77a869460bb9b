/*
 * Lists the driver's locally stored services (notifications of type 2) and offers ways to start a
 * new one. onResume reloads them from NotificacionDao on a worker thread, and setDatos rebuilds
 * the adapter. onStart also runs GetServicioPendiente. Menu actions clear the stored services, or
 * request a service by typed code or by QR scan, guarded by workday, in-service and button-state
 * checks. Tapping a card opens the map for a result, and onActivityResult writes the returned
 * state back into the matching row.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.framework.adapter.ServicioAdapter;
import com.fenvirel.nmtaxi.framework.dataitem.ServicioCard;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;

public class ListaServicioActivity extends BaseActionBarActivity implements View.OnClickListener, ServicioCard.OnServicioActivoListener{

    /**
     * Request code for opening the map. Only results carrying it update a row's state in
     * onActivityResult.
     */
    public static final int LISTA_SERVICIO = 951;
    private NotificacionDao mNotificacionDao;
    private RecyclerView listaServicio;
    private ArrayList<NotificacionBean> datos;
    private ServicioAdapter servicioAdapter;
    /**
     * Two-digit string from getRandomNumberFrom(10, 99), chosen once per onCreate. It fills the
     * second field of the code dialog.
     */
    private String random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_car_servicios);
        configurarActionBar(true);
        listaServicio = (RecyclerView) findViewById(R.id.listaServicio);
        listaServicio.setLayoutManager(new LinearLayoutManager(this));
        listaServicio.setItemAnimator(new DefaultItemAnimator());
        mNotificacionDao = NotificacionDao.getInstance(this);
        random = String.valueOf(Utils.getRandomNumberFrom(10,99));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_servicio, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_eliminar_servicio:
                try {
                    // Clearing is allowed only outside a service; during one, the device gives a
                    // short vibration instead.
                    if(!inServicio()) {
                        limpiar();
                    }else{
                        vibrador.vibrate(Parametro.VIBRAR_SHORT);
                    }
                } catch (Exception e) {
                    Utils.log(TAG,e);
                }
                break;
            case R.id.action_code:
                // Code entry needs three checks in order: workday started, not in a service, and
                // button DISPONIBLE. Each failure both shows and speaks its own message. The QR
                // action below uses the same three checks.
                if(inJornada()) {
                    if (!inServicio()) {
                        if(getEstadoBoton() == AccionesActivity.DISPONIBLE) {
                            mostrarDialogSolicitarServicio();
                        }else{
                            String msg = "Debe estar disponible";
                            miToast.show(msg);
                            leerTexto(msg);
                        }
                    } else {
                        String msg = "Acción no disponble durante un servicio";
                        miToast.show(msg);
                        leerTexto(msg);
                    }
                }else{
                    String msg = "Debe iniciar jornada";
                    miToast.show(msg);
                    leerTexto(msg);
                }
                break;
            case R.id.action_qrcode:
                if(inJornada()) {
                    if (!inServicio()) {
                        if(getEstadoBoton() == AccionesActivity.DISPONIBLE) {
                            Intent mIntent = new Intent(mContext, LeerQRActivity.class);
                            startActivity(mIntent);
                        }else{
                            String msg = "Debe estar disponible";
                            miToast.show(msg);
                            leerTexto(msg);
                        }
                    } else {
                        String msg = "Acción no disponble durante un servicio";
                        miToast.show(msg);
                        leerTexto(msg);
                    }
                }else{
                    String msg = "Debe iniciar jornada";
                    miToast.show(msg);
                    leerTexto(msg);
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The code field is forced to upper case by AllCaps. Cancel only dismisses. Accept trims the
     * code, flags an empty code on the field, and otherwise dismisses and starts SetServicioByQR
     * with it. The random value shown in the second field is not passed to that task. The dialog
     * is not cancelable, so only its buttons close it.
     */
    private void mostrarDialogSolicitarServicio() {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
            View mView = getLayoutInflater().inflate(R.layout.view_dialog_solicitar_servicio, null);
            mBuilder.setView(mView);

            final AlertDialog aDialog = mBuilder.create();

            final EditText txtCodigoServicio = (EditText) mView.findViewById(R.id.txtCodigoServicio);
            txtCodigoServicio.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

            EditText txtCodigoServicioR = (EditText) mView.findViewById(R.id.txtCodigoServicioR);
            txtCodigoServicioR.setText(random);

            Button btnCancelar = (Button) mView.findViewById(R.id.btnCancelar);
            if(btnCancelar != null) {
                btnCancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if(aDialog != null){
                                aDialog.dismiss();
                            }
                        }catch(Exception e){
                            log(ERROR, e);
                        }
                    }
                });
            }

            Button btnAceptar = (Button) mView.findViewById(R.id.btnAceptar);
            if(btnAceptar != null) {
                btnAceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String codigo = txtCodigoServicio.getText().toString().trim();
                            if(codigo == null || codigo.isEmpty()){
                                txtCodigoServicio.setError("Aqui el código");
                            }else{
                                if(aDialog != null){
                                    aDialog.dismiss();
                                }
                                new SetServicioByQR().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,codigo);
                            }
                        }catch(Exception e){
                            log(ERROR, e);
                        }
                    }
                });
            }
            aDialog.setCancelable(false);
            aDialog.show();
        } catch (Exception e) {
            Utils.log(TAG,e);
        }
    }

    /**
     * Deletes all stored data, then reloads type-2 rows so the list shows whatever the DAO still
     * returns. The reload happens only when datos was already loaded; otherwise the adapter keeps
     * whatever it had.
     */
    public void limpiar(){
        try {
            if (mNotificacionDao != null) {
                mNotificacionDao.deleteAllData();
            }
            if(datos != null){
                // clear() empties the old list object before datos points to the fresh one.
                datos.clear();
                datos = mNotificacionDao.getAllByTypeId(2);
            }
            if(servicioAdapter != null){
                servicioAdapter.setDatos(datos);
                servicioAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){
            log(ERROR, e);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start. onResume follows with the database load, so both tasks are started
        // each time the screen returns.
        GetServicioPendiente getServicioPendiente = new GetServicioPendiente();
        getServicioPendiente.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GetServicioToDB mTask = new GetServicioToDB();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads type-2 notifications off the main thread, then rebuilds the adapter on it.
     */
    private class GetServicioToDB extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            datos = mNotificacionDao.getAllByTypeId(2);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setDatos();
        }
    }

    /**
     * Requests a service by code. The person and the code are sent with null as the second
     * argument. Success passes the reply to validarServicio and closes this screen, refusal shows
     * the server's message, and no reply shows a generic toast.
     */
    private class SetServicioByQR extends AsyncTask<String, Void, NotificacionBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected NotificacionBean doInBackground(String... strings) {

            return NetworkUtilities.setServicioByQR(personaBean, null, strings[0]);
        }

        @Override
        protected void onPostExecute(NotificacionBean notificacionBean) {
            super.onPostExecute(notificacionBean);
            try {
                if (notificacionBean != null) {
                    if (notificacionBean.isSuccess()) {
                        validarServicio(notificacionBean);
                        finish();
                    } else {
                        miToast.show(notificacionBean.getMsg());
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
     * A new adapter is made on every call from the current datos. Both listeners are this
     * activity, and the layout state is saved before and restored after setAdapter to keep the
     * scroll position.
     */
    private void setDatos() {
        try {

            Parcelable state = listaServicio.getLayoutManager().onSaveInstanceState();

            servicioAdapter = new ServicioAdapter(datos, this);
            servicioAdapter.setOnClickListener(this);
            servicioAdapter.setListenerServicioActivo(this);
            listaServicio.setAdapter(servicioAdapter);

            listaServicio.getLayoutManager().onRestoreInstanceState(state);
            servicioAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Shows the reservation text in an info dialog whose single button only closes it.
     */
    private void mostrarInformacionDeReserva(NotificacionBean servicioReserva) {
        try {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
            mBuilder.setIcon(android.R.drawable.ic_dialog_info);
            mBuilder.setTitle("Información de la reserva");
            mBuilder.setMessage(servicioReserva.getInformacionReserva());
            mBuilder.setPositiveButton("Aceptar", null);
            mBuilder.show();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK for LISTA_SERVICIO with non-null data. The first row with the
        // returned servicioId gets its estadoId, and the list is redrawn.
        if (resultCode == RESULT_OK) {
            if (requestCode == LISTA_SERVICIO) {
                if (data == null) {
                    return;
                }

                try {
                    NotificacionBean nBean = data.getParcelableExtra("notificacion");
                    if (nBean != null) {
                        for (NotificacionBean beanArray : datos) {
                            if (beanArray.getServicioId() == nBean.getServicioId()) {
                                beanArray.setEstadoId(nBean.getEstadoId());
                                break;
                            }
                        }
                        servicioAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    log(ERROR, e);
                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The clicked view must be a row of listaServicio. A card with no bean, or a bean whose
        // state is 6, gives a short vibration instead of opening.
        ServicioCard servicioCard = (ServicioCard) listaServicio.getChildViewHolder(view);
        if(servicioCard != null) {
            if(servicioCard.getNotificacionBean() != null) {
                if (servicioCard.getNotificacionBean().getEstadoId() != 6L) {
                    onShowServicioActivo(servicioCard.getNotificacionBean(), true);
                } else {
                    vibrador.vibrate(Parametro.VIBRAR_SHORT);
                }
            }else{
                vibrador.vibrate(Parametro.VIBRAR_SHORT);
            }
        }else{
            vibrador.vibrate(Parametro.VIBRAR_SHORT);
        }
    }

    @Override
    public void onShowServicioActivo(NotificacionBean servicioReserva, boolean QueRequiereResultado) {
        if (servicioReserva != null) {
            if (servicioReserva.getEstadoId() == 26L && servicioReserva.isReserva()) {
                mostrarInformacionDeReserva(servicioReserva);
            } else {
                Intent mIntent = new Intent(mContext, MapaServicioV2Activity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mIntent.putExtra("latitud", servicioReserva.getLatitud());
                mIntent.putExtra("longitud", servicioReserva.getLongitud());
                mIntent.putExtra("servicioId", servicioReserva.getServicioId());
                mIntent.putExtra("notificacion", servicioReserva);
                if (QueRequiereResultado) {
                    startActivityForResult(mIntent, LISTA_SERVICIO);
                } else {
                    startActivity(mIntent);
                    finish();
                }
            }
        } else {
            // A null service shows only a short error toast.
            Toast.makeText(mContext, "704 Error leyendo los datos del servicio", Toast.LENGTH_SHORT).show();
        }
    }
}
