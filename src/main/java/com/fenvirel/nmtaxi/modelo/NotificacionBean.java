/*
 * Holds one taxi-service notification and moves it between forms. It can be built from a string
 * key/value map, from a JSONObject, or from a Parcel, and it is written back out through
 * writeToParcel. Both parsing constructors record in success whether they reached their end
 * without an exception, so callers can tell a complete parse from a partial one. Some fields, such
 * as membresia, colorFondo, valor and position, are filled only through setters or a Parcel.
 * Parcel reading and writing must list the fields in the same order. The listener field is kept
 * outside the Parcel and is used only by the inner click handler.
 */
package com.fenvirel.nmtaxi.modelo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.listener.OnNotificacionListener;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Parcelable value object. Because the Parcel form leaves out mOnNotificacionBeanListener, a copy
 * recreated through CREATOR always starts with a null listener and must have it set again.
 */
public class NotificacionBean implements Parcelable {

    public static final String TAG = "NotificacionBean";
    private long id;
    private String placa;
    private String movil;
    private String titulo;
    private String msg;
    private String mensajeInterno;
    private String observaciones;
    private String edificio;
    private long idDispositivo;
    private int type;
    private int vibration;
    private boolean requiereAtencion;
    /**
     * Backs both getFecha/setFecha and getLongDate/setLongDate, so the two pairs read and write
     * the same value.
     */
    private long fecha;
    private long fechausuarioAbordo;
    /**
     * Set only by the two parsing constructors and by setSuccess; it is carried through the Parcel
     * so a received copy keeps its parse result.
     */
    private boolean success;
    private int evento;
    private long position;
    /**
     * Not written to the Parcel and not read back, so it does not survive a Parcel round trip.
     */
    private OnNotificacionListener mOnNotificacionBeanListener;
    private String nombreCliente;
    private String telefonoCliente;
    private double latitud;
    private double longitud;
    private long servicioId;
    /**
     * Declared long, but the map constructor parses it with Integer.parseInt, so only values
     * within int range are accepted there and are then widened.
     */
    private long estadoId;
    private String imagen;
    private boolean mostrarServicio;
    private boolean isPendiente;
    /**
     * The explicit false matches the Java default, so a bean from either parsing constructor keeps
     * false unless setServicioAppCliente or the Parcel changes it.
     */
    private boolean servicioAppCliente = false;
    private String membresia;

    private String colorFondo;
    private String colorTexto;
    private String topic;

    /**
     * Controls whether the map constructor reads destinoLatitud and destinoLongitud; when it is
     * false those coordinates stay 0.0.
     */
    private boolean hasDestino;
    private boolean bloqueado;
    private String destinoDescripcion;
    private String destinoDireccion;
    private double destinoLatitud;
    private double destinoLongitud;

    private String valor;
    private CatalogBean origen;
    private boolean turno;

    private String informacionAdicional;
    private String informacionAdicionalColor;
    private boolean precioPrecargado;
    private int precioSugerido;
    private ArrayList<ServicioOfertaBean> servicios;
    private int tipoVehiculoId;
    private boolean confirmar;
    private boolean reserva;
    private TurnoPrincipal turnoPrincipal;
    /**
     * getReservaTiempoInSecond divides this by 1000, so the stored value is treated as thousandths
     * of a second.
     */
    private int reservaTiempo;
    private String informacionReserva;

    /**
     * Leaves every field at its Java default, so success is false until setSuccess is called or a
     * field is filled by a setter.
     */
    public NotificacionBean() {

    }

    /**
     * Copies each known key into its field only when the map contains that key, so missing keys
     * leave defaults. Text values are copied as they are, and numbers and booleans are parsed from
     * their string form. The finished object reports through success whether every step ran.
     */
    public NotificacionBean(Map<String, String> data) throws Exception {
        // This check sits outside the try, so a null map reaches the caller as a
        // NullPointerException instead of being turned into success = false.
        if (data == null) throw new NullPointerException("data no puede ser null");

        // Only some fields have their own try/catch. A failure in an unguarded parse (id,
        // idDispositivo, estadoId, the destination coordinates, precioSugerido, tipoVehiculoId,
        // reservaTiempo, or any Gson call) skips every later key. Fields already assigned keep
        // their values, and success ends up false.
        try {
            // This Gson instance is used only for the turnoPrincipal, origen and servicios values
            // below.
            Gson gson = new GsonBuilder()
                    .setDateFormat("dd-MM-yyyy h:mm:ss a")
                    .disableHtmlEscaping()
                    .serializeNulls()
                    .create();

            // containsKey is true even for a key mapped to null, so a present-but-null entry sets
            // the text field to null.
            if (data.containsKey("placa")) {
                placa = data.get("placa");
            }
            if (data.containsKey("id")) {
                id = Long.parseLong(data.get("id"));
            }
            if (data.containsKey("movil")) {
                movil = data.get("movil");
            }
            if (data.containsKey("idDispositivo")) {
                idDispositivo = Long.parseLong(data.get("idDispositivo"));
            }
            if (data.containsKey("titulo")) {
                titulo = data.get("titulo");
            }

            if (data.containsKey("msg")) {
                msg = data.get("msg");
            }

            if (data.containsKey("msgInterno")) {
                mensajeInterno = data.get("msgInterno");
            }

            // Parses with their own try/catch let a malformed value be logged and leave that field
            // at 0 while the remaining keys are still read; for example "abc" for type gives type
            // 0.
            if (data.containsKey("type")) {
                try {
                    type = Integer.parseInt(data.get("type"));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }

            if (data.containsKey("vibration")) {
                try {
                    vibration = Integer.parseInt(data.get("vibration"));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }

            // Boolean.parseBoolean does not throw. It returns true only for "true" in any letter
            // case, so null, "1" or "yes" all give false.
            if (data.containsKey("requiereAtencion")) {
                try {
                    requiereAtencion = Boolean.parseBoolean(data.get("requiereAtencion"));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }
            if (data.containsKey("fecha")) {
                try {
                    fecha = Long.parseLong(data.get("fecha"));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }

            if (data.containsKey("evento")) {
                try {
                    evento = Integer.parseInt(data.get("evento"));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }

            if (data.containsKey("latitud")) {
                try {
                    latitud = Double.parseDouble(data.get("latitud"));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }

            if (data.containsKey("longitud")) {
                try {
                    longitud = Double.parseDouble(data.get("longitud"));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }
            if (data.containsKey("servicioId")) {
                try {
                    servicioId = Long.parseLong(data.get("servicioId"));
                } catch (Exception e) {
                    Utils.log(TAG, e);
                }
            }

            if (data.containsKey("cliente")) {
                nombreCliente = data.get("cliente");
            }

            if (data.containsKey("telefono")) {
                telefonoCliente = data.get("telefono");
            }

            if (data.containsKey("imagen")) {
                imagen = data.get("imagen");
            }

            if (data.containsKey("observaciones")) {
                observaciones = data.get("observaciones");
            }

            if (data.containsKey("edificio")) {
                edificio = data.get("edificio");
            }

            if (data.containsKey("topic")) {
                topic = data.get("topic");
            }

            // A null or empty value is skipped and estadoId stays 0. Any other value must be an
            // int-range integer string.
            if (data.containsKey("estadoId")) {
                if (data.get("estadoId") != null && !data.get("estadoId").isEmpty()) {
                    estadoId = Integer.parseInt(data.get("estadoId"));
                }
            }

            // This must be read before the destination block below, because that block tests the
            // field and not the map key.
            if (data.containsKey("hasDestino")) {
                hasDestino = Boolean.parseBoolean(data.get("hasDestino"));
            }

            if (data.containsKey("destinoDescripcion")) {
                destinoDescripcion = data.get("destinoDescripcion");
            }

            if (data.containsKey("destinoDireccion")) {
                destinoDireccion = data.get("destinoDireccion");
            }

            // The coordinate keys are not checked with containsKey. If hasDestino is "true" but
            // destinoLatitud is absent, data.get returns null, Double.parseDouble throws
            // NullPointerException, and parsing stops there.
            if (hasDestino) {
                destinoLatitud = Double.parseDouble(data.get("destinoLatitud"));
                destinoLongitud = Double.parseDouble(data.get("destinoLongitud"));
            }

            if (data.containsKey("bloqueado")) {
                bloqueado = Boolean.parseBoolean(data.get("bloqueado"));
            }

            if (data.containsKey("turno")) {
                turno = Boolean.parseBoolean(data.get("turno"));
            }

            if (data.containsKey("informacionAdicional")) {
                informacionAdicional = data.get("informacionAdicional");
            }

            if (data.containsKey("informacionAdicionalColor")) {
                informacionAdicionalColor = data.get("informacionAdicionalColor");
            }

            if (data.containsKey("precioPrecargado")) {
                precioPrecargado = Boolean.parseBoolean(data.get("precioPrecargado"));
            }

            // Unlike type or evento, this parse is not wrapped, so a value such as "12.5" ends the
            // whole parse.
            if (data.containsKey("precioSugerido")) {
                precioSugerido = Integer.parseInt(data.get("precioSugerido"));
            }

            if (data.containsKey("tipoVehiculoId")) {
                tipoVehiculoId = Integer.parseInt(data.get("tipoVehiculoId"));
            }

            if (data.containsKey("confirmar")) {
                confirmar = Boolean.parseBoolean(data.get("confirmar"));
            }

            if (data.containsKey("reserva")) {
                reserva = Boolean.parseBoolean(data.get("reserva"));
            }

            if (data.containsKey("reservaTiempo")) {
                reservaTiempo = Integer.parseInt(data.get("reservaTiempo"));
            }

            if (data.containsKey("informacionReserva")) {
                informacionReserva = data.get("informacionReserva");
            }

            // The map value must be a JSON object encoded as a string. Gson returns null for a
            // null string, so a key mapped to null gives a null turnoPrincipal.
            if (data.containsKey("turnoPrincipal")) {
                turnoPrincipal = gson.fromJson(data.get("turnoPrincipal"), TurnoPrincipal.class);
            }

            if (data.containsKey("origen")) {
                origen = gson.fromJson(data.get("origen"), CatalogBean.class);
            }

            // The TypeToken keeps the element type ServicioOfertaBean, which erasure would
            // otherwise lose. For a List target Gson builds an ArrayList, which matches the
            // field's type.
            if (data.containsKey("servicios")) {
                Type listType = new TypeToken<List<ServicioOfertaBean>>() {
                }.getType();
                servicios = gson.fromJson(data.get("servicios"), listType);
            }

            // Reached only when no unguarded step threw, so true means every present key was
            // accepted or handled by its own catch.
            success = true;
        } catch (Exception e) {
            success = false;
            Utils.log(TAG, e);
        }
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other would shift every later read onto the
     * wrong value.
     */
    protected NotificacionBean(Parcel in) {
        id = in.readLong();
        placa = in.readString();
        movil = in.readString();
        titulo = in.readString();
        msg = in.readString();
        mensajeInterno = in.readString();
        observaciones = in.readString();
        edificio = in.readString();
        idDispositivo = in.readLong();
        type = in.readInt();
        vibration = in.readInt();
        // Booleans travel as one byte, and any nonzero byte reads back as true.
        requiereAtencion = in.readByte() != 0;
        fecha = in.readLong();
        fechausuarioAbordo = in.readLong();
        success = in.readByte() != 0;
        evento = in.readInt();
        position = in.readLong();
        nombreCliente = in.readString();
        telefonoCliente = in.readString();
        latitud = in.readDouble();
        longitud = in.readDouble();
        servicioId = in.readLong();
        estadoId = in.readLong();
        imagen = in.readString();
        mostrarServicio = in.readByte() != 0;
        isPendiente = in.readByte() != 0;
        servicioAppCliente = in.readByte() != 0;
        membresia = in.readString();
        colorFondo = in.readString();
        colorTexto = in.readString();
        topic = in.readString();
        hasDestino = in.readByte() != 0;
        bloqueado = in.readByte() != 0;
        destinoDescripcion = in.readString();
        destinoDireccion = in.readString();
        destinoLatitud = in.readDouble();
        destinoLongitud = in.readDouble();
        valor = in.readString();
        // The CatalogBean class loader is passed so the nested Parcelable can be recreated. A null
        // written by writeParcelable reads back as null.
        origen = in.readParcelable(CatalogBean.class.getClassLoader());
        turno = in.readByte() != 0;
        informacionAdicional = in.readString();
        informacionAdicionalColor = in.readString();
        precioPrecargado = in.readByte() != 0;
        precioSugerido = in.readInt();
        // Pairs with writeTypedList. A null list written on the other side comes back as null and
        // not as an empty list.
        servicios = in.createTypedArrayList(ServicioOfertaBean.CREATOR);
        tipoVehiculoId = in.readInt();
        confirmar = in.readByte() != 0;
        // Read after confirmar, matching writeToParcel. turnoPrincipal is written late in the
        // sequence and must be read at the same position.
        turnoPrincipal = in.readParcelable(TurnoPrincipal.class.getClassLoader());
        reserva = in.readByte() != 0;
        reservaTiempo = in.readInt();
        informacionReserva = in.readString();
    }

    /**
     * Used by the Android Parcel system to rebuild beans and arrays of beans. It delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<NotificacionBean> CREATOR = new Creator<NotificacionBean>() {
        @Override
        public NotificacionBean createFromParcel(Parcel in) {
            return new NotificacionBean(in);
        }

        @Override
        public NotificacionBean[] newArray(int size) {
            return new NotificacionBean[size];
        }
    };

    public String getMensajeInterno() {
        return mensajeInterno;
    }

    public void setMensajeInterno(String mensajeInterno) {
        this.mensajeInterno = mensajeInterno;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getIdDispositivo() {
        return idDispositivo;
    }

    public void setIdDispositivo(long idDispositivo) {
        this.idDispositivo = idDispositivo;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVibration() {
        return vibration;
    }

    public void setVibration(int vibration) {
        this.vibration = vibration;
    }

    public boolean isRequiereAtencion() {
        return requiereAtencion;
    }

    public void setRequiereAtencion(boolean requiereAtencion) {
        this.requiereAtencion = requiereAtencion;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Same field as getFecha, exposed under another name.
     */
    public long getLongDate() {
        return fecha;
    }

    public void setLongDate(long longDate) {
        this.fecha = longDate;
    }

    public int getEvento() {
        return evento;
    }

    public void setEvento(int evento) {
        this.evento = evento;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public String getEdificio() {
        return edificio;
    }

    public void setEdificio(String edificio) {
        this.edificio = edificio;
    }

    public OnNotificacionListener getmOnNotificacionBeanListener() {
        return mOnNotificacionBeanListener;
    }

    public void setmOnNotificacionBeanListener(OnNotificacionListener listener) {
        this.mOnNotificacionBeanListener = listener;
    }


    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public long getEstadoId() {
        return estadoId;
    }

    public void setEstadoId(long estadoId) {
        this.estadoId = estadoId;
    }

    public double getLatitud() {
        return latitud;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * Builds a new LatLng on every call from the client latitud and longitud, which are 0.0 unless
     * parsed or set. LatLng clamps latitude to the range -90 to 90 and wraps longitude into -180
     * to 180.
     */
    public LatLng getCoordenadaCliente() {
        return new LatLng(getLatitud(), getLongitud());
    }

    /**
     * Returns (0.0, 0.0) when no destination was parsed or set. Callers can check hasDestino first
     * to tell that case from a real point.
     */
    public LatLng getCoordenadaDestino() {
        return new LatLng(getDestinoLatitud(), getDestinoLongitud());
    }

    public long getServicioId() {
        return servicioId;
    }

    public void setServicioId(long servicio) {
        this.servicioId = servicio;
    }

    public String getNombreCliente() {
        return nombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        this.nombreCliente = nombreCliente;
    }

    public boolean isMostrarServicio() {
        return mostrarServicio;
    }

    public void setMostrarServicio(boolean mostrarServicio) {
        this.mostrarServicio = mostrarServicio;
    }

    public String getTelefonoCliente() {
        return telefonoCliente;
    }

    public void setTelefonoCliente(String telefonoCliente) {
        this.telefonoCliente = telefonoCliente;
    }

    public boolean isPendiente() {
        return isPendiente;
    }

    public void setPendiente(boolean pendiente) {
        isPendiente = pendiente;
    }

    public boolean isServicioAppCliente() {
        return servicioAppCliente;
    }

    public void setServicioAppCliente(boolean servicioAppCliente) {
        this.servicioAppCliente = servicioAppCliente;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String codigoMovil) {
        this.movil = codigoMovil;
    }


    public String getMembresia() {
        return membresia;
    }

    public void setMembresia(String membresia) {
        this.membresia = membresia;
    }

    public String getColorFondo() {
        return colorFondo;
    }

    public void setColorFondo(String colorFondo) {
        this.colorFondo = colorFondo;
    }

    public String getColorTexto() {
        return colorTexto;
    }

    public void setColorTexto(String colorTexto) {
        this.colorTexto = colorTexto;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public boolean hasDestino() {
        return hasDestino;
    }

    public void setHasDestino(boolean hasDestino) {
        this.hasDestino = hasDestino;
    }

    public String getDestinoDescripcion() {
        return destinoDescripcion;
    }

    public void setDestinoDescripcion(String destinoDescripcion) {
        this.destinoDescripcion = destinoDescripcion;
    }

    public String getDestinoDireccion() {
        return destinoDireccion;
    }

    public void setDestinoDireccion(String destinoDireccion) {
        this.destinoDireccion = destinoDireccion;
    }

    public double getDestinoLatitud() {
        return destinoLatitud;
    }

    public void setDestinoLatitud(double destinoLatitud) {
        this.destinoLatitud = destinoLatitud;
    }

    public double getDestinoLongitud() {
        return destinoLongitud;
    }

    public void setDestinoLongitud(double destinoLongitud) {
        this.destinoLongitud = destinoLongitud;
    }

    public boolean isConfirmar() {
        return confirmar;
    }

    public void setConfirmar(boolean confirmar) {
        this.confirmar = confirmar;
    }

    /**
     * Joins the destination description and address with no separator. Null, empty or the literal
     * text "null" in either part counts as absent. Examples: "Torre A" and "Calle 5" give "Torre
     * ACalle 5"; a missing description with "Calle 5" gives " Calle 5"; both missing give " ".
     */
    public String getDescripcionDireccion() {
        String descripcion = "";

        if (destinoDescripcion != null && !destinoDescripcion.equalsIgnoreCase("null") && !destinoDescripcion.isEmpty()) {
            descripcion += destinoDescripcion;
        } else {
            // A single space stands in for a missing description, so the result is never the empty
            // string.
            descripcion+= " ";
        }

        if (destinoDireccion != null && !destinoDireccion.equalsIgnoreCase("null") && !destinoDireccion.isEmpty()) {
            descripcion += destinoDireccion;
        }
        return descripcion;
    }

    public String getValor() {
        return valor;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public boolean isBloqueado() {
        return bloqueado;
    }

    public void setBloqueado(boolean bloqueado) {
        this.bloqueado = bloqueado;
    }

    public CatalogBean getOrigen() {
        return origen;
    }

    public void setOrigen(CatalogBean origen) {
        this.origen = origen;
    }

    public long getFechausuarioAbordo() {
        return fechausuarioAbordo;
    }

    public void setFechausuarioAbordo(long fechausuarioAbordo) {
        this.fechausuarioAbordo = fechausuarioAbordo;
    }



    /**
     * Click handler bound to one bean. It reads the listener from the enclosing bean's field at
     * click time, so a listener set after the handler was created is still used.
     */
    private class OnClic implements View.OnClickListener {
        private NotificacionBean mNotificacionBean;

        public OnClic(NotificacionBean notificacionBean) {
            this.mNotificacionBean = notificacionBean;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, the click is ignored.
            if (mOnNotificacionBeanListener != null) {
                mOnNotificacionBeanListener.onClicNotificacionBean(mNotificacionBean);
            }
        }

    }

    /**
     * Creates a TextView whose text is shortened by validarTexto, colored with the white color
     * resource and aligned by the given gravity flags.
     */
    private TextView getTextView(Context context, String msg, int gravedad) {
        TextView item = new TextView(context);
        item.setText(validarTexto(msg));
        item.setTextColor(context.getResources().getColor(R.color.md_white_1000));
        item.setGravity(gravedad);
        return item;
    }

    public boolean isTurno() {
        return turno;
    }

    public void setTurno(boolean turno) {
        this.turno = turno;
    }

    /**
     * Text longer than 18 characters is cut to its first 15 plus "...", which is 18 characters in
     * total. For example, a 20-character string becomes 15 characters followed by "...". A string
     * of exactly 18 characters, or null, is returned unchanged.
     */
    private String validarTexto(String descripcion) {

        if (descripcion != null) {
            if (descripcion.length() > 18) {
                return descripcion.substring(0, 15) + "...";
            }
        }
        return descripcion;
    }

    public String getInformacionAdicional() {
        return informacionAdicional;
    }

    public void setInformacionAdicional(String informacionAdicional) {
        this.informacionAdicional = informacionAdicional;
    }

    public String getInformacionAdicionalColor() {
        return informacionAdicionalColor;
    }

    public void setInformacionAdicionalColor(String informacionAdicionalColor) {
        this.informacionAdicionalColor = informacionAdicionalColor;
    }

    public boolean isPrecioPrecargado() {
        return precioPrecargado;
    }

    public void setPrecioPrecargado(boolean precioPrecargado) {
        this.precioPrecargado = precioPrecargado;
    }

    public int getPrecioSugerido() {
        return precioSugerido;
    }

    public void setPrecioSugerido(int precioSugerido) {
        this.precioSugerido = precioSugerido;
    }

    public ArrayList<ServicioOfertaBean> getServicios() {
        return servicios;
    }

    public void setServicios(ArrayList<ServicioOfertaBean> servicios) {
        this.servicios = servicios;
    }

    public int getTipoVehiculoId() {
        return tipoVehiculoId;
    }

    public void setTipoVehiculoId(int tipoVehiculoId) {
        this.tipoVehiculoId = tipoVehiculoId;
    }

    public TurnoPrincipal getTurnoPrincipal() {
        return turnoPrincipal;
    }

    public void setTurnoPrincipal(TurnoPrincipal turnoPrincipal) {
        this.turnoPrincipal = turnoPrincipal;
    }

    public boolean isReserva() {
        return reserva;
    }

    public void setReserva(boolean reserva) {
        this.reserva = reserva;
    }

    public int getReservaTiempo() {
        return reservaTiempo;
    }

    /**
     * Integer division truncates toward zero, so 2500 gives 2 and 999 gives 0.
     */
    public int getReservaTiempoInSecond(){
        return reservaTiempo/1000;
    }

    public void setReservaTiempo(int reservaTiempo) {
        this.reservaTiempo = reservaTiempo;
    }

    public String getInformacionReserva() {
        return informacionReserva;
    }

    public void setInformacionReserva(String informacionReserva) {
        this.informacionReserva = informacionReserva;
    }

    public long getFecha() {
        return fecha;
    }

    public void setFecha(long fecha) {
        this.fecha = fecha;
    }

    /**
     * Returns 0 because the Parcel holds no file descriptors from this object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. Booleans become bytes of 1
     * or 0, nested Parcelables receive the same flags, and the listener is left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(placa);
        dest.writeString(movil);
        dest.writeString(titulo);
        dest.writeString(msg);
        dest.writeString(mensajeInterno);
        dest.writeString(observaciones);
        dest.writeString(edificio);
        dest.writeLong(idDispositivo);
        dest.writeInt(type);
        dest.writeInt(vibration);
        dest.writeByte((byte) (requiereAtencion ? 1 : 0));
        dest.writeLong(fecha);
        dest.writeLong(fechausuarioAbordo);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(evento);
        dest.writeLong(position);
        dest.writeString(nombreCliente);
        dest.writeString(telefonoCliente);
        dest.writeDouble(latitud);
        dest.writeDouble(longitud);
        dest.writeLong(servicioId);
        dest.writeLong(estadoId);
        dest.writeString(imagen);
        dest.writeByte((byte) (mostrarServicio ? 1 : 0));
        dest.writeByte((byte) (isPendiente ? 1 : 0));
        dest.writeByte((byte) (servicioAppCliente ? 1 : 0));
        dest.writeString(membresia);
        dest.writeString(colorFondo);
        dest.writeString(colorTexto);
        dest.writeString(topic);
        dest.writeByte((byte) (hasDestino ? 1 : 0));
        dest.writeByte((byte) (bloqueado ? 1 : 0));
        dest.writeString(destinoDescripcion);
        dest.writeString(destinoDireccion);
        dest.writeDouble(destinoLatitud);
        dest.writeDouble(destinoLongitud);
        dest.writeString(valor);
        // writeParcelable writes a null marker when origen is null, and readParcelable turns that
        // back into null.
        dest.writeParcelable(origen, flags);
        dest.writeByte((byte) (turno ? 1 : 0));
        dest.writeString(informacionAdicional);
        dest.writeString(informacionAdicionalColor);
        dest.writeByte((byte) (precioPrecargado ? 1 : 0));
        dest.writeInt(precioSugerido);
        // A null servicios list is written with a marker that createTypedArrayList reads back as
        // null.
        dest.writeTypedList(servicios);
        dest.writeInt(tipoVehiculoId);
        dest.writeByte((byte) (confirmar ? 1 : 0));
        dest.writeParcelable(turnoPrincipal, flags);
        dest.writeByte((byte) (reserva ? 1 : 0));
        dest.writeInt(reservaTiempo);
        dest.writeString(informacionReserva);
    }

    /**
     * Fills the bean from a JSONObject. Nine keys are required: placa, titulo, msg, idDispositivo,
     * type, fecha, evento, latitud and longitud. The rest are read only when present. Any
     * JSONException or parse failure is caught, logged and leaves success false, with earlier
     * fields already assigned and later ones at their defaults.
     */
    public NotificacionBean(JSONObject json) {
        try {

            // getString throws when the key is missing, so a missing required key stops the parse
            // here without setting success.
            placa = json.getString("placa");
            titulo = json.getString("titulo");
            msg = json.getString("msg");

            // getString turns a JSON number into its text form, so numeric fields work whether the
            // sender encodes them as numbers or as strings before they are parsed.
            idDispositivo = Long.parseLong(json.getString("idDispositivo"));
            type = Integer.parseInt(json.getString("type"));
            // These two are always reset here, whatever the JSON contains.
            vibration = 0;
            requiereAtencion = false;
            fecha = Long.parseLong(json.getString("fecha"));
            evento = Integer.parseInt(json.getString("evento"));
            latitud = Double.parseDouble(json.getString("latitud"));
            longitud = Double.parseDouble(json.getString("longitud"));

            if (json.has("servicioId")) {
                servicioId = Long.parseLong(json.getString("servicioId"));
            }

            if (json.has("topic")) {
                topic = json.getString("topic");
            }

            // getBoolean accepts either a JSON boolean or the strings "true" and "false"; any
            // other value throws and ends the parse.
            if (json.has("bloqueado")) {
                bloqueado = json.getBoolean("bloqueado");
            }

            if (json.has("informacionAdicional")) {
                informacionAdicional = json.getString("informacionAdicional");
            }

            if (json.has("informacionAdicionalColor")) {
                informacionAdicionalColor = json.getString("informacionAdicionalColor");
            }

            if (json.has("precioPrecargado")) {
                precioPrecargado = json.getBoolean("precioPrecargado");
            }

            // getInt accepts a number or numeric string and truncates fractional values, so 12.9
            // becomes 12.
            if (json.has("precioSugerido")) {
                precioSugerido = json.getInt("precioSugerido");
            }

            if (json.has("confirmar")) {
                confirmar = json.getBoolean("confirmar");
            }

            if (json.has("reserva")) {
                reserva = json.getBoolean("reserva");
            }

            if (json.has("reservaTiempo")) {
                reservaTiempo = json.getInt("reservaTiempo");
            }

            if (json.has("informacionReserva")) {
                informacionReserva = json.getString("informacionReserva");
            }

            // Set only after every required key and each present optional key was read.
            success = true;
        } catch (Exception ex) {
            success = false;
            Utils.log(TAG, ex);
        }
    }

    /**
     * Lists every field, including the listener through its own toString and the nested origen,
     * servicios and turnoPrincipal objects. Null values appear as the text null.
     */
    @Override
    public String toString() {
        return "NotificacionBean{" +
                "id=" + id +
                ", placa='" + placa + '\'' +
                ", movil='" + movil + '\'' +
                ", titulo='" + titulo + '\'' +
                ", msg='" + msg + '\'' +
                ", mensajeInterno='" + mensajeInterno + '\'' +
                ", observaciones='" + observaciones + '\'' +
                ", edificio='" + edificio + '\'' +
                ", idDispositivo=" + idDispositivo +
                ", type=" + type +
                ", vibration=" + vibration +
                ", requiereAtencion=" + requiereAtencion +
                ", fecha=" + fecha +
                ", fechausuarioAbordo=" + fechausuarioAbordo +
                ", success=" + success +
                ", evento=" + evento +
                ", position=" + position +
                ", mOnNotificacionBeanListener=" + mOnNotificacionBeanListener +
                ", nombreCliente='" + nombreCliente + '\'' +
                ", telefonoCliente='" + telefonoCliente + '\'' +
                ", latitud=" + latitud +
                ", longitud=" + longitud +
                ", servicioId=" + servicioId +
                ", estadoId=" + estadoId +
                ", imagen='" + imagen + '\'' +
                ", mostrarServicio=" + mostrarServicio +
                ", isPendiente=" + isPendiente +
                ", servicioAppCliente=" + servicioAppCliente +
                ", membresia='" + membresia + '\'' +
                ", colorFondo='" + colorFondo + '\'' +
                ", colorTexto='" + colorTexto + '\'' +
                ", topic='" + topic + '\'' +
                ", hasDestino=" + hasDestino +
                ", bloqueado=" + bloqueado +
                ", destinoDescripcion='" + destinoDescripcion + '\'' +
                ", destinoDireccion='" + destinoDireccion + '\'' +
                ", destinoLatitud=" + destinoLatitud +
                ", destinoLongitud=" + destinoLongitud +
                ", valor='" + valor + '\'' +
                ", origen=" + origen +
                ", turno=" + turno +
                ", informacionAdicional='" + informacionAdicional + '\'' +
                ", informacionAdicionalColor='" + informacionAdicionalColor + '\'' +
                ", precioPrecargado=" + precioPrecargado +
                ", precioSugerido=" + precioSugerido +
                ", servicios=" + servicios +
                ", tipoVehiculoId=" + tipoVehiculoId +
                ", confirmar=" + confirmar +
                ", reserva=" + reserva +
                ", turnoPrincipal=" + turnoPrincipal +
                ", reservaTiempo=" + reservaTiempo +
                ", informacionReserva='" + informacionReserva + '\'' +
                '}';
    }
}
