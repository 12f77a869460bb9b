/*
 * Runs the app's startup sequence: after a 4-second splash it makes sure the six runtime
 * permissions are granted, gets an auth token for the app's single account and then prepares local
 * data before opening the main menu. Control moves by callbacks: the timer calls validarPermisos,
 * which leads to verificarLogin, then the AccountManager callback calls cargaInfo, a one-shot
 * Firebase listener runs, and GetParametros or mostrarMenuPrincipal ends the chain. cargaInfo
 * saves the screen density, seeds the database on the first run and starts the getRecursos
 * download of audio and logo files. The company node's "up" number is compared with the stored
 * "update" value, and only a newer number triggers the background download of parameters, bays,
 * cameras, chat recipients and taximeter zones. All of these steps share personaBean and the
 * preferences as state.
 */
package com.fenvirel.nmtaxi.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.BahiaDao;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.dao.ChatDao;
import com.fenvirel.nmtaxi.dao.EstadoServicioDao;
import com.fenvirel.nmtaxi.dao.LugarRecargoDao;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.dao.ZonaLugarRecargoDao;
import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.Parametros;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase -> SplashScreenActivity
 * Funcion-> esta activitdad muestra el icono de la aplicacion durante unos pocos instante
 */
public class SplashScreenActivity extends BaseActionBarActivity {

    /**
     * Request code sent by validarPermisos and matched again in onRequestPermissionsResult;
     * results that carry any other code are ignored there.
     */
    private static final int PERMISSIONS_REQUEST = 124;
    private AccountManager mAccountManager;
    /**
     * Set in the AccountManager callback; cargaInfo stops at once when it is null or the literal
     * "NOK".
     */
    private String authToken = "";
    /**
     * Filled in cargaInfo; startup goes on only when exactly one account of the app's type exists.
     */
    private Account[] accounts;
    private TextView txtVersion;

    /**
     * Created in onCreate, before any path can reach getBahias, which later uses it from the
     * GetParametros worker thread.
     */
    private BahiaDao bahiaDao;
    /**
     * Version name read in onCreate and shown, together with the repository string, in txtVersion.
     */
    private String versionCod;

	/**
	 * Shows the splash on API 15 and up and schedules the permission check; on older systems it
	 * shows only a blocking dialog.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bahiaDao = BahiaDao.getInstance(this);
        // ICE_CREAM_SANDWICH_MR1 is API 15; below it the non-cancellable dialog's only button
        // finishes the activity, so no permission or login step ever starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            setContentView(R.layout.splash_activity);
            txtVersion = (TextView) findViewById(R.id.txtVersion);
            try {
                versionCod = NMTaxiApp.getVersionName(mContext);
                // Example: version name "2.3" and a repository string "120" give the label
                // "Versión 2.3, R120".
                String versionCompleta = versionCod + ", R" + getString(R.string.versionRepositorio);
                if (txtVersion != null)
                    txtVersion.setText("Versión " + versionCompleta);
            } catch (PackageManager.NameNotFoundException e) {
                log(Log.DEBUG, e);
            }

            try {
                // Waits 4000 ms; onTick fires every 1000 ms but does nothing, so the timer only
                // keeps the splash visible before validarPermisos runs.
                new CountDownTimer(4000, 1000){
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        validarPermisos();
                    }
                }.start();
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Versión no compatible");
            builder.setMessage("Señor usuario la versión de su sistema operativo no es compatible con nuestro sistema");
            builder.setCancelable(false);
            builder.setPositiveButton(getText(R.string.boton_positivo),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            finish();
                        }
                    });
            builder.show();

        }
    }

    /**
     * Asks AccountManager for a token of the app's account type and token type; passing this
     * activity lets AccountManager start its own screens to add or choose an account. With a null
     * handler the callback runs on the main thread. A result leads to cargaInfo; any failure,
     * including the user cancelling, is logged and closes the activity.
     */
    private void verificarLogin() {

        mAccountManager = AccountManager.get(this);

        mAccountManager.getAuthTokenByFeatures("com.fenvirel.nmtaxi", "com.fenvirel.nmtaxi.tokentype", null, this, null, null,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> mAccountManagerFuture) {
                        try {
                            Bundle result = mAccountManagerFuture.getResult();
                            authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                            cargaInfo();
                        } catch (AuthenticatorException e) {
                            log(ERROR, e);
                            finish();
                        } catch (Exception e) {
                            log(ERROR, e);
                            finish();
                        }
                    }
                }, null);
    }

    private void cargaInfo() {
        // A null token or "NOK" ends startup here, and no other screen is opened from this method.
        if (authToken == null || authToken.equals("NOK"))
            return;
        
        // Checked again because getAccountsByType reads the device accounts; if GET_ACCOUNTS was
        // revoked since validarPermisos, startup stops here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
            return;
        
        accounts = mAccountManager.getAccountsByType("com.fenvirel.nmtaxi");

        // Zero accounts or several accounts also stop here without opening another screen.
        if (accounts != null)
            if (accounts.length == 1) {
                // The user may have been stored by LoginActivity after onCreate read it.
                personaBean = UserBeanDao.getInstance(mContext).getUserBean();
                if (personaBean != null) {
                    // Example: user id 42 and company 7 give topicBase + "usuario_42" and
                    // topicBase + "empresa_7"; both are set before validaDb calls
                    // subscribeToTopic.
                    ALL_TOPIC[0] = topicBase + "usuario_" + personaBean.getId();
                    ALL_TOPIC[1] = topicBase + "empresa_" + personaBean.getEmpresaId();
                }
                // Any densityDpi without a case below, such as 420, keeps this "MDPI" default.
                String telefonoDensidad = "MDPI";
                try {
                    DisplayMetrics met = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(met);
                    switch (met.densityDpi) {
                        case DisplayMetrics.DENSITY_LOW:
                            telefonoDensidad = "LDPI";
                            break;

                        case DisplayMetrics.DENSITY_MEDIUM:
                            telefonoDensidad = "MDPI";
                            break;

                        case DisplayMetrics.DENSITY_HIGH:
                            telefonoDensidad = "HDPI";
                            break;

                        case DisplayMetrics.DENSITY_XHIGH:
                            telefonoDensidad = "XHDPI";
                            break;

                        case DisplayMetrics.DENSITY_XXHIGH:
                            telefonoDensidad = "XXHDPI";
                            break;

                        case DisplayMetrics.DENSITY_XXXHIGH:
                            telefonoDensidad = "XXXHDPI";
                            break;
                    }

                    // Saved before validaDb because the getRecursos task it starts reads
                    // "telefonoDensidad" and passes it to getLogoAudioEmpresa; commit() writes
                    // synchronously, so the value is stored before that task begins.
                    SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                    mEditor.putString("telefonoDensidad", telefonoDensidad);
                    mEditor.commit();

                    // Inside this try, so an exception from the density lookup or from validaDb is
                    // only logged and the Firebase step below still runs.
                    validaDb();
                } catch (Exception e) {
                    log(ERROR, e);
                }
                try {
                    final DatabaseReference mDatabase = NMTaxiApp.getDatabase().getReference();
                    // addValueEventListener waits until this company node has a value; that first
                    // value removes the listener, so later changes to the node do not start
                    // GetParametros or mostrarMenuPrincipal once more.
                    mDatabase.child("empresas").child(String.valueOf(personaBean.getEmpresaId())).addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                // While the node has no value nothing happens and the listener
                                // stays attached, so the splash waits until the company node is
                                // written.
                                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                                    mDatabase.child("empresas").child(String.valueOf(personaBean.getEmpresaId())).removeEventListener(this);
                                    // A parse failure, or a non-numeric "up" in parseInt, goes to
                                    // the catch below, which still opens the main menu.
                                    JSONObject jsonEmpresa = new JSONObject(dataSnapshot.getValue().toString());
                                    if (jsonEmpresa.has("up")) {
                                        String val = jsonEmpresa.getString("up");
                                        // Example: stored "update" 3 and "up" "5": 3 < 5, so
                                        // GetParametros(5) runs and later stores 5; on the next
                                        // start 5 < 5 is false and the menu opens at once.
                                        int parametros = Integer.parseInt(val);
                                        // Solo se descargan los parametros si hay una actualizacion mas reciente que la guardada
                                        if (mSharedPreferences.getInt("update", 0) < parametros) {
                                            new GetParametros().execute(parametros);
                                        } else {
                                            mostrarMenuPrincipal();
                                        }
                                    } else {
                                        mostrarMenuPrincipal();
                                    }
                                }
                            } catch (Exception e) {
                                log(ERROR, e);
                                mostrarMenuPrincipal();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // Cancellation is only logged; this path opens no screen.
                            Utils.log(TAG, databaseError.getMessage());
                        }
                    });
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
    }

    /**
     * subscribeToTopic runs on every call. Seeding only happens while "DbExiste" is 0 in the
     * preference file named by R.string.preference_file. The flag is set to 1 before getRecursos
     * is started, so a failed download is not tried again by this method.
     */
    private void validaDb() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getString(R.string.preference_file), Context.MODE_PRIVATE);

        subscribeToTopic();
        if (sharedPref.getInt("DbExiste", 0) == 0) {
            loadDummyData();
            SharedPreferences.Editor mEditor = sharedPref.edit();
            mEditor.putInt("DbExiste", 1);
            mEditor.commit();

            // executeOnExecutor with THREAD_POOL_EXECUTOR lets this download run alongside
            // GetParametros, which uses execute() and so the default serial executor.
            new getRecursos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Seeds three DAOs in a fixed order inside one try; if one throws, the DAOs after it are not
     * seeded and the error is only logged.
     */
    private void loadDummyData() {
        EstadoServicioDao estadoServicioDao = EstadoServicioDao.getInstance(this);
        LugarRecargoDao lugarRecargoDao = LugarRecargoDao.getInstance(this);
        ZonaLugarRecargoDao zonaLugarRecargoDao = ZonaLugarRecargoDao.getInstance(this);
        try {
            estadoServicioDao.dummyData();
            lugarRecargoDao.dummyData();
            zonaLugarRecargoDao.dummyData();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Background task that fetches the company's catalog of resource URLs and stores each file
     * under the app's external "empresa" folder, overwriting earlier copies because the file names
     * are fixed.
     */
    public class getRecursos extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // "ERROR" is what is sent when no density was saved by cargaInfo.
            String telefonoDensidad = mSharedPreferences.getString("telefonoDensidad", "ERROR");
            UserBeanDao userBeanDao = UserBeanDao.getInstance(mContext);
            // Reloads the user from the DAO and assigns the shared personaBean field from this
            // worker thread.
            personaBean = userBeanDao.getUserBean();
            ArrayList<CatalogBean> parametros = NetworkUtilities.getLogoAudioEmpresa(personaBean.getEmpresaId(), telefonoDensidad);
            if (parametros != null) {
                for (CatalogBean logoAudioEmpresa : parametros) {
                    if (logoAudioEmpresa != null) {
                        // Type "1" is stored as the service request ring, "2" as the logo and "3"
                        // as the reservation ring; entries with any other type are skipped.
                        if (logoAudioEmpresa.getType().equals("1")) {
                            guardarAudioEmpresa(logoAudioEmpresa.getDescription());
                        } else if (logoAudioEmpresa.getType().equals("2")) {
                            guardarImagenEmpresa(logoAudioEmpresa.getDescription());
                        } else if (logoAudioEmpresa.getType().equals("3")) {
                            guardarAudioReserva(logoAudioEmpresa.getDescription());
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Copies the body at the URL into ring_solicitud_servicio.mp3; an IOException or
         * NullPointerException is logged under this method's tag and any other exception under
         * "Exception".
         */
        public void guardarAudioEmpresa(String url) {
            try {
                URL ur = new URL(url);
                URLConnection conexion = ur.openConnection();
                conexion.connect();
                // openStream opens its own connection, so the bytes come from this stream and not
                // from the conexion object connected above.
                InputStream input = new BufferedInputStream(ur.openStream());
                OutputStream output = new FileOutputStream(getExternalFilesDir("empresa") + "/ring_solicitud_servicio.mp3");
                byte[] data = new byte[1024];
                int count;
                // Each read returns up to 1024 bytes and only count bytes are written; for
                // example, 2500 bytes arrive as 1024, 1024 and 452, and then read returns -1.
                while ((count = input.read(data)) != -1)
                    output.write(data, 0, count);
                output.flush();
                output.close();
                input.close();
            } catch (IOException | NullPointerException e) {
                Log.e("guardarAudioEmpresa", e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e("Exception", e.getLocalizedMessage());
            }
        }

        /**
         * Same copy loop as guardarAudioEmpresa, but the target file is ring_servicio_reserva.mp3.
         */
        public void guardarAudioReserva(String url) {
            try {
                URL ur = new URL(url);
                URLConnection conexion = ur.openConnection();
                conexion.connect();
                InputStream input = new BufferedInputStream(ur.openStream());
                OutputStream output = new FileOutputStream(getExternalFilesDir("empresa") + "/ring_servicio_reserva.mp3");
                byte[] data = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1)
                    output.write(data, 0, count);
                output.flush();
                output.close();
                input.close();
            } catch (IOException | NullPointerException e) {
                Log.e("guardarAudioReserva", e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e("Exception", e.getLocalizedMessage());
            }
        }

        /**
         * A null or empty URL is skipped; a body that BitmapFactory cannot decode gives null, and
         * then no file is written.
         */
        private void guardarImagenEmpresa(String url) {
            try {
                if(url!=null && !url.isEmpty()) {
                    URL ur = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) ur.openConnection();
                    con.connect();
                    Bitmap imagePerfil = BitmapFactory.decodeStream(con.getInputStream());
                    if (imagePerfil != null) {
                        File file = new File(NMTaxiApp.getContext().getExternalFilesDir("empresa"), "/app_logo.png");
                        // createNewFile returns false when the file already exists, and
                        // FileOutputStream truncates it anyway, so an older logo is replaced.
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        // PNG is lossless, so Bitmap.compress ignores the quality value 80 here.
                        imagePerfil.compress(Bitmap.CompressFormat.PNG, 80, ostream);
                        ostream.flush();
                        ostream.close();
                    }
                }
            } catch (IOException | NullPointerException e) {
                Log.e("guardarAudioEmpresa", e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e("Exception", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Runs on the GetParametros worker thread. It downloads only while "BahiasDescargadas" is 0. A
     * non-empty list replaces the whole table (delete, then insert) and sets the flag to 2; a null
     * or empty list leaves the flag at 0, so the next GetParametros run tries again.
     */
    public void getBahias() {
        try {
            if (mSharedPreferences.getInt("BahiasDescargadas", 0) == 0) {
                try {
                    ArrayList<BahiasBean> bahias = NetworkUtilities.getBahias(personaBean, true);
                    if (bahias != null) {
                        if (bahias.size() > 0) {
                            bahiaDao.deleteAllData();
                            bahiaDao.insert(bahias);
                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            mEditor.putInt("BahiasDescargadas", 2);
                            mEditor.commit();

                        }
                    }
                } catch (Exception e) {
                    log(ERROR, e);
                }
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * values[0] is the "up" number from the company node. The task downloads parameters and fills
     * in defaults for missing keys, saves them to preferences and refreshes bays, cameras, chat
     * recipients and taximeter zones. onPostExecute opens the menu whatever happened here.
     */
    private class GetParametros extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... values) {
            // Stays -1 when personaBean is null; the userId > 0 check then skips every download,
            // but navigation still happens afterwards.
            long userId = -1;
            try {
                if (personaBean != null)
                    userId = personaBean.getId();

                if (userId > 0) {
                    JSONObject parametros;
                    SharedPreferences.Editor mEditor;
                    try {
                        parametros = NetworkUtilities.getParametros(userId, NMTaxiApp.getVersionCode(mContext));
                        // Returning here saves nothing, so "update" keeps its old value and the
                        // next start downloads again.
                        if (parametros == null)
                            return null;

                        // Every key below is optional and falls back to a default; for example, a
                        // missing inicialZoom leaves 15. The zoom values arrive as strings and go
                        // through parseInt.
                        int animacionZoom = 0;
                        if (parametros.has("animacionZoom"))
                            animacionZoom = Integer.parseInt(parametros.getString("animacionZoom"));

                        int inicialZoom = 15;
                        if (parametros.has("inicialZoom"))
                            inicialZoom = Integer.parseInt(parametros.getString("inicialZoom"));

                        int reporteZoom = 15;
                        if (parametros.has("reporteZoom"))
                            reporteZoom = Integer.parseInt(parametros.getString("reporteZoom"));

                        String inicialUbicacion = null;
                        if (parametros.has("inicialUbicacion"))
                            inicialUbicacion = parametros.getString("inicialUbicacion");

                        String empresaDescripcion = null;
                        if (parametros.has("empresaDescripcion"))
                            empresaDescripcion = parametros.getString("empresaDescripcion");

                        int cantidadPuntosCancelarTurno = 15;
                        if (parametros.has("cantidadPuntosCancelarTurno"))
                            cantidadPuntosCancelarTurno = parametros.getInt("cantidadPuntosCancelarTurno");

                        long tiempoMinimoFinalizarServicio = 300000;
                        if (parametros.has("tiempoMinimoFinalizarServicio"))
                            tiempoMinimoFinalizarServicio = parametros.getLong("tiempoMinimoFinalizarServicio");

                        boolean editarValorFinalServicio = true;
                        if (parametros.has("editarValorFinalServicio"))
                            editarValorFinalServicio = parametros.getBoolean("editarValorFinalServicio");

                        String urlNoticias = null;
                        if (parametros.has("urlNoticias"))
                            urlNoticias = parametros.getString("urlNoticias");

                        int versionApk = 0;
                        if (parametros.has("versionApk"))
                            versionApk = parametros.getInt("versionApk");

                        String linkSoporte = "";
                        if (parametros.has("linkSoporte"))
                            linkSoporte = parametros.getString("linkSoporte");

                        String linkTienda = "";
                        if (parametros.has("linkTienda"))
                            linkTienda = parametros.getString("linkTienda");

                        // pointRotate is read without has(), so a response lacking it throws
                        // JSONException into the catch at the end of this block: none of these
                        // values, nor "update", is saved, and the task returns early.
                        boolean pointRotate = parametros.getBoolean("pointRotate");

                        String mensajeAppSinTransmitir = null;
                        if (parametros.has("mensajeAppSinTransmitir"))
                            mensajeAppSinTransmitir = parametros.getString("mensajeAppSinTransmitir");


                        int tiempoAppSinReportarse = 30000;
                        if (parametros.has("tiempoAppSinReportarse"))
                            tiempoAppSinReportarse = parametros.getInt("tiempoAppSinReportarse");

                        boolean transmisionFirebaseGps = false;
                        if (parametros.has("transmisionFirebaseGps"))
                            transmisionFirebaseGps = parametros.getBoolean("transmisionFirebaseGps");

                        boolean transmisionUdpGps = true;
                        if (parametros.has("transmisionUdpGps"))
                            transmisionUdpGps = parametros.getBoolean("transmisionUdpGps");


                        int transmisionGpsTiempo = 20000;
                        if (parametros.has("transmisionGpsTiempo"))
                            transmisionGpsTiempo = parametros.getInt("transmisionGpsTiempo");

                        int transmisionGpsDistancia = 100;
                        if (parametros.has("transmisionGpsDistancia"))
                            transmisionGpsDistancia = parametros.getInt("transmisionGpsDistancia");

                        int limiteTaximetroDistancia = 100;
                        if (parametros.has("limiteTaximetroDistancia"))
                            limiteTaximetroDistancia = parametros.getInt("limiteTaximetroDistancia");

                        int limiteTaximetroTiempo = 29000;
                        if (parametros.has("limiteTaximetroTiempo"))
                            limiteTaximetroTiempo = parametros.getInt("limiteTaximetroTiempo");

                        int taximetroDescuento = 0;
                        if (parametros.has("taximetroDescuento"))
                            taximetroDescuento = parametros.getInt("taximetroDescuento");

                        boolean solicitaLineaUsuarioCentral = false;
                        if (parametros.has("solicitaLineaUsuarioCentral"))
                            solicitaLineaUsuarioCentral = parametros.getBoolean("solicitaLineaUsuarioCentral");


                        boolean recibirOfertasSocket = false;
                        if (parametros.has("recibirOfertasSocket"))
                            recibirOfertasSocket = parametros.getBoolean("recibirOfertasSocket");

                        boolean recibirOfertasFcm = true;
                        if (parametros.has("recibirOfertasFcm"))
                            recibirOfertasFcm = parametros.getBoolean("recibirOfertasFcm");

                        // Both run here on the worker thread before the preferences below are
                        // written; each one guards itself with its own flag and catches its own
                        // errors.
                        getBahias();
                        descargarCamaras();

                        mEditor = mSharedPreferences.edit();
                        mEditor.putInt("animacionZoom", animacionZoom);
                        // "update" is committed together with all other values, so it only
                        // advances when the whole block before it has succeeded.
                        mEditor.putInt("update", values[0]);
                        mEditor.putInt("inicialZoom", inicialZoom);
                        mEditor.putInt("reporteZoom", reporteZoom);
                        mEditor.putInt("versionApk", versionApk);
                        mEditor.putString("inicialUbicacion", inicialUbicacion);
                        mEditor.putString("empresaDescripcion", empresaDescripcion);
                        mEditor.putBoolean("pointRotate", pointRotate);
                        mEditor.putString("linkSoporte", linkSoporte);
                        mEditor.putString("linkTienda", linkTienda);
                        mEditor.putInt("cantidadPuntosCancelarTurno", cantidadPuntosCancelarTurno);
                        mEditor.putLong("tiempoMinimoFinalizarServicio", tiempoMinimoFinalizarServicio);
                        mEditor.putBoolean("editarValorFinalServicio", editarValorFinalServicio);
                        mEditor.putString("mensajeAppSinTransmitir", mensajeAppSinTransmitir);
                        mEditor.putInt("tiempoAppSinReportarse", tiempoAppSinReportarse);
                        mEditor.putBoolean("transmisionFirebaseGps", transmisionFirebaseGps);
                        mEditor.putBoolean("transmisionUdpGps", transmisionUdpGps);
                        mEditor.putInt("transmisionGpsTiempo", transmisionGpsTiempo);
                        mEditor.putInt("transmisionGpsDistancia", transmisionGpsDistancia);
                        mEditor.putInt("limiteTaximetroDistancia", limiteTaximetroDistancia);
                        mEditor.putInt("limiteTaximetroTiempo", limiteTaximetroTiempo);
                        mEditor.putInt("taximetroDescuento", taximetroDescuento);
                        mEditor.putBoolean("solicitaLineaUsuarioCentral", solicitaLineaUsuarioCentral);
                        mEditor.putBoolean("recibirOfertasSocket", recibirOfertasSocket);
                        mEditor.putBoolean("recibirOfertasFcm", recibirOfertasFcm);

                        // Example: base value U, company 7 and user 42 store U + "7&userId=42".
                        // The string "null", which getString gives for a JSON null, counts as
                        // missing, and the text of R.string.configuracion_ip is stored instead.
                        if (urlNoticias != null && !urlNoticias.equalsIgnoreCase("null") && personaBean != null)
                            mEditor.putString("urlNoticias", urlNoticias + personaBean.getEmpresaId() + "&userId=" + personaBean.getId());
                        else
                            mEditor.putString("urlNoticias", String.valueOf(getText(R.string.configuracion_ip)));

                        mEditor.commit();
                    } catch (Exception e) {
                        log(ERROR, e);
                        return null;
                    }

                    // In its own try, so a failed administrators download is logged and does not
                    // stop the taximeter parameters below.
                    try {
                        ArrayList<CatalogBean> administradoresEmpresas = NetworkUtilities.getAdministradores(personaBean);
                        if(administradoresEmpresas!=null){
                            ChatDao chatDao = ChatDao.getInstance(mContext);
                            chatDao.insertDestinario(administradoresEmpresas);
                        }
                    }catch (Exception e){
                        log(ERROR, e);
                    }
                    try {
                        // parametros is non-null here because the null case returned earlier;
                        // mEditor is the editor already committed above, reused for a second
                        // commit.
                        if (parametros.has("parametros")) {
                            // The pattern is used by Gson to parse date fields inside Parametros.
                            Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy h:mm:ss a").disableHtmlEscaping().serializeNulls().create();
                            Parametros data = gson.fromJson(parametros.getJSONObject("parametros").toString(), Parametros.class);

                            mEditor.putInt("taximetroDomingoFestivo", data.getTaximetroDomingoFestivo());
                            mEditor.putInt("taximetroPoiGranabasto", data.getTaximetroPoiGranabasto());
                            mEditor.putInt("servicioTiempoAceptar", data.getServicioTiempoAceptar());
                            mEditor.putInt("taximetroNocturno", data.getTaximetroNocturno());
                            mEditor.putInt("taximetroPoiAeropuerto", data.getTaximetroPoiAeropuerto());
                            mEditor.putInt("taximetroBase", data.getTaximetroBase());
                            mEditor.putString("sonidoAppCliente", data.getSonidoAppServicio());
                            mEditor.putInt("taximetroPoiTtrasporte", data.getTaximetroPoiTtrasporte());
                            mEditor.putInt("taximetroValorMinima", data.getTaximetroValorMinima());
                            mEditor.putString("sonidoAppServicio", data.getSonidoAppServicio());
                            mEditor.putFloat("taximetroValorUnidadF", data.getTaximetroValorUnidad());

                            mEditor.commit();

                            ArrayList<PuntoCamaraBean> zonaTaximetro = data.getZonaTaximetro();
                            // The zone table is replaced only by a non-empty list; null or empty
                            // keeps the existing rows.
                            if (zonaTaximetro != null) {
                                if (zonaTaximetro.size() > 0) {
                                    ZonaLugarRecargoDao zonaLugarRecargoDao = ZonaLugarRecargoDao.getInstance(mContext);
                                    zonaLugarRecargoDao.deleteAllData();
                                    zonaLugarRecargoDao.bulkInsert(zonaTaximetro);
                                }
                            }
                        }
                    } catch (JsonSyntaxException e) {
                        log(ERROR, e);
                    } catch (JSONException e) {
                        log(ERROR, e);
                    } catch (Exception e) {
                        log(ERROR, e);
                    }
                }
            } catch (Exception e) {
                log(ERROR, e);
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, even after an early return null, so the
         * menu opens in every case.
         */
        protected void onPostExecute(Void result) {
            mostrarMenuPrincipal();
        }
    }

    /**
     * Gathers the six permissions not yet granted and requests only those in a single system
     * request. When none is missing it goes straight to verificarLogin, with no callback involved.
     */
    private void validarPermisos() {
        List<String> permisosList = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
            permisosList.add(Manifest.permission.GET_ACCOUNTS);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            permisosList.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permisosList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            permisosList.add(Manifest.permission.READ_PHONE_STATE);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            permisosList.add(Manifest.permission.CAMERA);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            permisosList.add(Manifest.permission.CALL_PHONE);

        if (permisosList.size() == 0) {
            verificarLogin();
        } else {
            ActivityCompat.requestPermissions(this, permisosList.toArray(new String[permisosList.size()]), PERMISSIONS_REQUEST);
        }
    }

    /**
     * Counts the granted entries and compares them with the number requested; for example, 3
     * requested and 2 granted gives 2 ≠ 3 and activarPermisos. An interrupted request returns
     * empty arrays, and 0 == 0 then leads to verificarLogin.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST: {
                int cantidad = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults.length > 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        cantidad++;
                }
                if (cantidad == permissions.length)
                    verificarLogin();
                 else
                    activarPermisos();
            }
            break;
        }
    }

    /**
     * Shows a non-cancellable dialog: "Activar permisos" runs validarPermisos again, which asks
     * only for the permissions still missing, and "Cancelar" closes the activity.
     */
    private void activarPermisos() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle("Acceso denegado");
            builder.setMessage("Señor usuario valide que todos los permisos de la aplicación " + getText(R.string.app_name) + " esten habilitados para poder continuar");
            builder.setCancelable(false);
            builder.setPositiveButton("Activar permisos",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            validarPermisos();
                        }
                    });
            builder.setNegativeButton("Cancelar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * Works like getBahias: it downloads only while "CamarasDescargadas" is 0. A non-empty list
     * clears the table and inserts cameras one at a time. The flag is set to 1 only after every
     * insert succeeded; an insert failure is logged and leaves the flag at 0, so the next run
     * replaces the table again.
     */
    private void descargarCamaras() {
        try {
            if (mSharedPreferences.getInt("CamarasDescargadas", 0) == 0) {
                ArrayList<CamaraBean> lstCamaras = NetworkUtilities.getCamaras();
                if (lstCamaras != null) {
                    if (lstCamaras.size() > 0) {
                        try {
                            CamarasDao camarasDao = CamarasDao.getInstance(mContext);
                            camarasDao.deleteAllData();
                            for (int j = 0; j < lstCamaras.size(); j++)
                                camarasDao.insert(lstCamaras.get(j));

                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            mEditor.putInt("CamarasDescargadas", 1);
                            mEditor.commit();
                        } catch (Exception e) {
                            log(ERROR, e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    /**
     * The target depends on myPreferencia's fake-GPS flag. Callers are the Firebase callback and
     * GetParametros.onPostExecute, both on the main thread.
     */
    private void mostrarMenuPrincipal() {
        Intent mainIntent;
        if (myPreferencia.isGpsFakeActivado())
            mainIntent = new Intent(mContext, AlertaGpsFalsoActivity.class);
        else
            mainIntent = new Intent(mContext, MenuPrincipalActivity.class);

        // CLEAR_TOP removes activities above the target if it is already in the task, and finish()
        // takes the splash off the back stack so Back does not return to it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainIntent);
        finish();
    }
}
