/*
 * Sends a driver's current GPS point and availability code to the backend in up to two ways. When
 * the Firebase preference is on, the point is first written as a GeoFire location under the status
 * node that matches the code. It is then sent either as a web-service call or as a compact binary
 * UDP frame. send picks the path, and enviarTramaConInternet and enviarTramaSinInternet build the
 * frame from a list of Parametro values, which parametroToByteArray turns into a two-byte length
 * followed by big-endian fields of fixed width. Both frame senders then map codes 16 and 20 onto
 * the stored button state through setEstadoBoton, which shares the "disponibilidad" key in the
 * "preferencias" file with the first send overload. The Firebase references are static fields that
 * initDataBase rebuilds on each send, and the completion listeners read them only when their
 * asynchronous write finishes.
 */
package com.fenvirel.nmtaxi.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.GPSPointPruebaDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.RespuestaTurno;
import com.fenvirel.nmtaxi.modelo.ServicioFireBase;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.Utils;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds only static members, so every caller shares the same Firebase references and GeoFire
 * instances.
 */
public class ClienteUdp {
    /**
     * Milliseconds passed to setSoTimeout, so a receive with no reply throws a
     * SocketTimeoutException after 4 seconds; each send attempt catches it and stores the
     * exception text in respuesta.
     */
    private static final int TIMEOUT = 4000; // Tiempo de espera por datos
    private final static String TAG = ClienteUdp.class.getSimpleName();

    /**
     * Values of the tipo argument. UDP selects the binary frame path in enviarTramaConInternet,
     * and WEBSERVICES selects the NetworkUtilities calls; send always routes WEBSERVICES to
     * enviarTramaConInternet.
     */
    public static final int UDP = 1;
    public static final int WEBSERVICES = 2;

    /**
     * Points at conductores/<empresaId>; each listener writes child <driverId>/l with the fields
     * ts (server timestamp), br (bearing) and sr (service).
     */
    private static DatabaseReference dbFireBaseConductores;

    /**
     * One node per status under ubicaciones/<empresaId>/<status>; after a successful write, each
     * listener removes the driver key from the other four nodes, so the key is left under a single
     * status.
     */
    private static DatabaseReference dbFireBaseDisponible;
    private static DatabaseReference dbFireBaseOcupado;
    private static DatabaseReference dbFireBaseBloqueado;
    private static DatabaseReference dbFireBaseSuspendido;
    private static DatabaseReference dbFireBaseDesconectado;

    /**
     * Each GeoFire wraps the status node of the same name, and setLocation stores the driver's
     * coordinates under the driver id there.
     */
    private static GeoFire geoFireDisponible;
    private static GeoFire geoFireOcupado;
    private static GeoFire geoFireBloqueado;
    private static GeoFire geoFireSuspendido;
    private  static GeoFire geoFireDesconectado;

    /**
     * Rebuilds all ten references for the given company on every call. Listeners from earlier
     * sends read the static fields when they complete, so they use whatever company the latest
     * call set.
     */
    private static void initDataBase(String empresaId){
        dbFireBaseConductores = NMTaxiApp.getDatabase().getReference().child("conductores").child(empresaId);
        dbFireBaseDisponible = NMTaxiApp.getDatabase().getReference().child("ubicaciones").child(empresaId).child("disponible");
        dbFireBaseOcupado = NMTaxiApp.getDatabase().getReference().child("ubicaciones").child(empresaId).child("ocupado");
        dbFireBaseBloqueado = NMTaxiApp.getDatabase().getReference().child("ubicaciones").child(empresaId).child("bloqueado");
        dbFireBaseSuspendido = NMTaxiApp.getDatabase().getReference().child("ubicaciones").child(empresaId).child("suspendido");
        dbFireBaseDesconectado = NMTaxiApp.getDatabase().getReference().child("ubicaciones").child(empresaId).child("desconectado");

        geoFireDisponible = new GeoFire(dbFireBaseDisponible);
        geoFireOcupado = new GeoFire(dbFireBaseOcupado);
        geoFireBloqueado = new GeoFire(dbFireBaseBloqueado);
        geoFireSuspendido = new GeoFire(dbFireBaseSuspendido);
        geoFireDesconectado = new GeoFire(dbFireBaseDesconectado);
    }

    public static String send(Context context, PersonaBean userBean, GpsPointBean point, int tipo) {
        // The state comes from the "preferencias" file with a default of 0, so a driver with no
        // stored state goes to the Desconectado branch.
        SharedPreferences preferences = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        // The int preference widens to double to match the overload that compares it against 1, 2,
        // 21, 7 and 0.
        return send(context, userBean, point, preferences.getInt("disponibilidad", 0), tipo);
    }

    /**
     * Returns "NOK" for a null point. Otherwise it returns the result of the frame sender that was
     * run, or the Firebase outcome ("OK" or "NOK") when no frame sender ran, or "NOK_ACTION" when
     * both transmission preferences are off. The Firebase write is asynchronous, so its own
     * success never affects the return value.
     */
    public static String send(Context context, PersonaBean userBean, GpsPointBean point, double disponibilidad, int tipo) {
        if (point == null)
            return "NOK";

        // Starts as "OK" and becomes "NOK" when Firebase is off or the code matches no status; a
        // frame sender may later replace it.
        String respuesta = "OK";

        // userBean is dereferenced only inside this branch and in the frame senders, so a null
        // userBean with Firebase on throws here.
        if(MyPreferencia.getInstance(context).isTransmisionFirebaseGps()){

            // Must run before setLocation, because the GeoFire fields and the listeners'
            // references are created here.
            initDataBase(String.valueOf(userBean.getEmpresaId()));

            // Disponible = 1
            // Ocupado = 2
            // Bloqueado = 21
            // Suspendido = 7
            // Desconectado = 0
            if(disponibilidad == 1)
                geoFireDisponible.setLocation(String.valueOf(userBean.getId()), new GeoLocation(point.getmLatitude(), point.getmLongitude()), new GeoFire.CompletionListener() {
                    // The anonymous listener cannot have a constructor, so init(point) stores the
                    // point and returns this, which lets it be passed inline; the listener later
                    // reads bearing and service data from it.
                    GpsPointBean  gpsPointBean;
                    private GeoFire.CompletionListener init(GpsPointBean gpsPointBean){
                        this.gpsPointBean = gpsPointBean;
                        return this;
                    }

                    @Override
                    public void onComplete(String key, DatabaseError error) {
                        // A failed write is only logged and not retried; the removals from the
                        // other status nodes are then skipped, so the driver keeps any earlier
                        // status entry.
                        if (error != null) {
                            Utils.log(TAG, error.getMessage());
                        }else {
                            Utils.log(TAG, "DISPONIBLE, OK");
                            try {
                                // Three separate writes under l: the server-side timestamp, the
                                // bearing of the stored point, and a ServicioFireBase built from
                                // the service id and state.
                                dbFireBaseConductores.child(key).child("l").child("ts").setValue(ServerValue.TIMESTAMP);
                                dbFireBaseConductores.child(key).child("l").child("br").setValue(gpsPointBean.getmBearing());
                                ServicioFireBase servicio = new ServicioFireBase(gpsPointBean.getServicioId(), gpsPointBean.getEstadoServicioId());

                                dbFireBaseConductores.child(key).child("l").child("sr").setValue(servicio);

                                // Clearing the other four status nodes keeps the driver listed
                                // under Disponible alone.
                                dbFireBaseOcupado.child(key).removeValue();
                                dbFireBaseBloqueado.child(key).removeValue();
                                dbFireBaseSuspendido.child(key).removeValue();
                                dbFireBaseDesconectado.child(key).removeValue();
                            }catch (Exception ex){
                                Utils.log(TAG, ex);
                            }
                        }
                    }
                }.init(point));

            else if(disponibilidad == 2) // Ocupado = 2
                geoFireOcupado.setLocation(String.valueOf(userBean.getId()), new GeoLocation(point.getmLatitude(), point.getmLongitude()), new GeoFire.CompletionListener() {
                    // Same steps as the Disponible listener, but the location goes under ocupado
                    // and the key is cleared from the other four nodes.
                    GpsPointBean  gpsPointBean;
                    private GeoFire.CompletionListener init(GpsPointBean gpsPointBean){
                        this.gpsPointBean = gpsPointBean;
                        return this;
                    }
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                        if (error != null) {
                            Utils.log(TAG, error.getMessage());
                        }else {
                            Utils.log(TAG, "OCUPADO, OK");
                            try {
                                dbFireBaseConductores.child(key).child("l").child("ts").setValue(ServerValue.TIMESTAMP);
                                dbFireBaseConductores.child(key).child("l").child("br").setValue(gpsPointBean.getmBearing());
                                ServicioFireBase servicio = new ServicioFireBase(gpsPointBean.getServicioId(), gpsPointBean.getEstadoServicioId());

                                dbFireBaseConductores.child(key).child("l").child("sr").setValue(servicio);

                                // Removes every status except ocupado; this list of four differs
                                // in each branch and must leave out the branch's own node.
                                dbFireBaseDisponible.child(key).removeValue();
                                dbFireBaseBloqueado.child(key).removeValue();
                                dbFireBaseSuspendido.child(key).removeValue();
                                dbFireBaseDesconectado.child(key).removeValue();
                            }catch (Exception ex){
                                Utils.log(TAG, ex);
                            }
                        }
                    }
                }.init(point));

            else if(disponibilidad == 21) // Bloqueado = 21
                geoFireBloqueado.setLocation(String.valueOf(userBean.getId()), new GeoLocation(point.getmLatitude(), point.getmLongitude()), new GeoFire.CompletionListener() {
                    // Same pattern for code 21, written under bloqueado.
                    GpsPointBean  gpsPointBean;
                    private GeoFire.CompletionListener init(GpsPointBean gpsPointBean){
                        this.gpsPointBean = gpsPointBean;
                        return this;
                    }
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                        if (error != null) {
                            Utils.log(TAG, error.getMessage());
                        }else {
                            Utils.log(TAG, "BLOQUEADO, OK");
                            try {
                                dbFireBaseConductores.child(key).child("l").child("ts").setValue(ServerValue.TIMESTAMP);
                                dbFireBaseConductores.child(key).child("l").child("br").setValue(gpsPointBean.getmBearing());
                                ServicioFireBase servicio = new ServicioFireBase(gpsPointBean.getServicioId(), gpsPointBean.getEstadoServicioId());

                                dbFireBaseConductores.child(key).child("l").child("sr").setValue(servicio);

                                dbFireBaseDisponible.child(key).removeValue();
                                dbFireBaseOcupado.child(key).removeValue();
                                dbFireBaseSuspendido.child(key).removeValue();
                                dbFireBaseDesconectado.child(key).removeValue();
                            }catch (Exception ex){
                                Utils.log(TAG, ex);
                            }
                        }
                    }
                }.init(point));

            else if(disponibilidad == 7) // Suspendido = 7
                geoFireSuspendido.setLocation(String.valueOf(userBean.getId()), new GeoLocation(point.getmLatitude(), point.getmLongitude()), new GeoFire.CompletionListener() {
                    // Same pattern for code 7, written under suspendido.
                    GpsPointBean  gpsPointBean;
                    private GeoFire.CompletionListener init(GpsPointBean gpsPointBean){
                        this.gpsPointBean = gpsPointBean;
                        return this;
                    }
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                        if (error != null) {
                            Utils.log(TAG, error.getMessage());
                        }else {
                            Utils.log(TAG, "SUSPENDIDO, OK");
                            try {
                                dbFireBaseConductores.child(key).child("l").child("ts").setValue(ServerValue.TIMESTAMP);
                                dbFireBaseConductores.child(key).child("l").child("br").setValue(gpsPointBean.getmBearing());
                                ServicioFireBase servicio = new ServicioFireBase(gpsPointBean.getServicioId(), gpsPointBean.getEstadoServicioId());

                                dbFireBaseConductores.child(key).child("l").child("sr").setValue(servicio);

                                dbFireBaseDisponible.child(key).removeValue();
                                dbFireBaseBloqueado.child(key).removeValue();
                                dbFireBaseOcupado.child(key).removeValue();
                                dbFireBaseDesconectado.child(key).removeValue();
                            }catch (Exception ex){
                                Utils.log(TAG, ex);
                            }
                        }
                    }
                }.init(point));

            else if(disponibilidad == 0) // Desconectado = 0
                geoFireDesconectado.setLocation(String.valueOf(userBean.getId()), new GeoLocation(point.getmLatitude(), point.getmLongitude()), new GeoFire.CompletionListener() {
                    // Same pattern for code 0, written under desconectado; the log text for this
                    // branch is "SIN_ESTADO".
                    GpsPointBean  gpsPointBean;
                    private GeoFire.CompletionListener init(GpsPointBean gpsPointBean){
                        this.gpsPointBean = gpsPointBean;
                        return this;
                    }
                    @Override
                    public void onComplete(String key, DatabaseError error) {
                        if (error != null) {
                            Utils.log(TAG, error.getMessage());
                        }else {
                            Utils.log(TAG, "SIN_ESTADO, OK");
                            try {
                                dbFireBaseConductores.child(key).child("l").child("ts").setValue(ServerValue.TIMESTAMP);
                                dbFireBaseConductores.child(key).child("l").child("br").setValue(gpsPointBean.getmBearing());
                                ServicioFireBase servicio = new ServicioFireBase(gpsPointBean.getServicioId(), gpsPointBean.getEstadoServicioId());

                                dbFireBaseConductores.child(key).child("l").child("sr").setValue(servicio);

                                dbFireBaseDisponible.child(key).removeValue();
                                dbFireBaseBloqueado.child(key).removeValue();
                                dbFireBaseSuspendido.child(key).removeValue();
                                dbFireBaseOcupado.child(key).removeValue();
                            }catch (Exception ex){
                                Utils.log(TAG, ex);
                            }
                        }
                    }
                }.init(point));
            else
                respuesta = "NOK";
        }else
            respuesta = "NOK";

        // Chooses the frame path. WEBSERVICES always goes through enviarTramaConInternet. Any
        // other tipo goes there too when NetworkUtilities.executeCommand() is true. Otherwise the
        // offline UDP sender runs, but only with the UDP preference on. When none of these runs,
        // the Firebase result set above is kept.
        if (tipo == WEBSERVICES)
            respuesta = enviarTramaConInternet(context, userBean, point, disponibilidad, tipo);
        else if(NetworkUtilities.executeCommand())
            respuesta = enviarTramaConInternet(context, userBean, point, disponibilidad, tipo);
        else if(MyPreferencia.getInstance(context).isTransmisionUdpGps())
            respuesta = enviarTramaSinInternet(context, userBean, point, disponibilidad);

        // With both Firebase and UDP transmission off, the result is "NOK_ACTION".
        if(!MyPreferencia.getInstance(context).isTransmisionFirebaseGps())
            if(!MyPreferencia.getInstance(context).isTransmisionUdpGps())
                return "NOK_ACTION";

        // Example: Firebase on with code 2, tipo UDP, and an acknowledged frame gives "OK"; with
        // an unknown code 5 and no frame sender run, it gives "NOK".
        return respuesta;
    }

    /**
     * Returns "" for null arguments. Otherwise it returns "OK", the trimmed server reply, the text
     * of a caught exception, or "" when a web-service call fails without throwing. Every non-null
     * point is stored through GPSPointPruebaDao with its transmitido flag.
     */
    public static String enviarTramaConInternet(Context context, PersonaBean userBean, GpsPointBean point, double disponibilidad, int tipo){
        String respuesta = "";
        boolean tramaEnviada = false;
        if(context == null || userBean == null || point == null)
            return respuesta;
        // Any tipo other than UDP is labelled "WS"; the label is saved with the point at the end.
        point.setMedioTransmision(tipo == UDP ? "UDP" : "WS");

        // The server address comes from the default preferences, not from the "preferencias" file
        // used for disponibilidad.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        DatagramSocket socket = null;
        try {
            if (tipo == UDP) {
                // With UDP transmission off, the result is "OK" without sending anything. The
                // web-service fallback below also requires that preference, so the point is stored
                // as transmitted.
                if(!MyPreferencia.getInstance(context).isTransmisionUdpGps()) {
                    respuesta = "OK";
                } else {
                    socket = new DatagramSocket();
                    socket.setSoTimeout(TIMEOUT);
                    // Spaces are stripped from the stored host before resolving it; a lookup
                    // failure throws UnknownHostException, which the outer catch turns into
                    // respuesta.
                    InetAddress ipServer = InetAddress.getByName(
                            preferences.getString("ip", context.getString(R.string.configuracion_ip)).replaceAll(" ", ""));

                    long uid = userBean.getId();
                    // Coordinates are scaled to millionths of a degree; for example, -12.046374
                    // becomes -12046374.0 before the int cast. metros scales the service value the
                    // same way.
                    double latitud = point.getmLatitude() * 1E6;
                    double longitud = point.getmLongitude() * 1E6;
                    double metros = point.getValorServicio() * 1E6;
                    double velocidad = point.getmSpeed();
                    // precision is 1 when the point has an accuracy and 0 otherwise. altitud holds
                    // getmAccuracy(), so the Altitud field of the frame carries the accuracy
                    // value.
                    double precision = point.ismHasAccuracy() ? 1:0;
                    double altitud = point.getmAccuracy();
                    double emisor = point.getmBearing(); // emisor = grados brujula
                    long servicioId = point.getServicioId();
                    int servicioEstado = point.getEstadoServicioId();
                    int fakeGps = point.isGpsFakeActivado();
                    // The bay id is fixed at 0 and is also written back to the point before it is
                    // stored.
                    long bahiaId = 0;
                    point.setBahiaId(bahiaId);

                    // The int cast drops fractions toward zero. The BigInteger and BigDecimal of
                    // an int print with no decimal point, so only the removal of "-" changes the
                    // text, which yields the absolute value.
                    BigInteger numLatitud = BigInteger.valueOf((int) latitud);
                    BigInteger numLongitud = BigInteger.valueOf((int) longitud);
                    BigDecimal numVelocidad = BigDecimal.valueOf((int) velocidad);
                    BigDecimal numColor = BigDecimal.valueOf((int) disponibilidad);
                    BigDecimal numPrecision = BigDecimal.valueOf((int) precision);
                    BigDecimal numAltitud = BigDecimal.valueOf((int) altitud);
                    BigDecimal numEmisor = BigDecimal.valueOf((int) emisor);
                    BigDecimal numMetros = BigDecimal.valueOf((int) metros);

                    // Zero counts as positive; the magnitude goes in a separate field, so the
                    // frame encodes -12046374 as sign 0 and value 12046374.
                    int signoLat = numLatitud.longValue() >= 0 ? 1:0;
                    int signoLon = numLongitud.longValue() >= 0 ? 1:0;

                    String sLat = String.valueOf(numLatitud).replace(".", "").replace("-","");
                    String sLon = String.valueOf(numLongitud).replace(".", "").replace("-","");
                    String sVelocidad = String.valueOf(numVelocidad).replace(".", "").replace("-","");
                    String sColor = String.valueOf(numColor).replace(".", "").replace("-","");
                    String sPrecision = String.valueOf(numPrecision).replace(".", "").replace("-","");
                    String sAltitud = String.valueOf(numAltitud).replace(".", "").replace("-","");
                    String sEmisor = String.valueOf(numEmisor).replace(".", "").replace("-","");
                    String sMetros = String.valueOf(numMetros).replace(".", "").replace("-","");

                    // Parsing the stripped text back gives the unsigned magnitude of each field,
                    // for example sLat "12046374" becomes 12046374.
                    long Latitud = Long.parseLong(sLat);
                    long Longitud = Long.parseLong(sLon);
                    long Metros = Long.parseLong(sMetros);
                    long Velocidad = Long.parseLong(sVelocidad);
                    long Color = Long.parseLong(sColor);
                    long Precision = Long.parseLong(sPrecision);
                    long Altitud = Long.parseLong(sAltitud);
                    long Emisor = Long.parseLong(sEmisor);

                    // Builds the frame in order: uid 2 bytes, time 8, latitude sign 1, latitude 4,
                    // longitude sign 1, longitude 4, speed 1, state 1, precision 1, Altitud 2,
                    // bearing 2, fake-GPS flag 1 and bay 2. That is 30 bytes, or 43 bytes with the
                    // service fields. Each field keeps only its low bytes, so a speed of 300 is
                    // sent as 44.
                    ArrayList<Parametro> listaParametro = new ArrayList<>();
                    listaParametro.add(new ClienteUdp.Parametro(uid, 2));
                    // Device clock in epoch milliseconds, encoded with width code 7, which is
                    // eight bytes.
                    listaParametro.add(new ClienteUdp.Parametro(new Date().getTime(), 7));

                    listaParametro.add(new ClienteUdp.Parametro(signoLat, 1));
                    listaParametro.add(new ClienteUdp.Parametro(Latitud, 4)); // Latitud

                    listaParametro.add(new ClienteUdp.Parametro(signoLon, 1));
                    listaParametro.add(new ClienteUdp.Parametro(Longitud, 4)); // Longitud

                    listaParametro.add(new ClienteUdp.Parametro(Velocidad, 1)); // velocidad
                    listaParametro.add(new ClienteUdp.Parametro(Color, 1)); // disponibilidad
                    listaParametro.add(new ClienteUdp.Parametro(Precision, 1)); // precision

                    listaParametro.add(new ClienteUdp.Parametro(Altitud, 2));
                    listaParametro.add(new ClienteUdp.Parametro(Emisor, 2)); // Emisor
                    listaParametro.add(new ClienteUdp.Parametro(fakeGps, 1));
                    listaParametro.add(new ClienteUdp.Parametro(bahiaId, 2));

                    // The service id, its state and the scaled value are added only for an active
                    // service, so the frame length tells the two layouts apart.
                    if (servicioId > 0) {
                        listaParametro.add(new ClienteUdp.Parametro(servicioId, 4)); // Servicio
                        listaParametro.add(new ClienteUdp.Parametro(servicioEstado, 1)); // Estado
                        listaParametro.add(new ClienteUdp.Parametro(Metros, 7));
                    }

                    // Example: with no service the fields total 30 bytes, so the frame starts with
                    // 0x00 0x1E and the returned array is 60 bytes long.
                    byte[] trama = ClienteUdp.parametroToByteArray(listaParametro);

                    // The list can be cleared because trama already holds the serialized bytes.
                    listaParametro.clear();

                    // The whole array goes to fixed port 7916 of the resolved host.
                    DatagramPacket packet = new DatagramPacket(trama, trama.length, ipServer, 7916);

                    // A frame with a service gets a single attempt; frames without a service may
                    // be sent up to three times.
                    if (servicioId > 0) {
                        try {
                            Utils.log(TAG, "Enviando por UDP con internet, estado: " + sColor + "; "+point.getmLatitude()+", "+point.getmLongitude());
                            socket.send(packet);

                            // Only 4 bytes of the reply are kept. trim removes the unused zero
                            // bytes, because it strips every character at or below U+0020, so a
                            // reply of "OK" yields "OK".
                            byte[] buffer = new byte[4];
                            DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
                            socket.receive(responsePacket);
                            respuesta = new String(buffer).trim();
                            socket.close();
                        } catch (Exception ex) {
                            respuesta = ex.toString();
                            Utils.log(TAG, ex);
                        }
                    }else {
                        // Each attempt that times out stores the exception text and tries again;
                        // the loop stops at the first reply equal to "OK", ignoring case.
                        for (int i = 0; i < 3; i++) {
                            try {
                                Utils.log(TAG, "Enviando por UDP con internet, estado: " + sColor + "; "+point.getmLatitude()+", "+point.getmLongitude());
                                socket.send(packet);

                                byte[] buffer = new byte[10];
                                DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
                                socket.receive(responsePacket);
                                respuesta = new String(buffer).trim();
                                socket.close();
                            } catch (Exception ex) {
                                respuesta = ex.toString();
                                Utils.log(TAG, ex);
                            }
                            tramaEnviada = respuesta.equalsIgnoreCase("OK");
                            if (tramaEnviada)
                                break;
                        }
                    }
                    // DatagramSocket.close has no effect on a socket that is already closed, so
                    // this is harmless after the close inside the attempt loop.
                    socket.close();
                }
            }else if (tipo == WEBSERVICES){
                // An active service reports its state and value through respuestaServicio;
                // otherwise only the location is sent through setUbicacion.
                Utils.log(TAG, "Enviando por WS con internet, estado: " + point.getEstadoServicioId() +"; "+point.getmLatitude()+", "+point.getmLongitude());
                RespuestaTurno responseServicio = null;
                if(point.getServicioId() > 0)
                    responseServicio = NetworkUtilities.respuestaServicio(userBean, point.getServicioId(), point.getEstadoServicioId(), String.valueOf(point.getValorServicio()));
                else
                    responseServicio = NetworkUtilities.setUbicacion(userBean, point);

                // A null or unsuccessful response leaves respuesta as "", which later marks the
                // point as not transmitted.
                if (responseServicio != null && responseServicio.getSuccess())
                    respuesta = "OK";
            }
        }catch(Exception ex){
            // Covers exceptions thrown before the attempt loop, such as socket creation, host
            // lookup or number parsing.
            if (socket != null && !socket.isClosed())
                socket.close();
            respuesta = ex.toString();
            Utils.log(TAG, ex);
        }

        // Only the UDP path falls back; a failed WEBSERVICES call is not repeated.
        if(tipo == UDP) {
            // Si el envio por UDP no fue confirmado se reintenta por WS
            if(MyPreferencia.getInstance(context).isTransmisionUdpGps() && !respuesta.equalsIgnoreCase("OK")) {
                try {
                    // The label is switched first, so a point that went through the fallback is
                    // stored as "WS".
                    point.setMedioTransmision("WS");
                    Utils.log(TAG, "Enviando por WS con internet, estado: " + point.getEstadoServicioId() + "; " + point.getmLatitude() + ", " + point.getmLongitude());
                    RespuestaTurno responseServicio = null;
                    if (point.getServicioId() > 0)
                        responseServicio = NetworkUtilities.respuestaServicio(userBean, point.getServicioId(), point.getEstadoServicioId(), String.valueOf(point.getValorServicio()));
                    else
                        responseServicio = NetworkUtilities.setUbicacion(userBean, point);

                    if (responseServicio != null && responseServicio.getSuccess())
                        respuesta = "OK";

                } catch (Exception ex) {
                    respuesta = ex.toString();
                    Utils.log(TAG, ex);
                }
            }
        }
        // Availability codes 16 and 20 are translated into the stored button states 2 and 1, once
        // for whichever way the frame went.
        try {
            // An exception while saving the button state replaces respuesta, so the point is then
            // stored as not transmitted even when the server replied "OK".
            if (disponibilidad == 16)
                setEstadoBoton(context, 2); // disponibilidad = 2 equivalente a ocupado.
            else if(disponibilidad == 20)
                setEstadoBoton(context, 1);  // disponibilidad = 1 equivalente a disponible.
        }catch (Exception ex){
            respuesta = ex.toString();
            Utils.log(TAG, ex);
        }
        // transmitido is true only for an "OK" result, ignoring case; the stored point also
        // records medioTransmision and bahiaId set above.
        point.setTransmitido(respuesta.equalsIgnoreCase("OK"));
        GPSPointPruebaDao.getInstance(context).insert(point);
        return respuesta;
    }

    /**
     * Uses the same frame as the online sender, but makes two attempts, has no web-service
     * fallback, and stores nothing through GPSPointPruebaDao. Returns "" for null arguments,
     * otherwise the trimmed reply or exception text.
     */
    public static String enviarTramaSinInternet(Context context, PersonaBean userBean, GpsPointBean point, double disponibilidad){
        String respuesta = "";
        if(context == null || userBean == null || point == null)
            return respuesta;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        DatagramSocket socket = null;
        try{
            socket = new DatagramSocket();
            socket.setSoTimeout(TIMEOUT);
            // Same host setting as the online path; a failed lookup ends in the outer catch with
            // the exception text as the result.
            InetAddress ipServer = InetAddress.getByName(preferences.getString("ip", context.getString(R.string.configuracion_ip)).replaceAll(" ", ""));

            long uid = userBean.getId();
            // The encoding here must match enviarTramaConInternet field for field, because both
            // frames go to the same port.
            double latitud = point.getmLatitude() * 1E6;
            double longitud = point.getmLongitude() * 1E6;
            double metros = point.getValorServicio() * 1E6;
            double velocidad = point.getmSpeed();
            double precision = point.ismHasAccuracy() ? 1:0;
            double altitud = point.getmAccuracy();
            double emisor = point.getmBearing(); // emisor = grados brujula
            long servicioId = point.getServicioId();
            int servicioEstado = point.getEstadoServicioId();
            int fakeGps = point.isGpsFakeActivado();
            long bahiaId = 0;
            point.setBahiaId(bahiaId);

            BigInteger numLatitud = BigInteger.valueOf((int) latitud);
            BigInteger numLongitud = BigInteger.valueOf((int) longitud);
            BigDecimal numVelocidad = BigDecimal.valueOf((int) velocidad);
            BigDecimal numColor = BigDecimal.valueOf((int) disponibilidad);
            BigDecimal numPrecision = BigDecimal.valueOf((int) precision);
            BigDecimal numAltitud = BigDecimal.valueOf((int) altitud);
            BigDecimal numEmisor = BigDecimal.valueOf((int) emisor);
            BigDecimal numMetros = BigDecimal.valueOf((int) metros);

            int signoLat = numLatitud.longValue() >= 0 ? 1:0;
            int signoLon = numLongitud.longValue() >= 0 ? 1:0;

            String sLat = String.valueOf(numLatitud).replace(".", "").replace("-","");
            String sLon = String.valueOf(numLongitud).replace(".", "").replace("-","");
            String sVelocidad = String.valueOf(numVelocidad).replace(".", "").replace("-","");
            String sColor = String.valueOf(numColor).replace(".", "").replace("-","");
            String sPrecision = String.valueOf(numPrecision).replace(".", "").replace("-","");
            String sAltitud = String.valueOf(numAltitud).replace(".", "").replace("-","");
            String sEmisor = String.valueOf(numEmisor).replace(".", "").replace("-","");
            String sMetros = String.valueOf(numMetros).replace(".", "").replace("-","");

            long Latitud = Long.parseLong(sLat);
            long Longitud = Long.parseLong(sLon);
            long Metros = Long.parseLong(sMetros);
            long Velocidad = Long.parseLong(sVelocidad);
            long Color = Long.parseLong(sColor);
            long Precision = Long.parseLong(sPrecision);
            long Altitud = Long.parseLong(sAltitud);
            long Emisor = Long.parseLong(sEmisor);

            ArrayList<ClienteUdp.Parametro> listaParametro = new ArrayList<>();
            listaParametro.add(new ClienteUdp.Parametro(uid, 2));
            listaParametro.add(new ClienteUdp.Parametro(new Date().getTime(), 7));

            listaParametro.add(new ClienteUdp.Parametro(signoLat, 1));
            listaParametro.add(new ClienteUdp.Parametro(Latitud, 4)); // Latitud

            listaParametro.add(new ClienteUdp.Parametro(signoLon, 1));
            listaParametro.add(new ClienteUdp.Parametro(Longitud, 4)); // Longitud

            listaParametro.add(new ClienteUdp.Parametro(Velocidad, 1)); // velocidad
            listaParametro.add(new ClienteUdp.Parametro(Color, 1)); // disponibilidad
            listaParametro.add(new ClienteUdp.Parametro(Precision, 1)); // precision

            listaParametro.add(new ClienteUdp.Parametro(Altitud, 2));
            listaParametro.add(new ClienteUdp.Parametro(Emisor, 2)); // Emisor
            listaParametro.add(new ClienteUdp.Parametro(fakeGps, 1));
            listaParametro.add(new ClienteUdp.Parametro(bahiaId, 2));

            if (servicioId > 0) {
                listaParametro.add(new ClienteUdp.Parametro(servicioId, 4)); // Servicio
                listaParametro.add(new ClienteUdp.Parametro(servicioEstado, 1)); // Estado
                listaParametro.add(new ClienteUdp.Parametro(Metros, 7));
            }

            byte[] trama = ClienteUdp.parametroToByteArray(listaParametro);

            listaParametro.clear();

            DatagramPacket packet = new DatagramPacket(trama, trama.length, ipServer, 7916);

            // Every frame gets up to two attempts, with or without a service, and each reply is
            // read into a 10-byte buffer.
            for (int i  = 0; i < 2; i++){
                try {
                    Utils.log(TAG, "Enviando por UDP sin internet, estado: " + sColor);
                    socket.send(packet);

                    byte[] buffer = new byte[10];
                    DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
                    socket.receive(responsePacket);

                    respuesta = new String(buffer).trim();
                    socket.close();
                }catch(Exception ex){
                    respuesta = ex.toString();
                    Utils.log(TAG, ex);
                }
                if(respuesta.equalsIgnoreCase("OK"))
                    break;
            }
            // Closes the socket in case both attempts ended without reaching the close inside the
            // loop.
            socket.close();
        }catch(Exception ex){
            if (socket != null && !socket.isClosed())
                socket.close();
            respuesta = ex.toString();
            Utils.log(TAG, ex);
        }
        // Same mapping of codes 16 and 20 onto stored button states as in the online sender.
        try {
            if (disponibilidad == 16){
                setEstadoBoton(context, 2); // disponibilidad = 2 equivalente a ocupado.
            }else if(disponibilidad == 20)
                setEstadoBoton(context, 1);  // disponibilidad = 1 equivalente a disponible.

        }catch (Exception ex){
            respuesta = ex.toString();
            Utils.log(TAG, ex);
        }
        return respuesta;
    }
    /**
     * reportarce is true only when the new state differs from the saved one. It is computed before
     * the new state is stored, so the comparison uses the previous value. For states other than 1
     * and 3 the bay turn is cancelled, and while online the call blocks until the server answers.
     * State 2 also clears inQuote.
     */
    private static void setEstadoBoton(Context context, int disponibilidad){
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        int disponibilidadAntes = prefs.getInt("disponibilidad", 0);
        SharedPreferences.Editor editor =prefs.edit();
        // Example: stored state 1 and new state 2 give reportarce true; resending 2 gives false.
        boolean reportarCe = disponibilidadAntes != disponibilidad;

        editor.putBoolean("reportarce", reportarCe);
        editor.apply();

        // This is the key the first send overload reads, so after code 16 maps to 2, the next send
        // through that overload takes the Ocupado branch.
        editor.putInt("disponibilidad", disponibilidad);
        editor.apply();

        if (disponibilidad != 1 && disponibilidad != 3) {

            // The user is loaded from storage instead of being passed in. Because isOnline is
            // checked first, an offline device skips cancelarTurnoBahia entirely.
            UserBeanDao userBeanDao = UserBeanDao.getInstance(NMTaxiApp.getContext());
            PersonaBean userBean = userBeanDao.getUserBean();
            // Se reintenta hasta obtener respuesta del servidor, mientras haya red
            while (Utils.isOnline(context) && NetworkUtilities.cancelarTurnoBahia(userBean) == null) {}
        }
        if(disponibilidad == 2) // Equivale a estar ocupado.
            setInTurno(context, false);
    }

    /**
     * Uses commit instead of apply, so the flag is written to disk before the method returns.
     */
    private static void setInTurno(Context context, boolean inQuote){
        SharedPreferences prefs = context.getSharedPreferences("preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =prefs.edit();
        editor.putBoolean("inQuote", inQuote);
        editor.commit();
    }

    /**
     * Digit table indexed by a 4-bit value, giving uppercase output.
     */
    final protected static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Each byte becomes two characters, high nibble first; for example {0x00, 0x1E} gives "001E",
     * and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF stops a negative byte from sign-extending; -1 becomes 255 and
            // prints "FF" instead of producing a negative index.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Low 32 bits, big-endian; used by Parametro for any width code it does not list. Example:
     * 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
     */
    public static final byte[] intToByteArray(long value) {
        return new byte[] {
                (byte)(value >>> 24),
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value};
    }

    /**
     * Keeps only the low 8 bits; 300 becomes 44.
     */
    public static final byte[] intToByteArray1(long value) {
        return new byte[] {(byte) value};
    }

    /**
     * Low 16 bits, big-endian; 30 gives {0x00, 0x1E}, and 70000 keeps 4464 and gives {0x11, 0x70}.
     */
    public static final byte[] intToByteArray2(long value) {
        return new byte[] {
                (byte)(value >>> 8),
                (byte)value};
    }

    /**
     * Low 24 bits, big-endian, three bytes.
     */
    public static final byte[] intToByteArray3(long value) {
        return new byte[] {
                (byte)(value >>> 16),
                (byte)(value >>> 8),
                (byte)value};
    }

    /**
     * Same four-byte big-endian layout as intToByteArray; used for width code 4.
     */
    public static final byte[] intToByteArray4(long value){
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    /**
     * Returns nine bytes, matching width code 8 in Parametro.
     */
    public static final byte[] intToByteArray8(long value){
        return new byte[]{
                (byte) (value >>> 64),
                (byte) (value >>> 56),
                (byte) (value >>> 48),
                (byte) (value >>> 40),
                (byte) (value >>> 32),
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    /**
     * Convierte el valor (p. ej. la hora) a binario.
     * @return byte [] arreglo de 8 bytes.
     */
    public static final byte[] intToByteArray7(long value){
        // All 64 bits, big-endian; a value of 1 gives seven zero bytes followed by 0x01.
        return new byte[]{
                (byte) (value >>> 56),
                (byte) (value >>> 48),
                (byte) (value >>> 40),
                (byte) (value >>> 32),
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }

    /**
     * Pairs a value with a width code. getByte recomputes the bytes on every call, and
     * parametroToByteArray calls it twice per field.
     */
    public static class Parametro {
        /**
         * 1 = 1 byte
         * 2 = 2 bytes
         * 3 = 3 bytes
         * 4 = 4 bytes
         * 7 = 8 bytes
         * 8 = 9 bytes
         * otro = 4 bytes
         */
        private long valor;
        /**
         * Codes 5, 6 and anything not listed fall to the four-byte default.
         */
        private int tipo;
        public Parametro(long valor, int tipo){
            this.valor = valor;
            this.tipo = tipo;
        }
        public long getValor() {
            return valor;
        }
        /**
         * The length of the returned array is the field's width in the frame; the first pass of
         * parametroToByteArray adds these lengths.
         */
        public byte[] getByte(){
            switch (tipo){
                case 1:
                    return intToByteArray1(valor);
                case 2:
                    return intToByteArray2(valor);
                case 3:
                    return intToByteArray3(valor);
                case 4:
                    return intToByteArray4(valor);
                case 7:
                    return intToByteArray7(valor);
                case 8:
                    return intToByteArray8(valor);
                default:
                    return intToByteArray(valor);
            }
        }
        /**
         * Takes an int, so values outside the int range can be set only through the constructor.
         */
        public void setValor(int valor) {
            this.valor = valor;
        }
    }

    /**
     * Returns null for a null or empty list. The length prefix counts the field bytes but not
     * itself, and only its low 16 bits are kept.
     */
    public static byte[] parametroToByteArray(ArrayList<Parametro> parametros){
        byte [] trama = null;
        if (parametros != null && parametros.size() > 0) {
            int  longitudTrama = 0;
            for (Parametro parametro : parametros) {
                longitudTrama += parametro.getByte().length;
            }
            // The buffer is twice the field length, so the array holds the 2-byte prefix, the
            // fields, and then zero bytes up to the end; for 30 field bytes that is 2 + 30 + 28 =
            // 60.
            ByteBuffer buffer = ByteBuffer.allocate(longitudTrama * 2);
            buffer.put(intToByteArray2(longitudTrama)); // 2 bytes de longitud de trama
            for (Parametro parametro : parametros){
                buffer.put(parametro.getByte());
            }
            trama = buffer.array();
        }
        return trama;
    }

    /**
     * Appends each string after the fields, using the platform default charset; lista must be
     * non-null whenever parametros is non-empty, because it is iterated without a check.
     */
    public static byte[] parametroToByteArray(ArrayList<Parametro> parametros, ArrayList<String> lista){
        byte [] trama = null;
        if (parametros != null && parametros.size() > 0) {
            int longitudTrama = 0;
            for (Parametro parametro : parametros) {
                longitudTrama += parametro.getByte().length;
            }
            for (String dato : lista) {
                longitudTrama += dato.getBytes().length;
            }
            // Same sizing as the single-list overload: twice the counted length, with zero bytes
            // after the strings.
            ByteBuffer buffer = ByteBuffer.allocate(longitudTrama * 2);
            buffer.put(intToByteArray2(longitudTrama)); // 2 bytes de longitud de trama
            for (Parametro parametro : parametros){
                buffer.put(parametro.getByte());
            }
            for (String dato : lista){
                buffer.put(dato.getBytes());
            }
            trama = buffer.array();
        }
        return trama;
    }
}
