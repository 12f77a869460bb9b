/*
 * Lazily created single instance that reads and writes app settings in two SharedPreferences
 * stores. A private file named "preferencias" holds most runtime state, and the default preference
 * store holds the user-facing options. Every setter commits synchronously, so the value is on disk
 * before the call returns. Some setters cascade: setEstadoBoton may clear cached data or end the
 * turn, setInTurno(false) resets the turn number and zone, and setTurnoNumber/setTurnoZona raise a
 * change flag only when the value differs. The isCambio getters report that flag until
 * setCambioTurno/setCambioZona clear it.
 */
package com.fenvirel.nmtaxi.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvirel.nmtaxi.R;

/**
 * Singleton Preferencia
 *
 */

public class MyPreferencia {

    /**
     * Built on the first getInstance call and then kept in a static field for the life of the
     * process.
     */
    private static MyPreferencia ourInstance = null;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences mSharedPreferencesDefault;
    private Context mContext;

    private MyPreferencia(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // Two stores are opened once here; each accessor below reads or writes one of them, so
        // moving a key between stores would lose its stored value.
        mSharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Only the first call's context is kept; later calls return the same instance whatever context
     * they pass.
     */
    public static MyPreferencia getInstance(Context context) {
        if (ourInstance == null)
            ourInstance = new MyPreferencia(context);

        return ourInstance;
    }

    /**
     * Stored under key "reportarce"; hasReportarce reads it back and returns false when it was
     * never set.
     */
    public void reportarce(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("reportarce", valor);
        editor.commit();
    }

    public boolean hasReportarce() {

        return mSharedPreferences.getBoolean("reportarce", false);
    }

    /**
     * Availability state under key "disponibilidad", which reads 0 until set; see setEstadoBoton
     * for values 1 and 2.
     */
    public int getEstadoBoton() {
        return mSharedPreferences.getInt("disponibilidad", 0);
    }

    public boolean inServicio() {
        return mSharedPreferences.getBoolean("inServicio", false);
    }

    public void setServicio(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("inServicio", valor);
        editor.commit();
    }

    /**
     * The new state is committed before any side effect runs. Value 1 also calls
     * Utils.limpiarCacheSinBahia, value 2 also ends the turn through setInTurno(false), and other
     * values are only stored.
     */
    public void setEstadoBoton(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("disponibilidad", valor);
        editor.commit();
        if (valor == 1) {
            Utils.limpiarCacheSinBahia(mContext);
        } else if (valor == 2) {
            setInTurno(false);
        }
    }

    public void setInJornada(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("inJornada", valor);
        editor.commit();
    }

    public boolean inJornada() {
        return mSharedPreferences.getBoolean("inJornada", false);
    }

    public int getCamarasDescargadas() {
        return mSharedPreferences.getInt("CamarasDescargadas", 0);
    }

    public void setCamarasDescargadas(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("CamarasDescargadas", valor);
        editor.commit();
    }

    /**
     * Returns 0 whatever is stored, and reads no key.
     */
    public long getBahiaIdTurnoAsignado(){
        return 0;
    }

    /**
     * Turn membership lives under key "inQuote", so any rename of this pair must keep that key or
     * existing installs lose the flag.
     */
    public boolean inTurno() {
        return mSharedPreferences.getBoolean("inQuote", false);
    }

    public void setInTurno(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Every call resets "BahiasDescargadas" to 0, whether it enters or leaves a turn.
        editor.putInt("BahiasDescargadas", 0);
        editor.putBoolean("inQuote", valor);
        // Leaving a turn restores the defaults (number 0, zone "ZONA 999") and sets both change
        // flags. All of these edits commit together in one write.
        if (!valor) {
            editor.putInt("turnoNumber", 0);
            editor.putString("turnoZona", "ZONA 999");
            editor.putBoolean("cambioTurno", true);
            editor.putBoolean("CambioZona", true);
        }
        editor.commit();
    }

    public int getTurnoNumber() {
        return mSharedPreferences.getInt("turnoNumber", 0);
    }

    public void setTurnoNumber(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The new number is compared with the stored one before writing, and here the flag is only
        // ever set, never cleared. For example, with 3 stored, setTurnoNumber(5) sets cambioTurno
        // true, while setTurnoNumber(3) leaves the flag as it was.
        if (valor != getTurnoNumber())
            editor.putBoolean("cambioTurno", true);

        editor.putInt("turnoNumber", valor);
        editor.commit();
    }

    public String getTurnoZona() {
        return mSharedPreferences.getString("turnoZona", "ZONA 999");
    }

    public void setTurnoZona(String valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The comparison ignores case, so "zona 4" after "ZONA 4" raises no flag but still stores
        // the new spelling. A null argument throws NullPointerException before anything is
        // written.
        if (!valor.equalsIgnoreCase(getTurnoZona()))
            editor.putBoolean("CambioZona", true);

        editor.putString("turnoZona", valor);
        editor.commit();
    }

    public boolean isCambioTurno() {
        return mSharedPreferences.getBoolean("cambioTurno", false);
    }

    /**
     * Lets the reader of isCambioTurno clear the flag once it has handled a turn change.
     */
    public void setCambioTurno(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("cambioTurno", valor);
        editor.commit();
    }

    public boolean isCambioZona() {
        return mSharedPreferences.getBoolean("CambioZona", false);
    }

    public void setCambioZona(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("CambioZona", valor);
        editor.commit();
    }

    public void setVehiculoId(long vehiculo_id) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("vehiculoId", vehiculo_id);
        editor.commit();
    }

    public long getVehiculoId() {
        // Returns -1 when no vehicle id has been stored.
        return mSharedPreferences.getLong("vehiculoId", -1);
    }

    public boolean isTurnoAutomatico() {
        // The key name comes from a string resource and is looked up in the default store; it
        // reads true when unset.
        return mSharedPreferencesDefault.getBoolean((String) mContext.getText(R.string.turno_automatico), true);
    }

    public int getTiempoAceptarServicio() {
        // Returns 30000 when no value has been stored.
        return mSharedPreferences.getInt("servicioTiempoAceptar", 30000);
    }

    public void setTiempoAceptarServicio(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("servicioTiempoAceptar", valor);
        editor.commit();
    }

    public void setGpsFakeActivado(boolean activado) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("gpsFakeActivado", activado);
        editor.commit();
    }

    public boolean isGpsFakeActivado() {
        return mSharedPreferences.getBoolean("gpsFakeActivado", false);
    }

    public void setDetectorCamaraActivado(boolean activado) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("detectorCamarasActivado", activado);
        editor.commit();
    }

    public boolean isDetectorCamaraActivado() {
        // Unlike most flags here, camera detection reads true when never set.
        return mSharedPreferences.getBoolean("detectorCamarasActivado", true);
    }

    public void setNotificarServicioOferta(boolean valor) {
        // The two service-offer options live in the default store, not the private file, and both
        // read true when unset.
        SharedPreferences.Editor editor = mSharedPreferencesDefault.edit();
        editor.putBoolean("notificarServicioEnOferta", valor);
        editor.commit();
    }

    public boolean isNotificarServicioOferta() {
        return mSharedPreferencesDefault.getBoolean("notificarServicioEnOferta", true);
    }

    public void setMostrarVentanaServicioOferta(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferencesDefault.edit();
        editor.putBoolean("mostrarVentanaServicioEnOferta", valor);
        editor.commit();
    }

    public boolean isMostrarVentanaServicioOferta() {
        return mSharedPreferencesDefault.getBoolean("mostrarVentanaServicioEnOferta", true);
    }

    public void setCantidadPuntosCancelarTurno(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("cantidadPuntosCancelarTurno", valor);
        editor.commit();
    }

    public int getCantidadPuntosCancelarTurno() {
        // Returns 15 when no value has been configured.
        return mSharedPreferences.getInt("cantidadPuntosCancelarTurno", 15);
    }

    public void setWidgetId(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("nmtaxiWidgetId", valor);
        editor.commit();
    }

    public int getWidgetId() {
        // Returns -1 when no widget id has been stored.
        return mSharedPreferences.getInt("nmtaxiWidgetId", -1);
    }

    public int getEstadoServicio() {
        // Returns -1 when no service state has been stored.
        return mSharedPreferences.getInt("estadoServicio", -1);
    }

    public void setEstadoServicio(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("estadoServicio", valor);
        editor.commit();
    }

    public long getTiempoMinimoFinalizarServicio() {
        // Returns 300000 when no value has been stored.
        return mSharedPreferences.getLong("tiempoMinimoFinalizarServicio", 300000);
    }

    public void setTiempoMinimoFinalizarServicio(long valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("tiempoMinimoFinalizarServicio", valor);
        editor.commit();
    }

    public void setEditarValorFinalServicio(boolean valor) {

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("editarValorFinalServicio", valor);
        editor.commit();
    }

    public boolean isEditarValorFinalServicio() {
        return mSharedPreferences.getBoolean("editarValorFinalServicio", true);
    }

    /**
     * The key is the service id as decimal text, so id 42 is stored under "42", sharing one key
     * space with every other entry in the private file.
     */
    public void setValorServicioByServicioId(long servicioId, String valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(String.valueOf(servicioId), valor);
        editor.commit();
    }

    /**
     * Returns an empty string when nothing is stored for that id.
     */
    public String getValorServicioByIdServicio(long id) {
        return mSharedPreferences.getString(String.valueOf(id), "");
    }

    /**
     * No method of this class writes this key, so it returns "" unless other code stores a value.
     */
    public String getMensajeAppSinTransmitir() {
        return mSharedPreferences.getString("mensajeAppSinTransmitir", "");
    }

    /**
     * No method of this class writes this key either; it reads 30000 until something stores a
     * value.
     */
    public int getTiempoAppSinReportarse() {
        return mSharedPreferences.getInt("tiempoAppSinReportarse", 30000);
    }

    public void setRespuestaUDP(String valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("respuestaUdp", valor);
        editor.commit();
    }

    public String getRespuestaUDP() {
        // Returns "NOK" until a response string is stored.
        return mSharedPreferences.getString("respuestaUdp", "NOK");
    }

    public void verBotonCancelarServicio(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("cancelarServicio", valor);
        editor.commit();
    }

    public void setLimiteTaximetroTiempo(int tiempo_limite) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("limiteTaximetroTiempo", tiempo_limite);
        editor.commit();
    }

    public int getLimiteTaximetroTiempo() {
        // Returns 29000 when unset; the distance limit below returns 100.
        return mSharedPreferences.getInt("limiteTaximetroTiempo", 29000);
    }

    public void setLimiteTaximetroDistancia(int distancia_limite) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("limiteTaximetroDistancia", distancia_limite);
        editor.commit();
    }

    public int getLimiteTaximetroDistancia() {
        return mSharedPreferences.getInt("limiteTaximetroDistancia", 100);
    }

    public void setTransmisionFirebaseGps(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("transmisionFirebaseGps", valor);
        editor.commit();
    }

    /**
     * With neither key stored, the Firebase flag reads false and the UDP flag reads true.
     */
    public boolean isTransmisionFirebaseGps() {
        return mSharedPreferences.getBoolean("transmisionFirebaseGps", false);
    }

    public void setTransmisionUdpGps(boolean valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("transmisionUdpGps", valor);
        editor.commit();
    }

    public boolean isTransmisionUdpGps() {
        return mSharedPreferences.getBoolean("transmisionUdpGps", true);
    }

    public int getTransmisionGpsTiempo() {
        // Returns 20000 when unset; the distance getter below returns 100.
        return mSharedPreferences.getInt("transmisionGpsTiempo", 20000);
    }

    public void setTransmisionGpsTiempo(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("transmisionGpsTiempo", valor);
        editor.commit();
    }

    public int getTransmisionGpsDistancia() {
        return mSharedPreferences.getInt("transmisionGpsDistancia", 100);
    }

    public void setTransmisionGpsDistancia(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("transmisionGpsDistancia", valor);
        editor.commit();
    }

    public int getTaximetroDescuento() {
        // Returns 100 when no discount has been stored.
        return mSharedPreferences.getInt("taximetroDescuento", 100);
    }

    public void setTaximetroDescuento(int valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("taximetroDescuento", valor);
        editor.commit();
    }

    public boolean solicitarLineaUsuarioCentral() {
        // Read from the default store and false when unset; this class has no setter for it.
        return mSharedPreferencesDefault.getBoolean("solicitaLineaUsuarioCentral", false);
    }

    public String getHostMQTT() {
        // When no host is stored, it falls back to the text of the mqtt_host_1 string resource.
        return mSharedPreferences.getString("mqttHost", String.valueOf(mContext.getText(R.string.mqtt_host_1)));
    }

    public void setHostMQTT(String valor) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("mqttHost", valor);
        editor.commit();
    }

    public boolean isVozActivado(){
        return mSharedPreferencesDefault.getBoolean("leerTexto",true);
    }

    public void setDNS(String dns){
        // Written to the default store under key "ip", not to the private file.
        SharedPreferences.Editor edit = mSharedPreferencesDefault.edit();
        edit.putString("ip", dns);
        edit.commit();
    }

    /**
     * Socket offers read false and FCM offers read true when unset; neither key has a setter in
     * this class.
     */
    public boolean isRecibirOfertasSocket(){
        return mSharedPreferences.getBoolean("recibirOfertasSocket",false);
    }

    public boolean isRecibirOfertasFcm() {
        return mSharedPreferences.getBoolean("recibirOfertasFcm", true);
    }
}
