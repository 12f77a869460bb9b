/*
 * Turns successive GPS fixes and a one-second clock thread into taxi fare units. Each new fix goes
 * in through setUbicacionActual, and calcularUnidades then adds the distance moved while speed is
 * positive. It reads elapsed time from the clock's shared static counter and adds one unit when
 * either the distance limit or the time limit is reached. The counters are written to the
 * "preferencias" SharedPreferences. When the "taximetroEstado" flag is off, the same call stops
 * the clock and resets the counters to the stored base. The clock thread broadcasts a tick every
 * second and refreshes the widget.
 */
package com.fenvirel.nmtaxi.utils;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.actividades.BaseActionBarActivity;
import com.fenvirel.nmtaxi.framework.WidgetTaximetro;

public class NMTaximetro {

    private final static String TAG = NMTaximetro.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static NMTaximetro ourInstance;

    private Context mContext;
    private Reloj reloj;
    /**
     * metrosRecorrido and tiempoRecorrido count toward the next unit and go back to 0 each time
     * one is added. unidad is the running total, which starts from the stored base and whose added
     * units are split into unidadPorDistancia and unidadPorTiempo.
     */
    private int metrosRecorrido, tiempoRecorrido, unidad, unidadPorDistancia, unidadPorTiempo;
    /**
     * Whole-trip distance in metres; unlike metrosRecorrido it is cleared only by reset.
     */
    private int metrosTotalRecorrido;
    /**
     * Both limits are loaded from MyPreferencia in reset; tiempoLimite is compared with the
     * clock's milliseconds.
     */
    private long tiempoLimite;
    private int metrosLimite;
    private Location ubicacionAnterior, ubicacionActual;
    /**
     * Set true by setUbicacionActual when the bearing changes by more than 30 degrees between two
     * fixes.
     */
    private boolean swAngulo;
    private MyPreferencia myPreferencia;
    private SharedPreferences mSharedPreferences;
    /**
     * sendResult skips the widget refresh when this is -1.
     */
    public static int widgetId;

    /**
     * The Context argument is used only on the first call; later calls return the existing
     * instance.
     */
    public static NMTaximetro getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new NMTaximetro(context);
        }
        return ourInstance;
    }

    public NMTaximetro(Context context) {
        this.mContext = context;
        // Preferences and MyPreferencia must be set before reset runs, because reset reads both.
        mSharedPreferences = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        myPreferencia = MyPreferencia.getInstance(context);
        reset();
    }

    /**
     * Moves the current fix to previous so distanciaEntre and tiempoEntre measure the last step.
     * Bearings are compared without wrap-around: 10 then 50 gives 40, which is flagged, and 350
     * then 10 gives -340, which is also flagged.
     */
    public void setUbicacionActual(Location ubicacionActual) {
        swAngulo = false;
        this.ubicacionAnterior = this.ubicacionActual;
        this.ubicacionActual = ubicacionActual;
        if (this.ubicacionAnterior != null){
            float anterior = this.ubicacionAnterior.getBearing();
            float actual = ubicacionActual.getBearing();
            float resta = actual - anterior;
            if (resta > 30 || resta < -30){
                swAngulo = true;
            }
        }
    }

    /**
     * Returns the metres between the last two fixes, truncated by the int cast, so 12.7 becomes
     * 12. Gives 0 when there is no previous fix or when the calculation throws, which is logged.
     */
    public int distanciaEntre(){
        int distanciaMetros = 0;
        if (ubicacionAnterior != null) {
            try {
                Location anterior = new Location("");
                anterior.setLatitude(ubicacionAnterior.getLatitude());
                anterior.setLongitude(ubicacionAnterior.getLongitude());

                Location actual = new Location("");
                actual.setLatitude(ubicacionActual.getLatitude());
                actual.setLongitude(ubicacionActual.getLongitude());

                distanciaMetros = (int)anterior.distanceTo(actual);
            }catch (Exception e){
                Utils.log(TAG, e);
            }
        }
        return distanciaMetros;
    }

    /**
     * Milliseconds between the two fixes' timestamps, or 0 if either fix is missing or an
     * exception is logged.
     */
    public long tiempoEntre(){
        long tiempoMili = 0;
        if (ubicacionAnterior != null && ubicacionActual != null) {
            try {
                tiempoMili = ubicacionActual.getTime() - ubicacionAnterior.getTime();
            }catch (Exception e){
                Utils.log(TAG, e);
            }
        }
        return tiempoMili;
    }

    public double getVelocidadActual(){
        double velocida = 0;

        if (ubicacionActual != null) {
            // getSpeed is in metres per second, and multiplying by 3.6 gives km/h, so 5 m/s reads
            // 18.
            velocida = ubicacionActual.getSpeed() * 3.6;
        }
        return velocida;
    }

    public int calcularUnidades(){
        // The "taximetroEstado" flag chooses between metering and stopping; while it is off, every
        // call stops the clock and resets the counters.
        if (mSharedPreferences.getBoolean("taximetroEstado", false)) {

            if (ubicacionAnterior != null) {
                //iniciar el conteo del reloj
                if (reloj == null){
                    // A thread can be started only once, so start is called only on a NEW
                    // instance. getInstance returns the running clock until setIniciarReloj(false)
                    // clears it.
                    reloj = Reloj.getInstance();
                    if (reloj.getState() == Thread.State.NEW){
                        reloj.start();
                    }
                }

                int metros = distanciaEntre();
                // Distance is added only when the fix reports positive speed, so a fix with zero
                // speed adds no metres.
                if (getVelocidadActual() > 0){
                    metrosRecorrido += metros;
                    metrosTotalRecorrido += metros;
                }
                // Time comes from the clock thread's shared static counter, not from tiempoEntre.
                tiempoRecorrido = Reloj.tiempoRecorido;
                // When both limits are met, distance wins, so one step adds one unit. With
                // metrosLimite 100, metrosRecorrido 105 adds a distance unit and the 5 extra
                // metres are dropped. The clock counter is zeroed too, so the time window
                // restarts.
                if (metrosRecorrido >= metrosLimite || tiempoRecorrido > tiempoLimite) {
                    unidad++;
                    if (metrosRecorrido >= metrosLimite)unidadPorDistancia++;
                    else if (tiempoRecorrido > tiempoLimite)unidadPorTiempo++;
                    metrosRecorrido = 0;
                    tiempoRecorrido = 0;
                    Reloj.tiempoRecorido = 0;
                }
            }

            // The snapshot is written on every call while metering, even before a second fix
            // exists; unidad and the total distance are stored as floats.
            SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
            sharedPreferencesEditor.putFloat("taximetroUnidadF", unidad);
            sharedPreferencesEditor.putFloat("taximetroDistancia", metrosTotalRecorrido);
            sharedPreferencesEditor.putInt("taximetroUnidadTiempo", unidadPorTiempo);
            sharedPreferencesEditor.putInt("taximetroUnidadDistancia", unidadPorDistancia);
            sharedPreferencesEditor.putInt("taximetroDistanciaCont", metrosRecorrido);
            sharedPreferencesEditor.putLong("taximetroTiempoCont", tiempoRecorrido);
            // Needs ubicacionActual to be set, so setUbicacionActual must run before this method.
            sharedPreferencesEditor.putFloat("latitud", (float) ubicacionActual.getLatitude());
            sharedPreferencesEditor.putFloat("longitud", (float) ubicacionActual.getLongitude());
            sharedPreferencesEditor.commit();
        }
        else {
            if (reloj != null) {
                // Ends the clock loop and drops the Reloj singleton, so the next trip starts a new
                // thread.
                reloj.setIniciarReloj(false);
                reloj = null;
            }
            reset();
        }
        return unidad;
    }

    /**
     * Broadcasts a tick with casoMensaje TAXIMETRO. The widget is refreshed only when widgetId is not -1.
     */
    public static void sendResult() {

        Intent broadcastIntent = new Intent("REQUEST_PROCESSED_POSITIONS_NMTAXI");
        broadcastIntent.putExtra("casoMensaje", BaseActionBarActivity.TAXIMETRO);

        NMTaxiApp.getContext().sendBroadcast(broadcastIntent);

        if (widgetId != -1) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(NMTaxiApp.getContext());
            WidgetTaximetro.actualizarWidget(NMTaxiApp.getContext(), appWidgetManager, widgetId);
        }
    }

    public void reset(){
        try {
            // Units restart at the int preference "taximetroBase", or 29 if it is unset. The
            // limits are read again, so changed settings apply from here on. Reloj's counters are
            // not touched.
            unidad = mSharedPreferences.getInt("taximetroBase", 29);
            unidadPorDistancia = 0;
            unidadPorTiempo = 0;

            metrosLimite = myPreferencia.getLimiteTaximetroDistancia();
            tiempoLimite = myPreferencia.getLimiteTaximetroTiempo();
            metrosRecorrido = 0;
            tiempoRecorrido = 0;
            metrosTotalRecorrido = 0;

            // Publishes the zeroed counters under the same keys that calcularUnidades writes.
            SharedPreferences.Editor sharedPreferencesEditor = mSharedPreferences.edit();
            sharedPreferencesEditor.putFloat("taximetroUnidadF", unidad);
            sharedPreferencesEditor.putFloat("taximetroDistancia", metrosTotalRecorrido);
            sharedPreferencesEditor.putInt("taximetroUnidadTiempo", unidadPorTiempo);
            sharedPreferencesEditor.putInt("taximetroUnidadDistancia", unidadPorDistancia);
            sharedPreferencesEditor.putInt("taximetroDistanciaCont", metrosRecorrido);
            sharedPreferencesEditor.putLong("taximetroTiempoCont", tiempoRecorrido);
            sharedPreferencesEditor.commit();
        }catch (Exception e){
            Utils.log(TAG,e);
        }
    }

    /**
     * Daemon clock thread whose static counters are shared with NMTaximetro. NMTaximetro reads
     * tiempoRecorido and zeroes it after each unit, while tiempoTotal keeps growing.
     */
    public static class Reloj extends Thread{
        public static int tiempoRecorido;
        public static long tiempoTotal;
        private volatile boolean iniciarReloj = true;
        private static Reloj ourInstance;


        public static Reloj getInstance() {
            if (ourInstance == null) {
                ourInstance = new Reloj();
            }
            return ourInstance;
        }

        /**
         * Creating a Reloj zeroes both static counters, so each new clock starts a fresh count.
         */
        public Reloj() {
            setPriority(Thread.MAX_PRIORITY);
            setDaemon(true);
            iniciarReloj = true;

            tiempoRecorido = 0;
            tiempoTotal = 0;
        }

        public boolean isIniciarReloj() {
            return iniciarReloj;
        }

        /**
         * Passing false makes run exit after its current sleep and clears the singleton; passing
         * true only sets the flag.
         */
        public void setIniciarReloj(boolean _iniciarReloj) {
            iniciarReloj = _iniciarReloj;
            if (!iniciarReloj)ourInstance = null;
        }

        @Override
        public void run() {
            // Each pass adds a flat 1000 ms and broadcasts before sleeping. The first second is
            // therefore counted at once, and time follows loop passes rather than the wall clock.
            this.iniciarReloj = true;
            while (iniciarReloj){

                tiempoTotal += 1000;
                tiempoRecorido += 1000;
                sendResult();

                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    Utils.log(TAG, e);
                }
            }
        }
    }
}
