/*
 * Base activity for the driver screens. onCreate loads the user, the map and zoom settings, the
 * status drawables and a text-to-speech engine. It also registers a ProgressReceiver for the
 * "REQUEST_PROCESSED_POSITIONS_NMTAXI" action, which reads the "casoMensaje" extra and calls
 * protected hooks that are empty here and that subclasses override. Driver availability, service
 * state and taximeter figures live as keys in the "preferencias" SharedPreferences, so screens
 * share them. The taximeter runs in order: iniciarTaximetro, then finalizarTaximetro or
 * finalizarTaximetroInServicio; both finishing paths end in calcularRecargoFinal. AsyncTasks
 * cancel the turn, fetch a pending service and send UDP reports. Every other method uses fields
 * set in onCreate, so onCreate must run first.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.LugarRecargoDao;
import com.fenvirel.nmtaxi.dao.NotificacionDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.framework.CustomToast;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.LugarRecargo;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.RespuestaTurno;
import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;
import com.fenvirel.nmtaxi.modelo.TurnoPrincipal;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.sync.ClienteUdp;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.AppList;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.NotificacionNMTaxiManager;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements TextToSpeech.OnInitListener so that the engine built in onCreate with this as
 * listener reports back to onInit, which sets the language.
 */
public class BaseActionBarActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Set at field initialisation, before onCreate, from the application context. In the code
     * shown only EnviarEstadoServidor reads it, to decide whether to show its result toast.
     */
    public SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NMTaxiApp.getContext());
    //ACTUALIZACION DE INTERFAZ GRAFICA
    public static String TAG;
    /**
     * Values of the "casoMensaje" broadcast extra that ProgressReceiver switches on. A code with
     * no case, or a missing extra read as 0, is ignored.
     */
    public static final int GPS_POINT = 2;
    public static final int SERVICIO = 4;
    public static final int TAXIMETRO = 6;
    public static final int FINALIZAR_TURNO = 8;
    public static final int FINALIZAR_SERVICIO = 9;
    public static final int UPDATE_BOTON_PRINCIPAL = 10;//Actualizar boton
    public static final int UPDATE_TURNO_MENU_PRINCIPAL = 11;
    public static final int MENSAJE_CHAT = 12;
    public static final int SERVICIO_EN_OFERTA = 13;
    public static final int ACTUALIZAR_ESTADO_CONTACTO_CHAT = 14;
    public static final int SERVICIO_RESERVADO = 15;
    public static final int ELIMINAR_SERVICIO_EN_OFERTA = 16;
    /**
     * Used as the notification title by setEmergencia; the constant below it is read by no method
     * shown here.
     */
    protected static final String ACCIONES = "Acciones";
    protected static final String EMERGENCIA = "Emergencia";
    protected ActionBar actionBar;
    protected Toolbar toolbar;
    protected CustomToast miToast;
    protected Context mContext;
    protected MyPreferencia myPreferencia;
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences defaultSharedPreferences;
    /**
     * Working copy of the "disponibilidad" key. setDisponible reloads it before toggling, so a
     * stale value here never decides the result.
     */
    private int swDisponible;
    protected String myUrlNoticias;
    protected String myUrlSoporte;
    protected String myUrlTienda;
    protected Vibrator vibrador;
    protected TextToSpeech tts;
    private ProgressReceiver rcv;
    protected PersonaBean personaBean;
    protected NotificacionDao mNotificacionDao;
    protected NotificacionNMTaxiManager notificacionNMTaxiManager;
    protected Drawable drwDisponible;
    protected Drawable drwOcupado;
    protected Drawable drwDescanso;
    protected Drawable drwFueraServicio;
    protected Drawable drwSuspendido;
    protected Drawable drwBloqueado;
    protected Drawable drwGris;
    /**
     * Map zoom levels and the rotate flag, read from preferences in onCreate with defaults 12, 17
     * and 12 and false, for subclasses to use.
     */
    protected int zoomServer;
    protected int reporteZoom;
    protected int animationZoom;
    protected boolean pointRotate;
    /**
     * Asks the server to cancel the driver's turn, using the stored user. A successful answer
     * starts GetServicioPendiente, so a service that was waiting can still reach the driver.
     */
    private class Cancelarurno extends AsyncTask<Void, Void, RespuestaTurno> {

        @Override
        protected RespuestaTurno doInBackground(Void... params) {

            RespuestaTurno respuestaTurno;

            // Repeats the request, a few seconds apart, until a non-null response comes back, so
            // onPostExecute receives a response from this path; with no user stored there is no
            // turn to cancel and it stops at once.
            do {
                // The user is read on each pass, so the loop stops once it is null.
                respuestaTurno = NetworkUtilities.cancelarTurnoBahia(personaBean);
                if (respuestaTurno == null && personaBean != null)
                    SystemClock.sleep(5000);
            }while (respuestaTurno==null && personaBean!=null);

            return respuestaTurno;
        }

        @Override
        protected void onPostExecute(RespuestaTurno respuestaTurno) {

            // A null response reaches this point only when no user was stored; getSuccess decides
            // whether to look for a pending service.
            if(respuestaTurno!=null){
                if(respuestaTurno.getSuccess()){
                    new GetServicioPendiente().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

        }
    }

    /**
     * Receives the app's own position and state broadcasts for as long as the activity lives,
     * between onCreate and onDestroy. It keeps receiving while the activity is paused.
     */
    public class ProgressReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                // Without extras nothing is done. getInt gives 0 for a missing "casoMensaje", and
                // no case matches 0.
                if(intent!=null && intent.getExtras()!=null){
                    int casoMensaje = intent.getExtras().getInt("casoMensaje");

                    switch (casoMensaje){
                        case GPS_POINT:
                            // GPS_POINT and SERVICIO carry their parcelable under a key equal to
                            // the action name. The other cases use the bean's TAG or
                            // "notificacion".
                            GpsPointBean gpsPointBean = intent.getExtras().getParcelable("REQUEST_PROCESSED_POSITIONS_NMTAXI");
                            onGpsPoint(gpsPointBean);
                            break;
                        case UPDATE_BOTON_PRINCIPAL:
                            onUpdateUIBoton();
                            break;
                        case TAXIMETRO:
                            // Taximeter ticks are dropped unless "taximetroEstado" is true, which
                            // is set by iniciarTaximetro and cleared by calcularRecargoFinal.
                            if(taximetroCorriendo()){
                                onTaximetroUpdate();
                            }
                            break;
                        case SERVICIO:
                            NotificacionBean notificacionBean = intent.getExtras().getParcelable("REQUEST_PROCESSED_POSITIONS_NMTAXI");
                            onServicio(notificacionBean);
                            break;
                        case UPDATE_TURNO_MENU_PRINCIPAL:
                            TurnoPrincipal turnoPrincipal = intent.getExtras().getParcelable(TurnoPrincipal.TAG);
                            actualizarUITurno(turnoPrincipal);
                            break;
                        case MENSAJE_CHAT:
                            MensajeChatBean mensajeChatBean = intent.getExtras().getParcelable(MensajeChatBean.TAG);
                            mensajeChatEntrante(mensajeChatBean);
                            break;
                        case SERVICIO_EN_OFERTA:
                            ArrayList<ServicioOfertaBean> servicioOfertaBeans = intent.getExtras().getParcelableArrayList(ServicioOfertaBean.TAG);
                            onActualizarServicioOferta(servicioOfertaBeans);
                            break;
                        case ELIMINAR_SERVICIO_EN_OFERTA:
                            ArrayList<ServicioOfertaBean> servicioOfertaBeans2 = intent.getExtras().getParcelableArrayList(ServicioOfertaBean.TAG);
                            onEliminarServicioOferta(servicioOfertaBeans2);
                            break;
                        case ACTUALIZAR_ESTADO_CONTACTO_CHAT:
                            onActualizarEstadoContactoChat();
                            break;
                        case FINALIZAR_TURNO:
                            // TurnoActivity closes only while still in a turn;
                            // SolicitarTurnoActivity always closes. On every screen a
                            // pending-service lookup starts afterwards.
                            if (TAG.equals(TurnoActivity.class.getSimpleName())) {
                                if (myPreferencia.inTurno()) {
                                    onFinishVentanaTurno();
                                }
                            }else
                            if (TAG.equals(SolicitarTurnoActivity.class.getSimpleName())) {
                                onFinishVentanaTurno();
                            }
                            new GetServicioPendiente().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            break;
                        case FINALIZAR_SERVICIO:
                            try {
                                // Only the service map, alarm and service list screens react. The
                                // flags clear the task, so the main menu becomes the only activity
                                // left.
                                if (TAG.equals(MapaServicioV2Activity.class.getSimpleName())
                                        || TAG.equals(AlarmaActivity.class.getSimpleName()) || TAG.equals(ListaServicioActivity.class.getSimpleName())) {
                                    Intent inten = new Intent(mContext, MenuPrincipalActivity.class);
                                    inten.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(inten);
                                    finish();
                                }
                            }catch (Exception e){
                                log(ERROR,e);
                            }
                            break;
                        case SERVICIO_RESERVADO:
                            // A reserved service is only written to the log; no hook is called.
                            NotificacionBean servicioBean = intent.getExtras().getParcelable("notificacion");
                            if(servicioBean!=null){
                                Log.e(TAG, servicioBean.toString());
                            }else{
                                Log.e(TAG, "Servicio nulo");
                            }
                            break;
                    }
                }
            }catch (Exception e){
                // A bad parcelable or an exception from a subclass hook is logged here and not
                // thrown out of onReceive.
                log(ERROR,e);
            }
        }
    }
    /**
     * Two Firebase topic names built in onCreate. For example, user id 42 and company 7 give
     * "_novus_nmtaxi_usuario_42" and "_novus_nmtaxi_empresa_7". With no stored user both entries
     * stay null.
     */
    protected String ALL_TOPIC[] = new String[2];
    protected String topicBase = "_novus_nmtaxi_";
    /**
     * Levels accepted by log(); any other value is dropped there.
     */
    public final int DEBUG = 1;
    public final int INFO = 2;
    public final int ERROR = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mContext = this;
        // Set here and again in onResume, so the static tag follows the screen in front.
        TAG = mContext.getClass().getSimpleName();//Name Activity
        vibrador = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);//Vibrator
        mSharedPreferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        myPreferencia = MyPreferencia.getInstance(mContext);
        notificacionNMTaxiManager = NotificacionNMTaxiManager.getInstance(mContext);
        miToast = new CustomToast(mContext, Toast.LENGTH_LONG);
        pointRotate = mSharedPreferences.getBoolean("pointRotate", false);
        zoomServer = mSharedPreferences.getInt("inicialZoom", 12);
        animationZoom = mSharedPreferences.getInt("animacionZoom", 12);
        reporteZoom = mSharedPreferences.getInt("reporteZoom", 17);
        // Availability code, where 0 is off duty, 1 is available and 2 is busy, as the
        // getEstadoBoton note says.
        swDisponible = mSharedPreferences.getInt("disponibilidad", 0);
        // Each link falls back to a string resource when the key was never saved.
        myUrlNoticias = mSharedPreferences.getString("urlNoticias",String.valueOf(getText(R.string.configuracion_ip)));
        myUrlSoporte = mSharedPreferences.getString("linkSoporte",String.valueOf(getText(R.string.url_soporte)));
        myUrlTienda = mSharedPreferences.getString("linkTienda",String.valueOf(getText(R.string.url_tienda)));
        UserBeanDao userBeanDao = UserBeanDao.getInstance(mContext);
        // May be null before login. Later code then either skips work (Cancelarurno,
        // GetServicioPendiente) or throws inside a try and logs it (setNotificacion).
        personaBean = userBeanDao.getUserBean();
        if(personaBean!=null){
            ALL_TOPIC[0]=topicBase+"usuario_"+personaBean.getId();
            ALL_TOPIC[1]=topicBase+"empresa_"+personaBean.getEmpresaId();
        }
        mNotificacionDao = NotificacionDao.getInstance(this);
        // The engine starts asynchronously; its language is set only once onInit reports SUCCESS.
        tts = new TextToSpeech(this,this);
        //Colorear barra
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                //Tintar superior
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        drwDisponible = getResources().getDrawable(R.drawable.boton_estado_taxista_disponible);
        drwOcupado = getResources().getDrawable(R.drawable.boton_estado_taxista_ocupado);
        drwDescanso = getResources().getDrawable(R.drawable.descanso_corto);
        drwFueraServicio = getResources().getDrawable(R.drawable.outservice);
        drwSuspendido = getResources().getDrawable(R.drawable.suspend);
        drwBloqueado = getResources().getDrawable(R.drawable.suspend);
        drwGris = getResources().getDrawable(R.drawable.inactivo);
        // Registered once per instance here and unregistered in onDestroy, so each live activity
        // has its own receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("REQUEST_PROCESSED_POSITIONS_NMTAXI");
        rcv = new ProgressReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            //Solo recibe difusiones de la propia app
            this.registerReceiver(rcv, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(rcv, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the speech engine is stopped and released after
        // it.
        if(rcv!=null)unregisterReceiver(rcv);
        if(tts!=null){
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Needs a layout that contains R.id.appbar, so it must be called after setContentView. The
     * argument turns the up arrow on or off, and onOptionsItemSelected maps that arrow to back.
     */
    public void configurarActionBar(boolean inicio){
    	
    	toolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(toolbar);
    	actionBar = getSupportActionBar();

        //Modificar Color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setNavigationBarColor(this.getResources().getColor(R.color.primary));
        }else{
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
        }

    	actionBar.setDisplayHomeAsUpEnabled(inicio);
        actionBar.setHomeButtonEnabled(inicio);
    }
	/**
	 * Toggles between 1 (available) and 2 (busy), for example 1 → 2. Any other code is written
	 * back unchanged through setEstadoBoton, which still applies that method's side effects.
	 * Returns the new code.
	 */
	public int setDisponible() {

        swDisponible = getEstadoBoton();
        if (swDisponible==1) {
            swDisponible=2;
        }else if (swDisponible==2) {
            swDisponible=1;
        }
        setEstadoBoton(swDisponible);
		return swDisponible;
	}
    //1 disponible y 2 ocupado
    public void setEstadoBoton(int disponibilidad) {
        // The flag is whether the code changes. It is computed before the commit, while
        // getEstadoBoton still returns the old value.
        myPreferencia.reportarce(getEstadoBoton()!=disponibilidad);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("disponibilidad", disponibilidad);
        mEditor.commit();
        // Every code except 1 and 3 starts a turn cancellation on the server, including a repeat
        // of the current code.
        if(disponibilidad!=1 && disponibilidad!=3){
            //Se Cancel el turno o la reserva del taxi
            new Cancelarurno().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Busy also ends the local turn flag; available clears cached data through
        // Utils.limpiarCacheSinBahia.
        if (disponibilidad==2) {
            myPreferencia.setInTurno(false);
        }else if (disponibilidad==1) {
            Utils.limpiarCacheSinBahia(mContext);
        }
	}
    /**
     * Stores a local status record. The msg argument becomes the title, and msg is then reused for
     * the label that matches the code, for example 14 → "Accidente" and unknown codes →
     * "Inactivo". Event and type are both 50.
     */
    public void setNotificacion(String msg, int disponibilidad) {
        try{
            NotificacionBean notificacionBean = new NotificacionBean();
            notificacionBean.setTitulo(msg);
            switch (disponibilidad){
                case 1:
                    msg = "Disponible";
                    break;
                case 2:
                    msg = "Ocupado";
                    break;
                case 3:
                    msg = "Inicio turno";
                    break;
                case 4:
                    msg = "Fin turno";
                    break;
                case 5:
                    msg = "Descanzo";
                    break;
                case 6:
                    msg = "Fuera de servicio";
                    break;
                case 7:
                    msg = "Suspendido";
                    break;
                case 8:
                    msg = "Panico";
                    break;
                case 9:
                    msg = "Ambulancia";
                    break;
                case 10:
                    msg = "Policia";
                    break;
                case 11:
                    msg = "Mecanico";
                    break;
                case 12:
                    msg = "Bomberos";
                    break;
                case 13:
                    msg = "Grua";
                    break;
                case 14:
                    msg = "Accidente";
                    break;
                default:
                    msg = "Inactivo";
            }
            notificacionBean.setMsg(msg);
            // Uses the app's live GPS point when there is one. Otherwise it uses the last saved
            // "latitud"/"longitud", or fixed defaults when those were never saved.
            if(NMTaxiApp.getGpsPointBean()!=null){
                notificacionBean.setLatitud(NMTaxiApp.getGpsPointBean().getmLatitude());
                notificacionBean.setLongitud(NMTaxiApp.getGpsPointBean().getmLongitude());
            }else{
                double ltd = mSharedPreferences.getFloat("latitud", 10.989381F);
                double lgn = mSharedPreferences.getFloat("longitud", -74.803F);
                notificacionBean.setLatitud(ltd);
                notificacionBean.setLongitud(lgn);
            }
            notificacionBean.setEvento(50);
            notificacionBean.setType(50);
            notificacionBean.setLongDate(new java.util.Date().getTime());
            // With no stored user this throws; the catch logs it and no record is inserted.
            notificacionBean.setIdDispositivo(personaBean.getId());
            mNotificacionDao.insert(notificacionBean);
        }catch (Exception e){
            log(ERROR,e);
        }
    }

    /**
     * Keeps the emergency code under its own key, so the "disponibilidad" state is untouched. It
     * then records a notification titled "Emergencia" with the matching label, for example 8 →
     * "Panico".
     */
    public void setEmergencia(int disponibilidad) {
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("disponibilidadAux", disponibilidad);
        mEditor.commit();
        setNotificacion(EMERGENCIA,disponibilidad);
    }

    public int getEstadoBoton() {
        return mSharedPreferences.getInt("disponibilidad",0);//0 Es fuera de circulacion 1 disponible y 2 ocupado
    }

    /**
     * -1 means no service state has been saved.
     */
    public int getEstadoServicio() {
        return mSharedPreferences.getInt("estadoServicio",-1);
    }
    /**
     * Updates the live GPS point, when present, so later position reports carry the service id and
     * state. Only the state is saved to preferences; the service id is not.
     */
    public void setEstadoServicio(long servicio, int estadoServicio) {
        if(LocalizacionService.getGpsPointBean()!=null){
            LocalizacionService.getGpsPointBean().setServicioId(servicio);
            LocalizacionService.getGpsPointBean().setEstadoServicioId(estadoServicio);
        }
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("estadoServicio",estadoServicio);
        editor.commit();
    }

    public void  setInJornada(boolean inJornada) {
        SharedPreferences.Editor editor= mSharedPreferences.edit();
        editor.putBoolean("inJornada",inJornada);
        editor.commit();
    }

    public boolean inJornada() {
        return mSharedPreferences.getBoolean("inJornada",false);
    }

    /**
     * Writes the "reportarce" key straight into the "preferencias" file.
     */
    public void presedButton(boolean presionado) {
        SharedPreferences.Editor editor= mSharedPreferences.edit();
        editor.putBoolean("reportarce",presionado);
        editor.commit();
    }

    public boolean inServicio() {
        return myPreferencia.inServicio();
    }

    /**
     * Defaults are true for the cancel button and for spoken text, and "NOK" when no registration
     * id was saved.
     */
    public boolean verBotonCancelarServicio() {
        return mSharedPreferences.getBoolean("cancelarServicio",true);
    }

    public boolean isVozActivado() {
        return defaultSharedPreferences.getBoolean("leerTexto",true);
    }

    public String getRegistrationId() {
        return mSharedPreferences.getString("registration_id","NOK");
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
	    // Only the home/up arrow is handled, as a back press.
	    switch (item.getItemId()) {

	    case android.R.id.home:
	    	onBackPressed();
	        break;
	    }
	    return false;

	}
	
	/**
	 * DEBUG and INFO go to Logcat with the stack trace, and ERROR goes through Utils.log, all
	 * under the current TAG.
	 */
	public void log(int nivel, Exception e){
		switch (nivel) {
		case DEBUG:
			Log.d(TAG,e.toString(),e);
			break;
		case INFO:
			
			Log.i(TAG,e.toString(),e);
			break;
		case ERROR:
            Utils.log(TAG, e);
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // On each resume this screen becomes the current activity and keeps the screen on. GPS,
        // network and overlay checks follow in that order.
        TAG = mContext.getClass().getSimpleName();//Name Activity
        NMTaxiApp.setCurrentActivity(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // activateGps builds its dialog on NMTaxiApp.getCurrentActivity(), so it must come after
        // setCurrentActivity.
        activateGps(LocationManager.GPS_PROVIDER);
        isOnline();
        validarOverlayPermission();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Speech stops when the activity leaves the foreground; the engine is released in onDestroy.
        if(tts!=null){
            tts.stop();
        }
        // Clears the current activity so that the dialog and screen code that reads it does not
        // target a paused screen.
        NMTaxiApp.setCurrentActivity(null);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * When overlay drawing is not allowed, the system settings page for this package opens, and it
     * opens again on every resume until permission is given.
     */
    private void validarOverlayPermission() {
        try{
            if (!Utils.canDrawOverlays(mContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }catch (Exception e){
            log(ERROR,e);
        }
    }

    /**
     * Speaks only when the "leerTexto" preference is on. QUEUE_FLUSH drops any speech still
     * queued, so the newest text always wins. Exceptions from the engine are logged, not thrown.
     */
    protected synchronized void leerTexto(String texto) {
        try{
            if(isVozActivado()){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The utterance id comes from this object's hashCode, so one activity reuses
                    // the same id for every utterance.
                    String utteranceId=hashCode() + "";
                    tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                } else {
                    //noinspection deprecation
                    HashMap<String, String> map = new HashMap<>();
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
                    tts.speak(texto, TextToSpeech.QUEUE_FLUSH, map);
                }

            }
        }catch (Exception e){
            log(ERROR,e);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.getDefault());
        }
    }

    protected boolean taximetroCorriendo(){
        return mSharedPreferences.getBoolean("taximetroEstado",false);
    }

    /**
     * Starts a fare. It clears the surcharge flags, marks the meter running and saves the start
     * position. It then sets the driver busy unless suspended, and computes the starting charge.
     */
    protected void iniciarTaximetro(){
        try {
            SharedPreferences.Editor editor=mSharedPreferences.edit();
            editor.putString("recargoServicio","$0");
            editor.putBoolean("placeTerminal",false);
            editor.putBoolean("placeGranabastos",false);
            editor.putBoolean("placeAeropuerto",false);

            editor.putBoolean("recargoNocturno",false);
            editor.putBoolean("carreraMinima",false);
            editor.putBoolean("servicioHora",false);

            editor.putBoolean("taximetroEstado",true);
            // With no GPS fix the getter gives null and this throws. The catch keeps the other
            // edits, and the start coordinates keep their old value, which is 0 after a finished
            // fare.
            try{
                editor.putFloat("inicialLatitud",(float)NMTaxiApp.getGpsPointBean().getmLatitude());
                editor.putFloat("inicialLongitud", (float) NMTaxiApp.getGpsPointBean().getmLongitude());
            } catch (Exception e) {
                log(ERROR, e);
            }
            // Committed before calcularRecargoInicial, which reads the start coordinates back from
            // preferences.
            editor.commit();
            if (getEstadoBoton() != AccionesActivity.SUSPENDIDO) {
                setEstadoBoton(AccionesActivity.OCUPADO);
            }
            calcularRecargoInicial();
        }catch (Exception e){
            log(ERROR,e);
        }
    }

    /**
     * When the given provider is off and some activity is in front, a dialog that cannot be
     * dismissed by tapping outside asks the user to enable it. Accept opens location settings;
     * cancel closes this activity.
     */
    protected void activateGps(String CodeGps) {
        try {
            LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            boolean statusOfGPS = manager.isProviderEnabled(CodeGps);
            if (!statusOfGPS && NMTaxiApp.getCurrentActivity()!=null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NMTaxiApp.getCurrentActivity());
                builder.setTitle(mContext.getString(R.string.enable_gps_title));
                builder.setMessage(mContext.getString(R.string.enable_gps_message));
                builder.setPositiveButton(mContext.getString(R.string.boton_aceptar), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog,
                            @SuppressWarnings("unused") final int id) {
                        Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        callGPSSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Started from the current activity with NEW_TASK, since that activity may
                        // be a different screen from this one.
                        NMTaxiApp.getCurrentActivity().startActivity(callGPSSettingIntent);

                    }
                });
                builder.setNegativeButton(mContext.getString(R.string.boton_cancelar), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog,
                            @SuppressWarnings("unused") final int id) {
                        try {
                        	dialog.dismiss();
                        	dialog.cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
                        finish();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }

        } catch (Exception e) {
            log(ERROR, e);
        }
    }

	/**
	 * Offline: shows the no-network bar and an alert. Online: restores the normal bar. The bar is
	 * changed only after configurarActionBar has set actionBar.
	 */
	protected void isOnline(){
        if(!Utils.isOnline(mContext)){
        	try {
                if(actionBar!=null){
                    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_sin_red));
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(NMTaxiApp.getCurrentActivity());
                builder.setTitle(mContext.getString( R.string.red_title));
				builder.setMessage(mContext.getString(R.string.red_mensaje));
                builder.setPositiveButton(mContext.getString(R.string.boton_aceptar), new DialogInterface.OnClickListener(){

                    public void onClick(DialogInterface dialog,
                            @SuppressWarnings("unused") final int id) {
                    	dialog.dismiss();
                        
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
			} catch (Exception e) {
				log(ERROR, e);
			}
        }else{
            if(actionBar!=null){
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
            }
        }
    }

    protected void finalizarVentana(){
        try{
            // Same flags as the FINALIZAR_SERVICIO case: the main menu replaces the whole task.
            Intent returnIntent = new Intent(mContext, MenuPrincipalActivity.class);
            returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(returnIntent);
            finish();
        }catch (Exception e){
            log(ERROR,e);
        }
    }

    /**
     * Ends the fare. The driver goes back to available only while in a working day, not in a
     * service and not suspended; otherwise a toast explains why. The final fare is computed in
     * every case, even when the state change is refused.
     */
    protected void finalizarTaximetro(){
        try{
            if (inJornada()) {
                if(!inServicio()){
                    if (getEstadoBoton() != AccionesActivity.SUSPENDIDO) {
                        setEstadoBoton(AccionesActivity.DISPONIBLE);
                    }
                }else{
                    miToast.show("Accion no permitida durante un servicio");
                }
            }else{
                miToast.show("Debes iniciar Jornada");
            }
            calcularRecargoFinal();
        }catch (Exception e){
            log(ERROR,e);
        }
    }

    /**
     * Finishing variant for use during a service: the availability state is left alone and only
     * the final fare is computed.
     */
    protected void finalizarTaximetroInServicio(){
        try{
            if (!inJornada()) {
                miToast.show("Debes iniciar Jornada");
            }
            calcularRecargoFinal();
        }catch (Exception e){
            log(ERROR,e);
        }
    }

    /****************************************TAXIMETRO*********************************************/
    private void calcularRecargoInicial(){
        // Starting charge. Base = units × unit value; with the defaults, 29 × 79 = 2291, which is
        // below the 5000 minimum. The base is then raised to 5000, units are rewritten as 5000 /
        // 79 ≈ 63.29 and "carreraMinima" is set. The charge of the place where the fare starts is
        // then added once.
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        double latitud = mSharedPreferences.getFloat("inicialLatitud",0);
        double longitud = mSharedPreferences.getFloat("inicialLongitud",0);
        LatLng puntoRecargo = new LatLng(latitud,longitud);
        float totalValorSinRecargosF = mSharedPreferences.getFloat("taximetroUnidadF", 29) * mSharedPreferences.getFloat("taximetroValorUnidadF", 79);

        //Recargo Carrera Minima
        if (totalValorSinRecargosF< mSharedPreferences.getInt("taximetroValorMinima",5000)) {
            // Units are recomputed so that units × unit value equals the minimum again.
            float cant_total_unidades = mSharedPreferences.getInt("taximetroValorMinima",5000)/ mSharedPreferences.getFloat("taximetroValorUnidadF", 79);
            totalValorSinRecargosF = mSharedPreferences.getInt("taximetroValorMinima",5000);
            editor.putBoolean("carreraMinima", true);
            editor.putFloat("taximetroUnidadF", cant_total_unidades);
        }
        float valorRecargoServicioF=0;

        // Looks up the start point against the stored surcharge areas. The place flags set here
        // stop calcularRecargoFinal from charging the same place twice.
        LugarRecargo lugarRecargo = getRecargoLugar(puntoRecargo);

        if(lugarRecargo!=null){

            switch ((int) lugarRecargo.getLugarRecargoId()) {
                case 1:
                    valorRecargoServicioF+= mSharedPreferences.getInt("taximetroPoiTtrasporte",2400);
                    editor.putBoolean("placeTerminal", true);
                    break;
                case 2:
                    valorRecargoServicioF+= mSharedPreferences.getInt("taximetroPoiGranabasto",2700);
                    editor.putBoolean("placeGranabastos", true);
                    break;
                case 3:
                    valorRecargoServicioF+= mSharedPreferences.getInt("taximetroPoiAeropuerto",4200);
                    editor.putBoolean("placeAeropuerto", true);
                    break;
            }
        }

        // Unformatted float text, for example 4200 → "$4200.0". The float itself is also kept for
        // calcularRecargoFinal.
        String valorRecargoServicio = "$"+String.valueOf(valorRecargoServicioF);
        editor.putFloat("valorRecargoServicioF",valorRecargoServicioF);
        editor.putString("recargoServicio", valorRecargoServicio);

        editor.putFloat("totalValorSinRecargosF",totalValorSinRecargosF);

        // Shown total = base + place charge − discount, for example 5000 + 4200 − 0 → "$9200" as
        // formatted by Utils.formatDoubleTo2.
        String totalValor = String.valueOf(Utils.formatDoubleTo2(totalValorSinRecargosF + valorRecargoServicioF - myPreferencia.getTaximetroDescuento()));
        editor.putString("totalServicio","$"+totalValor);
        editor.commit();
        actualizarUITaximetro();

    }

    /**
     * Hooks for subclasses, called by ProgressReceiver with the offered services or those to
     * remove; the list may be null if the extra is missing.
     */
    protected void onActualizarServicioOferta(ArrayList<ServicioOfertaBean> servicioOfertaBeans) {

    }

    protected void onEliminarServicioOferta(ArrayList<ServicioOfertaBean> servicioOfertaBeans) {

    }

    /**
     * Final fare, computed from the last saved position. It reapplies the minimum and adds the
     * place charge for the end point only when that place was not charged at the start. It adds
     * the time surcharge, stores the totals, switches the meter off and clears the start
     * coordinates.
     */
    private void calcularRecargoFinal(){
        SharedPreferences.Editor editor=mSharedPreferences.edit();
        double latitud = mSharedPreferences.getFloat("lastLatitud",0);
        double longitud = mSharedPreferences.getFloat("lastLongitud",0);
        LatLng puntoRecargo = new LatLng(latitud,longitud);
        float totalValorSinRecargosF = mSharedPreferences.getFloat("taximetroUnidadF", 29) * mSharedPreferences.getFloat("taximetroValorUnidadF", 79);
        
        //Recargo Carrera Minima
        editor.putBoolean("carreraMinima", false);
        // Recomputed from the current units, so a fare that grew past the minimum is charged by
        // distance; "carreraMinima" was reset just above.
        if (totalValorSinRecargosF< mSharedPreferences.getInt("taximetroValorMinima",5000)) {
            float cant_total_unidades = mSharedPreferences.getInt("taximetroValorMinima",5000)/ mSharedPreferences.getFloat("taximetroValorUnidadF", 79);
            totalValorSinRecargosF = mSharedPreferences.getInt("taximetroValorMinima",5000);
            editor.putBoolean("carreraMinima", true);
            editor.putFloat("taximetroUnidadF", cant_total_unidades);
        }
        // Starts from the place charge saved at the start, which defaults to 0 if no fare was
        // started.
        float valorRecargoServicioF= mSharedPreferences.getFloat("valorRecargoServicioF",0);

        LugarRecargo lugarRecargo = getRecargoLugar(puntoRecargo);

        if(lugarRecargo!=null){

            switch ((int) lugarRecargo.getLugarRecargoId()) {
                case 1:
                    // Each place flag guards its own charge. For example, a fare from the airport
                    // to the airport pays 4200 only once.
                    if (!mSharedPreferences.getBoolean("placeTerminal", false)) {
                        valorRecargoServicioF+= mSharedPreferences.getInt("taximetroPoiTtrasporte",2400);
                        editor.putBoolean("placeTerminal", true);
                        editor.commit();
                    }
                    break;
                case 2:
                    if (!mSharedPreferences.getBoolean("placeGranabastos", false)) {
                        valorRecargoServicioF+= mSharedPreferences.getInt("taximetroPoiGranabasto",2700);
                        editor.putBoolean("placeGranabastos", true);
                        editor.commit();
                    }
                    break;
                case 3:
                    if (!mSharedPreferences.getBoolean("placeAeropuerto", false)) {
                        valorRecargoServicioF+= mSharedPreferences.getInt("taximetroPoiAeropuerto",4200);
                        editor.putBoolean("placeAeropuerto", true);
                        editor.commit();
                    }
                    break;
            }
        }

        //Revisar Recargo Nocturo
        int recargoNocturnoF=0;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // && binds tighter than ||, so this reads as 22:00–23:59, or 00:00–05:59, or Sunday, or a
        // day Utils.festivo accepts. Night hours take the night value, the rest of a Sunday or
        // holiday the Sunday/holiday value. Example: base 5000, airport 4200 at start, terminal
        // 2400 at end, 23:10 → 5000 + 6600 + 1000 = 12600 before discount.
        if (hour >= 22 && hour <= 23 || hour >= 0 && hour <= 5 || calendar.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY || Utils.festivo(calendar)) {
            recargoNocturnoF = mSharedPreferences.getInt("taximetroNocturno",1000);
            if (hour > 5 && hour < 22) {
                recargoNocturnoF = mSharedPreferences.getInt("taximetroDomingoFestivo",1000);
            }
            editor.putBoolean("recargoNocturno", true);
        }

        String valorRecargoServicio = "$"+String.valueOf(Utils.formatDoubleTo2(valorRecargoServicioF));
        editor.putString("recargoServicio", valorRecargoServicio);
        
        editor.putFloat("totalValorSinRecargosF",totalValorSinRecargosF);

        // The time surcharge appears only in this total and in the "recargoNocturno" flag; it is
        // not saved as a separate amount.
        float totalFinalServicioF = totalValorSinRecargosF +valorRecargoServicioF+recargoNocturnoF;
        
        String totalValor = String.valueOf(Utils.formatDoubleTo2(totalFinalServicioF - myPreferencia.getTaximetroDescuento()));
        editor.putString("totalServicio","$"+totalValor);

        //Apagar Taximetro
        editor.putBoolean("taximetroEstado", false);
        try{
            // Zeroing the start point makes getLatLngInicialTaximetro return null until the next
            // fare.
            editor.putFloat("inicialLatitud",0);
            editor.putFloat("inicialLongitud", 0);
        } catch (Exception e) {
            log(ERROR, e);
        }
        editor.commit();
        actualizarUITaximetro();

    }

    /**
     * Empty hooks for subclasses: a new GPS point, an incoming service, a taximeter tick and a
     * taximeter screen refresh (this last one is called after each fare calculation).
     */
    protected void onGpsPoint(GpsPointBean gpsPointBean) {

    }

    protected void onServicio(NotificacionBean notificacionBean) {

    }

    protected void onTaximetroUpdate() {

    }

    protected void actualizarUITaximetro(){


    }

    /**
     * Returns null when either coordinate is 0, which is the stored value before a start and after
     * a finish.
     */
    public LatLng getLatLngInicialTaximetro(){
        double latitud = mSharedPreferences.getFloat("inicialLatitud",0);
        double longitud = mSharedPreferences.getFloat("inicialLongitud",0);
        if(latitud!=0 && longitud!=0){
            return new LatLng(latitud,longitud);
        }
        return null;
    }

    /**
     * The last position is read from "lastLatitud"/"lastLongitud", which no method shown here
     * writes; 0 in either gives null.
     */
    public LatLng getLatLngFinalTaximetro(){
        double latitud = mSharedPreferences.getFloat("lastLatitud",0);
        double longitud = mSharedPreferences.getFloat("lastLongitud", 0);
        if(latitud!=0 && longitud!=0){
            return new LatLng(latitud,longitud);
        }
        return null;
    }

	/**
	 * Linear scan of all stored surcharge areas. The first area whose inArea accepts the point
	 * wins, and null comes back when none matches or the DAO returns null.
	 */
	private LugarRecargo getRecargoLugar(LatLng latLng) {
		
		ArrayList<LugarRecargo> lugarRecargos;
		LugarRecargoDao recargoDao = LugarRecargoDao.getInstance(mContext);
		lugarRecargos = recargoDao.getAll();
		if(lugarRecargos!=null){
			for (LugarRecargo lugarRecargo : lugarRecargos) {
            	if(lugarRecargo.inArea(latLng)){
            		return lugarRecargo;
            	}
            }
		}
        return null;
    }

    /**
     * Hooks for the main button state and the turn summary broadcasts; the turn object may be
     * null.
     */
    protected void onUpdateUIBoton() {}

    protected void actualizarUITurno(TurnoPrincipal turnoPrincipal) {}

    /**
     * Subscribes to each topic in ALL_TOPIC with "@" replaced by ".". A null entry, as happens
     * with no stored user, throws on replaceAll and is logged, and the loop moves to the next
     * entry.
     */
    protected void subscribeToTopic() {
        if(ALL_TOPIC!=null && ALL_TOPIC.length>0){
            for (int i = 0; i < ALL_TOPIC.length; i++) {
                try{
                    subscribeByTopic(ALL_TOPIC[i].replaceAll("@","."));
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
        }
    }

    /**
     * The Firebase call returns at once; the completion listener only logs success or failure and
     * nothing retries.
     */
    protected void subscribeByTopic(String subscriptionTopic) {
        // subscribe to a topic
        FirebaseMessaging.getInstance().subscribeToTopic(subscriptionTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Utils.log(TAG,"Subscribed to "+subscriptionTopic);
                } else {
                    Utils.log(TAG,"Failed to subscribe "+subscriptionTopic);
                }
            }
        });
    }

    /**
     * Mirror of subscribeToTopic, with the same "@" to "." change and per-entry error handling.
     */
    protected void unsubscribeToTopic() {
        if(ALL_TOPIC!=null && ALL_TOPIC.length>0){
            for (int i = 0; i < ALL_TOPIC.length; i++) {
                try{
                    unsubscribeByTopic(ALL_TOPIC[i].replaceAll("@","."));
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
        }
    }

    protected void unsubscribeByTopic(String subscriptionTopic) {
        // unsubscribe from a topic
        FirebaseMessaging.getInstance().unsubscribeFromTopic(subscriptionTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Utils.log(TAG,"Unsubscribed to "+subscriptionTopic);
                } else {
                    Utils.log(TAG,"Failed to unsubscribe "+subscriptionTopic);
                }
            }
        });
    }



    /**
     * Takes an offered service only when it reports success, fake GPS is off, the driver is
     * available and not already in a service. In that case it marks the driver in service, reports
     * state 1 over the network and shows a notification. The alarm screen opens only after the
     * local insert returns an id.
     */
    protected void mensajeEntrante(NotificacionBean notificacionBean) {
        try{
            if (notificacionBean!=null && notificacionBean.isSuccess()) {
                NotificacionDao notificacionDao = NotificacionDao.getInstance(mContext);
                if(!myPreferencia.isGpsFakeActivado() && myPreferencia.getEstadoBoton()==AccionesActivity.DISPONIBLE) {
                    if(!myPreferencia.inServicio()){
                        try {
                            // Set before the insert, so a second offer that arrives meanwhile
                            // fails the inServicio check and is ignored.
                            myPreferencia.setServicio(true);
                            notificacionBean.setMostrarServicio(true);
                            notificacionBean.setPendiente(true);
                            notificacionBean.setLongDate(new java.util.Date().getTime());
                            notificacionBean.setEstadoId(1L);
                            EnviarUDP enviarUDP = new EnviarUDP();
                            enviarUDP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificacionBean);
                            mostrarNotification(notificacionBean);
                            // Insertion is the last step before the screen opens. If it fails, the
                            // in-service flag and the report already sent are not undone.
                            long id = notificacionDao.insert(notificacionBean);
                            if(id>0){
                                notificacionBean.setId(id);
                                mostrarActivityServicio();
                            }
                        } catch (Exception e) {
                            Utils.log(TAG,e);
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    protected void mensajeChatEntrante(MensajeChatBean mensajeChatBean) {

    }

    protected void onFinishVentanaTurno() {

    }

    protected void onActualizarEstadoContactoChat() { }

    /**
     * Finishes an alarm screen that is already in front, then starts a new one with NEW_TASK,
     * SINGLE_TOP and CLEAR_TOP.
     */
    protected void mostrarActivityServicio() {
        if(NMTaxiApp.getCurrentActivity()!=null && NMTaxiApp.getCurrentActivity().getClass().getSimpleName().equals(AlarmaActivity.class.getSimpleName())){
            NMTaxiApp.getCurrentActivity().finish();
        }
        Intent intent = new Intent(this, AlarmaActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void mostrarNotification(NotificacionBean notificacionBean) {
        try{
            if(notificacionNMTaxiManager!=null){
                Notification notificationHome = notificacionNMTaxiManager.generarNotificacionServicio(notificacionBean);
                // The notification id is the service id cast to int, so a new notification for the
                // same service replaces the old one.
                notificacionNMTaxiManager.mostrarNotificacion((int) notificacionBean.getServicioId(), notificationHome,true);
            }
        }catch (Exception e){
            Utils.log(TAG, e);
        }
	}

    /**
     * Lists every installed package that lacks FLAG_SYSTEM, with its label, icon and package name,
     * in the order the package manager returns them.
     */
    protected List<AppList> getInstalledApps() {
        List<AppList> apps = new ArrayList<>();
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            if ( !isSystemPackage(packageInfo)) {
                String appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                String packageName = packageInfo.applicationInfo.packageName;
                Drawable icon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                apps.add(new AppList(appName, icon,packageName));
            }
        }
        return apps;
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
    /**
     * Sends one GPS point using the UDP mode of ClienteUdp. The reply is shown in a centred toast
     * only when the ver_resultado preference is on.
     */
    protected class EnviarEstadoServidor extends AsyncTask<GpsPointBean, Void, String> {

        @Override
        protected String doInBackground(GpsPointBean... params) {
            return ClienteUdp.send(mContext, personaBean, params[0], ClienteUdp.UDP);
        }

        @Override
        protected void onPostExecute(String result) {

            if (pref.getBoolean(getText(R.string.ver_resultado).toString(), false)) {
                Toast toast=Toast.makeText(mContext, result, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0,0);
                toast.show();
            }
        }
    }

    /**
     * Writes the service id and state into the live GPS point shared through LocalizacionService,
     * then sends it using the WEBSERVICES mode. Any exception, including no GPS point yet, is
     * logged and gives "NOK".
     */
    protected class EnviarUDP extends AsyncTask<NotificacionBean, Void, String> {
        @Override
        protected String doInBackground(NotificacionBean... params) {
            try {
                GpsPointBean gpsPointBean = LocalizacionService.getGpsPointBean();
                gpsPointBean.setServicioId(params[0].getServicioId());
                gpsPointBean.setEstadoServicioId((int) params[0].getEstadoId());
                return ClienteUdp.send(mContext, personaBean, gpsPointBean, ClienteUdp.WEBSERVICES);
            } catch (NetworkOnMainThreadException e) {
                Utils.log(TAG,e);
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
            return "NOK";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Accepts a service directly. The checks are the same as in mensajeEntrante, but the service
     * is saved with state 4, not pending, and with the cancel button shown. After a successful
     * insert the driver is set busy and the service map opens with the coordinates, the service id
     * and the bean.
     */
    protected void validarServicio(NotificacionBean notificacionBean) {
        try{
            if (notificacionBean!=null && notificacionBean.isSuccess()) {
                NotificacionDao notificacionDao = NotificacionDao.getInstance(mContext);
                if(!myPreferencia.isGpsFakeActivado() && myPreferencia.getEstadoBoton()==AccionesActivity.DISPONIBLE) {
                    if(!myPreferencia.inServicio()){
                        try {
                            myPreferencia.setServicio(true);
                            myPreferencia.verBotonCancelarServicio(true);
                            notificacionBean.setMostrarServicio(true);
                            notificacionBean.setPendiente(false);
                            notificacionBean.setLongDate(new java.util.Date().getTime());
                            notificacionBean.setEstadoId(4L);
                            EnviarUDP enviarUDP = new EnviarUDP();
                            enviarUDP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, notificacionBean);
                            long id = notificacionDao.insert(notificacionBean);
                            if(id>0){
                                notificacionBean.setId(id);
                                setEstadoBoton(AccionesActivity.OCUPADO);
                                Intent i = new Intent(mContext, MapaServicioV2Activity.class);
                                i.putExtra("latitud",notificacionBean.getLatitud());
                                i.putExtra("longitud",notificacionBean.getLongitud());
                                i.putExtra("servicioId",notificacionBean.getServicioId());
                                i.putExtra("notificacion",notificacionBean);
                                startActivity(i);
                            }
                        } catch (Exception e) {
                            Utils.log(TAG,e);
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Fetches the user's pending service from the server. Without a stored user it returns null at
     * once. The result goes through mensajeEntrante, which ignores null and unsuccessful answers.
     */
    protected class GetServicioPendiente extends AsyncTask<Void, Void, NotificacionBean>{

        @Override
        protected NotificacionBean doInBackground(Void... params) {
            if(personaBean==null){
                return null;
            }
            return NetworkUtilities.getServicioPendiente(personaBean.getId());
        }

        @Override
        protected void onPostExecute(NotificacionBean notificacionBean) {
            mensajeEntrante(notificacionBean);
        }
    }
}
