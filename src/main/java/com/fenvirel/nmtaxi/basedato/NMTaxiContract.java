/*
 * Gathers the string keys and integer codes the program uses to name record fields, grouped by
 * record kind into nested interfaces. The groups that extend BaseColumn inherit its three keys, so
 * each of them carries _id, eliminado and fechaSistema alongside its own keys. The groups that do
 * not extend it have none of these. Every member is an implicitly public static final compile-time
 * constant, so Java copies its value into each class that reads it, and a changed value only takes
 * effect in classes that are recompiled. No state or call order is involved.
 */
package com.fenvirel.nmtaxi.basedato;

/**
 * Serves only as a namespace for the nested interfaces and declares no fields or methods of its
 * own, so members are reached as NMTaxiContract.Group.KEY or through an implementing type.
 */
public class NMTaxiContract {

    /**
     * The three keys every extending group inherits; ID is "_id", a different string from the
     * plain "id" that several groups declare under their own names, so a group can hold both.
     */
    public interface BaseColumn {
        String ID = "_id";
        String ELIMINADO = "eliminado";
        String FECHA_SISTEMA = "fechaSistema";
    }

    public interface ActividadColumn extends BaseColumn {

        /**
         * Holds "id", distinct from the inherited ID ("_id"), so ActividadColumn names two
         * separate identifier keys.
         */
        String ACTIVIDAD_ID = "id";
        String REFERENCIA = "referencia";
        String DESCRIPCION = "descripcion";
        String ESTADO = "estado";
        String TIPO = "tipo";
        String CODIGO = "codigo";
    }

    /**
     * Declares the same constant names with the same values as PerfilColumn; a class implementing
     * both interfaces must qualify VALUE, TYPE and the others with the interface name, since an
     * unqualified use is ambiguous and does not compile.
     */
    public interface GrupoColumn extends BaseColumn {

        String VALUE = "value";
        String TYPE = "type";
        String GRUPO_ID = "id";
        String USER_ID = "user_id";
        String STATE = "state";
        /**
         * Holds "description", while ActividadColumn.DESCRIPCION and several other groups hold
         * "descripcion", so the same constant name maps to different keys depending on the group.
         */
        String DESCRIPCION = "description";
        String CODE = "code";

    }

    /**
     * Its keys equal GrupoColumn's one for one, including PERFIL_ID being "id" and DESCRIPCION
     * being "description".
     */
    public interface PerfilColumn extends BaseColumn {

        String VALUE = "value";
        String TYPE = "type";
        String PERFIL_ID = "id";
        String USER_ID = "user_id";
        String STATE = "state";
        String DESCRIPCION = "description";
        String CODE = "code";
    }

    public interface UserBeanColumn extends BaseColumn {
        /**
         * "id" here, while the inherited ID stays "_id".
         */
        String USER_ID = "id";
        String EMPRESA_ID = "empresaId";
        String DISPOSITIVO_ID = "idDispositivo";
        String EMAIL = "email";
        String PASSWORD = "password";
        String NAME = "name";
        String FULLNAME = "fullName";
        String LASTNAME = "lastname";
        String NUMBERPHONE1 = "numberPhone1";
        String NUMBERPHONE2 = "numberPhone2";
        String USER = "user";
        String REGISTRED = "registred";
        String SUCCESS = "success";
        String MENSAJE = "mensaje";
        String MOVIL = "movil";
        String IP = "ip";
        /**
         * Holds the key "actividadId", so any code using ESTADO_SERVIDOR reads or writes that
         * exact key.
         */
        String ESTADO_SERVIDOR = "actividadId";
        String TIPO_VEHICULO_ID = "tipoVehiculoId";
        String PLACA = "placa";
        String IMAGEN = "imagen";
        String MEMBRESIA = "membresia";
        String TIPO = "tipo";
        String ESTADO = "estado";
        String SOFTWARE = "software";
        String GRUPOS = "grupos";
        String PERFIL = "perfil";
        String IMAGEN_PERFIL = "imagenPerfil";
        String TURNO = "enTurno";
        String COLOR_TEXTO = "colorTexto";
        String COLOR_FONDO = "colorFondo";
    }

    /**
     * Does not extend BaseColumn; SUCCESS and MENSAJE hold the same strings as UserBeanColumn's
     * constants of those names, so either constant names the same key.
     */
    public interface Respuesta {
        String SUCCESS = "success";
        String TITULO = "titulo";
        String MENSAJE = "mensaje";
    }

    /**
     * Does not extend BaseColumn and so has no _id key; its own identifier key is VEHICULO_ID
     * ("vehiculoId").
     */
    public interface VehiculoBeanColumn {
        String VEHICULO_ID = "vehiculoId";
        /**
         * Underscore form "id_dispositivo", as in PointColumn, whereas NotificacionColumn,
         * FotoVehiculoColumn, FotoDocumentoVehiculoColumn and DetalleVehiculoColumn hold
         * "idDispositivo"; the two spellings are different keys.
         */
        String ID_DISPOSITIVO = "id_dispositivo";
        String ALIAS = "alias";
        String PLACA = "placa";
        String COLOR = "color";
        String MARCA = "marca";
        String MODELO = "modelo";
        String CHASIS = "chasis";
        String TIPO_CARROCERIA = "tipoCarroceria";
        String ORIGEN_PLACA = "origenPlaca";
        String MARCA_MOTOR = "marcaMotor";
        String REFRENCIA_MOTOR = "referenciaMotor";
        String ANO_MOTOR = "anoMotor";
        String CONDUCTOR = "conductor";
        String ASEGURADORA = "aseguradora";
        String SOAT_VENCIMIENTO = "soatVencimiento";
        String ICONO_64 = "icono64";
        String DESCRIPCION = "descripcion";
        String FECHA_INSTALACION = "fechaInstalacion";
        String PROPIETARIO_VEHICULO = "propietarioVehiculo";
        String LINEA_COLOR = "lineaColor";
    }

    public interface PointColumn {
        String ID_DISPOSITIVO = "id_dispositivo";

        /**
         * The explicit public static final here has the same effect as the implicit modifiers on
         * ID_DISPOSITIVO, since every interface field is already public, static and final.
         */
        public static final String POINT_ID = "id";
        public static final String TIME = "time";
        public static final String LATITUD = "latitud";
        public static final String LONGITUD = "longitud";
        public static final String ANGLE = "angle";
        public static final String SPEED = "speed";
        public static final String ADDRESS = "address";
        public static final String COLOR = "color";
        public static final String DISTANCE = "distance";
    }


    public interface CamarasColumn extends BaseColumn {
        String CAMARA_ID = "camaraId";
        String CODIGO_TIPO = "codigoTipo";
        String TIPO = "tipo";
        String VELOCIDAD = "velocidad";
        String SENTIDO = "sentido";
        String LOCALIDAD = "localidad";
        String DIRECCION = "direccion";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String ESTADO = "estado";
        /**
         * Three separate radius keys (externo, interno, medio).
         */
        String RADIO_EXTERNO = "radioExterno";
        String RADIO_INTERNO = "radioInterno";
        String RADIO_MEDIO = "radioMedio";
        String FOTO = "foto";
    }

    public interface PuntosCamarasColumn extends BaseColumn {
        /**
         * CAMARA_ID below holds the same "camaraId" as CamarasColumn.CAMARA_ID, so both constants
         * name the same key.
         */
        String PUNTO_CAMARA_ID = "puntoCamaraId";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String CAMARA_ID = "camaraId";
        String TIPO = "tipo";
    }


    public interface NotificacionColumn extends BaseColumn {
        String SERVICIO_ID = "servicioId";
        String ID_DISPOSITIVO = "idDispositivo";
        String EVENTO = "evento";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String PLACA = "placa";
        String FECHA = "fecha";
        String MENSAJE_INTERNO = "msgInterno";
        String TITULO = "titulo";
        String MSG = "msg";
        String VALOR = "valor";
        String TYPE = "type";
        String ESTADO = "estado";
        /**
         * ESTADO ("estado") and ESTADO_ID ("estadoId") are two distinct keys.
         */
        String ESTADO_ID = "estadoId";
        String PENDIENTE = "pendiente";
        String TIEMPO = "tiempoTotal";
        String EDIFICIO = "edificio";
        String PRECIOSUGERIDO = "precioSugerido";
        String PRECIOPRECARGADO = "precioPrecargado";
        String NOMBRE_CLIENTE = "cliente";
        String TELEFONO_CLIENTE = "telefono";
        String DESTINO_LATITUD = "destinoLatitud";
        String DESTINO_LONGITUD = "destinoLongitud";
        String DESTINO_DIRECCION = "destinoDireccion";
        String DESTINO_DESCRIPCION = "destinoDescripcion";
        String INFORMACIONADICIONAL = "informacionAdicional";
        String INFORMACIONADICIONALCOLOR = "informacionAdicionalColor";
        String RESERVA = "reserva";
        String RESERVA_TIEMPO = "reservaTiempo";
        String FECHA_USUARIO_ABORDO = "fechaUsuarioAbordo";
        String IMAGEN = "imagen";
        String HAS_DESTINO = "hasDestino";
        String INFORMACION_RESERVA = "informacionReserva";
        String REQUIERE_ATENCION = "requiereAtencion";
        String OBSERVACIONES = "observaciones";
        /**
         * Holds the English "vibration" while the constant name is Spanish; keys are matched as
         * exact strings.
         */
        String VIBRACION = "vibration";
        String APP_CLIENTE = "appCliente";
    }

    public interface EstadoServicioColumn {

        /**
         * ESTADO_ID_LOCAL ("estadoServicioId") and ESTADO_ID ("id") are separate keys within this
         * group.
         */
        String ESTADO_ID_LOCAL = "estadoServicioId";
        String ESTADO_ID = "id";
        String NOMBRE = "nombre";
        String OCULTAR = "ocultar";
    }

    /**
     * Integer codes rather than keys; as compile-time int constants they can serve as switch case
     * labels. The values are not contiguous: 1 to 16, 23, 26, 29 to 31, 99 and 200 to 207. No two
     * share a value, which a switch over them needs, since duplicate case labels do not compile.
     */
    public interface EstadoServicio {
        int SOLICITUD = 1;
        int ASIGNACION = 2;
        int REASIGNACION = 3;
        int TAXISTA_ACEPTA = 4;
        int TAXISTA_RECHAZA = 5;
        int TAXISTA_NO_RESPONDE = 6;
        int TAXISTA_SE_DEMORA = 7;
        int CENTRAL_CANCELA = 8;
        int TAXISTA_CANCELA = 9;
        int USUARIO_CANCELA = 10;
        int USUARIO_ABORDO = 11;
        int SERVICIO_FINALIZADO = 12;
        int CONGESTION_EN_LA_VIA = 13;
        int FALLA_MECANICA = 14;
        int SOBRE_CUPO = 15;
        int TARIFA_NO_CONCILIADA = 16;
        int USUARIO_SE_FUE = 200;
        int DISTANCIA = 201;
        int TARIFA = 202;
        int VARADO = 203;
        int TRAFICO = 204;
        int USUARIO_EBRIO = 205;
        int ZONA_0_0 = 206;
        int REEMPLAZO = 207;


        /**
         * These codes are declared out of numeric order, so TAXISTA_ACEPTA_RESERVA (26) sits after
         * ERROR_BASEDATO (31); any new code must avoid all values already listed above and below.
         */
        int ESPERANDO_USUARIO = 23;
        int ERROR_500 = 29;
        int ERROR_LOCAL = 30;
        int ERROR_BASEDATO = 31;
        int TAXISTA_ACEPTA_RESERVA = 26;

        /**
         * 99 lies outside both the 1-to-31 range and the 200-to-207 range.
         */
        int MOCK_LOCATION = 99;
    }

    public interface BahiasColumn {
        /**
         * "BahiaId" starts with a capital B and differs from ID ("id") on the next line; both keys
         * exist in this group.
         */
        String BAHIA_ID = "BahiaId";
        String ID = "id";
        String NOMBRE = "nombre";
        String DIRECCION = "direccion";
        String CODIGO = "codigo";
        String TIPO = "tipo";
        String LIMITE_TURNO = "limiteTurno";
        String COLOR_ZONA_ENTRADA = "colorZonaEntrada";
        String COLOR_ZONA_ENTRADA_BORDE = "colorZonaEntradaBorde";
        String COLOR_ZONA_SALIDA = "colorZonaSalida";
        String COLOR_ZONA_SALIDA_BORDE = "colorZonaSalidaBorde";
        String STRING_ZONA = "stringZona";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
    }

    public interface GPSPointerColumn {

        /**
         * Unlike the other groups, the keys below except GPS_POINT_ID all begin with "m" (for
         * example "mLatitude" rather than "latitud"), so they do not match the LATITUD or LONGITUD
         * values of any other group.
         */
        String GPS_POINT_ID = "gpsPointId";
        String PROVIDER = "mProvider";

        String HAS_SPEED = "mHasSpeed";
        String HAS_ACCURACY = "mHasAccuracy";
        String HAS_BEARING = "mHasBearing";
        String HAS_ALTITUD = "mHasAltitude";

        String SPEED = "mSpeed";
        String TIME = "mTime";
        String BEARING = "mBearing";
        String ACCURACY = "mAccuracy";
        String ALTITUD = "mAltitude";

        String LATITUD = "mLatitude";
        String LONGITUD = "mLongitude";

    }

    public interface UbicacionColumn {

        String UBICACION_ID = "ubicacionId";
        String BUSQUEDA = "busqueda";
        String RESULTADO = "resultado";
    }

    /**
     * Shares URL_IMAGEN, URL_IMAGEN_LOCAL and ID_DISPOSITIVO values with
     * FotoDocumentoVehiculoColumn; the two groups differ only in their identifier key.
     */
    public interface FotoVehiculoColumn {

        String FOTO_VEHICULO_ID = "fotoVehiculoId";
        String URL_IMAGEN = "urlImagen";
        String URL_IMAGEN_LOCAL = "urlImagenLocal";
        String ID_DISPOSITIVO = "idDispositivo";
    }

    public interface FotoDocumentoVehiculoColumn {

        String FOTO_DOCUMENTO_VEHICULO_ID = "fotoDocumentoVehiculoId";
        String URL_IMAGEN = "urlImagen";
        String URL_IMAGEN_LOCAL = "urlImagenLocal";
        String ID_DISPOSITIVO = "idDispositivo";
    }

    public interface SoatColumn {

        String SOAT_ID = "soatId";
        String CIUDADEXPEDICION = "ciudadExpedicion";
        String FECHAEXPEDICION = "fechaExpedicion";
        String VIGENCIA = "vigencia";
        String POLIZANO = "polizaNo";
        String CLAVEPRODUCTOR = "claveProductor";
        String PASAJEROS = "pasajeros";
        String NROVIN = "nroVin";
        String CAPACIDADTON = "capacidadTon";
        String TARIFA = "tarifa";
        String DESDE00HORAS = "desde00Horas";
        String DESDE24HORAS = "desde24Horas";
        String PRIMASOAT = "primaSoat";
        String CONTRIBUCIONFOSYGA = "contribucionFosyga";
        String TASARUNT = "tasaRunt";
        String TOTALAPAGAR = "totalAPagar";
        String CIUDADRESIDENCIATOMADOR = "ciudadResidenciaTomador";
        String DIRECCIONTOMADOR = "direccionTomador";
        String TELEFONOTOMADOR = "telefonoTomador";
        String CODSUCURSALEXPEDIDORA = "codSucursalExpedidora";
        String AT1333 = "at1333";

        /**
         * "detalleVehiculoId" is also declared in TecnicoMecanicaColumn, TipoVehiculoColumn,
         * TarjetaPropiedadColumn and DetalleVehiculoColumn with the same value, so all five
         * constants name one key.
         */
        String DETALLE_VEHICULO_ID = "detalleVehiculoId";
        String ESTADO = "estado";
    }

    public interface TecnicoMecanicaColumn {
        String TECNICO_MECANICA_ID = "tecnicoMecanicaId";
        String NROCERTIFICADOACREDICAION = "nroCertificadoAcredicaion";
        String NROCONTROL = "nroControl";
        String NROCONSECUTIVORUNT = "nroConsecutivoRunt";
        String NIT = "nit";
        String CENTRODIANOSTICOAUTOMOTOR = "centroDianosticoAutomotor";
        String FECHAEXPEDICION = "fechaExpedicion";
        String FECHAVENCIMIENTO = "fechaVencimiento";

        String DETALLE_VEHICULO_ID = "detalleVehiculoId";
        String ESTADO = "estado";
    }

    public interface TipoVehiculoColumn {

        /**
         * TIPO_VEHICULO_ID through VALUE repeat the values of GrupoColumn and PerfilColumn ("id",
         * "code", "state", "type", "description", "value"), but this group does not extend
         * BaseColumn.
         */
        String TIPO_VEHICULO_ID = "id";
        String CODE = "code";
        String STATE = "state";
        String TYPE = "type";
        String DESCRIPCION = "description";
        String VALUE = "value";

        String DETALLE_VEHICULO_ID = "detalleVehiculoId";
    }

    public interface TarjetaPropiedadColumn {

        String TARJETA_PROPIEDAD_ID = "tarjetaPropiedadId";
        String NUMEROMOTOR = "numeroMotor";
        String NUMEROSERIE = "numeroSerie";
        String NUMEROCHASIS = "numeroChasis";
        String VIN = "vin";
        String PLACA = "placa";
        String LICENCIATRANSITO = "licenciaTransito";
        String FECHAEXPLICTTO = "fechaExpLictto";
        String ORGANISMOTRANSITO = "organismoTransito";
        String CLASEVEHICULO = "claseVehiculo";
        String MARCA = "marca";
        String LINEA = "linea";
        String MODELO = "modelo";
        String CILINDRADACC = "cilindradaCc";
        String TIPOCARROCERIA = "tipoCarroceria";
        String CAPACIDADKGPSJ = "capacidadKgPsj";
        String COMBUSTIBLE = "combustible";
        String SERVICIO = "servicio";
        String PUERTAS = "puertas";
        String RESTRICCIONMOVILIDAD = "restriccionMovilidad";
        String COLOR = "color";
        String LIMITACIONALAPROPIEDAD = "limitacionALaPropiedad";
        String DECLARACIONIMPORTACION = "declaracionImportacion";
        String FECHAIMPORT = "fechaImport";
        String IE = "iE";
        String IDENTIFICACION = "identificacion";
        String TIPOIDENTIFICACION = "tipoIdentificacion";
        String PROPIETARIO = "propietario";
        String FECHAMATRICULA = "fechaMatricula";
        String FECHAVENCIMIENTO = "fechaVencimiento";
        String POTENCIAHP = "potenciaHp";
        String ORIGENPLACA = "origenPlaca";
        String NUMEROMOTORREG = "numeroMotorReg";
        String NUMEROSERIEREG = "numeroSerieReg";
        String NUMEROCHASISREG = "numeroChasisReg";
        String BLINDAJE = "blindaje";
        String DETALLE_VEHICULO_ID = "detalleVehiculoId";
        String ESTADO = "estado";
    }

    public interface DetalleVehiculoColumn {
        String DETALLE_VEHICULO_ID = "detalleVehiculoId";
        String ID = "id";
        String PLACA = "placa";
        /**
         * The constants ending in _ID here hold keys without an "Id" suffix ("soat",
         * "tecnicoMecanica", "tarjetaPropieda", "tipoVehiculo"), whereas each matching group's own
         * identifier key (for example SoatColumn.SOAT_ID, "soatId") does carry one.
         */
        String SOAT_ID = "soat";
        String TECNICOMECANICA_ID = "tecnicoMecanica";
        String TARJETAPROPIEDA_ID = "tarjetaPropieda";
        String TIPOVEHICULO_ID = "tipoVehiculo";
        String ICONO = "icono";
        String DESCRIPCION = "descripcion";
        String LINEACOLOR = "lineaColor";
        String ALIAS = "alias";
        String FECHAINSTALACION = "fechaInstalacion";
        String ID_DISPOSITIVO = "idDispositivo";

    }
    public interface ZonaLugarRecargoColumn {

        /**
         * "lugarRecargoId" is also LugarRecargoColumn.LUGAR_RECARGO_ID, so both groups use one key
         * for it; this group adds ZONA_ID.
         */
        String LUGAR_RECARGO_ID = "lugarRecargoId";
        String LATITUD = "latitud";
        String LONGITUD = "longitud";
        String ZONA_ID = "zonaId";
    }

    public interface LugarRecargoColumn {

        String LUGAR_RECARGO_ID = "lugarRecargoId";
        String NOMBRE = "nombre";

        String LATITUD = "latitud";
        String LONGITUD = "longitud";
    }

    public interface DocumentosColumn extends BaseColumn {
        /**
         * Mixes snake_case keys ("empresa_id") with camelCase ones ("urlDefault1"); each string
         * must be kept exactly as written.
         */
        String EMPRESA_ID = "empresa_id";
        String TIPO = "tipo";
        String URL_DEFAULT_1 = "urlDefault1";
        String URL_DEFAULT_2 = "urlDefault2";
        String DESCRIPCION = "descripcion";
        String ESTADO = "estado";
    }

    public interface DocumentosCamposColumn extends BaseColumn {
        String CAMPO_NOMBRE = "campo_nombre";
        String ORDEN_VISTA = "orden_vista";
        String CAMPO_TIPO = "campo_tipo";
        /**
         * "documento_id" is the same value as DocumentosEntidadColumn.DOCUMENTO_ID.
         */
        String DOCUMENTO_ID = "documento_id";
        String ESTADO = "estado";
    }

    public interface DocumentosEntidadColumn extends BaseColumn {
        String FECHA_VENCIMIENTO = "fecha_vencimiento";
        String FECHA_REGISTRO = "fecha_registro";
        String URL_IMAGEN_1 = "urlImagen1";
        String URL_IMAGEN_2 = "urlImagen2";
        String DOCUMENTO_ID = "documento_id";
        /**
         * Begins with a capital P ("Persona_id"); keys are compared as exact strings, so the case
         * matters.
         */
        String PERSONA_ID = "Persona_id";
        String ESTADO = "estado";
    }

    public interface DocumentosValorColumn extends BaseColumn {
        String VALOR = "valor";
        String CAMPO_ID = "campo_id";
        /**
         * "Documentos_Entidad_id" uses capitals and underscores unlike the snake_case keys around
         * it.
         */
        String DOCUMENTO_ENTIDAD_ID = "Documentos_Entidad_id";
        String ESTADO = "estado";
    }

    public interface ChatColumn extends BaseColumn {
        /**
         * The value is "Mesaje" with a capital M, not the "mensaje" held by UserBeanColumn.MENSAJE
         * and Respuesta.MENSAJE, so the two name different keys.
         */
        String MENSAJE = "Mesaje";
        String GENERADO = "generado";
        String LEER = "leer";
        String ORIGEN = "origen";
        String ORIGEN_ID = "origenId";
        /**
         * "Titulo" is capitalised, unlike the "titulo" in Respuesta and NotificacionColumn.
         */
        String TITULO = "Titulo";
        String MENSAJE_INTERNO = "MensajeInterno";
        String MENSAJE_FROM = "mensajeFrom";
        String TIPO = "tipo";
    }

    public interface DestinatarioMensajeColumn extends BaseColumn {
        String DESCRIPCION = "descripcion";
        String COLOR = "color";
        String ORIGEN = "origen";
        /**
         * "Destinatarioid" has a lowercase "id" suffix, unlike the camelCase "Id" endings in other
         * groups.
         */
        String DESTINATARIO_ID = "Destinatarioid";
        String FOTO = "foto";
    }
}
