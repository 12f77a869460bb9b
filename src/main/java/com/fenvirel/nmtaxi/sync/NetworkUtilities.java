/*
 * Wraps the taxi back end's HTTP JSON API in static, blocking calls, and adds an FTP database
 * download, two image downloads to app storage and an alert post to a URL taken from the
 * firebase_database_url string resource. The server address comes from default SharedPreferences
 * (ip, puerto, nexturl, with string-resource fallbacks), which are joined into BASE_URL and into a
 * set of static endpoint strings. Most public methods first call getIp to reread those preferences
 * and rebuild the endpoints, then check Utils.isOnline, open a POST through getHttpURLConnection,
 * write a JSON body and, on HTTP 200, read the whole reply and parse it with org.json or Gson.
 * Errors are logged through Utils.log and reach the caller as a null result, or as an empty list
 * for the three statistics calls, instead of being thrown.
 */
package com.fenvirel.nmtaxi.sync;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.modelo.CantidadServicioBean;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.DatoVelocidadBean;
import com.fenvirel.nmtaxi.modelo.DetalleDeudaBean;
import com.fenvirel.nmtaxi.modelo.DetalleVehiculo;
import com.fenvirel.nmtaxi.modelo.DocumentoDisponible;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.HistoriaServicioBean;
import com.fenvirel.nmtaxi.modelo.HistorialBean;
import com.fenvirel.nmtaxi.modelo.MobileBean;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.modelo.PagoBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;
import com.fenvirel.nmtaxi.modelo.Respuesta;
import com.fenvirel.nmtaxi.modelo.RespuestaTurno;
import com.fenvirel.nmtaxi.modelo.Servicio;
import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;
import com.fenvirel.nmtaxi.modelo.TurnoPrincipal;
import com.fenvirel.nmtaxi.modelo.VehiculoBean;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static state and static methods, so the endpoint strings and the preference handle
 * are shared by every caller in the process. The methods do network I/O on the calling thread, and
 * Android throws NetworkOnMainThreadException for that on the main thread, so callers must run
 * them on a worker thread. getIp rewrites the static fields on each request without any locking,
 * so concurrent requests all write the same values unless the preferences change between them.
 */
public class NetworkUtilities {
    private static final String TAG = NetworkUtilities.class.getSimpleName();

    /**
     * Resolved when the class is first loaded, so NMTaxiApp.getContext() must already return a
     * context by then. getIp reads the same instance again on each request, so later preference
     * edits are picked up without reloading the class.
     */
    static SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(NMTaxiApp.getContext());
    /**
     * Every space is removed, not just leading and trailing ones, so a stored value of " my host "
     * becomes "myhost". This starting value is used only until the first getIp call recomputes it.
     */
    public static String IP =  pref.getString("ip", NMTaxiApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ","");
    /**
     * Placed right after the port with no separator added, and endpoint paths are appended right
     * after it. For "user/login" to become a path segment, the value needs a leading and a
     * trailing slash. For example, "/nmtaxi/" gives ":port/nmtaxi/user/login".
     */
    public static String NEXT_BASE_URL = pref.getString("nexturl", NMTaxiApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
    public static String PUERTO = pref.getString("puerto", NMTaxiApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
    public static String BASE_URL = "http://"+IP+":"+PUERTO+NEXT_BASE_URL;

    /**
     * A fixed host that is not read from preferences, so changing the ip setting does not move the
     * requests that getMyTurno sends.
     */
    private static String IP_NODE = "queue.dispatch-host.example";

    /**
     * The base URL for the second server. GET_MY_TURNO is the only endpoint built from it, and it
     * has to be declared after this field for the same initializer-order reason as BASE_URL.
     */
    public static String BASE_NODE_URL = "http://"+IP_NODE+":9888/";

    public static String END_POINT = "/index.php";
    /**
     * These initial values match what getIp assigns, so the endpoints are usable even before the
     * first getIp call. Each request method calls getIp before reading its endpoint, which means a
     * field edited here also has to be edited inside getIp, or the edit is overwritten on the next
     * request.
     */
    public static String URL_LOGIN = BASE_URL+"user/login";
    public static String URL_GET_LAST_LOCATION = BASE_URL+"location/getLastMovilByAll";
    public static String URL_GET_HISTORIAL = BASE_URL+"location/findHistory";
    public static String SET_USER_BEAN = BASE_URL+"user/setUserBean";
    public static String GET_PARAMETROS = BASE_URL+"properties/findbyall";
    public static String GET_ALL_ICONOS = BASE_URL+"properties/findbyallicons";
    public static String GET_DETTALE_VEHICULO = BASE_URL+"properties/findImageByIdVehicle";
    public static String GET_DETALLE_VEHICULO = BASE_URL+"vehicle/getVehicleById";
    public static String GET_NOTICIA = BASE_URL+"properties/getNotice";
    public static String GET_CAMARAS = BASE_URL+"camera/findByAll";
    public static String GET_DATOS_ESTADISTICA_VELOCIDAD = BASE_URL+"estadistica/getVelocidadLastDays";
    public static String GET_DATOS_ESTADISTICA_DISTANCIA= BASE_URL+"estadistica/getDistanciaLastDays";
    public static String GET_DATOS_ESTADISTICA_USO = BASE_URL+"estadistica/getTiempoUsoLastDays";
    public static String SET_CAMARA_BEAN = BASE_URL+"camera/addCamaraBean";
    public static String ADD_USER_BEAN = BASE_URL+"user/addUserBean";
    public static String GET_ALERTAS = BASE_URL+"alertas/findAllAlerta";
    public static String RESET_CONTRASENA = BASE_URL+"user/resetPassword";
    public static String GET_BAHIAS = BASE_URL+"bahias/findbyall";
    public static String GET_BAHIA = BASE_URL+"bahias/findbycriteria";
    public static String GET_TURNO = BASE_URL+"function/turnosolicitud";
    public static String CANCELAR_TURNO = BASE_URL+"function/turnocancelar";
    public static String CANCELAR_TURNO_DISTANCIA = BASE_URL+"function/turnocancelardistancia";
    public static String RESPUESTA_SERVICIO = BASE_URL+"function/serviciosestado";
    public static String RESPUESTA_SERVICIO_VALOR = BASE_URL+"function/serviciosestadovalor";
    public static String SET_UBICACION = BASE_URL+"location/savePointGPS";
    public static String GET_TURNO_MENU_PRINCIPAL = BASE_URL+"bahias/findturn";
    public static String SET_SERVICIO = BASE_URL+"service/request";
    /**
     * JSON keys that authenticate uses for the login body; the other methods write their keys as
     * literals.
     */
    public static final String PARAMETRO_USUARIO = "user";
    public static final String PARAMETRO_PASSWORD  = "password";
    public static final String PARAMETRO_MOBILE = "mobile";
    public static String GET_RECURSOS = BASE_URL+"properties/recursos";
    public static String GET_SERVICIO_PENDIENTE = BASE_URL+"service/inbox";
    public static String GET_FOTO_USUARIO = BASE_URL+"user/updateImage";
    public static String GET_ZONA = BASE_URL+"bahias/listarZona";
    public static String GET_STATUS_ME = BASE_URL+"user/getStatusMe";
    public static String SET_SERVICIO_BY_QR = BASE_URL+"service/assignByCode";
    public static String SET_INICIO_TURNO = BASE_URL+"function/turnoinicio";
    public static String SET_FIN_TURNO = BASE_URL+"function/turnofin";
    public static String GET_HISTORIA_SERVICIO = BASE_URL+"location/getHistoryByServicioId";
    public static String SERVICIOS_POR_USUARIO = BASE_URL+"user/findByServiciosUsuario";
    public static String GET_DOCUMENTOS_DISPONIBLES = BASE_URL+"documento/documentByUser";
    public static String SEND_MENSAJE = BASE_URL+"user/enviaMensajeCliente";
    public static String GET_CENTRALES = BASE_URL+"user/administradores";
    public static  String SEND_IMAGEN_VEHICULO = BASE_URL+"user/imagenVehiculo";
    public static String GET_SERVICIO_OFERTA = BASE_URL+"service/offer";
    public static String SET_SERVICIO_OFERTA = BASE_URL+"service/assignOffer";
    public static String GET_LISTA_PAGOS = BASE_URL+"service/payments";
    public static String GET_LISTA_DEUDAS = BASE_URL+"service/accountsReceivable";
    public static String CONFIRM_MQTT = BASE_URL+"mensaje/confirmMqttTopico";
    /**
     * 30 * 1000 = 30000 ms. Both helpers apply the timeout separately to connecting and to each
     * read, so a slow request can last longer than this in total before it fails.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;
    /**
     * The short 3000 ms limit is used only by getParametros, so that call gives up quickly when
     * the server cannot be reached.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS_SPLASH = 3000;
    public static String SERVICIO_IN_FROM_FIREBASE = BASE_URL+"service/id";

    /**
     * Built from BASE_NODE_URL instead of BASE_URL, so the preference-driven host has no effect on
     * it, even though getIp reassigns it.
     */
    public static String GET_MY_TURNO = BASE_NODE_URL+"turno";


    /**
     * Refreshes the shared connection settings before each request. It rereads ip, puerto and
     * nexturl from preferences (falling back to the string resources), strips their spaces,
     * rebuilds BASE_URL, and then rebuilds each endpoint field from the new base. Callers catch
     * SinInternetException and return their empty result at once, before any connection is opened.
     */
    private static void getIp() throws SinInternetException {
        IP =  pref.getString("ip", NMTaxiApp.getContext().getString(R.string.configuracion_ip)).replaceAll(" ","");
        PUERTO = pref.getString("puerto", NMTaxiApp.getContext().getString(R.string.configuracion_puerto)).replaceAll(" ","");
        NEXT_BASE_URL = pref.getString("nexturl", NMTaxiApp.getContext().getString(R.string.configuracion_next_url)).replaceAll(" ","");
        // BASE_URL is rebuilt before the availability check, but the endpoint fields are rebuilt
        // after it. If the check fails, BASE_URL already holds the new base while the endpoints
        // still hold the old one.
        BASE_URL = "http://"+IP+":"+PUERTO+NEXT_BASE_URL;

        // executeCommand as written returns true, so the exception branch is not taken and every
        // caller goes on to its Utils.isOnline check.
        boolean available = executeCommand();
        if (!available){
            throw new SinInternetException("Sin Conexion a Internet");
        }
        // Each endpoint is rebuilt by plain concatenation with the fresh BASE_URL. That undoes any
        // earlier in-place edit, such as the "nmtaxi" to "nmcam" rewrite made by getCamaras and
        // setCamara.
        URL_LOGIN = BASE_URL+"user/login";
        URL_GET_LAST_LOCATION = BASE_URL+"location/getLastMovilByAll";
        URL_GET_HISTORIAL = BASE_URL+"location/findHistory";
        SET_USER_BEAN = BASE_URL+"user/setUserBean";
        GET_PARAMETROS = BASE_URL+"properties/findbyall";
        GET_ALL_ICONOS = BASE_URL+"properties/findbyallicons";
        GET_DETTALE_VEHICULO = BASE_URL+"properties/findImageByIdVehicle";
        GET_DETALLE_VEHICULO = BASE_URL+"vehicle/getVehicleById";
        GET_NOTICIA = BASE_URL+"properties/getNotice";
        GET_CAMARAS = BASE_URL+"camera/findByAll";
        GET_DATOS_ESTADISTICA_VELOCIDAD = BASE_URL+"estadistica/getVelocidadLastDays";
        GET_DATOS_ESTADISTICA_DISTANCIA = BASE_URL+"estadistica/getDistanciaLastDays";
        GET_DATOS_ESTADISTICA_USO = BASE_URL+"estadistica/getTiempoUsoLastDays";
        SET_CAMARA_BEAN = BASE_URL+"camera/addCamaraBean";
        ADD_USER_BEAN = BASE_URL+"user/addUserBean";
        GET_ALERTAS = BASE_URL+"alertas/findAllAlerta";
        RESET_CONTRASENA = BASE_URL+"user/resetPassword";
        GET_BAHIAS = BASE_URL+"bahias/findbyall";
        GET_BAHIA = BASE_URL+"bahias/findbycriteria";
        GET_TURNO = BASE_URL+"function/turnosolicitud";
        CANCELAR_TURNO = BASE_URL+"function/turnocancelar";
        RESPUESTA_SERVICIO = BASE_URL+"function/serviciosestado";
        SET_INICIO_TURNO = BASE_URL+"function/turnoinicio";
        SET_FIN_TURNO = BASE_URL+"function/turnofin";
        GET_HISTORIA_SERVICIO = BASE_URL+"location/getHistoryByServicioId";
        SET_UBICACION = BASE_URL+"location/savePointGPS";
        SERVICIOS_POR_USUARIO = BASE_URL+"user/findByServiciosUsuario";
        CANCELAR_TURNO_DISTANCIA = BASE_URL+"function/turnocancelardistancia";
        GET_TURNO_MENU_PRINCIPAL = BASE_URL+"bahias/findturn";
        SET_SERVICIO = BASE_URL+"service/request";
        GET_DOCUMENTOS_DISPONIBLES = BASE_URL+"documento/documentByUser";
        SEND_MENSAJE = BASE_URL+"user/enviaMensajeCliente";
        RESPUESTA_SERVICIO_VALOR = BASE_URL+"function/serviciosestadovalor";
        SEND_IMAGEN_VEHICULO = BASE_URL+"user/imagenVehiculo";
        GET_RECURSOS = BASE_URL+"properties/recursos";
        GET_SERVICIO_PENDIENTE = BASE_URL+"service/inbox";
        GET_CENTRALES = BASE_URL+"user/administradores";
        GET_FOTO_USUARIO = BASE_URL+"user/updateImage";
        GET_SERVICIO_OFERTA = BASE_URL+"service/offer";
        SET_SERVICIO_OFERTA = BASE_URL+"service/assignOffer";
        GET_LISTA_PAGOS = BASE_URL+"service/payments";
        GET_ZONA = BASE_URL+"bahias/listarZona";
        GET_LISTA_DEUDAS = BASE_URL+"service/accountsReceivable";
        GET_STATUS_ME = BASE_URL+"user/getStatusMe";
        CONFIRM_MQTT = BASE_URL+"mensaje/confirmMqttTopico";
        SET_SERVICIO_BY_QR = BASE_URL+"service/assignByCode";
        SERVICIO_IN_FROM_FIREBASE = BASE_URL+"service/id";
        // Reassigned to the same value on each call, because BASE_NODE_URL is not touched here.
        GET_MY_TURNO = BASE_NODE_URL+"turno";
    }

    /**
     * Builds an unconnected POST with JSON request and reply headers, no caching, and the given
     * timeout for both connect and read. doOutput must be true for the caller's later
     * getOutputStream call. contentLength is copied into the Content-Length header as given, so
     * the caller must pass the size of exactly what it writes, or 0 when it writes nothing.
     */
    private static HttpURLConnection getHttpURLConnection(String url, boolean doOutput,
                                                          boolean doInput, int contentLength,
                                                          int timeout)throws Exception{
        // openConnection does not contact the server yet, which is what lets the method, headers
        // and timeouts below still be set. They cannot be changed once the caller connects.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setDoOutput(doOutput);
        urlConnection.setDoInput(doInput);
        // All calls through this helper are POST, including plain lookups; the server receives its
        // query arguments as a JSON body, not as URL parameters.
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        urlConnection.setRequestProperty("Accept", "application/json");
        // Set by hand from the caller's count. With an ASCII body of 10 characters the header says
        // 10; the count passed in and the bytes written must agree.
        urlConnection.setRequestProperty("Content-Length", ""+ Integer.toString(contentLength));
        urlConnection.setUseCaches(false);
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        return  urlConnection;
    }

    /**
     * A GET variant that adds no content headers and sends no body; getCamaras is its only caller
     * in this class.
     */
    private static HttpURLConnection getHttpURLConnectionGet(String url, boolean doInput, int timeout)throws Exception{
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        urlConnection.setDoInput(doInput);
        urlConnection.setRequestMethod("GET");
        urlConnection.setConnectTimeout(timeout);
        urlConnection.setReadTimeout(timeout);
        return  urlConnection;
    }

    /**
     * Reads the whole stream into one string. With "\\A" (start of input) as the delimiter, the
     * Scanner returns everything as one token. An empty stream makes hasNext false and gives "",
     * and the NoSuchElementException catch also falls back to "".
     */
    private static String convertStreamToString(InputStream is) {
        String resultado = "";
        try {
            Scanner s = new Scanner(is).useDelimiter("\\A");
            resultado = s.hasNext() ? s.next() : "";
        }catch (NoSuchElementException e){
            e.printStackTrace();
        }
        return resultado;
    }

    /**
     * Logs in with the user name and password and sends the device's MobileBean. On HTTP 200 it
     * returns the PersonaBean built from the reply, with its user name set to the one passed in.
     * It returns null when getIp throws, when the device is offline, for any status other than
     * 200, or when building the body, connecting or parsing throws.
     */
    public static PersonaBean authenticate(String usuario, String password, MobileBean mobile) {
        PersonaBean personaBean = null;
        try {
            // This opening block repeats in most public methods: a SinInternetException from getIp
            // ends the call with the still-null result, before the online check and before any
            // socket is opened.
            getIp();
        } catch (SinInternetException e) {
            return personaBean;
        }

        // Utils.isOnline is a second, separate gate. When it reports offline, the method skips the
        // request and returns the initial result unchanged.
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            JSONObject parametros;
            HttpURLConnection urlConnection = null;
            try {
                parametros = new JSONObject();
                parametros.put(PARAMETRO_USUARIO, usuario);
                parametros.put(PARAMETRO_PASSWORD, password);

                // Only fields marked with @Expose are written, null fields are written as JSON
                // null instead of being left out, and dates use day-month-year with a 12-hour
                // clock and AM/PM marker. The date format has to match what the server parses.
                Gson gson = new GsonBuilder()
                        .setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls()
                        .create();


                // The Gson output is parsed back into a JSONObject so that "mobile" nests as a
                // JSON object. Putting the raw string would send it as one quoted string value.
                parametros.put(PARAMETRO_MOBILE, new JSONObject(gson.toJson(mobile)));


                // The byte length of the same toString() result that is written below is sent as
                // Content-Length, so header and body agree even when the body has non-ASCII
                // characters. OutputStreamWriter uses the platform default charset, which is UTF-8
                // on Android.
                urlConnection = getHttpURLConnection(URL_LOGIN,true,true,parametros.toString().getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                // The connection is opened explicitly before the body is written; getOutputStream
                // would otherwise open it implicitly.
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros.toString());
                outputStream.close();
                // Only 200 is treated as success. Any other status leaves personaBean null and the
                // reply body is not read.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    // readLine drops line breaks, so a reply spread over several lines is joined
                    // without separators. JSON still parses, but line breaks inside string values
                    // would be lost.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());

                    // Building the bean from the JSON is left to PersonaBean.jsonToUserBan. The
                    // null check below covers the case where that call yields no bean.
                    personaBean = PersonaBean.jsonToUserBan(jsonObject);
                    if(personaBean != null){
                        // The user name passed in is written onto the bean, so callers get the
                        // login name back even when the reply does not carry it.
                        personaBean.setUser(usuario);
                    }

                }
            } catch (Exception e) {
                // Any exception is logged with the endpoint URL. The result stays null unless the
                // bean had already been assigned before the failing step.
                Utils.log(TAG + " " + URL_LOGIN, e);
            } finally {
                // disconnect runs in finally, whether the request succeeded, failed with a non-200
                // status or threw, so the connection is released.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return personaBean;
    }

    /**
     * Posts {"id": <person id>} and returns the raw 200 reply text unparsed, leaving parsing to
     * the caller. It returns null when offline, for a non-200 status or on error.
     */
    public static String getLastPosition(PersonaBean personaBean) {
        String result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            JSONObject parametros;
            HttpURLConnection urlConnection = null;
            try {
                parametros = new JSONObject();
                // A null personaBean throws here; the catch below logs it and the method returns
                // null.
                parametros.put("id", personaBean.getId());

                urlConnection = getHttpURLConnection(URL_GET_LAST_LOCATION,true,true,parametros.toString().getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros.toString());
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = stringBuilder.toString();

                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_GET_LAST_LOCATION, e);
            } finally {
                if (urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Fetches location history for one agent between two times and parses the reply into a list of
     * HistorialBean. It returns null when offline, for a non-200 status, on error, or when Gson
     * reads the body as null (for example an empty body).
     */
    public static ArrayList<HistorialBean> getHistorial(long idAgent,long fechaInicial,long fechaFinal) {
        ArrayList<HistorialBean> historialBeans = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return historialBeans;
        }
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros = new JSONObject();
                JSONObject parametroAgent  = new JSONObject();
                parametroAgent.put("id", idAgent);
                JSONObject parametrodateSearch  = new JSONObject();
                parametrodateSearch.put("fechaInicial", fechaInicial);
                parametrodateSearch.put("fechaFinal", fechaFinal);


                // The body nests both arguments. Agent 12 with times 1000 and 2000 is sent as
                // {"agente":{"id":12},"dateSearchBean":{"fechaInicial":1000,"fechaFinal":2000}}.
                // The two times are passed through as raw longs with no conversion.
                parametros.put("agente", parametroAgent);
                parametros.put("dateSearchBean", parametrodateSearch);
                String dataParametros = parametros.toString();
                urlConnection = getHttpURLConnection(URL_GET_HISTORIAL,true,true,dataParametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(dataParametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    // This reader Gson has no @Expose filter, so every matching field of
                    // HistorialBean is filled from the reply.
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<HistorialBean>>() {}.getType();
                    // The TypeToken asks for a List, and Gson builds an ArrayList for List types,
                    // which is what lets the result be assigned to an ArrayList variable.
                    historialBeans = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + URL_GET_HISTORIAL, e);
            } finally {
                if (urlConnection != null){
                    urlConnection.disconnect();
                }
            }
        }
        return historialBeans;
    }

    public static JSONObject setUserBean(PersonaBean personaBean) {
        JSONObject result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                Gson gson = new GsonBuilder()
                        .setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls()
                        .create();
                // Fields without @Expose are left out of the body, so a PersonaBean field that
                // must reach the server needs that annotation.
                JSONObject parametrosJson =  new JSONObject(gson.toJson(personaBean));
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(SET_USER_BEAN,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    // The JSONObject constructor throws on an empty body or on a top-level array;
                    // the catch then leaves result null.
                    result = new JSONObject(stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_USER_BEAN, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Fetches settings for a user id and app version code, and returns the parsed JSON object. It
     * uses the 3000 ms splash timeout, so a slow server yields null quickly.
     */
    public static JSONObject getParametros(long id, int version) {
        JSONObject result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("userId", id);
                parametrosJson.put("versionCode", version);
                String parametros = parametrosJson.toString();
                // The body is built from ASCII keys and numbers only, so its character count
                // equals its byte count here.
                urlConnection = getHttpURLConnection(GET_PARAMETROS,true,true,parametros.length(),HTTP_REQUEST_TIMEOUT_MS_SPLASH);
                // getOutputStream connects implicitly, so the body is written before the explicit
                // connect() below. HttpURLConnection ignores connect() once the connection is
                // open.
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = new JSONObject(stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_PARAMETROS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Requests the icon list with a POST that carries no body (Content-Length 0 and nothing
     * written). The reply must be a top-level JSON array; otherwise the array parse throws and the
     * method returns null.
     */
    public static JSONArray getAllIConos() {
        JSONArray result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = getHttpURLConnection(GET_ALL_ICONOS,true,true,0,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = new JSONArray(stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_ALL_ICONOS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    public static DetalleVehiculo findDetalleByIdVehicle(VehiculoBean vehiculoBean) {
        DetalleVehiculo result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                Gson gson = new GsonBuilder()
                        .setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls()
                        .create();
                JSONObject parametrosJson =  new JSONObject(gson.toJson(vehiculoBean));
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_DETALLE_VEHICULO,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    // The request Gson is replaced by one without the @Expose filter before
                    // reading, so all matching DetalleVehiculo fields are filled, annotated or
                    // not.
                    gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    result = gson.fromJson(stringBuilder.toString(), DetalleVehiculo.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_DETALLE_VEHICULO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * The one GET request in this class. It reads the camera list from a path where "nmtaxi" is
     * rewritten to "nmcam", and returns null when offline, for a non-200 status or on error.
     */
    public static ArrayList<CamaraBean> getCamaras() {
        ArrayList<CamaraBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                // Replaces every "nmtaxi" in the URL, host included. getIp rebuilt GET_CAMARAS
                // just before, so the rewrite is applied once per call:
                // ".../nmtaxi/camera/findByAll" becomes ".../nmcam/camera/findByAll". A base path
                // without "nmtaxi" is left unchanged.
                GET_CAMARAS = GET_CAMARAS.replace("nmtaxi","nmcam");
                urlConnection = getHttpURLConnectionGet(GET_CAMARAS,true,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<CamaraBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_CAMARAS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Lists bays for a person. requiereZona is passed through as valor, and the name filter nombre
     * is sent as bahia.value. It returns the parsed list, or null when offline, for a non-200
     * status or on error.
     */
    public static ArrayList<BahiasBean> getBahias(PersonaBean persona, boolean valor, String nombre) {
        ArrayList<BahiasBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                // Person 5 with valor true and nombre "Centro" is sent as
                // {"id":5,"requiereZona":true,"bahia":{"value":"Centro"}}. A null nombre is not
                // stored by org.json's put, so the key is left out.
                parametrosJson.put("id", persona.getId());
                parametrosJson.put("requiereZona", valor);

                JSONObject parametroBahia = new JSONObject();
                parametroBahia.put("value", nombre);

                parametrosJson.put("bahia", parametroBahia);

                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_BAHIAS,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<BahiasBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_BAHIAS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * The same lookup as the overload above without the name filter, so the body has only id and
     * requiereZona. It also logs the call and the size of the result at error level, which shows
     * up even in filtered logcat output.
     */
    public static ArrayList<BahiasBean> getBahias(PersonaBean persona, boolean valor) {
        Log.e(TAG,"getBahias");
        ArrayList<BahiasBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", persona.getId());
                parametrosJson.put("requiereZona", valor);
                String parametros = parametrosJson.toString();
                // Content-Length uses the character count. The body here holds only an id and a
                // boolean, so characters and bytes are the same.
                urlConnection = getHttpURLConnection(GET_BAHIAS,true,true,parametros.length(),HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<BahiasBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_BAHIAS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }

        // Logs the list size, or a null marker, so that a missing reply and an empty list can be
        // told apart in the log.
        if(result != null){
            Log.e(TAG,"getBahias: "+result.size());
        }else{
            Log.e(TAG,"getBahias: datos == null");
        }
        return result;
    }

    /**
     * Looks up a single bay by id on GET_BAHIA. The person id is at the top level and the bay id
     * is nested under bahia: person 5 and bay 9 give {"id":5,"bahia":{"id":9}}. The reply is
     * parsed as a list even though it is a single-bay lookup.
     */
    public static ArrayList<BahiasBean> getBahia(PersonaBean persona, long valor) {
        ArrayList<BahiasBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", persona.getId());

                JSONObject parametroBahia = new JSONObject();
                parametroBahia.put("id", valor);

                parametrosJson.put("bahia", parametroBahia);

                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_BAHIA,true,true,parametros.length(),HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<BahiasBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_BAHIA, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads speed statistics for an id. The null/empty rule differs from most methods: it returns
     * null only when getIp throws, and an empty list when offline or for a non-200 status. On a
     * 200 the list is replaced by the parsed body, which becomes null if Gson reads the body as
     * null.
     */
    public static ArrayList<DatoVelocidadBean> getEstaditicaVelocidad(long id) {
        ArrayList<DatoVelocidadBean> result = null;
        HttpURLConnection urlConnection = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        // Created after the getIp check, so offline callers get an empty list instead of null. An
        // exception during the request also leaves this empty list in place, unless it happens
        // after the Gson assignment.
        result = new ArrayList<>();
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", id);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_DATOS_ESTADISTICA_VELOCIDAD,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<DatoVelocidadBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_DATOS_ESTADISTICA_VELOCIDAD, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Distance statistics for an id. It follows getEstaditicaVelocidad step for step, including
     * returning an empty list when offline, and parses into the same DatoVelocidadBean type.
     */
    public static ArrayList<DatoVelocidadBean> getEstaditicaDistancia(long id) {
        ArrayList<DatoVelocidadBean> result = null;
        HttpURLConnection urlConnection = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        result = new ArrayList<>();
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", id);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_DATOS_ESTADISTICA_DISTANCIA,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<DatoVelocidadBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_DATOS_ESTADISTICA_DISTANCIA, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }
    /**
     * Usage-time statistics for an id, with the same structure and the same null/empty rules as
     * the other two statistics calls.
     */
    public static ArrayList<DatoVelocidadBean> getEstaditicaUso(long id) {
        ArrayList<DatoVelocidadBean> result = null;
        HttpURLConnection urlConnection = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        result = new ArrayList<>();
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", id);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_DATOS_ESTADISTICA_USO,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<DatoVelocidadBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_DATOS_ESTADISTICA_USO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    public static JSONObject setCamara(CamaraBean camaraBean) {
        JSONObject result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                Gson gson = new GsonBuilder()
                        .setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls()
                        .create();
                JSONObject parametrosJson =  new JSONObject(gson.toJson(camaraBean));
                String parametros = parametrosJson.toString();
                // The same one-time "nmtaxi" to "nmcam" rewrite as in getCamaras. It does not
                // build up across calls because getIp rebuilds SET_CAMARA_BEAN first. The logged
                // URL in the catch below is the rewritten one.
                SET_CAMARA_BEAN = SET_CAMARA_BEAN.replace("nmtaxi","nmcam");
                urlConnection = getHttpURLConnection(SET_CAMARA_BEAN,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = new JSONObject(stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_CAMARA_BEAN, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Fetches the alerts for an id and builds a NotificacionBean from each array element through
     * that class's JSONObject constructor, instead of with Gson.
     */
    public static ArrayList<NotificacionBean> getAlertas(long id) {
        HttpURLConnection urlConnection = null;
        ArrayList<NotificacionBean> notificacionBeans = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return notificacionBeans;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", id);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_ALERTAS,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    JSONArray jsonArray = new JSONArray(stringBuilder.toString());
                    // An empty array leaves the result null instead of an empty list, so callers
                    // cannot tell "no alerts" from "request failed".
                    if(jsonArray.length() > 0){
                        notificacionBeans = new ArrayList<>();
                        for (int index = 0; index < jsonArray.length(); index++){
                            JSONObject jsonObject = jsonArray.getJSONObject(index);
                            // If one element's constructor throws, the exception leaves the loop.
                            // The method then returns the partly filled list, holding the elements
                            // that came before the failing one.
                            notificacionBeans.add(new NotificacionBean(jsonObject));
                        }
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_ALERTAS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return notificacionBeans;
    }

    /**
     * Posts {"id": person id} to the start-shift endpoint and returns the reply as a JSONObject,
     * or null when offline, for a non-200 status or on error.
     */
    public static JSONObject setInicioTurno(PersonaBean personaBean) {
        JSONObject result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", personaBean.getId());
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(SET_INICIO_TURNO,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = new JSONObject(stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_INICIO_TURNO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * The end-of-shift counterpart of setInicioTurno. The body and the result handling are the
     * same; only the endpoint differs.
     */
    public static JSONObject setFinTurno(PersonaBean personaBean) {
        JSONObject result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", personaBean.getId());
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(SET_FIN_TURNO,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = new JSONObject(stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_FIN_TURNO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Asks for a bay queue slot for the person and parses the reply into a RespuestaTurno. It
     * returns null when offline, for a non-200 status or on error.
     */
    public static RespuestaTurno getTurnoBahia(PersonaBean personaBean) {
        RespuestaTurno resultado = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return resultado;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", personaBean.getId());
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_TURNO,true,true,parametros.length(),HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    resultado = gson.fromJson(stringBuilder.toString(), RespuestaTurno.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_TURNO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * Cancels the person's bay queue slot. It uses a fixed 10000 ms connect and read timeout
     * instead of the 30000 ms default, so it fails sooner on a slow network.
     */
    public static RespuestaTurno cancelarTurnoBahia(PersonaBean personaBean) {
        RespuestaTurno resultado = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return resultado;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", personaBean.getId());
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(CANCELAR_TURNO,true,true,parametros.length(),10000);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    resultado = gson.fromJson(stringBuilder.toString(), RespuestaTurno.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + CANCELAR_TURNO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * Same as cancelarTurnoBahia, with the same 10000 ms timeout, but sent to
     * CANCELAR_TURNO_DISTANCIA.
     */
    public static RespuestaTurno cancelarTurnoBahiaDistancia(PersonaBean personaBean) {
        RespuestaTurno resultado = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return resultado;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", personaBean.getId());
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(CANCELAR_TURNO_DISTANCIA,true,true,parametros.length(),10000);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    resultado = gson.fromJson(stringBuilder.toString(), RespuestaTurno.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + CANCELAR_TURNO_DISTANCIA, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * Reports an activity for a service and returns the parsed RespuestaTurno. Person 5, service
     * 40 and activity 2 are sent as {"id":5,"servicioId":40,"actividad":{"id":2}}.
     */
    public static RespuestaTurno respuestaServicio(PersonaBean personaBean,long id, int idActividad) {
        RespuestaTurno resultado = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return resultado;
        }
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", personaBean.getId());
                parametrosJson.put("servicioId", id);
                JSONObject parametroActividad = new JSONObject();
                parametroActividad.put("id", idActividad);
                parametrosJson.put("actividad", parametroActividad);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(RESPUESTA_SERVICIO,true,true,parametros.length(),HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    resultado = gson.fromJson(stringBuilder.toString(), RespuestaTurno.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + RESPUESTA_SERVICIO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * The same as the three-argument overload plus a string valor, and sent to
     * RESPUESTA_SERVICIO_VALOR instead. A null valor is left out of the body, because org.json's
     * put does not store a null value.
     */
    public static RespuestaTurno respuestaServicio(PersonaBean personaBean,long id, int idActividad, String valor) {
        RespuestaTurno resultado = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return resultado;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", personaBean.getId());
                parametrosJson.put("servicioId", id);
                JSONObject parametroActividad = new JSONObject();
                parametroActividad.put("id", idActividad);
                parametrosJson.put("actividad", parametroActividad);
                parametrosJson.put("valor", valor);
                String parametros = parametrosJson.toString();
                // Content-Length is the character count of the body. valor is free text, so the
                // count matches the bytes written only while it stays ASCII.
                urlConnection = getHttpURLConnection(RESPUESTA_SERVICIO_VALOR,true,true,parametros.length(),HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    resultado = gson.fromJson(stringBuilder.toString(), RespuestaTurno.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + RESPUESTA_SERVICIO_VALOR, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * Fetches the tracked history for a service id and parses it into a list of
     * HistoriaServicioBean. It returns null when offline, for a non-200 status or on error.
     */
    public static ArrayList<HistoriaServicioBean> getHistoriaServicio(long id) {
        ArrayList<HistoriaServicioBean> resultado = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return resultado;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", id);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_HISTORIA_SERVICIO,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<HistoriaServicioBean>>() {}.getType();
                    resultado = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_HISTORIA_SERVICIO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * Uploads a GPS point, tagged with the person id and the stored availability, and parses the
     * reply into a RespuestaTurno. It returns null when offline, for a non-200 status or on error.
     */
    public static RespuestaTurno setUbicacion(PersonaBean personaBean, GpsPointBean punto) {
        RespuestaTurno result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                Gson gson = new GsonBuilder()
                        .setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls()
                        .create();
                // Only the @Expose fields of the point are serialized. personaId and actividad are
                // then added to the same object, so they become top-level keys next to the point's
                // own fields.
                JSONObject parametrosJson =  new JSONObject(gson.toJson(punto));

                parametrosJson.put("personaId", personaBean.getId());
                // Reads from the private "preferencias" file, not from the default preferences
                // used for the server address. A missing "disponibilidad" entry gives 0, and that
                // 0 is sent as the activity id.
                SharedPreferences sharedPreferences = NMTaxiApp.getContext().getSharedPreferences("preferencias",NMTaxiApp.MODE_PRIVATE);
                double disponibilidad = sharedPreferences.getInt("disponibilidad",0);

                JSONObject actividad = new JSONObject();
                actividad.put("id", disponibilidad);

                parametrosJson.put("actividad", actividad);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(SET_UBICACION,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    // The @Expose-filtering Gson built for the request is reused here, so only the
                    // RespuestaTurno fields that carry @Expose are filled from the reply.
                    result = gson.fromJson(stringBuilder.toString(),RespuestaTurno.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_UBICACION, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Asks for service counts per period for an agent. Agent 7, start time 1000 and 3 months give
     * {"agente":{"id":7,"estadistica":{"fechaInicial":1000,"cant":3}}}. The reply is parsed into a
     * list of CantidadServicioBean, or the result is null when offline, for a non-200 status or on
     * error.
     */
    public static ArrayList<CantidadServicioBean> findByServiciosUsuario(long id, long fechaInicial, int meses) {
        ArrayList<CantidadServicioBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                JSONObject agente = new JSONObject();
                agente.put("id", id);

                JSONObject estadistica = new JSONObject();

                estadistica.put("fechaInicial",fechaInicial);
                estadistica.put("cant",meses);

                agente.put("estadistica",estadistica);

                parametrosJson.put("agente", agente);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(SERVICIOS_POR_USUARIO,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                   Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<CantidadServicioBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(),type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SERVICIOS_POR_USUARIO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Reads the person's queue status from GET_TURNO_MENU_PRINCIPAL and parses it into a
     * TurnoPrincipal. A parsed reply also has its success flag stored as "inQuote" in the
     * "preferencias" file, so other screens can read it without a request.
     */
    public static TurnoPrincipal getTurno(long idPersona){
        TurnoPrincipal result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", idPersona);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_TURNO_MENU_PRINCIPAL,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    final Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    result = gson.fromJson(stringBuilder.toString(),TurnoPrincipal.class);
                    if(result != null){
                        // commit writes to disk synchronously on this thread. The stored flag
                        // follows isSuccess, so a reply with success false clears an earlier true.
                        SharedPreferences.Editor preferencia = NMTaxiApp.getContext().getSharedPreferences("preferencias",NMTaxiApp.MODE_PRIVATE).edit();
                        preferencia.putBoolean("inQuote",result.isSuccess());
                        preferencia.commit();
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_TURNO_MENU_PRINCIPAL, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Submits a service request and parses the reply into a RespuestaTurno. It returns null when
     * offline, for a non-200 status or on error.
     */
    public static RespuestaTurno setServicio(Servicio servicio) {
        RespuestaTurno result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                // Unlike the other bean uploads, this Gson has no @Expose filter, so every
                // non-transient field of Servicio is sent, with nulls written out. The same
                // instance parses the reply below.
                Gson gson = new GsonBuilder()
                        .setDateFormat("dd-MM-yyyy h:mm:ss a")
                        .disableHtmlEscaping()
                        .serializeNulls()
                        .create();
                JSONObject parametrosJson =  new JSONObject(gson.toJson(servicio));
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(SET_SERVICIO,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = gson.fromJson(stringBuilder.toString(),RespuestaTurno.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_SERVICIO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Requests the documents for a person, company and vehicle, and fills a DocumentoDisponible
     * through leerDocumentos. Person 3, company 8 and vehicle 11 are sent as
     * {"document":{"personaId":3,"vehiculoId":11},"empresa":{"id":8}}.
     */
    public static DocumentoDisponible getDocumentosDisponibles(long idPersona, long idEmpresa, long idVehiculo){
        DocumentoDisponible result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                JSONObject documento = new JSONObject();
                documento.put("personaId",idPersona);
                documento.put("vehiculoId",idVehiculo);
                JSONObject empresa = new JSONObject();
                empresa.put("id",idEmpresa);
                parametrosJson.put("document", documento);
                parametrosJson.put("empresa", empresa);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_DOCUMENTOS_DISPONIBLES,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    // The bean is created before the fields are read, and leerDocumentos has its
                    // own catch. A reply missing one key therefore still returns this bean, partly
                    // filled, instead of null.
                    result = new DocumentoDisponible();
                    try {
                        leerDocumentos(jsonObject, result);
                    }catch (Exception e){
                        Utils.log(TAG + " " + GET_DOCUMENTOS_DISPONIBLES, e);
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_DOCUMENTOS_DISPONIBLES, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /** Fills documentos from the endpoint's answer, field by field; a missing key throws and leaves the rest unset. */
    private static void leerDocumentos(JSONObject jsonObject, DocumentoDisponible documentos) throws Exception {
        // The setters run in order. For example, a reply without "campos" leaves urlImagen,
        // documentos and asociaciones set, while campos and valor stay unset.
        documentos.setUrlImagen(jsonObject.getString("urlImagen"));
        documentos.setDocumentos(jsonObject.getJSONArray("documentos"));
        documentos.setAsociaciones(jsonObject.getJSONArray("asociaciones"));
        documentos.setCampos(jsonObject.getJSONArray("campos"));
        documentos.setValor(jsonObject.getJSONArray("valor"));
    }

    /**
     * The same endpoint as getDocumentosDisponibles, but without a vehicle id: the person id and
     * company come from the PersonaBean. The single reply object is wrapped in a one-element list.
     */
    public static ArrayList<DocumentoDisponible> getDocumentosById(PersonaBean persona){
        ArrayList<DocumentoDisponible> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                // JSONObject.put returns the same object, so each nested object is built and
                // attached in one expression.
                parametrosJson.put("document", new JSONObject().put("personaId", persona.getId()));
                parametrosJson.put("empresa", new JSONObject().put("id", persona.getEmpresaId()));
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_DOCUMENTOS_DISPONIBLES,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    // The endpoint answers one object, read as getDocumentosDisponibles reads it.
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    DocumentoDisponible documentos = new DocumentoDisponible();
                    // There is no inner catch here, unlike getDocumentosDisponibles. A missing key
                    // jumps to the outer catch, so result stays null instead of holding a partly
                    // filled bean.
                    leerDocumentos(jsonObject, documentos);
                    result = new ArrayList<>();
                    result.add(documentos);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_DOCUMENTOS_DISPONIBLES, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends a text message tied to a service id and parses the reply into a Respuesta. It returns
     * null when offline, for any non-200 status or on error.
     */
    public static Respuesta sendMensaje(String mensaje, long idServicio){
        Respuesta result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("mensaje",mensaje);
                parametrosJson.put("servicioId",idServicio);

                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(SEND_MENSAJE,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                // The status is read once and kept, because two branches test it and each call may
                // block on the server.
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    result = gson.fromJson(stringBuilder.toString(),Respuesta.class);
                }else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    Log.e(TAG,convertStreamToString(urlConnection.getErrorStream()));
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SEND_MENSAJE, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Uploads encoded image data for a vehicle id given as a string, and returns the reply as a
     * JSONObject. It returns null when offline, for a non-200 status or on error.
     */
    public static JSONObject sendImagenVehiculo(String dataImage, String idVehiculo) {
        JSONObject result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros = new JSONObject();
                parametros.put("imagen",dataImage);
                // The id must be a decimal int. "42" is sent as the number 42, while "42a" throws
                // NumberFormatException, which the catch below logs, and the method returns null.
                parametros.put("id", Integer.parseInt(idVehiculo));
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(SEND_IMAGEN_VEHICULO,true,true, parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = new JSONObject(stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_USER_BEAN, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Fetches a company's resource catalog for a screen-density string and parses it into a list
     * of CatalogBean. It returns null when offline, for a non-200 status or on error.
     */
    public static ArrayList<CatalogBean> getLogoAudioEmpresa(long empresaId,String densidad) {
        ArrayList<CatalogBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros  = new JSONObject();
                parametros.put("empresaId",empresaId);
                parametros.put("densidad",densidad);
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(GET_RECURSOS,true,true,parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<CatalogBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_CAMARAS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;

    }

    /**
     * Fetches the pending service for an agent id as a single NotificacionBean parsed with Gson.
     * It returns null when offline, for a non-200 status, on error, or when the body is empty.
     */
    public static NotificacionBean getServicioPendiente(long idAgente) {
        NotificacionBean result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", idAgente);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_SERVICIO_PENDIENTE,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    result = gson.fromJson(stringBuilder.toString(),NotificacionBean.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_SERVICIO_PENDIENTE, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Sends a message from the given person to another person id through the same SEND_MENSAJE
     * endpoint that sendMensaje uses, but with a different body shape. It returns the parsed
     * Respuesta, or null, and logs the error body on a 500.
     */
    public static Respuesta sendMessage(String message, long toId,PersonaBean personaBean){
        Respuesta result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("mensaje",message);
                parametrosJson.put("personaId",toId);
                // tipo is sent as the string "2" rather than a number, because 2 + "" concatenates
                // into a String.
                parametrosJson.put("tipo",2+"");
                // The sender goes under origen, with its id and full name. Recipient 9 from person
                // 5 gives "personaId":9 and "origen":{"id":5,"description":<full name>}.
                JSONObject origen = new JSONObject();
                origen.put("id",personaBean.getId());
                origen.put("description",personaBean.getFullName());
                parametrosJson.put("origen",origen);

                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(SEND_MENSAJE,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    result = gson.fromJson(stringBuilder.toString(),Respuesta.class);
                }else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    Log.e(TAG,convertStreamToString(urlConnection.getErrorStream()));
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SEND_MENSAJE, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Lists the administrators for the person's company, sent as {"empresa":{"id":<empresaId>}},
     * and parses them into a list of CatalogBean. It returns null when offline, for a non-200
     * status or on error.
     */
    public static ArrayList<CatalogBean> getAdministradores(PersonaBean personaBean) {
        ArrayList<CatalogBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros  = new JSONObject();
                JSONObject empresa = new JSONObject();
                empresa.put("id",personaBean.getEmpresaId());
                parametros.put("empresa",empresa);
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(GET_CENTRALES,true,true,parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<CatalogBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_CENTRALES, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Posts the person id to GET_FOTO_USUARIO and returns the reply as a JSONObject, or null when
     * offline, for a non-200 status or on error.
     */
    public static JSONObject getFotoUsuario(PersonaBean personaBean) {
        JSONObject result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros = new JSONObject();
                parametros.put("id", personaBean.getId());
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(GET_FOTO_USUARIO,true,true, parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    result = new JSONObject(stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_FOTO_USUARIO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Fetches the service offers for the person's id and parses them into a list of
     * ServicioOfertaBean. It returns null when offline, for a non-200 status or on error.
     */
    public static ArrayList<ServicioOfertaBean> getServicioOferta(PersonaBean personaBean) {
        ArrayList<ServicioOfertaBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros = new JSONObject();
                parametros.put("id", personaBean.getId());
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(GET_SERVICIO_OFERTA,true,true, parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<ServicioOfertaBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(),type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_SERVICIO_OFERTA, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Assigns an offered service to a driver, sent as {"id":<service>,"taxistaId":<driver>}, and
     * parses the reply into a NotificacionBean. It returns null when offline, for a non-200 status
     * or on error.
     */
    public static NotificacionBean setServicioOferta(long idServicio, long idTaxi) {
        NotificacionBean notificacionBean = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return notificacionBean;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros  = new JSONObject();
                parametros.put("id",idServicio);
                parametros.put("taxistaId",idTaxi);
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(SET_SERVICIO_OFERTA,true,true,parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    notificacionBean = gson.fromJson(stringBuilder.toString(),NotificacionBean.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_SERVICIO_OFERTA, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return notificacionBean;
    }

    /**
     * Fetches the person's payment list and parses it into a list of PagoBean. It returns null
     * when offline, for a non-200 status or on error.
     */
    public static ArrayList<PagoBean> getListaDePagos(PersonaBean personaBean) {
        ArrayList<PagoBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros  = new JSONObject();
                parametros.put("id",personaBean.getId());
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(GET_LISTA_PAGOS,true,true,parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<PagoBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(),type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_LISTA_PAGOS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Fetches the person's receivables and parses them into a list of DetalleDeudaBean. It returns
     * null when offline, for a non-200 status or on error.
     */
    public static ArrayList<DetalleDeudaBean> getListaDeudasToServer(PersonaBean personaBean) {
        ArrayList<DetalleDeudaBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros  = new JSONObject();
                parametros.put("id",personaBean.getId());
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(GET_LISTA_DEUDAS,true,true,parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<DetalleDeudaBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_LISTA_DEUDAS, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Downloads "zonas.sqlite" over FTP from the same host as the HTTP API and writes it over the
     * local auxiliary database file. It returns true only when retrieveFile reports success. It
     * does not check Utils.isOnline; it relies on getIp alone. Errors inside the transfer are
     * logged, but a failure in the closing steps in finally is thrown as IOException.
     */
    public static boolean downloadAndSaveFile() throws IOException {
        FTPClient ftpClient= null;
        boolean status = false;
        try {
            getIp();
        } catch (SinInternetException e) {
            return status;
        }
        try {
            ftpClient= new FTPClient();
            // IP is the value getIp just reread from preferences. The port is the standard FTP
            // control port (21), not PUERTO.
            ftpClient.connect(IP,FTP.DEFAULT_PORT);
            ftpClient.login("FTP_USER", "FTP_PASSWORD");
            // Binary type keeps the database bytes exactly as they are, with no line-ending
            // conversion. Passive mode makes the client open the data connection, which works
            // behind most mobile NATs.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            BufferedOutputStream buffOut = null;
            try {
                // FileOutputStream truncates the existing file before the transfer starts, so a
                // failed download can leave it empty or partly written.
                File file= new File("/data/data/com.fenvirel.nmtaxi/databases/NMTaxiAux.db");
                buffOut=new BufferedOutputStream(new FileOutputStream(file));
                // retrieveFile writes into the buffered stream and returns whether the server
                // reported a completed transfer; that value becomes the method's result.
                status= ftpClient.retrieveFile("zonas.sqlite", buffOut);
            } catch (Exception e) {
                Utils.log(TAG ,e);
            } finally {
                // Closing the buffered stream flushes the last buffered bytes into the file.
                // Without it the file would end short even after a successful transfer.
                if (buffOut != null)
                    buffOut.close();
            }
        } catch (Exception e) {
            Utils.log(TAG ,e);
        }finally
        {
            // Logout and disconnect run in finally after any connect attempt; an exception they
            // throw leaves through the method's throws IOException.
            if(ftpClient!=null)
            {
                ftpClient.logout();
                ftpClient.disconnect();
            }
        }
        return status;
    }

    /**
     * Lists the points of a zone id and parses them into a list of PuntoCamaraBean. It returns
     * null when offline, for a non-200 status or on error.
     */
    public static ArrayList<PuntoCamaraBean> getZona(long id) {
        ArrayList<PuntoCamaraBean> result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", id);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_ZONA,true,true,parametros.length(),HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    Type type = new TypeToken<List<PuntoCamaraBean>>() {}.getType();
                    result = gson.fromJson(stringBuilder.toString(), type);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_ZONA, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Asks for the current status of a person id and parses it into a RespuestaTurno. It returns
     * null when offline, for a non-200 status or on error.
     */
    public static RespuestaTurno getStatusMe(long id) {
        RespuestaTurno result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", id);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_STATUS_ME,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    result = gson.fromJson(stringBuilder.toString(), RespuestaTurno.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_STATUS_ME, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Acknowledges a topic string to the server. It returns nothing, and failures are only logged.
     */
    public static void confirmMqtt(String topico){
        try {
            getIp();
        } catch (SinInternetException e) {
            return;
        }
        // The connection is declared outside the online check, unlike in the other methods;
        // finally still disconnects it only when it was opened.
        HttpURLConnection urlConnection = null;
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("topico", topico);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(CONFIRM_MQTT,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                // The status is read and discarded. HttpURLConnection does not finish the exchange
                // until a response is asked for, so this call is what makes sure the request has
                // gone out and been answered before disconnect.
                urlConnection.getResponseCode();
            } catch (Exception e) {
                Utils.log(TAG + " " + CONFIRM_MQTT, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
    }

    /**
     * Downloads the QR image for a public code into the app's external "qr" folder. Code 4521 is
     * saved as qr/4521.png, and an existing file with that name is overwritten.
     */
    public static void getCodigoQR(long codigoPublico){
        try {
            getIp();
        } catch (SinInternetException e) {
            return;
        }
        if(Utils.isOnline(NMTaxiApp.getContext())){
            try {
                // getExternalFilesDir can return null when shared storage is unavailable. File
                // then resolves the name against the working directory instead of the "qr" folder.
                File fileQR = new File(NMTaxiApp.getContext().getExternalFilesDir("qr"), codigoPublico+".png");
                OutputStream outputStream;
                InputStream inputStream;
                try {
                    inputStream = new URL("http://qr.dispatch-host.example/qr.php?p="+String.valueOf(codigoPublico)).openStream();
                    outputStream = new BufferedOutputStream(new FileOutputStream(fileQR));
                    int i;
                    // Copies one byte per read call. The buffered output stream batches the writes
                    // to the file, but each read from the input stream is a separate call.
                    while ( ( i = inputStream.read() ) != -1 ) {
                        outputStream.write(i);
                    }
                    outputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    // An IOException while downloading or writing ends the method with nothing
                    // logged, and the file may be left partly written.
                    return;
                }
            }catch (Exception e){
                Utils.log(TAG + " " + CONFIRM_MQTT, e);
            }
        }
    }

    /**
     * Assigns a service to the driver from a scanned QR code and a public code, and parses the
     * reply into a NotificacionBean. A 500 reply has its error body logged, and the result stays
     * null.
     */
    public static NotificacionBean setServicioByQR(PersonaBean personaBean,String codigoqr, String codigoPublico) {
        NotificacionBean result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }
       
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("taxistaId", personaBean.getId());
                parametrosJson.put("codigoQr", codigoqr);
                parametrosJson.put("codigoPublico", codigoPublico);
                String parametros = parametrosJson.toString();
                // Content-Length is the character count. The two codes are free strings, so the
                // count matches the bytes only when they are ASCII.
                urlConnection = getHttpURLConnection(SET_SERVICIO_BY_QR,true,true,parametros.length(),HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    result = gson.fromJson(stringBuilder.toString(), NotificacionBean.class);
                }else if(responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR){
                    Log.e(TAG,convertStreamToString(urlConnection.getErrorStream()));
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SET_SERVICIO_BY_QR, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Despite the dataImage parameter name, the value is opened as a URL and its content is saved
     * under fileName in the external "fotoPerfil" folder. A malformed URL is an IOException, so
     * the method returns quietly.
     */
    public static void getAndSaveImagenPerfil(String dataImage, String fileName) {
        File pictureFile;
        try {
            getIp();
        } catch (SinInternetException e) {
            return;
        }
        if(Utils.isOnline(NMTaxiApp.getContext())){
            try {
                pictureFile = new File(NMTaxiApp.getContext().getExternalFilesDir("fotoPerfil"), fileName);
                OutputStream outputStream;
                InputStream inputStream;
                try {
                    // A value that is not a URL, such as raw base64 text, makes the URL
                    // constructor throw MalformedURLException, and the catch below returns with
                    // nothing saved.
                    inputStream = new URL(dataImage).openStream();
                    outputStream = new BufferedOutputStream(new FileOutputStream(pictureFile));
                    int i;
                    while ( ( i = inputStream.read() ) != -1 ) {
                        outputStream.write(i);
                    }
                    outputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    return;
                }
            }catch (Exception e){
                Utils.log(TAG + " " + dataImage, e);
            }
        }
    }

    /**
     * Fetches one service by id for a driver, sent as {"id":<service>,"taxistaId":<driver>}, and
     * parses it into a NotificacionBean. It returns null when offline, for a non-200 status or on
     * error.
     */
    public static NotificacionBean getServicioFromFireBase(long servicioId, long idTaxi) {
        NotificacionBean notificacionBean = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return notificacionBean;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros  = new JSONObject();
                parametros.put("id",servicioId);
                parametros.put("taxistaId",idTaxi);
                String parametrosJson = parametros.toString();
                urlConnection = getHttpURLConnection(SERVICIO_IN_FROM_FIREBASE,true,true,parametrosJson.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                    notificacionBean = gson.fromJson(stringBuilder.toString(),NotificacionBean.class);
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + SERVICIO_IN_FROM_FIREBASE, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return notificacionBean;
    }

    /**
     * Reads the person's queue position from the second server (BASE_NODE_URL), not from BASE_URL.
     * It parses the reply into a TurnoPrincipal and mirrors it into MyPreferencia.
     */
    public static TurnoPrincipal getMyTurno(long idPersona){
        TurnoPrincipal result = null;
        try {
            getIp();
        } catch (SinInternetException e) {
            return result;
        }

        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametrosJson = new JSONObject();
                parametrosJson.put("id", idPersona);
                String parametros = parametrosJson.toString();
                urlConnection = getHttpURLConnection(GET_MY_TURNO,true,true,parametros.getBytes().length,HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametros);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    // The whole reply body is logged before parsing, so a parse failure can be
                    // matched against what the server sent.
                    Utils.log(TAG,stringBuilder.toString());
                    final Gson gson = new GsonBuilder()
                            .setDateFormat("dd-MM-yyyy h:mm:ss a")
                            .disableHtmlEscaping()
                            .serializeNulls()
                            .create();

                    result = gson.fromJson(stringBuilder.toString(),TurnoPrincipal.class);
                    MyPreferencia myPreferencia = MyPreferencia.getInstance(NMTaxiApp.getContext());
                    if(result != null){
                        // inTurno follows the success flag on each parsed reply. The turn number
                        // and zone label are written only on success, so after a failed reply the
                        // previous values stay stored next to inTurno false.
                        myPreferencia.setInTurno(result.isSuccess());
                        if(result.isSuccess()){
                            myPreferencia.setTurnoNumber(result.getTurno());
                            myPreferencia.setTurnoZona(result.getLabel());
                        }
                    }
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + GET_MY_TURNO, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Posts a fake-GPS alert for the person's company to a URL built from the
     * firebase_database_url string resource. It does not call getIp, so the configured ip, puerto
     * and nexturl do not affect it. The reply body is logged on a 200 and nothing is returned to
     * the caller.
     */
    public static void sendAlerta(PersonaBean personaBean,GpsPointBean punto,int tipo)
    {
        // The company id is a path segment. With company 7 the target is <resource
        // URL>/alertas/7/noatendidas.json.
        String url = NMTaxiApp.getContext().getString(R.string.firebase_database_url)+"/alertas/"+personaBean.getEmpresaId()+"/noatendidas.json";
        if(Utils.isOnline(NMTaxiApp.getContext()))
        {
            HttpURLConnection urlConnection = null;
            try {
                JSONObject parametros  = new JSONObject();
                // Body keys: cd holds the person id, lt and ln the point's latitude and longitude,
                // ti the type argument, tp the fixed label "GPS_FALSO", and ts the send time.
                parametros.put("cd",personaBean.getId());
                parametros.put("lt",punto.getmLatitude());
                parametros.put("ln",punto.getmLongitude());
                parametros.put("ti",tipo);
                parametros.put("tp","GPS_FALSO");
                Date date = new Date();
                // The device clock at send time, in milliseconds since the epoch; it is not taken
                // from the GPS point.
                parametros.put("ts",date.getTime());

                String parametrosJson = parametros.toString();
                // Goes through the same POST helper as the API calls, so it carries the same JSON
                // headers and the 30000 ms connect and read timeouts.
                urlConnection = getHttpURLConnection(url,true,true,parametrosJson.length(),HTTP_REQUEST_TIMEOUT_MS);
                urlConnection.connect();
                OutputStreamWriter outputStream = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStream.write(parametrosJson);
                outputStream.close();
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    BufferedReader reader;
                    StringBuilder stringBuilder;
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                    stringBuilder = new StringBuilder();
                    String line = null;
                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Utils.log(TAG + " " + url, stringBuilder.toString());
                }
            } catch (Exception e) {
                Utils.log(TAG + " " + url, e);
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
    }

    /**
     * The availability check that getIp relies on. As written it returns true without probing
     * anything, so getIp goes on to rebuild the endpoints on each call.
     */
    public static boolean executeCommand(){
        return true;
    }
}
