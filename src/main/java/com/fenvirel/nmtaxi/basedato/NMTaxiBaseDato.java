/*
 * Manages the app's local SQLite database through one shared helper: it builds every table named
 * in Tables, migrates older installs step by step, and hands out a cached writable handle.
 * getInstance creates the helper once and refreshes the static context on each call. That context
 * is what onUpgrade, the account sign-out and the host setting read, so a caller must pass a live
 * context before the first open. The framework runs onCreate when no database file exists, or
 * onUpgrade when the stored version is below DATABASE_VERSION, on the first open. The seed methods
 * insert fixed lookup rows during migration, and close releases the helper's handle and the cached
 * one.
 */
package com.fenvirel.nmtaxi.basedato;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.EstadoServicioDao;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.Utils;

/**
 * The constructor is private, so code outside this class gets the helper only through getInstance,
 * and all callers share the one instance kept in mInstance.
 */
public class NMTaxiBaseDato extends SQLiteOpenHelper {
 
    private static final String TAG = NMTaxiBaseDato.class.getSimpleName();
 
    /**
     * Created lazily by getInstance and read directly by getMyWritableDatabase, which assumes
     * getInstance has already run at least once.
     */
    private static NMTaxiBaseDato mInstance = null;
    /**
     * Cached handle shared by every caller of getMyWritableDatabase; close sets it back to null so
     * the next request opens a fresh one.
     */
    private static SQLiteDatabase myWritableDb = null;

    /**
     * Static, and overwritten on every getInstance call, so onUpgrade and the helper methods it
     * calls see the context from the most recent call, not the first one.
     */
    private static Context mContext = null;
    private static final String DATABASE_NAME = "NMTaxi.db";
    /**
     * Raising this number makes the next open call onUpgrade with the stored number as oldVersion.
     * A matching if (oldVersion < N) block must be added there, and the same schema change made in
     * onCreate. Example: a device at 30 runs only the blocks for 31, 32, 33 and 34.
     */
    private static final int DATABASE_VERSION = 34;

    /**
     * Table-name constants used when building SQL strings and in insert and delete calls, so every
     * query in the app spells each table the same way.
     */
    public interface Tables {
        String USER_BEAN = "User";
        String PERFIL = "Perfil";
        String GRUPO = "Grupo";
        String ACTIVIDAD = "Actividad";
        String CAMARA = "Camara";
        String PUNTO_CAMARA = "PuntoCamara";
        String NOTIFICACION = "Notificacion";
        String DETALLE_VEHICULO = "DetalleVehiculo";
        String VEHICULO = "Vehiculo";
        String PUNTO_GPS = "PuntoGpsVehiculo";
        String TARJETA_PROPIEDAD = "TarjetaPropiedad";
        String TECNICO_MECANICA = "TecnicoMecanica";
        String SOAT = "Soat";
        String TIPO_VEHICULO = "TipoVehiculo";
        String FOTO_VEHICULO = "FotoVehiculo";
        String DOCUMENTO_VEHICULO = "DocumentoVehiculo";
        String UBICACION = "Ubicacion";
        String GPSPOINTER = "GPSPointer";
        String GPSPOINTER_PRUEBA = "GPSPointerPrueba";
        String BAHIA = "Bahia";
        String ESTADO_SERVICIO = "EstadoServicio";
        String LUGAR_RECARGO = "LugarRecargo";
        String ZONA_LUGAR_RECARGO = "ZonaLugarRecargo";
        String DOCUMENTOS = "Documentos";
        String DOCUMENTOS_CAMPOS = "DocumentosCampos";
        String DOCUMENTOS_ENTIDAD = "DocumentosEntidad";
        String DOCUMENTO_VALOR = "DocumentosValorBean";
        String CHAT = "Chat";
        String DESTINATARIO_MENSAJE = "DestinatarioMensaje";
    }
    /**
     * Top-level node name constants; the nested interfaces below hold names for the deeper levels.
     */
    public interface FireBaseNode{
        String ALERTA = "alertas";
        String EMPRESAS = "empresas";
        String CONDUCTORES = "conductores";
        String SERVICIOS = "servicios";
    }
    public interface FireBaseSubNodeLevel1{
        String UBICACIONES = "ubicaciones";
    }
    /**
     * Second-level names, most of them state words such as available, busy or disconnected.
     */
    public interface FireBaseSubNodeLevel2{
        String ESTADO_DISPONIBLE = "disponible";
        String ESTADO_OCUPADO = "ocupado";
        String ESTADO_DESCONECTADO = "desconectado";
        String ESTADO_BLOQUEADO = "bloqueado";
        String ESTADO_SUSPENDIDO = "suspendido";
        String NO_ATENDIDAS = "noatendidas";
    }


    /**
     * Called only from getInstance. SQLiteOpenHelper does not open the file here; opening and any
     * create or upgrade wait for the first getWritableDatabase call.
     */
    private NMTaxiBaseDato(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The first call builds the instance with ctx. Later calls ignore ctx for construction but
     * still replace mContext, which is what upgrade steps use when they touch preferences,
     * accounts or services.
     */
    public static NMTaxiBaseDato getInstance(Context ctx) {

        if (mInstance == null) {
            mInstance = new NMTaxiBaseDato(ctx);
        }

        mContext = ctx;

        return mInstance;
    }

    /**
     * Runs once, only when the database file does not exist yet, and builds the latest schema
     * directly. A fresh install never runs an onUpgrade step, so it gets none of that method's row
     * seeding, preference resets, account removal or host setting. Every column a migration adds
     * must also appear here, or new and upgraded installs will differ.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // _id is the local autoincrement key, while id is NOT NULL and must be supplied on every
        // insert. tipoVehiculoId and eliminado fall back to 0 when an insert leaves them out.
        db.execSQL("CREATE TABLE "+ Tables.USER_BEAN +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "id INTEGER NOT NULL, "+
                "name TEXT, "+
                "lastname TEXT, "+
                "fullName TEXT, "+
                "numberPhone1 TEXT, "+
                "numberPhone2 TEXT, "+
                "user TEXT, "+
                "password TEXT, "+
                "email TEXT, "+
                "registred TEXT, "+
                "estado TEXT, "+
                "ip TEXT, "+
                "software TEXT, "+
                "imagenPerfil TEXT, "+
                "empresaId INTEGER, "+
                "movil TEXT, "+
                "idDispositivo INTEGER, "+
                "fechaSistema TEXT, "+
                "membresia TEXT, "+
                "colorFondo TEXT, "+
                "colorTexto TEXT, "+
                "tipoVehiculoId INTEGER DEFAULT 0, "+
                "eliminado INTEGER DEFAULT 0)");

        // Perfil and Grupo share the same column set; user_id and id are both NOT NULL, so each
        // insert must give them.
        db.execSQL("CREATE TABLE "+ Tables.PERFIL +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "user_id INTEGER NOT NULL, "+
                "id INTEGER NOT NULL, "+
                "code TEXT, "+
                "description TEXT, "+
                "value TEXT, "+
                "type TEXT, "+
                "state TEXT, "+
                "fechaSistema TEXT, "+
                "eliminado INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE "+ Tables.GRUPO +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "user_id INTEGER NOT NULL, "+
                "id INTEGER NOT NULL, "+
                "code TEXT, "+
                "description TEXT, "+
                "value TEXT, "+
                "type TEXT, "+
                "state TEXT, "+
                "fechaSistema TEXT, "+
                "eliminado INTEGER DEFAULT 0)");

        db.execSQL("CREATE TABLE "+ Tables.ACTIVIDAD +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "id INTEGER NOT NULL, "+
                "referencia INTEGER NOT NULL, "+
                "codigo TEXT, "+
                "descripcion TEXT, "+
                "estado TEXT, "+
                "tipo TEXT, "+
                "fechaSistema TEXT, "+
                "eliminado INTEGER DEFAULT 0)");

        // camaraId is the key that PuntoCamara rows point back to by value.
        db.execSQL("CREATE TABLE "+ Tables.CAMARA +" ("+
                "camaraId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "localidad TEXT, "+
                "direccion TEXT, "+
                "latitud REAL, "+
                "longitud REAL, "+
                "tipo TEXT, "+
                "codigoTipo INTEGER DEFAULT 0, "+
                "velocidad REAL, "+
                "sentido TEXT, "+
                "radioInterno REAL, "+
                "radioMedio REAL, "+
                "radioExterno REAL, "+
                "foto INTEGER, "+
                "fechaSistema TEXT, "+
                "estado TEXT, "+
                "eliminado TEXT)");

        // The link to Camara is by value only, with no foreign key declared. Rows here are not
        // removed when their camera row is deleted; callers have to delete them separately.
        db.execSQL("CREATE TABLE "+ Tables.PUNTO_CAMARA +" ("+
                "puntoCamaraId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "camaraId INTEGER NOT NULL, "+
                "tipo TEXT, "+
                "latitud REAL DEFAULT 0, "+
                "longitud REAL DEFAULT 0)");

        // Columns with DEFAULT are filled when an insert leaves them out. reservaTiempo defaults
        // to -1 rather than 0, and upgrade step 32 puts the same reserva and reservaTiempo values
        // on older rows. LONG is not a SQLite type name, so those columns get numeric affinity.
        db.execSQL("CREATE TABLE "+ Tables.NOTIFICACION +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "placa TEXT, "+
                "titulo TEXT, "+
                "msg TEXT, "+
                "msgInterno TEXT, "+
                "idDispositivo LONG, "+
                "type INTEGER, "+
                "vibration INTEGER, "+
                "requiereAtencion INTEGER, "+
                "evento INTEGER, "+
                "latitud REAL, "+
                "longitud REAL, "+
                "eliminado INTEGER, "+
                "fecha LONG, "+
                "fechaUsuarioAbordo LONG, "+
                "servicioId LONG, "+
                "cliente TEXT, "+
                "telefono TEXT, "+
                "estado INTEGER, "+
                "tiempoTotal TEXT, "+
                "imagen TEXT, "+
                "observaciones TEXT, "+
                "edificio TEXT, "+
                "pendiente INTEGER DEFAULT 0, "+
                "appCliente INTEGER DEFAULT 0, "+
                "hasDestino INTEGER DEFAULT 0, "+
                "destinoDescripcion TEXT, "+
                "destinoDireccion TEXT, "+
                "destinoLatitud REAL, "+
                "destinoLongitud REAL, "+
                "valor TEXT, "+
                "informacionAdicional TEXT, "+
                "informacionAdicionalColor TEXT, "+
                "precioPrecargado INTEGER DEFAULT 0, "+
                "precioSugerido INTEGER DEFAULT 0, " +
                "reserva INTEGER DEFAULT 0, "+
                "reservaTiempo INTEGER DEFAULT -1, "+
                "informacionReserva TEXT, "+
                "fechaSistema TEXT)");

        // Links to the property card, technical inspection and insurance rows are plain LONG
        // values, matched by the callers against the detalleVehiculoId columns of those tables.
        db.execSQL("CREATE TABLE "+ Tables.DETALLE_VEHICULO +" (" +
                "detalleVehiculoId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "id LONG, "+//Id Listado Activos
                "icono TEXT, "+
                "descripcion TEXT, "+
                "tarjetaPropieda LONG, "+
                "idDispositivo LONG, "+
                "lineaColor TEXT, "+
                "alias TEXT, "+
                "tipoVehiculo LONG, "+
                "placa TEXT, "+
                "tecnicoMecanica LONG, "+
                "fechaInstalacion TEXT, "+
                "soat LONG )"); //Seguro de vehiculo

        db.execSQL("CREATE TABLE "+ Tables.VEHICULO +" (" +
                "vehiculoId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "id_dispositivo LONG, "+
                "alias TEXT, "+
                "descripcion TEXT, "+
                "modelo TEXT, "+
                "placa TEXT, "+
                "marca TEXT, "+
                "fechaInstalacion TEXT, "+
                "color TEXT, "+
                "propietarioVehiculo TEXT, "+
                "conductor TEXT, "+
                "chasis TEXT, "+
                "origenPlaca TEXT, " +
                "marcaMotor TEXT, "+
                "referenciaMotor TEXT, "+
                "anoMotor TEXT, "+
                "tipoCarroceria TEXT, "+
                "aseguradora TEXT,"+//Aseguradora
                "soatVencimiento TEXT,"+
                "lineaColor TEXT,"+
                "icono64 TEXT)"); //icono en base64

        // Only id is unique; id_dispositivo and time carry no constraint, so inserting the same
        // reading twice stores two rows.
        db.execSQL("CREATE TABLE "+ Tables.PUNTO_GPS +" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "id_dispositivo LONG, "+
                "time LONG, "+ //Utimo tiempo
                "latitud REAL, "+
                "longitud REAL, "+
                "color TEXT, "+
                "speed REAL, "+
                "angle REAL, "+
                "address TEXT, "+
                "distance REAL)");

        // Every field except the two ids is TEXT, so dates and numbers here are stored as given
        // and compare as strings.
        db.execSQL("CREATE TABLE "+ Tables.TARJETA_PROPIEDAD +" (" +
                "tarjetaPropiedadId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "detalleVehiculoId LONG, "+
                "numeroSerie TEXT, "+
                "estado TEXT, "+
                "claseVehiculo TEXT, "+
                "color TEXT, "+
                "tipoIdentificacion TEXT, "+
                "numeroMotor TEXT, "+
                "numeroChasis TEXT, "+
                "cilindradaCc TEXT, "+
                "licenciaTransito TEXT, "+
                "organismoTransito TEXT, "+
                "fechaImport TEXT, "+
                "linea TEXT, "+
                "puertas TEXT, "+
                "marca TEXT, "+
                "limitacionALaPropiedad TEXT, "+
                "restriccionMovilidad TEXT, "+
                "capacidadKgPsj TEXT, "+
                "origenPlaca TEXT, " +
                "tipoCarroceria TEXT, "+
                "blindaje TEXT, "+
                "numeroChasisReg TEXT, "+
                "vin TEXT, "+
                "placa TEXT, "+
                "potenciaHp TEXT, "+
                "servicio TEXT, "+
                "numeroMotorReg TEXT, "+
                "fechaVencimiento TEXT, "+
                "propietario TEXT, "+
                "identificacion TEXT, "+
                "modelo TEXT, "+
                "combustible TEXT, "+
                "numeroSerieReg TEXT, "+
                "fechaExpLictto TEXT, "+
                "declaracionImportacion TEXT, "+
                "fechaMatricula TEXT, "+
                "iE TEXT)");

        db.execSQL("CREATE TABLE "+ Tables.TECNICO_MECANICA +" ("+
                "tecnicoMecanicaId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "detalleVehiculoId LONG, "+
                "nroConsecutivoRunt TEXT, "+
                "fechaExpedicion TEXT, "+
                "estado TEXT, "+
                "nroCertificadoAcredicaion TEXT, "+
                "fechaVencimiento TEXT, "+
                "nit TEXT, "+
                "nroControl TEXT, "+
                "centroDianosticoAutomotor TEXT)");

        db.execSQL("CREATE TABLE "+ Tables.SOAT +" ("+
                "soatId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "detalleVehiculoId LONG, "+
                "vigencia TEXT, "+
                "codSucursalExpedidora TEXT, "+
                "ciudadExpedicion TEXT, "+
                "ciudadResidenciaTomador TEXT, "+
                "tarifa TEXT, "+
                "estado TEXT, "+
                "tasaRunt TEXT, "+
                "totalAPagar TEXT, "+
                "desde24Horas TEXT, "+
                "pasajeros TEXT, "+
                "desde00Horas TEXT, "+
                "polizaNo TEXT, "+
                "primaSoat TEXT, "+
                "telefonoTomador TEXT, "+
                "direccionTomador TEXT, "+
                "at1333 TEXT, "+
                "contribucionFosyga TEXT, "+
                "fechaExpedicion TEXT, "+
                "claveProductor TEXT, "+
                "capacidadTon TEXT, "+
                "nroVin TEXT)");

        // detalleVehiculoId is NOT NULL, so a type row cannot be stored without its vehicle detail
        // id.
        db.execSQL("CREATE TABLE "+ Tables.TIPO_VEHICULO+" (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "detalleVehiculoId INTEGER NOT NULL, " +
                "code TEXT, " +
                "description TEXT, " +
                "value TEXT, " +
                "type TEXT, " +
                "state TEXT)");

        // This table and DocumentoVehiculo have the same shape: a device id with a remote and a
        // local image path for each image.
        db.execSQL("CREATE TABLE "+ Tables.FOTO_VEHICULO +" ("+
                "fotoVehiculoId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "idDispositivo INTEGER , "+
                "urlImagen TEXT, "+
                "urlImagenLocal TEXT)");

        db.execSQL("CREATE TABLE "+ Tables.DOCUMENTO_VEHICULO +" ("+
                "fotoDocumentoVehiculoId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "idDispositivo INTEGER , "+
                "urlImagen TEXT, "+
                "urlImagenLocal TEXT)");

        // Stores a search string next to its result text, one row per search.
        db.execSQL("CREATE TABLE "+ Tables.UBICACION +" ("+
                        "ubicacionId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "busqueda TEXT, "+
                        "resultado TEXT)"
        );

        // Mirrors the fields of a location fix. The mHas* flags are INTEGER because SQLite has no
        // boolean type, and a 0 flag means the matching value column holds no real reading.
        db.execSQL("CREATE TABLE "+ Tables.GPSPOINTER +" (" +
                "gpsPointId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "mProvider TEXT, "+
                "mTime LONG, "+
                "mLatitude REAL, "+
                "mLongitude REAL, "+
                "mHasAltitude INTEGER, "+
                "mAltitude REAL, "+
                "mHasSpeed INTEGER, "+
                "mSpeed REAL, "+
                "mHasBearing INTEGER, "+
                "mBearing REAL, "+
                "mHasAccuracy INTEGER, "+
                "mAccuracy REAL)");

        // id is UNIQUE, so a second row with an id already present violates the constraint, while
        // BahiaId stays the local key. Upgrade step 20 uses this same definition.
        db.execSQL("CREATE TABLE "+ Tables.BAHIA+" (" +
                "BahiaId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "codigo TEXT, "+
                "id LONG UNIQUE, "+
                "latitud REAL, "+
                "longitud REAL, "+
                "tipo INTEGER, "+
                "nombre TEXT, "+
                "direccion TEXT, "+
                "colorZonaEntrada TEXT, "+
                "colorZonaEntradaBorde TEXT, "+
                "colorZonaSalida TEXT, "+
                "colorZonaSalidaBorde TEXT, "+
                "limiteTurno INTEGER)");

        // id is the value the seed rows supply, while estadoServicioId is the local key; ocultar
        // defaults to 0.
        db.execSQL("CREATE TABLE "+ Tables.ESTADO_SERVICIO +" (" +
                "estadoServicioId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "id INTEGER, "+
                "ocultar INTEGER DEFAULT 0, "+
                "nombre TEXT)");

        // Same fields as GPSPointer plus delivery tracking. transmitido starts at 0 for each new
        // row, and this definition must stay identical to the one in upgrade step 6.
        db.execSQL("CREATE TABLE "+ Tables.GPSPOINTER_PRUEBA +" (" +
                "gpsPointId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "mProvider TEXT, "+
                "mTime LONG, "+
                "mLatitude REAL, "+
                "mLongitude REAL, "+
                "mHasAltitude INTEGER, "+
                "mAltitude REAL, "+
                "mHasSpeed INTEGER, "+
                "mSpeed REAL, "+
                "mHasBearing INTEGER, "+
                "mBearing REAL, "+
                "mHasAccuracy INTEGER, "+
                "fecha TEXT, "+
                "reporteCausa TEXT, "+
                "medioTransmision TEXT, "+
                "transmitido INTEGER DEFAULT 0, "+
                "mAccuracy REAL)");

        // lugarRecargoId is set explicitly by the seed data so ZonaLugarRecargo rows can refer to
        // ids 1 to 3.
        db.execSQL("CREATE TABLE "+Tables.LUGAR_RECARGO+" ("+
                "lugarRecargoId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "nombre TEXT, "+
                "latitud REAL, "+
                "longitud REAL)");

        // Several zone rows share one lugarRecargoId; the autoincrement zonaId keeps them in
        // insertion order.
        db.execSQL("CREATE TABLE "+Tables.ZONA_LUGAR_RECARGO+" ("+
                "zonaId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "latitud REAL, "+
                "longitud REAL,"+
                "lugarRecargoId INTEGER)");

        // The four document tables chain by id: DocumentosCampos.documento_id and
        // DocumentosEntidad.documento_id point to this table, and DocumentosValorBean points to an
        // entity row and a field row.
        db.execSQL("CREATE TABLE "+ Tables.DOCUMENTOS +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "descripcion TEXT, "+
                "empresa_id TEXT, "+
                "tipo INTEGER, "+
                "urlDefault1 TEXT, "+
                "urlDefault2 TEXT, "+
                "estado TEXT)");

        db.execSQL("CREATE TABLE "+ Tables.DOCUMENTOS_CAMPOS +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "documento_id INTEGER, "+
                "campo_nombre TEXT, "+
                "orden_vista INTEGER, "+
                "campo_tipo TEXT, "+
                "estado TEXT)");

        db.execSQL("CREATE TABLE "+ Tables.DOCUMENTOS_ENTIDAD +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "documento_id INTEGER, "+
                "Persona_id INTEGER, "+
                "fecha_registro TEXT, "+
                "fecha_vencimiento TEXT, "+
                "urlImagen1 TEXT, "+
                "urlImagen2 TEXT, "+
                "estado TEXT)");

        db.execSQL("CREATE TABLE "+ Tables.DOCUMENTO_VALOR +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Documentos_Entidad_id INTEGER, "+
                "campo_id INTEGER, "+
                "valor TEXT, "+
                "estado TEXT)");

        // generado is NOT NULL, so each chat insert must give it; leer and mensajeFrom start at 0.
        db.execSQL("CREATE TABLE "+ Tables.CHAT +" ("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Titulo TEXT, "+
                "Mesaje TEXT, "+
                "MensajeInterno TEXT, "+
                "generado LONG NOT NULL, "+
                "origenId LONG, "+
                "origen TEXT, "+
                "tipo TEXT, "+
                "leer INTEGER DEFAULT 0, "+
                "mensajeFrom INTEGER DEFAULT 0, "+
                "fechaSistema TEXT)");


        db.execSQL("CREATE TABLE "+ Tables.DESTINATARIO_MENSAJE +" (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Destinatarioid INTEGER, "+
                "descripcion INTEGER," +
                "foto TEXT," +
                "color TEXT," +
                "origen INTEGER)");
    }


    /**
     * Steps add up: every block whose bound is above oldVersion runs, top to bottom, inside the
     * transaction SQLiteOpenHelper opens for the upgrade. Each block has its own try/catch that
     * only logs. A failing statement, such as ADD COLUMN on a column that already exists, skips
     * the rest of that block, while later blocks and the version update still go ahead.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        if (oldVersion < 2)
            try {

                // commit writes the preference synchronously, so the flag is saved before the
                // upgrade moves on. Step 25 repeats this reset for every device below version 25.
                SharedPreferences.Editor editor = mContext.getSharedPreferences("preferencias",
                        Context.MODE_PRIVATE).edit();

                editor.putInt("BahiasDescargadas",  0); //0 signfica que NO se ha descargado
                editor.commit();

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 3)
            try {

                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN observaciones TEXT");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        // Both columns share one try. If the first ALTER throws, the second is skipped and its
        // column stays missing.
        if (oldVersion < 4)
            try {

                db.execSQL("ALTER TABLE "+ Tables.USER_BEAN +" ADD COLUMN empresaId INTEGER");
                db.execSQL("ALTER TABLE "+ Tables.USER_BEAN +" ADD COLUMN movil TEXT");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 5)
            try {

                db.execSQL("ALTER TABLE "+ Tables.USER_BEAN +" ADD COLUMN idDispositivo INTEGER");


            }catch (Exception e){
                Utils.log(TAG,e);
            }

        // Creates the table for installs older than 6. If it already exists, CREATE TABLE throws,
        // the error is logged, and the later steps run as usual.
        if (oldVersion < 6)
            try {

                db.execSQL("CREATE TABLE "+ Tables.GPSPOINTER_PRUEBA +" (" +
                        "gpsPointId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "mProvider TEXT, "+
                        "mTime LONG, "+
                        "mLatitude REAL, "+
                        "mLongitude REAL, "+
                        "mHasAltitude INTEGER, "+
                        "mAltitude REAL, "+
                        "mHasSpeed INTEGER, "+
                        "mSpeed REAL, "+
                        "mHasBearing INTEGER, "+
                        "mBearing REAL, "+
                        "mHasAccuracy INTEGER, "+
                        "fecha TEXT, "+
                        "reporteCausa TEXT, "+
                        "medioTransmision TEXT, "+
                        "transmitido INTEGER DEFAULT 0, "+
                        "mAccuracy REAL)");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 7)
        try {

            db.execSQL("ALTER TABLE "+ Tables.CAMARA +" ADD COLUMN estado TEXT");

            // servicioId has numeric affinity, so the bound text argument is converted before
            // comparing, and only rows storing the number 0 are deleted.
            db.delete(Tables.NOTIFICACION, "servicioId == ?",
                    new String[]{String.valueOf(0)});


        }catch (Exception e){
            Utils.log(TAG,e);
        }

        if (oldVersion < 8)
        try {

            db.delete(Tables.NOTIFICACION, "servicioId == ? AND type == 4 AND type == 4",
                    new String[]{String.valueOf(0)});

        }catch (Exception e){
            Utils.log(TAG,e);
        }

        // Existing rows get an empty string instead of NULL, so readers of edificio see text on
        // old and new rows alike.
        if (oldVersion < 9)
        try {

            db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN edificio TEXT");
            db.execSQL("UPDATE "+ Tables.NOTIFICACION + " SET edificio = ''");

        }catch (Exception e){
            Utils.log(TAG,e);
        }


        // Creates both tables, then seeds them. Places go in before zones because the zone rows
        // use the place ids 1 to 3.
        if (oldVersion < 10)
        try{

            db.execSQL("CREATE TABLE "+Tables.LUGAR_RECARGO+" ("+
                    "lugarRecargoId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "nombre TEXT, "+
                    "latitud REAL, "+
                    "longitud REAL)");

            db.execSQL("CREATE TABLE "+Tables.ZONA_LUGAR_RECARGO+" ("+
                    "zonaId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "latitud REAL, "+
                    "longitud REAL,"+
                    "lugarRecargoId INTEGER)");

            dummyDataLugarRecargo(db);
            dummyDataZonaLugarRecargo(db);

        }catch (SQLException e){
            Utils.log(TAG, e);
        }

        // pendiente is set to 0 on every existing row so old notifications count as not pending.
        if (oldVersion < 11)
        try {

            db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN pendiente INTEGER DEFAULT 0");
            db.execSQL("UPDATE "+ Tables.NOTIFICACION + " SET pendiente = 0");

        }catch (Exception e){
            Utils.log(TAG,e);
        }

        if (oldVersion < 12)
        try {

            db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN appCliente INTEGER DEFAULT 0");

        }catch (Exception e){
            Utils.log(TAG,e);
        }

        // Documentos starts here without urlDefault1, urlDefault2 and tipo. Steps 14 and 15 add
        // them, which gives upgraded installs the same columns as onCreate.
        if (oldVersion < 13)
        try {

            db.execSQL("CREATE TABLE "+ Tables.DOCUMENTOS +" (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "descripcion TEXT, "+
                    "empresa_id TEXT, "+
                    "estado TEXT)");

            db.execSQL("CREATE TABLE "+ Tables.DOCUMENTOS_CAMPOS +" (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "documento_id INTEGER, "+
                    "campo_nombre TEXT, "+
                    "orden_vista INTEGER, "+
                    "campo_tipo TEXT, "+
                    "estado TEXT)");

            db.execSQL("CREATE TABLE "+ Tables.DOCUMENTOS_ENTIDAD +" (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "documento_id INTEGER, "+
                    "Persona_id INTEGER, "+
                    "fecha_registro TEXT, "+
                    "fecha_vencimiento TEXT, "+
                    "urlImagen1 TEXT, "+
                    "urlImagen2 TEXT, "+
                    "estado TEXT)");

            db.execSQL("CREATE TABLE "+ Tables.DOCUMENTO_VALOR +" (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    "Documentos_Entidad_id INTEGER, "+
                    "campo_id INTEGER, "+
                    "valor TEXT, "+
                    "estado TEXT)");

        }catch (Exception e){
            Utils.log(TAG,e);
        }

        if (oldVersion < 14)
            try {

                db.execSQL("ALTER TABLE "+ Tables.DOCUMENTOS +" ADD COLUMN urlDefault1 TEXT");
                db.execSQL("ALTER TABLE "+ Tables.DOCUMENTOS +" ADD COLUMN urlDefault2 TEXT");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 15)
            try {

                db.execSQL("ALTER TABLE "+ Tables.DOCUMENTOS +" ADD COLUMN tipo INTEGER");

            }catch (Exception e){
                Utils.log(TAG,e);
            }


        // Removes any service-state row with id 3. Steps 23 and 31 later clear and refill the
        // whole table, so this only matters when they do not run.
        if (oldVersion < 16)
            try {

                db.execSQL("DELETE FROM "+Tables.ESTADO_SERVICIO + " WHERE id = 3");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 17)
            try {

                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN msgInterno TEXT");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 18)
            try {

                db.execSQL("ALTER TABLE "+ Tables.USER_BEAN +" ADD COLUMN membresia TEXT");
                db.execSQL("ALTER TABLE "+ Tables.USER_BEAN +" ADD COLUMN colorFondo TEXT");
                db.execSQL("ALTER TABLE "+ Tables.USER_BEAN +" ADD COLUMN colorTexto TEXT");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 19)
            try {

                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN hasDestino INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN destinoDescripcion TEXT");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN destinoDireccion TEXT");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN destinoLatitud REAL");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN destinoLongitud REAL");

                db.execSQL("ALTER TABLE "+ Tables.BAHIA +" ADD COLUMN colorZonaEntrada TEXT");
                db.execSQL("ALTER TABLE "+ Tables.BAHIA +" ADD COLUMN colorZonaEntradaBorde TEXT");
                db.execSQL("ALTER TABLE "+ Tables.BAHIA +" ADD COLUMN colorZonaSalida TEXT");
                db.execSQL("ALTER TABLE "+ Tables.BAHIA +" ADD COLUMN colorZonaSalidaBorde TEXT");

            }catch (Exception e){
                Utils.log(TAG,e);
            }


        // Dropping the table discards every stored bay and recreates it with id UNIQUE. The
        // download flag is reset in step 25, which also runs for any device coming from below 20.
        if (oldVersion < 20)
            try {

                db.execSQL("DROP TABLE IF EXISTS "+Tables.BAHIA);
                db.execSQL("CREATE TABLE "+ Tables.BAHIA+" (" +
                        "BahiaId INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "codigo TEXT, "+
                        "id LONG UNIQUE, "+
                        "latitud REAL, "+
                        "longitud REAL, "+
                        "tipo INTEGER, "+
                        "nombre TEXT, "+
                        "direccion TEXT, "+
                        "colorZonaEntrada TEXT, "+
                        "colorZonaEntradaBorde TEXT, "+
                        "colorZonaSalida TEXT, "+
                        "colorZonaSalidaBorde TEXT, "+
                        "limiteTurno INTEGER)");


            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 20)
            try {

                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN valor TEXT");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        // Creates the chat tables for installs older than 22. If the first CREATE fails, the
        // recipient table is not created either.
        if (oldVersion < 22)
            try {

                db.execSQL("CREATE TABLE "+ Tables.CHAT +" ("+
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "Titulo TEXT, "+
                        "Mesaje TEXT, "+
                        "MensajeInterno TEXT, "+
                        "generado LONG NOT NULL, "+
                        "origenId LONG, "+
                        "origen TEXT, "+
                        "tipo TEXT, "+
                        "leer INTEGER DEFAULT 0, "+
                        "mensajeFrom INTEGER DEFAULT 0, "+
                        "fechaSistema TEXT)");


                db.execSQL("CREATE TABLE "+ Tables.DESTINATARIO_MENSAJE +" (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                        "Destinatarioid INTEGER, "+
                        "descripcion INTEGER," +
                        "foto TEXT," +
                        "color TEXT," +
                        "origen INTEGER)");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        // Clears and refills the state rows through the DAO with mContext, not through the db
        // handle passed to onUpgrade.
        if (oldVersion < 23)
            try{

                EstadoServicioDao estadoServicioDao = EstadoServicioDao.getInstance(mContext);
                estadoServicioDao.deleteAllData();
                estadoServicioDao.dummyData();

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 24)
            try {

                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN fechaUsuarioAbordo LONG");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 25)
            try{
                SharedPreferences.Editor editor = mContext.getSharedPreferences("preferencias",
                        Context.MODE_PRIVATE).edit();
                editor.putInt("BahiasDescargadas",  0); //0 signfica que NO se ha descargado
                editor.commit();

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 26)
            try {

                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN informacionAdicional TEXT");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN informacionAdicionalColor TEXT");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN precioPrecargado INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN precioSugerido INTEGER DEFAULT 0");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 27)
            try {

                dummyDataEstadoCancelacion(db);

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        if (oldVersion < 28)
            try{

                db.execSQL("ALTER TABLE "+ Tables.USER_BEAN +" ADD COLUMN tipoVehiculoId INTEGER DEFAULT 0");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        // ocultar must exist before step 31 inserts rows that set it; on a device coming from 28,
        // this step runs first because blocks run top to bottom.
        if (oldVersion < 29)
            try {

                db.execSQL("ALTER TABLE "+ Tables.ESTADO_SERVICIO +" ADD COLUMN ocultar INTEGER DEFAULT 0");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        // Empties the table, then inserts the seven states 200 to 206, each with ocultar 0, so the
        // table holds exactly that set after the upgrade.
        if (oldVersion < 31)
            try{

                db.delete(Tables.ESTADO_SERVICIO, null, null);

                dummyDataEstadoCancelacionWithVisible(db);

            }catch (Exception e){
                Utils.log(TAG,e);
            }


        // Adds the three reservation columns, then sets reserva to 0 and reservaTiempo to -1 on
        // every existing row, the same values a new insert gets by default.
        if (oldVersion < 32)
            try {

                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN reserva INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN reservaTiempo INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE "+ Tables.NOTIFICACION +" ADD COLUMN informacionReserva TEXT");

                db.execSQL("UPDATE "+ Tables.NOTIFICACION + " SET reserva = 0, reservaTiempo = -1");

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        // Signs the user out as part of the upgrade. It uses mContext, so getInstance must have
        // been called with a valid context before this open.
        if (oldVersion < 33)
            try{

                cerrarSesion();

            }catch (Exception e){
                Utils.log(TAG,e);
            }

        // Saves the host value from resources into preferences for devices upgrading from below
        // 34.
        if (oldVersion < 34)
            try{

                actualizarDNS();

            }catch (Exception e){
                Utils.log(TAG,e);
            }



    }

    /**
     * Overriding with an empty body replaces SQLiteOpenHelper's default, which throws on a version
     * decrease. Opening with a lower DATABASE_VERSION therefore succeeds and leaves the schema
     * unchanged.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the shared handle and opens it only when it is missing or closed, which may trigger
     * onCreate or onUpgrade. It goes through mInstance, so getInstance must have run. If opening
     * throws, the exception is logged and the previous value is returned, which can be null.
     */
    public SQLiteDatabase getMyWritableDatabase() {

        // Debemos comprobar si la BD ya está abierta para poder utilizarla, de lo contrario da error.
        if ((myWritableDb == null) || (!myWritableDb.isOpen())) {
            try {
                myWritableDb = mInstance.getWritableDatabase();
            } catch (Exception e) {
                Utils.log(TAG,e);
            }
        }

        return myWritableDb;
    }

    /**
     * super.close closes the helper's own database. The cached handle is then closed and set to
     * null, so getMyWritableDatabase reopens on its next call instead of returning a closed
     * handle.
     */
    @Override
    public synchronized void close() {
        super.close();
        if (myWritableDb != null) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }

    /**
     * Each entry has the form id;name;latitude;longitude and is split into four parts. The values
     * are stored as strings, and the INTEGER key and REAL columns convert the numeric text by
     * affinity.
     */
    public void dummyDataLugarRecargo(SQLiteDatabase db){

        final  String lugarRecarga [] ={
                "1;Terminar de Transporte;10.908890731743163;-74.79359793661388",
                "2;Granabastos;10.886890289896455;-74.80014359964116",
                "3;Aeropuerto;10.886634798141149;-74.77614748476299"

        };

        // One ContentValues is reused, and clear on each pass keeps keys from one row out of the
        // next.
        ContentValues valores =  new ContentValues();
        for(int i=0; i < lugarRecarga.length; i++){

            final String[] datos =lugarRecarga[i].split(";");

            valores.clear();
            valores.put("lugarRecargoId", datos[0]);
            valores.put("nombre", datos[1]);
            valores.put("latitud", datos[2]);
            valores.put("longitud", datos[3]);
            // insert returns -1 instead of throwing when a row cannot be stored, for example when
            // the id already exists, so a rerun skips those ids without raising an error.
            db.insert(Tables.LUGAR_RECARGO, null,valores);

        }
    }

    /**
     * Each entry has the form placeId;latitude;longitude. There are 16 points: 4 for place 1, 7
     * for place 2 and 5 for place 3, stored in the order listed.
     */
    public void dummyDataZonaLugarRecargo(SQLiteDatabase db){

        final String zonas[] = {

                //terminal de transportes
                "1;10.909058880913014;-74.79434201763428",
                "1;10.908779704523448;-74.79252930830273",
                "1;10.908447357229369;-74.79266006599221",
                "1;10.908743653248541;-74.79457268760956",

                //granabastos
                "2;10.888272657648212;-74.80315629317732",
                "2;10.88813305973525;-74.79771991946666",
                "2;10.884088215908116;-74.79777356364696",
                "2;10.884183038426558;-74.80124119594069",
                "2;10.884327683568433;-74.80218533351393",
                "2;10.884619830132232;-74.8030436403987",
                "2;10.887283840728339;-74.80320993735762",


                //Aeropuerto
                "3;10.88752725322074;-74.77616576000759",
                "3;10.886497385256163;-74.77492972561424",
                "3;10.885252427121053;-74.7760026092202",
                "3;10.885874038430126;-74.77664319321224",
                "3;10.887187924764982;-74.77654931589672"

        };

        ContentValues valores =  new ContentValues();
        for(int i=0; i < zonas.length; i++){

            final String[] datos =zonas[i].split(";");

            valores.clear();
            valores.put("lugarRecargoId", datos[0]);
            valores.put("latitud", datos[1]);
            valores.put("longitud", datos[2]);
            db.insert(Tables.ZONA_LUGAR_RECARGO, null,valores);

        }
    }

    private void dummyDataEstadoCancelacion(SQLiteDatabase db){

        final String estadoServicio [] ={};

        ContentValues valores =  new ContentValues();
        for(int i=0; i < estadoServicio.length; i++){

            final String[] datos =estadoServicio[i].split(";");

            valores.clear();
            valores.put("id", datos[0]);
            valores.put("nombre", datos[1]);
            db.insert(Tables.ESTADO_SERVICIO, null,valores);

        }
    }

    /**
     * Each entry has the form id;name;ocultar. All seven rows set ocultar to 0, and the table must
     * already have the ocultar column, from onCreate or upgrade step 29.
     */
    public void dummyDataEstadoCancelacionWithVisible(SQLiteDatabase db){

        final String estadoServicio [] ={

                "200;USUARIO SE FU\u00c9;0",
                "201;DISTANCIA;0",
                "202;TARIFA;0",
                "203;VARADO;0",
                "204;TRAFICO;0",
                "205;USUARIO EBRIO;0",
                "206;ZONA 0.0;0"

        };

        ContentValues valores =  new ContentValues();
        for(int i=0; i < estadoServicio.length; i++){

            final String[] datos =estadoServicio[i].split(";");

            valores.clear();
            valores.put("id", datos[0]);
            valores.put("nombre", datos[1]);
            valores.put("ocultar", datos[2]);
            db.insert(Tables.ESTADO_SERVICIO, null,valores);

        }
    }

    /**
     * Removes the app's stored account, clears its password and stops the location service if it
     * is running. Any exception, including one from a missing account, is logged, and the upgrade
     * continues.
     */
    private void cerrarSesion() {

        try {

            final AccountManager mAccountManager = AccountManager.get(mContext);
            // Only index 0 is used. With no account of this type, the array access throws and the
            // outer catch logs it.
            final Account [] accounts = mAccountManager.getAccountsByType("com.fenvirel.nmtaxi");

            // removeAccountExplicitly exists from API 22 and returns its result directly. Clearing
            // the password and stopping the service happen only when it returns true.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){

                if(mAccountManager.removeAccountExplicitly(accounts[0])){

                    mAccountManager.clearPassword(accounts[0]);
                    if(Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                        mContext.stopService(new Intent(mContext, LocalizacionService.class));
                    }

                }

            }else {
                // Older devices remove the account asynchronously. The callback is delivered
                // through a Handler bound to the calling thread's looper, and it clears the
                // password without checking the future's result.
                mAccountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {

                    @Override
                    public void run(AccountManagerFuture<Boolean> future) {

                        mAccountManager.clearPassword(accounts[0]);
                        if(Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                            mContext.stopService(new Intent(mContext, LocalizacionService.class));
                        }
                    }

                }, new Handler());
            }

        }catch (Exception e){
            Utils.log(TAG,e);
        }
    }

    /**
     * Saves the host from a string resource into preferences through MyPreferencia. Failures are
     * logged and not rethrown, so the upgrade step never fails because of this.
     */
    private void actualizarDNS() {

        try {

            // getText returns a CharSequence, and String.valueOf turns it into the plain string
            // that setDNS receives.
            final String DNS_HOST = String.valueOf(mContext.getText(R.string.configuracion_ip));

            final MyPreferencia myPreferencia = MyPreferencia.getInstance(mContext);
            myPreferencia.setDNS(DNS_HOST);

        }catch (Exception e){
            Utils.log(TAG,e);
        }


    }
}
