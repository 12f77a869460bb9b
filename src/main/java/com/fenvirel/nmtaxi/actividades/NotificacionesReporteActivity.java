/*
 * Lists stored notifications of types 4, 6, 7 and 8 in a RecyclerView. On start it shows the
 * latest 20 from NotificacionDao; when none are stored it downloads the user's alerts, replaces
 * the local table with them and queries again. A side drawer holds a date picker and a search that
 * reloads the list for one whole day. The static date fields and receptorFecha carry the picked
 * day from the static DatePickerFragment back to the activity. Tapping a card opens its image
 * preview when it has one, and otherwise the map screen for that notification.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.framework.adapter.NotificacionAdapter;
import com.fenvirel.nmtaxi.framework.dataitem.NotificacionCard;
import com.fenvirel.nmtaxi.listener.OnDateSelected;
import com.fenvirel.nmtaxi.listener.OnNotificacionListener;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Parametro;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class NotificacionesReporteActivity extends BaseActionBarActivity implements
        OnNotificacionListener, OnDateSelected, View.OnClickListener {

    private DrawerLayout drawerLayout;
    private NavigationView navviewRigth;
    private ArrayList<NotificacionBean> listaNotificacionBeans;
    private RecyclerView viewNotificaciones;
    private TextView txtDia;
    private NotificacionDao mNotificacionDao;
    /**
     * Millisecond bounds of the chosen day at 00:00 and 23:59; buscar runs the day search only
     * when both are above zero.
     */
    private long inicial_, final_;
    /**
     * Static so the static DatePickerFragment can read them as the dialog's start date and
     * overwrite them with the picked one; mes is zero-based, as in Calendar.
     */
    private static int anno, mes, dia;
    /**
     * Time when onCreate ran, used as the latest date the picker allows.
     */
    private static long maxdate;
    /**
     * Activity that receives the picked range; onCreate sets it to this instance so the fragment
     * can reach it.
     */
    static OnDateSelected receptorFecha;
    private NotificacionAdapter mNotificacionAdapter;
    /**
     * Notification type codes passed as the filter to both DAO queries.
     */
    private List<Integer> type = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificaciones_reporte_activity);
        configurarActionBar(true);

        type.add(4);
        type.add(6);
        type.add(7);
        type.add(8);

        mNotificacionDao = NotificacionDao.getInstance(this);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_reporte);
        navviewRigth = (NavigationView) findViewById(R.id.navviewRigth);
        txtDia      = (TextView)findViewById(R.id.txtDia);

        viewNotificaciones = (RecyclerView) findViewById(R.id.listaNotificaciones);
        viewNotificaciones.setLayoutManager(new LinearLayoutManager(this));
        viewNotificaciones.setItemAnimator(new DefaultItemAnimator());

        Calendar cal = Calendar.getInstance();
        anno = cal.get(Calendar.YEAR);
        mes = cal.get(Calendar.MONTH);
        dia = cal.get(Calendar.DAY_OF_MONTH);
        // CREAMOS LOS DOS CALENDAR, INICIAL Y FINAL
        Calendar calinicial = new GregorianCalendar(anno, mes, dia, 0, 0); //DIA INICIAL
        Calendar calfinal = new GregorianCalendar(anno, mes, dia, 23, 59); //DIA FINAL
        // MANDAMOS LOS DOS DIAS AL CALLBACK
        onDateSelected(calinicial.getTimeInMillis(), calfinal.getTimeInMillis());
        //ESTABLECEMOS LA FECHA DE HOY, LA CUAL APUNTARA CADA VEZ SEA ACTUALIZADA
        maxdate = cal.getTimeInMillis();
        // Calendar months start at 0, so month index 2 with day 7 shows as 7/3/ followed by the
        // year.
        String fecha = dia+"/"+(mes+1)+"/"+anno;
        txtDia.setText(fecha);
        receptorFecha = this;

        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other queued AsyncTasks.
        new GetNotificacionesLast20().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alarma_reporte, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_open_menu:
                drawerLayout.openDrawer(navviewRigth);
                break;
        }
        return false;
    }

    @Override
    public void onClicNotificacionBean(NotificacionBean bean) {
        Intent i = new Intent(this,MapaAlertaActivity.class);
        i.putExtra("notificacion",bean);
        i.putExtra("titulo",getTitle());
        startActivity(i);
    }

    @Override
    public void onDateSelected(long initial, long last) {
        // The label is built from the static day fields, not from initial; DatePickerFragment
        // updates them before calling here, so both show the same day.
        String fecha = dia+"/"+(mes+1)+"/"+anno;
        txtDia.setText(fecha);
        this.inicial_ = initial;
        this.final_ = last;
    }

    @Override
    public void onClick(View v) {
        // The adapter uses this activity as the click listener of each card, so v is a card's item
        // view. A preview opens only when the notification has an image, and the text "null"
        // counts as none; any other card goes to the bean's listener, the map.
        NotificacionCard mNotificacionCard = (NotificacionCard)viewNotificaciones.getChildViewHolder(v);
        if(mNotificacionCard!=null && mNotificacionCard.getNotificacionBean()!=null){
            String imagen = mNotificacionCard.getNotificacionBean().getImagen();
            if(imagen!=null && !imagen.equalsIgnoreCase("null")&& !imagen.equalsIgnoreCase("")){
                startActivity(new Intent(this,ArchivoPreviewActivity.class).putExtra("foto", imagen));
            }else{
                mNotificacionCard.getNotificacionBean().getmOnNotificacionBeanListener().onClicNotificacionBean(mNotificacionCard.getNotificacionBean());
            }
        }
    }

    /**
     * Each bean gets this activity as its listener so that a card without an image can call back
     * onClicNotificacionBean. A fresh adapter is set every time, and when the list is null the
     * previous adapter stays.
     */
    private void setDatos() {
        if(listaNotificacionBeans!=null) {
            for (NotificacionBean bean : listaNotificacionBeans) bean.setmOnNotificacionBeanListener(this);
            mNotificacionAdapter = new NotificacionAdapter(listaNotificacionBeans);
            mNotificacionAdapter.setOnClickListener(this);
            viewNotificaciones.setAdapter(mNotificacionAdapter);
        }
    }

    /**
     * Static, as the fragment manager must be able to recreate fragments on its own; it reaches
     * the activity only through the static fields and receptorFecha.
     */
    public static class DatePickerFragment extends android.support.v4.app.DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Initialize a new instance of DatePickerDialog and return it
            DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, anno, mes, dia);
            // No day after the moment the screen opened can be picked.
            dialog.getDatePicker().setMaxDate(maxdate);
            return dialog;
        }
        // FUNCION CALLBACK QUE TE REGRESA LA FECHA QUE SELECCIONASTE
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calinicial = new GregorianCalendar(year, month, day, 0, 0);
            Calendar calfinal = new GregorianCalendar(year, month, day, 23, 59);
            // Stored before the callback so that onDateSelected shows the picked day and the next
            // dialog opens on it.
            anno = year;
            mes = month;
            dia = day;
            receptorFecha.onDateSelected(calinicial.getTimeInMillis(), calfinal.getTimeInMillis());
        }
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void buscar(View view) {
        // onCreate fills both bounds with today's range, so the warning path is reached only if
        // they stay at zero.
        if (inicial_>0 && final_>0) {
            drawerLayout.closeDrawer(navviewRigth);
            // The first argument is the start of the day and the second its end, as
            // GetNotificacionesByFiltro reads them.
            new GetNotificacionesByFiltro().execute(inicial_, final_);
        } else {
            vibrador.vibrate(Parametro.VIBRAR_SHORT);
            Toast.makeText(this, "Rango de hora", Toast.LENGTH_SHORT).show();
        }
    }

    public void limpiar(View view) {
        try{
            // Deletes every stored notification and empties the list on screen, but only while
            // inServicio() is false; otherwise it only vibrates.
            if (!inServicio()) {
                if (mNotificacionDao != null)
                    mNotificacionDao.deleteAllData();
                if (listaNotificacionBeans != null) {
                    listaNotificacionBeans.clear();
                }
                if (mNotificacionAdapter != null){
                    mNotificacionAdapter.notifyDataSetChanged();
                }
            } else {
                vibrador.vibrate(Parametro.VIBRAR_SHORT);
            }
        }catch (Exception ex){log(Log.DEBUG,ex);}
    }

    /**
     * Loads the latest notifications of the chosen types, going to the server only when none are
     * stored, and shows them behind a progress dialog that cannot be cancelled.
     */
    private class GetNotificacionesLast20 extends AsyncTask<Long, NotificacionBean, Void> {
        private ProgressDialog pDialos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialos = new ProgressDialog(mContext);
            pDialos.setCancelable(false);
            pDialos.setMessage(getString(R.string.cargando));
            pDialos.show();
            // The old list is emptied before doInBackground replaces the field with a new one.
            if (listaNotificacionBeans != null)
                listaNotificacionBeans.clear();
        }

        @Override
        protected Void doInBackground(Long... voids) {
            if (mNotificacionDao != null) {
                listaNotificacionBeans = mNotificacionDao.getLast20(type);
                //Buscar en el server
                if(listaNotificacionBeans.size()==0){
                    // Fetches alerts for the logged-in user's id; when the call returns null, the
                    // empty list from the first query stays and the toast below is shown.
                    ArrayList<NotificacionBean> alertas = NetworkUtilities.getAlertas(UserBeanDao.getInstance(mContext).getUserBean().getId());
                    if(alertas!=null){
                        NotificacionDao dao = NotificacionDao.getInstance(mContext);
                        // Old rows are removed before the insert, so the server's list replaces
                        // the local table instead of adding to it; the query that follows applies
                        // the same getLast20 filter.
                        dao.deleteAllData();
                        dao.insert(alertas);
                        listaNotificacionBeans = mNotificacionDao.getLast20(type);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pDialos!=null&&pDialos.isShowing()) {
                pDialos.dismiss();
            }
            if(listaNotificacionBeans==null || listaNotificacionBeans.size()==0)
                Toast.makeText(mContext,"Sin resultados para la fecha seleccionada", Toast.LENGTH_SHORT).show();
            setDatos();
        }
    }

    /**
     * Loads the notifications of the chosen types between two times in milliseconds, given as the
     * first and second arguments.
     */
    private class GetNotificacionesByFiltro extends AsyncTask<Long, NotificacionBean, Void> {
        private long fecha_fi;
        private ProgressDialog pDialos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialos = new ProgressDialog(mContext);
            pDialos.setCancelable(false);
            pDialos.setMessage(getString(R.string.cargando));
            pDialos.show();
            if (listaNotificacionBeans != null)
                listaNotificacionBeans.clear();
        }

        @Override
        protected Void doInBackground(Long... longs) {
            if (mNotificacionDao != null) {
                fecha_fi= longs[1];
                listaNotificacionBeans = mNotificacionDao.getAllByFechaAndType(longs[0],longs[1],type);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pDialos!=null&&pDialos.isShowing()) {
                pDialos.dismiss();
            }
            // Unlike the first load, no toast is shown when the day has no notifications.
            setDatos();
        }
    }
}
