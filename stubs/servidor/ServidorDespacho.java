/*
 * Stand-in for the dispatch server, a server that commands other machines and is not here: the HTTP
 * endpoints of sync/NetworkUtilities, the node turn server (queue host, port 9888), the QR host, the
 * Firebase REST alert push, and the UDP listener of sync/ClienteUdp (port 7916). It listens on the
 * loopback address and answers from semilla.json beside it and from what the app has sent it.
 */
package servidor;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import javax.imageio.ImageIO;

public class ServidorDespacho {

    /** Path prefix of the HTTP endpoints (the app's "nexturl"); camera calls use "/nmcam/". */
    public static final String RUTA = "/nmtaxi/";
    /** Fixed in ClienteUdp. */
    public static final int PUERTO_UDP = 7916;
    /** Fixed in NetworkUtilities.BASE_NODE_URL. */
    public static final int PUERTO_NODO = 9888;
    /** The QR host's URL names no port. */
    public static final int PUERTO_QR = 80;

    private static ServidorDespacho instancia;

    interface Manejador {
        Object responder(JSONObject cuerpo, Map<String, String> consulta) throws Exception;
    }

    private final Map<String, Manejador> rutas = new HashMap<>();
    private HttpServer http;
    private String ip;
    private String url;
    private JSONObject semilla;
    private final List<JSONObject> recibidos = new ArrayList<>();
    private final List<JSONObject> tramas = new ArrayList<>();
    private final Map<Long, JSONObject> posiciones = new HashMap<>();

    /** Starts the stand-in once per JVM (HTTP on a free port) and returns it. */
    public static synchronized ServidorDespacho iniciar() throws Exception {
        if (instancia == null) {
            instancia = new ServidorDespacho();
            instancia.arrancar();
        }
        return instancia;
    }

    /** The loopback address it listens on (HTTP and UDP), for the app's "ip" setting. */
    public String getIp() {
        return ip;
    }

    /** http://<ip>:<port>/ */
    public String getUrl() {
        return url;
    }

    public int getPuerto() {
        return http.getAddress().getPort();
    }

    /** Loads the seed again and forgets what the app sent. */
    public synchronized void reiniciar() throws Exception {
        InputStream in = ServidorDespacho.class.getResourceAsStream("semilla.json");
        String texto = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        semilla = new JSONObject(texto.replace("${servidor}", url));
        recibidos.clear();
        tramas.clear();
        posiciones.clear();
        // The company node the app watches: "up" is the version of its parameters.
        JSONObject empresa = semilla.getJSONObject("empresa");
        FirebaseDatabase.getInstance().getReference().child("empresas").child(empresa.getString("id"))
                .child("up").setValue(empresa.getLong("up"));
    }

    public synchronized JSONObject getSemilla() {
        return semilla;
    }

    /** The bodies the app sent to one endpoint (e.g. "user/login"), oldest first. */
    public synchronized List<JSONObject> recibidos(String ruta) {
        List<JSONObject> lista = new ArrayList<>();
        for (JSONObject r : recibidos) {
            if (r.optString("ruta").equals(ruta)) lista.add(r.optJSONObject("cuerpo"));
        }
        return lista;
    }

    /** The UDP frames received, decoded. */
    public synchronized List<JSONObject> tramas() {
        return new ArrayList<>(tramas);
    }

    /** The last position the driver reported (frame or savePointGPS), or null. */
    public synchronized JSONObject posicion(long personaId) {
        return posiciones.get(personaId);
    }

    /**
     * Dispatch offers a seed service to a driver: it waits in the driver's inbox, and its id is put
     * under the driver's node servicios/<empresaId>/<personaId> in Firebase.
     */
    public synchronized void ofrecerServicio(long servicioId, long personaId) throws Exception {
        servicio(servicioId).put("ofrecidoA", personaId);
        nodoServicio(servicioId, personaId).setValue(System.currentTimeMillis());
    }

    /** Dispatch cancels a service: the driver's next answer about it is refused. */
    public synchronized void cancelarServicio(long servicioId) throws Exception {
        retirarOferta(servicio(servicioId).put("estadoId", 8));
    }

    /** Dispatch sends the app a push data message (topic, type and the keys of its branch). */
    public void enviarPush(Context context, Map<String, String> datos) {
        context.startService(FirebaseMessagingService.intentMensaje(context, datos));
    }

    // ---------------------------------------------------------------------------------------

    private void arrancar() throws Exception {
        // ClienteUdp's port is fixed: when another run holds it on 127.0.0.1, this one takes
        // another loopback address (the app's "ip" setting names it).
        InetAddress local = InetAddress.getLoopbackAddress();
        DatagramSocket udp;
        try {
            udp = new DatagramSocket(new InetSocketAddress(local, PUERTO_UDP));
        } catch (BindException e) {
            local = InetAddress.getByName("127.0." + (1 + new Random().nextInt(254)) + "." + (1 + new Random().nextInt(254)));
            udp = new DatagramSocket(new InetSocketAddress(local, PUERTO_UDP));
        }
        http = HttpServer.create(new InetSocketAddress(local, 0), 0);
        ip = local.getHostAddress();
        url = "http://" + ip + ":" + getPuerto() + "/";
        reiniciar();
        rutas.put("user/login", this::login);
        rutas.put("user/setUserBean", (c, q) -> registrar(c));
        rutas.put("properties/findbyall", (c, q) -> semilla.getJSONObject("empresa").getJSONObject("parametros"));
        rutas.put("properties/recursos", (c, q) -> semilla.getJSONArray("recursos"));
        rutas.put("user/administradores", (c, q) -> semilla.getJSONArray("administradores"));
        rutas.put("camera/findByAll", (c, q) -> semilla.getJSONArray("camaras"));
        rutas.put("camera/addCamaraBean", this::agregarCamara);
        rutas.put("function/turnoinicio", (c, q) -> jornada(c, true));
        rutas.put("function/turnofin", (c, q) -> jornada(c, false));
        rutas.put("location/savePointGPS", this::guardarPunto);
        rutas.put("function/serviciosestado", this::estadoServicio);
        rutas.put("function/serviciosestadovalor", this::estadoServicio);
        rutas.put("bahias/findbyall", this::bahias);
        rutas.put("bahias/findbycriteria", this::bahia);
        rutas.put("bahias/listarZona", (c, q) -> bahiaPorId(c.getLong("id")).getJSONArray("zona"));
        rutas.put("function/turnosolicitud", this::pedirTurno);
        rutas.put("function/turnocancelar", this::cancelarTurno);
        rutas.put("function/turnocancelardistancia", this::cancelarTurno);
        rutas.put("bahias/findturn", this::miTurno);
        rutas.put("turno", this::miTurno);
        rutas.put("qr.php", (c, q) -> imagenQr(q.get("p")));
        rutas.put("service/inbox", this::bandeja);
        rutas.put("service/id", this::servicioPorId);
        rutas.put("service/assignByCode", this::servicioPorCodigo);
        rutas.put("service/offer", this::ofertas);
        rutas.put("service/assignOffer", this::tomarOferta);
        rutas.put("service/request", this::solicitarServicio);
        rutas.put("service/payments", (c, q) -> conductor(c.getLong("id")).getJSONArray("pagos"));
        rutas.put("service/accountsReceivable", (c, q) -> conductor(c.getLong("id")).getJSONArray("deudas"));
        rutas.put("user/enviaMensajeCliente", this::enviarMensaje);
        rutas.put("user/getStatusMe", (c, q) -> conductor(c.getLong("id")).getJSONObject("motivoEstado"));
        rutas.put("user/updateImage", (c, q) -> new JSONObject().put("success", true)
                .put("imagenPerfil", url + "recursos/" + persona(c.getLong("id")).getString("imagenPerfil")));
        rutas.put("user/findByServiciosUsuario", this::estadisticas);
        rutas.put("vehicle/getVehicleById", (c, q) -> vehiculo(c.getLong("id")));
        rutas.put("location/getHistoryByServicioId", this::historiaServicio);
        rutas.put("location/findHistory", this::historial);
        rutas.put("alertas/findAllAlerta", (c, q) -> conFecha(semilla.getJSONArray("alertas")));
        rutas.put("noticias", (c, q) -> pagina(semilla.getJSONObject("noticias")));
        rutas.put("tienda", (c, q) -> pagina(semilla.getJSONObject("tienda")));
        http.createContext("/", this::atender);
        http.start();
        final DatagramSocket socket = udp;
        Thread hilo = new Thread(() -> escucharUdp(socket), "ServidorDespacho-udp");
        hilo.setDaemon(true);
        hilo.start();
        // The fixed hosts (hosts file) reach their fixed ports on this machine.
        for (int puerto : new int[]{PUERTO_NODO, PUERTO_QR}) {
            try {
                HttpServer fijo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
                fijo.createContext("/", this::atender);
                fijo.start();
            } catch (BindException e) {
                System.err.println("ServidorDespacho: port " + puerto + " busy: " + e.getMessage());
            }
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath().substring(1);
        if (ruta.startsWith("nmtaxi/") || ruta.startsWith("nmcam/")) ruta = ruta.substring(ruta.indexOf('/') + 1);
        Map<String, String> consulta = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String par : q.split("&")) {
                String[] kv = par.split("=", 2);
                consulta.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        byte[] salida;
        String tipo = "application/json;charset=utf-8";
        int estado = 200;
        try {
            Scanner lector = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String texto = lector.hasNext() ? lector.next() : "";
            Object r;
            synchronized (this) {
                JSONObject cuerpo = texto.trim().startsWith("{") ? new JSONObject(texto) : new JSONObject();
                recibidos.add(new JSONObject().put("ruta", ruta).put("cuerpo", cuerpo));
                r = responder(ruta, cuerpo, consulta);
            }
            if (r instanceof byte[]) {
                salida = (byte[]) r;
                tipo = ruta.endsWith(".wav") ? "audio/wav" : "image/png";
            } else if (r instanceof String) {
                salida = ((String) r).getBytes(StandardCharsets.UTF_8);
                tipo = "text/html;charset=utf-8";
            } else if (r != null) {
                salida = r.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                estado = 404;
                salida = new byte[0];
            }
        } catch (Exception e) {
            estado = 500;
            salida = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, salida.length == 0 ? -1 : salida.length);
        OutputStream os = ex.getResponseBody();
        os.write(salida);
        os.close();
    }

    private Object responder(String ruta, JSONObject cuerpo, Map<String, String> consulta) throws Exception {
        Manejador m = rutas.get(ruta);
        if (m != null) return m.responder(cuerpo, consulta);
        if (ruta.startsWith("recursos/")) return recurso(ruta.substring("recursos/".length()));
        if (ruta.startsWith("noticias/")) return pagina(semilla.getJSONObject("noticias"));
        if (ruta.endsWith(".json")) return firebasePush(ruta.substring(0, ruta.length() - 5), cuerpo);
        return null;
    }

    /** Firebase REST push (NetworkUtilities.sendAlerta): POST <database url>/<path>.json adds a child there. */
    private Object firebasePush(String camino, JSONObject cuerpo) throws Exception {
        // In this stub, a body that is not a JSON object, such as a bare string, number or array,
        // arrives here as an empty object because atender parses only text that starts with "{".
        // The Firebase REST API instead stores whatever JSON value is posted to a .json path.
        // Query parameters such as auth or print are also ignored here, while the REST API applies
        // them. Malformed JSON gives status 500 from atender, where the REST API answers 400.
        DatabaseReference nuevo = FirebaseDatabase.getInstance().getReference().child(camino).push();
        nuevo.setValue(mapa(cuerpo));
        return new JSONObject().put("name", nuevo.getKey());
    }

    private static Map<String, Object> mapa(JSONObject o) throws Exception {
        Map<String, Object> m = new HashMap<>();
        for (Iterator<String> k = o.keys(); k.hasNext(); ) {
            String clave = k.next();
            Object v = o.get(clave);
            m.put(clave, v instanceof JSONObject ? mapa((JSONObject) v) : v);
        }
        return m;
    }

    // ------------------------------- drivers ---------------------------------------------

    private JSONObject conductor(long personaId) throws Exception {
        JSONArray lista = semilla.getJSONArray("conductores");
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getJSONObject("persona").getLong("id") == personaId) return lista.getJSONObject(i);
        }
        throw new IllegalArgumentException("conductor " + personaId);
    }

    private JSONObject persona(long personaId) throws Exception {
        return conductor(personaId).getJSONObject("persona");
    }

    private Object login(JSONObject c, Map<String, String> q) throws Exception {
        JSONArray lista = semilla.getJSONArray("conductores");
        for (int i = 0; i < lista.length(); i++) {
            JSONObject con = lista.getJSONObject(i);
            if (con.getString("user").equals(c.optString("user")) && con.getString("password").equals(c.optString("password"))) {
                return new JSONObject(con.getJSONObject("persona").toString()).put("success", true).put("mensaje", "Bienvenido");
            }
        }
        return new JSONObject().put("success", false).put("mensaje", "Usuario o contraseña incorrectos");
    }

    /** user/setUserBean: the profile and push token the app sends are kept. */
    private Object registrar(JSONObject c) throws Exception {
        JSONObject p = persona(c.getLong("id"));
        if (c.has("codigoGcm")) p.put("codigoGcm", c.get("codigoGcm"));
        return respuesta(true, "OK", "Usuario actualizado");
    }

    private Object jornada(JSONObject c, boolean inicio) throws Exception {
        conductor(c.getLong("id")).put("enJornada", inicio);
        return respuesta(true, "Jornada", inicio ? "Jornada iniciada" : "Jornada finalizada");
    }

    private Object estadisticas(JSONObject c, Map<String, String> q) throws Exception {
        JSONObject agente = c.getJSONObject("agente");
        JSONArray meses = conductor(agente.getLong("id")).getJSONArray("estadisticas");
        int cant = agente.getJSONObject("estadistica").optInt("cant", meses.length());
        JSONArray r = new JSONArray();
        for (int i = Math.max(0, meses.length() - cant); i < meses.length(); i++) r.put(meses.get(i));
        return r;
    }

    private Object vehiculo(long vehiculoId) throws Exception {
        JSONArray lista = semilla.getJSONArray("conductores");
        for (int i = 0; i < lista.length(); i++) {
            JSONObject v = lista.getJSONObject(i).getJSONObject("vehiculo");
            if (v.getLong("id") == vehiculoId) return v;
        }
        return null;
    }

    // ------------------------------- positions and frames ----------------------------------

    private void escucharUdp(DatagramSocket udp) {
        byte[] buf = new byte[256];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                String respuesta;
                synchronized (this) {
                    respuesta = trama(ByteBuffer.wrap(p.getData(), 0, p.getLength()));
                }
                byte[] ok = respuesta.getBytes(StandardCharsets.US_ASCII);
                udp.send(new DatagramPacket(ok, ok.length, p.getSocketAddress()));
            } catch (Exception e) {
                System.err.println("ServidorDespacho: UDP " + e);
            }
        }
    }

    /** Decodes one frame (layout of ClienteUdp.enviarTramaConInternet) and answers it. */
    private String trama(ByteBuffer b) throws Exception {
        int largo = b.getShort() & 0xFFFF;
        int uid = b.getShort() & 0xFFFF;
        JSONObject t = new JSONObject().put("uid", uid).put("hora", b.getLong());
        double lat = (b.get() == 1 ? 1 : -1) * (b.getInt() & 0xFFFFFFFFL) / 1E6;
        double lng = (b.get() == 1 ? 1 : -1) * (b.getInt() & 0xFFFFFFFFL) / 1E6;
        t.put("latitud", lat).put("longitud", lng).put("velocidad", b.get() & 0xFF)
                .put("disponibilidad", b.get() & 0xFF).put("tienePrecision", b.get() == 1)
                .put("precision", b.getShort() & 0xFFFF).put("rumbo", b.getShort() & 0xFFFF)
                .put("gpsFalso", b.get() == 1).put("bahiaId", b.getShort() & 0xFFFF);
        String respuesta = "OK";
        if (largo > 30) {
            long servicioId = b.getInt() & 0xFFFFFFFFL;
            int estado = b.get() & 0xFF;
            t.put("servicioId", servicioId).put("estadoServicioId", estado).put("valor", b.getLong() / 1E6);
            long personaId = personaPorUid(uid);
            JSONObject s = servicio(servicioId);
            if (s != null && !cambiarEstado(s, personaId, estado)) respuesta = "fail";
        }
        tramas.add(t);
        long personaId = personaPorUid(uid);
        if (personaId > 0) posiciones.put(personaId, t);
        return respuesta;
    }

    /** The frame carries the low 16 bits of the persona id. */
    private long personaPorUid(int uid) throws Exception {
        JSONArray lista = semilla.getJSONArray("conductores");
        for (int i = 0; i < lista.length(); i++) {
            long id = lista.getJSONObject(i).getJSONObject("persona").getLong("id");
            if ((id & 0xFFFF) == uid) return id;
        }
        return 0;
    }

    private Object guardarPunto(JSONObject c, Map<String, String> q) throws Exception {
        JSONObject t = new JSONObject().put("latitud", c.optDouble("mLatitude")).put("longitud", c.optDouble("mLongitude"))
                .put("disponibilidad", c.getJSONObject("actividad").optInt("id")).put("hora", c.optLong("mTime"));
        posiciones.put(c.getLong("personaId"), t);
        return respuesta(true, "OK", "Posición registrada");
    }

    // ------------------------------- services ---------------------------------------------

    private JSONObject servicio(long servicioId) throws Exception {
        JSONArray lista = semilla.getJSONArray("servicios");
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getLong("servicioId") == servicioId) return lista.getJSONObject(i);
        }
        return null;
    }

    /** A service as the app parses it (NotificacionBean), with success and msg. */
    private JSONObject notificacion(JSONObject s, boolean exito, String msg) throws Exception {
        JSONObject n = s == null ? new JSONObject() : new JSONObject(s.toString());
        n.remove("codigoQr");
        n.remove("codigoPublico");
        n.remove("ofrecidoA");
        n.remove("taxistaId");
        return n.put("success", exito).put("msg", msg);
    }

    private DatabaseReference nodoServicio(long servicioId, long personaId) throws Exception {
        return FirebaseDatabase.getInstance().getReference().child("servicios")
                .child(persona(personaId).getString("empresaId")).child(String.valueOf(personaId)).child(String.valueOf(servicioId));
    }

    /** The offer leaves the driver's inbox and Firebase node. */
    private void retirarOferta(JSONObject s) throws Exception {
        if (s.has("ofrecidoA")) {
            nodoServicio(s.getLong("servicioId"), s.getLong("ofrecidoA")).removeValue();
            s.remove("ofrecidoA");
        }
    }

    /** Records a driver's state for a service; false when the service is no longer theirs to answer. */
    private boolean cambiarEstado(JSONObject s, long personaId, int estado) throws Exception {
        long taxista = s.optLong("taxistaId");
        int actual = s.optInt("estadoId");
        if (actual == 8 || actual == 10 || (taxista != 0 && taxista != personaId)) return false;
        s.put("estadoId", estado);
        if (estado == 4 || estado == 26) {
            s.put("taxistaId", personaId);
            retirarOferta(s);
        } else if (estado == 5 || estado == 6 || estado == 9) {
            s.put("taxistaId", 0);
            retirarOferta(s);
        }
        return true;
    }

    private Object estadoServicio(JSONObject c, Map<String, String> q) throws Exception {
        JSONObject s = servicio(c.getLong("servicioId"));
        if (s == null) return respuesta(false, "fail", "Servicio no encontrado");
        if (!cambiarEstado(s, c.getLong("id"), c.getJSONObject("actividad").getInt("id"))) {
            // A state sent with its value is not registered; the plain state answer says why.
            return respuesta(!c.has("valor"), "fail", "SERVICIO CANCELADO");
        }
        return respuesta(true, "OK", "Estado registrado");
    }

    private Object bandeja(JSONObject c, Map<String, String> q) throws Exception {
        JSONArray lista = semilla.getJSONArray("servicios");
        for (int i = 0; i < lista.length(); i++) {
            JSONObject s = lista.getJSONObject(i);
            if (s.optLong("ofrecidoA") == c.getLong("id")) return notificacion(s, true, s.optString("msg"));
        }
        return notificacion(null, false, "Sin servicios pendientes");
    }

    private Object servicioPorId(JSONObject c, Map<String, String> q) throws Exception {
        JSONObject s = servicio(c.getLong("id"));
        long taxi = c.getLong("taxistaId");
        if (s == null || s.optInt("estadoId") == 8 || !(s.optLong("ofrecidoA") == taxi || s.optLong("taxistaId") == taxi)) {
            return notificacion(null, false, "Servicio no disponible");
        }
        return notificacion(s, true, s.optString("msg"));
    }

    /** Takes a free service for the driver, as assignByCode and assignOffer do. */
    private Object tomar(JSONObject s, long personaId, String noDisponible) throws Exception {
        if (s == null) return notificacion(null, false, noDisponible);
        if (s.optInt("estadoId") == 8 || (s.optLong("taxistaId") != 0 && s.optLong("taxistaId") != personaId)) {
            return notificacion(s, false, noDisponible);
        }
        s.put("taxistaId", personaId).put("estadoId", 2);
        return notificacion(s, true, "Servicio asignado");
    }

    private Object servicioPorCodigo(JSONObject c, Map<String, String> q) throws Exception {
        JSONArray lista = semilla.getJSONArray("servicios");
        String clave = c.has("codigoQr") ? "codigoQr" : "codigoPublico";
        for (int i = 0; i < lista.length(); i++) {
            JSONObject s = lista.getJSONObject(i);
            if (s.optString(clave).equals(c.optString(clave))) {
                return tomar(s, c.getLong("taxistaId"), "El servicio ya fue tomado");
            }
        }
        return notificacion(null, false, "Código de servicio no válido");
    }

    private Object ofertas(JSONObject c, Map<String, String> q) throws Exception {
        JSONArray r = new JSONArray();
        JSONArray lista = semilla.getJSONArray("ofertas");
        for (int i = 0; i < lista.length(); i++) {
            JSONObject s = servicio(lista.getJSONObject(i).getLong("id"));
            if (s.optLong("taxistaId") == 0 && s.optInt("estadoId") != 8) r.put(lista.get(i));
        }
        return r;
    }

    private Object tomarOferta(JSONObject c, Map<String, String> q) throws Exception {
        JSONObject s = servicio(c.getLong("id"));
        return tomar(s, c.getLong("taxistaId"), "El servicio ya fue tomado por otro conductor");
    }

    /** service/request: a new service for a client joins the list, free for any driver. */
    private Object solicitarServicio(JSONObject c, Map<String, String> q) throws Exception {
        JSONArray lista = semilla.getJSONArray("servicios");
        long id = 1;
        for (int i = 0; i < lista.length(); i++) id = Math.max(id, lista.getJSONObject(i).getLong("servicioId") + 1);
        String direccion = c.optString("tipoVia") + " " + c.optString("nombreVia") + " # " + c.optString("duplicador") + " - " + c.optString("numeroPuerta");
        lista.put(new JSONObject().put("servicioId", id).put("titulo", "Servicio solicitado").put("msg", direccion)
                .put("nombreCliente", c.optString("contacto")).put("telefonoCliente", c.optString("telefono"))
                .put("latitud", c.optDouble("latitud")).put("longitud", c.optDouble("longitud"))
                .put("observaciones", c.optString("observacion")).put("estadoId", 1));
        return respuesta(true, "OK", "Servicio " + id + " solicitado");
    }

    /** user/enviaMensajeCliente: a message to a service's client (servicioId) or to a dispatch contact (personaId). */
    private Object enviarMensaje(JSONObject c, Map<String, String> q) throws Exception {
        String para = null;
        if (c.has("servicioId")) {
            JSONObject s = servicio(c.getLong("servicioId"));
            if (s != null) para = s.optString("nombreCliente");
        } else {
            JSONArray contactos = semilla.getJSONArray("administradores");
            for (int i = 0; i < contactos.length(); i++) {
                if (contactos.getJSONObject(i).getLong("id") == c.optLong("personaId")) para = contactos.getJSONObject(i).getString("description");
            }
        }
        return para == null ? respuesta(false, "Mensaje", "Destinatario no encontrado") : respuesta(true, "Mensaje", "Mensaje enviado a " + para);
    }

    private Object historiaServicio(JSONObject c, Map<String, String> q) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject t : tramas) {
            if (t.optLong("servicioId") == c.getLong("id")) r.put(t);
        }
        return r;
    }

    /** location/findHistory: the seed's route points and the reported ones, in the time range. */
    private Object historial(JSONObject c, Map<String, String> q) throws Exception {
        long personaId = c.getJSONObject("agente").getLong("id");
        JSONObject rango = c.getJSONObject("dateSearchBean");
        long desde = rango.getLong("fechaInicial"), hasta = rango.getLong("fechaFinal");
        JSONArray r = new JSONArray();
        JSONArray puntos = conFecha(conductor(personaId).getJSONArray("historial"));
        for (int i = 0; i < puntos.length(); i++) {
            JSONObject p = puntos.getJSONObject(i);
            if (p.getLong("fecha") >= desde && p.getLong("fecha") <= hasta) r.put(p);
        }
        for (JSONObject t : tramas) {
            if (personaPorUid(t.getInt("uid")) == personaId && t.getLong("hora") >= desde && t.getLong("hora") <= hasta) {
                r.put(new JSONObject().put("latitud", t.get("latitud")).put("longitud", t.get("longitud"))
                        .put("servicioId", t.optLong("servicioId")).put("servicioEstadoId", t.optInt("estadoServicioId"))
                        .put("actividad", t.get("disponibilidad")));
            }
        }
        return r;
    }

    /** Seed items with "hace" (minutes ago) get their "fecha" in ms. */
    private JSONArray conFecha(JSONArray lista) throws Exception {
        JSONArray r = new JSONArray();
        long ahora = System.currentTimeMillis();
        for (int i = 0; i < lista.length(); i++) {
            JSONObject o = new JSONObject(lista.getJSONObject(i).toString());
            if (o.has("hace")) o.put("fecha", ahora - o.getLong("hace") * 60000L).remove("hace");
            r.put(o);
        }
        return r;
    }

    // ------------------------------- bays and turns -----------------------------------------

    private JSONObject bahiaPorId(long id) throws Exception {
        JSONArray lista = semilla.getJSONArray("bahias");
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getLong("id") == id) return lista.getJSONObject(i);
        }
        return null;
    }

    private JSONObject bahiaDeTurno(long personaId) throws Exception {
        JSONArray lista = semilla.getJSONArray("bahias");
        for (int i = 0; i < lista.length(); i++) {
            if (posicionEnCola(lista.getJSONObject(i), personaId) > 0) return lista.getJSONObject(i);
        }
        return null;
    }

    /** 1-based place of the driver in the bay's queue, 0 if not there. */
    private int posicionEnCola(JSONObject bahia, long personaId) throws Exception {
        JSONArray cola = bahia.getJSONArray("turnos");
        for (int i = 0; i < cola.length(); i++) {
            if (cola.getJSONObject(i).getLong("personaId") == personaId) return i + 1;
        }
        return 0;
    }

    /** A bay as the app parses it (BahiasBean), its queue seen by one driver. */
    private JSONObject bahiaVista(JSONObject b, long personaId, boolean conZona) throws Exception {
        JSONObject r = new JSONObject(b.toString());
        JSONArray cola = (JSONArray) r.remove("turnos");
        JSONArray agentes = new JSONArray();
        for (int i = 0; i < cola.length(); i++) {
            JSONObject t = cola.getJSONObject(i);
            agentes.put(new JSONObject().put("turnoNumero", i + 1).put("movil", t.getString("movil"))
                    .put("me", t.getLong("personaId") == personaId).put("color", t.getString("color"))
                    .put("observacion", t.optString("observacion")));
        }
        r.put("agentes", agentes).put("cantantidadTurnos", cola.length()).put("cantidad", String.valueOf(cola.length()));
        if (!conZona) {
            r.remove("zona");
            r.remove("zonaSalida");
        }
        return r;
    }

    private Object bahias(JSONObject c, Map<String, String> q) throws Exception {
        String texto = c.has("bahia") ? c.getJSONObject("bahia").optString("value").toLowerCase() : "";
        JSONArray lista = semilla.getJSONArray("bahias");
        JSONArray r = new JSONArray();
        for (int i = 0; i < lista.length(); i++) {
            JSONObject b = lista.getJSONObject(i);
            if (b.getString("nombre").toLowerCase().contains(texto)) {
                r.put(bahiaVista(b, c.getLong("id"), c.optBoolean("requiereZona")));
            }
        }
        return r;
    }

    /** bahias/findbycriteria: the bay asked for, or with id 0 the bay where the driver has a turn. */
    private Object bahia(JSONObject c, Map<String, String> q) throws Exception {
        long personaId = c.getLong("id");
        long id = c.getJSONObject("bahia").optLong("id");
        JSONObject b = id != 0 ? bahiaPorId(id) : bahiaDeTurno(personaId);
        JSONArray r = new JSONArray();
        if (b != null) r.put(bahiaVista(b, personaId, false));
        return r;
    }

    /** A turn is given in the bay whose entry zone holds the driver's last reported position. */
    private Object pedirTurno(JSONObject c, Map<String, String> q) throws Exception {
        long personaId = c.getLong("id");
        JSONObject actual = bahiaDeTurno(personaId);
        if (actual != null) {
            return respuesta(false, "Turno", "Ya tiene el turno " + posicionEnCola(actual, personaId) + " en " + actual.getString("nombre"));
        }
        JSONObject pos = posiciones.get(personaId);
        JSONArray lista = semilla.getJSONArray("bahias");
        for (int i = 0; pos != null && i < lista.length(); i++) {
            JSONObject b = lista.getJSONObject(i);
            if (dentro(b.getJSONArray("zona"), pos.getDouble("latitud"), pos.getDouble("longitud"))) {
                JSONArray cola = b.getJSONArray("turnos");
                if (cola.length() >= b.getInt("limiteTurno")) return respuesta(false, "Turno", b.getString("nombre") + " está llena");
                JSONObject p = persona(personaId);
                cola.put(new JSONObject().put("personaId", personaId).put("movil", p.getString("movil"))
                        .put("color", b.getString("colorTurno")).put("observacion", ""));
                return respuesta(true, "Turno", "Turno " + cola.length() + " en " + b.getString("nombre"));
            }
        }
        return respuesta(false, "Turno", "No se encuentra en la zona de una bahía");
    }

    private Object cancelarTurno(JSONObject c, Map<String, String> q) throws Exception {
        long personaId = c.getLong("id");
        JSONObject b = bahiaDeTurno(personaId);
        if (b == null) return respuesta(false, "Turno", "No tiene turno asignado");
        b.getJSONArray("turnos").remove(posicionEnCola(b, personaId) - 1);
        return respuesta(true, "Turno", "Turno cancelado");
    }

    /** TurnoPrincipal: whether the driver has a turn, its number and the bay's name. */
    private Object miTurno(JSONObject c, Map<String, String> q) throws Exception {
        long personaId = c.getLong("id");
        JSONObject b = bahiaDeTurno(personaId);
        return new JSONObject().put("success", b != null).put("turno", b == null ? 0 : posicionEnCola(b, personaId))
                .put("label", b == null ? "" : b.getString("nombre"));
    }

    /** Ray casting over the zone's points ({lat, lng}). */
    private static boolean dentro(JSONArray zona, double lat, double lng) throws Exception {
        boolean dentro = false;
        for (int i = 0, j = zona.length() - 1; i < zona.length(); j = i++) {
            JSONObject a = zona.getJSONObject(i), b = zona.getJSONObject(j);
            if ((a.getDouble("lng") > lng) != (b.getDouble("lng") > lng)
                    && lat < (b.getDouble("lat") - a.getDouble("lat")) * (lng - a.getDouble("lng")) / (b.getDouble("lng") - a.getDouble("lng")) + a.getDouble("lat")) {
                dentro = !dentro;
            }
        }
        return dentro;
    }

    // ------------------------------- cameras -----------------------------------------------

    private Object agregarCamara(JSONObject c, Map<String, String> q) throws Exception {
        JSONArray camaras = semilla.getJSONArray("camaras");
        long id = 1;
        for (int i = 0; i < camaras.length(); i++) id = Math.max(id, camaras.getJSONObject(i).getLong("camaraId") + 1);
        camaras.put(new JSONObject(c.toString()).put("camaraId", id));
        return new JSONObject().put("success", true).put("mensaje", "Cámara registrada").put("camaraId", id);
    }

    // ------------------------------- files and pages ----------------------------------------

    /** recursos/<name>: an image in the colour the seed gives it, or a ringtone. */
    private Object recurso(String nombre) throws Exception {
        JSONObject archivos = semilla.getJSONObject("archivos");
        if (!archivos.has(nombre)) return null;
        if (nombre.endsWith(".wav")) return tono(archivos.getInt(nombre));
        return png(Color.decode(archivos.getString(nombre)), null);
    }

    /** The QR host's image for a driver: a square pattern drawn from the code's digits. */
    private Object imagenQr(String p) throws Exception {
        if (p == null) return null;
        long codigo = Long.parseLong(p);
        boolean[] modulos = new boolean[64];
        for (int i = 0; i < 64; i++) modulos[i] = ((codigo * 2654435761L >> (i % 32)) & 1) == 1 ^ (i % 3 == 0);
        return png(Color.BLACK, modulos);
    }

    private static byte[] png(Color color, boolean[] modulos) throws Exception {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                boolean lleno = modulos == null || modulos[(y / 8) * 8 + x / 8];
                img.setRGB(x, y, lleno ? color.getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Half a second of a sine tone, 8 kHz 8-bit mono WAV. */
    private static byte[] tono(int hz) throws Exception {
        int n = 4000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        return b.array();
    }

    /** The news and store pages: a title, items, and links (one on this site, one outside). */
    private static String pagina(JSONObject p) throws Exception {
        StringBuilder h = new StringBuilder("<html><body><h1>").append(p.getString("titulo")).append("</h1>");
        JSONArray items = p.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) h.append("<p>").append(items.getString(i)).append("</p>");
        JSONArray enlaces = p.getJSONArray("enlaces");
        for (int i = 0; i < enlaces.length(); i++) {
            h.append("<a href=\"").append(enlaces.getJSONObject(i).getString("url")).append("\">")
                    .append(enlaces.getJSONObject(i).getString("texto")).append("</a><br>");
        }
        return h.append("</body></html>").toString();
    }

    // ------------------------------- replies -----------------------------------------------

    /** RespuestaTurno / Respuesta shape. */
    private static JSONObject respuesta(boolean exito, String titulo, String mensaje) throws Exception {
        return new JSONObject().put("success", exito).put("titulo", titulo).put("mensaje", mensaje).put("mensajeInterno", mensaje);
    }
}
