/*
 * Holds shared constants as static members of one class with no methods, so they are read as
 * Parametro.X without creating an object. Most are String values whose text is what other code
 * receives. A few are int or long numbers used directly. All are final except the two update
 * interval fields, which can be reassigned at run time.
 */
package com.fenvirel.nmtaxi.utils;

public class Parametro {
    /**
     * The text of each String constant, not its field name, is what code using it sees. Renaming a
     * field is harmless, but changing a value breaks any match against the old text. Several
     * values differ from their names, such as URL_NOTICIAS holding "urlNoticias" and EXISTE_DB
     * holding "DbExiste".
     */
    public static final String URL_NOTICIAS = "urlNoticias";
    public static final String LINK_SOPORTE = "linkSoporte";
    public static final String LINK_TIENDA = "linkTienda";
    /**
     * Plain int value, not a key. VIBRAR_SHORT further down holds 500, half of this 1000.
     */
    public static final int VIBRAR_LONG = 1000;
    public static final String ENTIDAD_ID = "entidadId";
    public static final String EMPRESA_ID = "empresaId";
    public static final String PUNTO_STREET_VIEW = "puntoStreetView";
    public static final String UPDATE ="update" ;
    public static final String CAMARAS_DESCARGADAS = "CamarasDescargadas";
    public static final String BAHIAS_DESCARGADAS = "BahiasDescargadas";
    /**
     * This 50 and SENSIBILIDAD_BOTONES_ESTADO's 10 are plain numbers read directly, unlike the
     * String keys around them.
     */
    public static final int LIMITE_BOTONES_ESTADO = 50;
    public static final int SENSIBILIDAD_BOTONES_ESTADO = 10;
    /**
     * Separate from COMANDO_REPORTARCE, which is the int 1; this one is the text "reportarce".
     */
    public static final String REPORTARCE = "reportarce";
    public static final String USER_BEAN = "userBean";
    public static final String POINT_BEAN = "PointBean";
    public static final String RESUMEN_RECORRIDO ="ResumenRecorrido" ;
    public static final String NMTAXI_WIDGET_ID ="nmtaxiWidgetId" ;
    public static final String DOCUMENTO_ID = "documentoId";
    public static final String SERVICIO_HORA = "servicioHora";
    public static final String TOTAL_SERVICIO = "totalServicio";
    public static final String IMAGEN_DOCUMENTO = "imagenDocumento";
    /**
     * The numbered image values are distinct texts from IMAGEN_DOCUMENTO, so all three can coexist
     * without overwriting each other.
     */
    public static final String IMAGEN_DOCUMENTO_1 = "imagenDocumento1";
    public static final String IMAGEN_DOCUMENTO_2 = "imagenDocumento2";
    public static final String LISTA_DOCUMENTO = "listaDocumento";
    public static final String TYPE_DOCUMENTO = "typeDocumento";
    public static final String NOMBRE_DOCUMENTO = "nombreDocumento";
    public static final String PARAM_USER_BEAN_ID = "usuario_id";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PARAMETRO_PASSWORD = "password";
    public static final String USERNAME = "usuario";
    public static final String PRESENTACION_VISTA = "presentacionVista";
    public static final String REPORTE_ZOOM = "reporteZoom";
    public static final String ANIMATION_ZOOM = "animacionZoom";
    public static final String CARRERA_MINIMA = "carreraMinima";
    public static final String EXISTE_DB = "DbExiste";
    public static final String EXISTE_UBICACION = "ExisteUbicacion";
    public static final String AUTHTOKEN_TYPE = "authtokenType";
    public static final String PLACE_TERMINAL = "placeTerminal";
    public static final String PLACE_GRANABASTOS = "placeGranabastos";
    public static final String PLACE_AEROPUERTO = "placeAeropuerto";
    public static final String TAXISMETRO_BASE = "taximetroBase";
    /**
     * The F ending in this text is absent from the field name, as also in TAXIMETRO_UNIDAD,
     * TAXIMETRO_VALOR_UNIDAD and TOTAL_VALOR_SIN_RECARGOS; any matching text must include it.
     */
    public static final String VALOR_RECARGO_SERVICIO = "valorRecargoServicioF";
    public static final String TAXISMETRO_NOCTURNO = "taximetroNocturno";
    public static final String TAXIMETRO_UNIDAD = "taximetroUnidadF";
    public static final String TAXIMETRO_VALOR_UNIDAD=   "taximetroValorUnidadF";
    public static final String LOCATION_CAMERA = "locationCamera";
    public static final String VOZ = "leerTexto";
    public static final String RESPUESTA_UDP = "respuestaUdp";
    /**
     * The trailing slash lets a file name be appended directly, for example "foto/" + "a.jpg"
     * gives "foto/a.jpg".
     */
    public static final String MEDIA_DIRECTORY = "foto/";
    /**
     * Not final, so any code may assign a new interval at run time, and every later read sees that
     * new value.
     */
    public static long UPDATE_INTERVAL_IN_MILLISECONDS = 1000; //1 Segundo
    /**
     * Copied once when the class is initialized, so it also starts at 1000. Later assignments to
     * UPDATE_INTERVAL_IN_MILLISECONDS do not carry over here; this field must be set on its own to
     * keep the two equal.
     */
    public static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS  = UPDATE_INTERVAL_IN_MILLISECONDS;
    public static final String SOLICITA_LINEA_USUARIO_A_CENTRAl = "solicitaLineaUsuarioCentral";
    public static final String PREFERENCIA = "preferencias";
    /**
     * Pairs with VIBRAR_LONG above; 500 is half of its 1000.
     */
    public static final int VIBRAR_SHORT = 500;
    public static final String VERSION_PUBLICADA = "versionApk";
    public static final String LATITUD = "latitud";

    public static final String LONGITUD = "longitud";



    /**
     * The "last" coordinate keys are distinct texts from LATITUD and LONGITUD, so both pairs can
     * be held at once.
     */
    public static final String LAST_LATITUD = "lastLatitud";

    public static final String LAST_LONGITUD = "lastLongitud";

    /**
     * A third coordinate pair, with texts distinct from the plain, last and initial pairs.
     */
    public static final String LAT_TAXIMETRO = "latTaximetro";
    public static final String LON_TAXIMETRO = "lonTaximetro";

    public static final String INICIAL_LONGITUD = "inicialLongitud";
    public static final String INICIAL_LATITUD = "inicialLatitud";
    /**
     * Unlike the separate INICIAL_LATITUD and INICIAL_LONGITUD keys, this one names a single
     * combined value, "inicialUbicacion".
     */
    public static final String INICIAL_LATLNG = "inicialUbicacion";
    public static final String INICIAL_ZOOM = "inicialZoom";
    public static final String LOGIN = "login";
    public static final String TIMER = "timer";
    public static final String IP ="ip";

    public static final String MQTT_HOST = "mqttHost";
    public static final String LIMITE_TAXIMETRO_DISTANCIA = "limiteTaximetroDistancia";
    public static final String LIMITE_TAXIMETRO_TIEMPO = "limiteTaximetroTiempo";


    public static final String TAXIMETRO_VALOR_MINIMO = "taximetroValorMinima";


    /**
     * The field name is spelled DISTACIA while its text reads "taximetroDistancia"; the text is
     * what counts. The _CONTADOR variant appends "Cont".
     */
    public static final String TAXIMETRO_DISTACIA = "taximetroDistancia" ;

    public static final String TAXIMETRO_DISTACIA_CONTADOR = "taximetroDistanciaCont" ;

    public static final String TAXIMETRO_TIEMPO = "taximetroTiempo" ;
    /**
     * Like TAXIMETRO_TIEMPO with "Cont" appended, mirroring the distance pair above.
     */
    public static final String TAXIMETRO_TIEMPO_CONTADOR= "taximetroTiempoCont" ;
    public static final String TURNO_ZONA = "turnoZona";
    public static final String TURNO_PENDIENTE = "turnoPendiente";
    public static final String NOMBRE_EMPRESA ="empresaDescripcion" ;


    public static final String TAXIMETRO_DOMINGO = "taximetroDomingoFestivo";

    public static final String TAXIMETRO_ESTADO = "taximetroEstado";

    /**
     * The three POI texts are spelled as shown, including "Ttrasporte" and the singular
     * "Granabasto". Matching code must use these exact strings.
     */
    public static final String TAXIMETRO_TRANSPORTE = "taximetroPoiTtrasporte";


    public static final String TAXIMETRO_AEROPUERTO = "taximetroPoiAeropuerto";


    public static final String TAXIMETRO_GRANABASTOS = "taximetroPoiGranabasto";


    public static final String TAXIMETRO_DESCUENTO = "taximetroDescuento";

    public static final String TAXIMETRO_UNIDAD_TIEMPO = "taximetroUnidadTiempo";



    public static final String TAXIMETRO_UNIDAD_DISTANCIA = "taximetroUnidadDistancia";
    public static final String NOTIFICACION = "notificacion";

    public static final String POINT_ROTATE = "pointRotate";
    public static final String CAMARA_BEAN = "camaraBean";
    public static final String DISPONIBILIDAD = "disponibilidad";
    public static final String CASE_MENSAJE = "casoMensaje";
    public static final String DISPONIBILIDAD_AUX = "disponibilidadAux";

    /**
     * Plain int, not a key; CONSULTA_TURNO_PRINCIPAL further down holds the smaller value 7000.
     */
    public static final int CONSULTA_TURNO = 15000;


    public static final String NOTIFICATION_ID = "notificacionId" ;
    public static final String TITULO = "titulo";
    /**
     * The text here is "telefonoDensidad", unrelated to the field name.
     */
    public static final String PANTALLA = "telefonoDensidad";
    public static final String MOSTRAR_VENTANA_SERVICIO_OFERTA = "mostrarVentanaServicioEnOferta";
    public static final String SERVICIO = "inServicio";
    /**
     * Holds "inQuote" rather than text echoing the field name.
     */
    public static final String IN_TURNO = "inQuote";
    public static final String LISTA_VEHICULO_BEAN  ="listaVehiculoBean" ;
    public static final String VEHICULO_BEAN = "vehiculoBean";
    public static final String CAMBIO_TURNO = "cambioTurno";
    public static final String TIEMPO_MINIMO_FINALIZAR_SERVICIO = "tiempoMinimoFinalizarServicio";
    public static final String CANCELAR_SERVICIO = "cancelarServicio";
    public static final String DETECTOR_CAMARAS_ACTIVADO = "detectorCamarasActivado";
    public static final String RECARGO_NOCTURNO = "recargoNocturno";
    public static final String RECARGO_SERVICIO  = "recargoServicio";
    public static final String TOTAL_VALOR_SIN_RECARGOS = "totalValorSinRecargosF";
    public static final String SERVICIO_ID = "servicioId";
    public static final String VEHICULO_ID = "vehiculoId";
    public static final String ESTADO_SERVICIO = "estadoServicio";
    public static final String BAHIA = "bahia";
    public static final String BAHIA_ID_DEL_TURNO_ASIGNADO = "bahiaIdTurnoAsignado";
    public static final String TURNO_NUMERO  = "turnoNumber";
    public static final String IMAGEN_NOTIFICACION = "imagenNotificacion";
    /**
     * Holds "listaTurno", while BAHIA and BAHIA_ID_DEL_TURNO_ASIGNADO use their own texts.
     */
    public static final String LISTA_BAHIA  = "listaTurno";
    /**
     * This value and MENSAJE_GPS_NO_RESPONDE below carry texts built on "App", not on GPS as the
     * field names do.
     */
    public static final String TIEMPO_LIMITE_GPS_NO_RESPONDE = "tiempoAppSinReportarse";
    public static final String MENSAJE_GPS_NO_RESPONDE = "mensajeAppSinTransmitir";
    public static final String IN_JORNADA = "inJornada";
    public static final String CANTIDAD_PUNTOS_CANCELAR_TURNO = "cantidadPuntosCancelarTurno";
    public static final String SERVICIO_TIEMPO_ACEPTAR = "servicioTiempoAceptar";
    public static final String NOTIFICAR_SERVICIO_OFERTA = "notificarServicioEnOferta";
    /**
     * The FCM and socket offer settings have separate keys, so each can be held independently.
     */
    public static final String RECIBIR_OFERTAS_FCM = "recibirOfertasFcm";
    public static final String RECIBIR_OFERTAS_SOCKET = "recibirOfertasSocket";
    /**
     * Plain int 1, distinct from the String REPORTARCE above.
     */
    public static final int COMANDO_REPORTARCE = 1;
    public static final String DETALLE_VEHICULO = "detalletVehiculo";
    public static final String CAMBIO_ZONA = "CambioZona";
    public static final String SONIDO_APP_CLIENTE = "sonidoAppCliente";
    public static final String SONIDO_APP_SERVICIO = "sonidoAppServicio";
    public static final String EDITAR_VALOR_FINAL_SERVICIO = "editarValorFinalServicio";
    public static final String TRANSMISION_GPS_DISTANCIA = "transmisionGpsDistancia";
    public static final String TRANSMISION_GPS_TIEMPO = "transmisionGpsTiempo";
    public static final String TRANSMISION_UDP_GPS = "transmisionUdpGps";
    public static final String TRANSMISION_FIREBASE_GPS = "transmisionFirebaseGps";
    /**
     * Plain int 7000, smaller than CONSULTA_TURNO's 15000.
     */
    public static final int CONSULTA_TURNO_PRINCIPAL = 7000;
    public static final String GPS_FAKE_ACTIVADO = "gpsFakeActivado";
    public static final String TUTORIAL_VISTO = "tutorialVisto";






}
