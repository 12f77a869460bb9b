/*
 * Builds the settings screen from the preferencia XML and wires each entry to its behaviour.
 * onCreate fills read-only summaries (user, device id, version, density, topics), then attaches
 * listeners. A typed code compared with `contra` unlocks the IP, port, next-URL and result switch
 * entries, and onBackPressed clears it again. Other entries open the log screen, clear the cache,
 * rate the app, copy the database to external files, or start getRecursos to download company
 * audio and logo on a pool thread. The offer-service switches and the MQTT host are mirrored into
 * the shared MyPreferencia instance.
 */
package com.fenvirel.nmtaxi.actividades;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.CatalogBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.MyPreferencia;
import com.fenvirel.nmtaxi.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;

public class PrefenciaActivity extends PreferenceActivity {

    public static final String TAG = PrefenciaActivity.class.getSimpleName();

    private EditTextPreference contrasena;
    /**
     * Typed text in the `contrasena` entry must equal this value exactly (case-sensitive) to
     * unlock the server settings.
     */
    private String contra = "novus";
    /**
     * Prefix for the three read-only topic summaries; for user id 42 the message topic becomes
     * "/novus/nmtaxi/42/mensaje/#".
     */
    private String topicBase = "/novus/nmtaxi/";
    private String mensaje = "/mensaje/";
    private String servicio = "/servicio/";
    private String comando = "/comando/";

    private String TOPIC_MENSAJE;
    private String TOPIC_SERVICIO;
    private String TOPIC_COMANDO;

    /**
     * Left null or 0 if the package lookup fails, so the version summaries then show null or "0".
     */
    private String versionNam;
    private int versionCod;

    SharedPreferences mSharedPreferences;

    private MyPreferencia myPreferencia;

    private PersonaBean mPersonaBean;

    private Context mContext;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        addPreferencesFromResource(R.xml.preferencia);

        try {
            versionNam = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.log(TAG, e);
        }

        try {
            versionCod = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Utils.log(TAG, e);
        }

        // Private "preferencias" store, read for the user name and screen density; it is a
        // different file from the default store backing the XML entries.
        mSharedPreferences = getSharedPreferences("preferencias", Context.MODE_PRIVATE);

        myPreferencia = MyPreferencia.getInstance(mContext);

        findPreference("usuario").setSummary(mSharedPreferences.getString("usuario", "Sesión no iniciada"));

        findPreference("deviceId").setSummary(NMTaxiApp.getDeviceId_2());

        findPreference("versionCode").setSummary("" + versionCod);

        findPreference("dpiPantalla").setSummary(mSharedPreferences.getString("telefonoDensidad", "ERROR"));

        findPreference("versionName").setSummary(versionNam);

        findPreference("fechaActualizacion").setSummary(getText(R.string.FECHA_ACTUALIZACION));

        // The IP, port and next-URL entries follow one pattern: an empty value restores the
        // string-resource default, anything else is stored as typed. The listener writes through
        // setText itself and returns false so the framework does not store the raw value a second
        // time.
        final EditTextPreference txtIp = (EditTextPreference) findPreference(NMTaxiApp.getContext().getString(R.string.configuracion_str_ip));
        txtIp.setSummary(txtIp.getText());
        txtIp.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.equals("")) {
                    txtIp.setText(NMTaxiApp.getContext().getString(R.string.configuracion_ip));
                    txtIp.setSummary(txtIp.getText());
                } else {
                    txtIp.setText(newValue.toString());
                    txtIp.setSummary(txtIp.getText());
                }
                return false;
            }
        });


        // Same empty-to-default rule as the IP entry, using the port default resource.
        final EditTextPreference txtPuerto = (EditTextPreference) findPreference(NMTaxiApp.getContext().getString(R.string.configuracion_str_puerto));
        txtPuerto.setSummary(txtPuerto.getText());
        txtPuerto.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.equals("")) {
                    txtPuerto.setText(NMTaxiApp.getContext().getString(R.string.configuracion_puerto));
                    txtPuerto.setSummary(txtPuerto.getText());
                } else {
                    txtPuerto.setText(newValue.toString());
                    txtPuerto.setSummary(txtPuerto.getText());
                }
                return false;
            }
        });

        // Same empty-to-default rule, using the next-URL default resource.
        final EditTextPreference txtNextUrl = (EditTextPreference) findPreference(NMTaxiApp.getContext().getString(R.string.configuracion_str_next_url));
        txtNextUrl.setSummary(txtNextUrl.getText());
        txtNextUrl.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if (newValue.equals("")) {
                    txtNextUrl.setText(NMTaxiApp.getContext().getString(R.string.configuracion_next_url));
                    txtNextUrl.setSummary(txtNextUrl.getText());
                } else {
                    txtNextUrl.setText(newValue.toString());
                    txtNextUrl.setSummary(txtNextUrl.getText());
                }
                return false;
            }
        });

        final SwitchPreference verResultado = (SwitchPreference) findPreference(NMTaxiApp.getContext().getString(R.string.ver_resultado));

        contrasena = (EditTextPreference) findPreference(NMTaxiApp.getContext().getString(R.string.configuracion_str_contrasena));
        // Each new code is kept via setText and toggles all four protected entries together.
        // Returning false stops the framework from storing the value again.
        contrasena.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                contrasena.setText(newValue.toString());
                if (newValue.toString().equals(contra)) {
                    txtIp.setEnabled(true);
                    txtPuerto.setEnabled(true);
                    txtNextUrl.setEnabled(true);
                    verResultado.setEnabled(true);
                } else {
                    txtIp.setEnabled(false);
                    txtPuerto.setEnabled(false);
                    txtNextUrl.setEnabled(false);
                    verResultado.setEnabled(false);
                }
                return false;
            }
        });

        // On opening, a stored code that differs from `contra` starts the protected entries
        // locked. onBackPressed blanks the code, so normally every visit starts locked.
        if (!contrasena.getText().toString().equals(contra)) {
            txtIp.setEnabled(false);
            txtPuerto.setEnabled(false);
            txtNextUrl.setEnabled(false);
            verResultado.setEnabled(false);
        }

        Preference buttonCuenta = findPreference("valolarAplicacion");
        buttonCuenta.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                valolarAplicacionEnGooglePlay();
                return false;
            }
        });

        Preference limpiarCache = findPreference("cache");
        limpiarCache.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Utils.limpiarCache(mContext);
                return false;
            }
        });

        Preference log = findPreference("log");
        log.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                verLog();
                return false;
            }
        });

        Preference recursos = findPreference("recursos");
        recursos.setOnPreferenceClickListener(new OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Runs on the thread pool rather than the default serial executor, so it does not
                // wait behind other AsyncTasks.
                new getRecursos().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return false;
            }
        });

        Preference backup = findPreference("backupDatabase");
        backup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                backupDatabase();
                return false;
            }
        });

        // Declared final so the notification listener below can uncheck it.
        final SwitchPreference mostrarVentanaServicioEnOferta = (SwitchPreference) findPreference("mostrarVentanaServicioEnOferta");
        mostrarVentanaServicioEnOferta.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                myPreferencia.setMostrarVentanaServicioOferta((Boolean) newValue);
                return true;
            }
        });

        SwitchPreference notificarServicioEnOferta = (SwitchPreference) findPreference("notificarServicioEnOferta");
        notificarServicioEnOferta.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                myPreferencia.setNotificarServicioOferta((Boolean) newValue);

                // Turning notifications off also turns the offer window off, both in MyPreferencia
                // and on screen. Turning notifications on leaves the window setting as it is.
                if (!((Boolean) newValue) && myPreferencia.isMostrarVentanaServicioOferta()) {
                    myPreferencia.setMostrarVentanaServicioOferta(false);
                    mostrarVentanaServicioEnOferta.setChecked(false);
                }

                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.primary));

        // Without a stored user the topic and company entries keep their XML summaries and stay
        // enabled.
        mPersonaBean = UserBeanDao.getInstance(mContext).getUserBean();

        if (mPersonaBean != null) {
            TOPIC_MENSAJE = topicBase + mPersonaBean.getId() + mensaje + "#";
            TOPIC_SERVICIO = topicBase + mPersonaBean.getId() + servicio + "#";
            TOPIC_COMANDO = topicBase + mPersonaBean.getId() + comando + "#";

            // Any failure while filling these four entries is logged and the rest of onCreate
            // continues.
            try {
                Preference configurarEmpresaId = findPreference("configurarEmpresaId");
                configurarEmpresaId.setSummary("" + mPersonaBean.getEmpresaId());
                configurarEmpresaId.setEnabled(false);

                Preference configuracionUrlMqtt2 = findPreference("configuracionUrlMqtt2");
                configuracionUrlMqtt2.setSummary(TOPIC_MENSAJE);
                configuracionUrlMqtt2.setEnabled(false);

                Preference configuracionUrlMqtt3 = findPreference("configuracionUrlMqtt3");
                configuracionUrlMqtt3.setSummary(TOPIC_SERVICIO);
                configuracionUrlMqtt3.setEnabled(false);

                Preference configuracionUrlMqtt4 = findPreference("configuracionUrlMqtt4");
                configuracionUrlMqtt4.setSummary(TOPIC_COMANDO);
                configuracionUrlMqtt4.setEnabled(false);
            } catch (Exception e) {
                Utils.log(TAG, e);
            }
        }

        final ListPreference mqttHost = (ListPreference) findPreference("mqttHost");
        mqttHost.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The list only takes the new value when validarHostMQTT reports a real change.
                return validarHostMQTT(mqttHost, String.valueOf(newValue));
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Climbs three parents up from the list view to reach the activity's root LinearLayout;
        // this relies on the framework's PreferenceActivity layout nesting, and a different
        // nesting would make the cast fail.
        final LinearLayout root = (LinearLayout) findViewById(android.R.id.list).getParent().getParent().getParent();
        // Inflated without attaching, then inserted at index 0 so the toolbar sits above the
        // preference list.
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.toolbar_configuracion, root, false);
        root.addView(bar, 0); // insert at top
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar.setBackgroundResource(R.drawable.actionbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home is routed through onBackPressed so it also clears the unlock code; super is still
        // called afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Blanking the stored code means the next visit starts with the protected settings locked.
        contrasena.setText("");
        super.onBackPressed();
    }

    private void valolarAplicacionEnGooglePlay() {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(PrefenciaActivity.this);
        alertBuilder.setMessage("Valora la aplicación en Google Play!").setCancelable(false).setPositiveButton("Vale, ir a Google Play", new DialogInterface.OnClickListener() {
            public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                dialog.cancel();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            }
        }).setNegativeButton("Ahora no", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    protected File backupDatabase() {
        // The copy goes to the app's own backup folder, which needs no storage permission.
        File dir = NMTaxiApp.getContext().getExternalFilesDir("backupDatabase");
        boolean success = false;
        // getExternalFilesDir returns null when external storage is unavailable, which ends the
        // backup with null.
        if (dir == null) {
            success = false;
        } else if (dir.exists()) {
            success = true;
        } else {
            success = dir.mkdir();
        }

        if (success) {
            File data = getDatabasePath("NMTaxi.db");
            FileInputStream fis;
            try {
                fis = new FileInputStream(data);

                final Calendar cal = Calendar.getInstance();

                StringBuilder stringBuilder = new StringBuilder();

                // Name is hour-minute-second--day-month-year with no zero padding. Calendar.HOUR
                // is the 12-hour field (0–11), and MONTH is zero-based, hence the +1. For example,
                // 3:07:09 on the 5th of March gives "3-7-9--5-3-<year>.sqlite".
                stringBuilder.append(cal.get(Calendar.HOUR));
                stringBuilder.append("-");
                stringBuilder.append(cal.get(Calendar.MINUTE));
                stringBuilder.append("-");
                stringBuilder.append(cal.get(Calendar.SECOND));
                stringBuilder.append("--");
                stringBuilder.append(cal.get(Calendar.DAY_OF_MONTH));
                stringBuilder.append("-");
                stringBuilder.append(cal.get(Calendar.MONTH) + 1);
                stringBuilder.append("-");
                stringBuilder.append(cal.get(Calendar.YEAR));

                String filename = stringBuilder.toString() + ".sqlite";

                File outFile = new File(dir, filename);

                OutputStream output = new FileOutputStream(outFile);
                byte[] buffer = new byte[2048];
                int length;

                // read returns -1 at end of file, which ends the loop; each pass writes only the
                // bytes actually read.
                while ((length = fis.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                output.flush();
                output.close();
                fis.close();

                return outFile;
            } catch (IOException e) {
                Utils.log(TAG, e);
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true and stores the host only when it differs, ignoring case, from the host already
     * in MyPreferencia. Re-selecting the current host returns false and changes nothing. The
     * summary becomes a server label only for the two hosts in the string resources; any other
     * host keeps the previous summary.
     */
    private boolean validarHostMQTT(ListPreference listPreference, String host) {
        if (!host.equalsIgnoreCase(myPreferencia.getHostMQTT())) {

            myPreferencia.setHostMQTT(host);

            listPreference.setValue(host);

            if (host.equalsIgnoreCase(mContext.getString(R.string.mqtt_host_1)))
                listPreference.setSummary("Servidor 1");
            else if (host.equalsIgnoreCase(mContext.getString(R.string.mqtt_host_2)))
                listPreference.setSummary("Servidor 2");

            return true;
        } else return false;
    }

    /**
     * Opens LogGpsActivity.
     */
    private void verLog() {
        startActivity(new Intent(this, LogGpsActivity.class));
    }

    /**
     * Downloads company resources in the background. The user is read again from UserBeanDao here,
     * not taken from mPersonaBean.
     */
    public class getRecursos extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            String densidadMovil = mSharedPreferences.getString("telefonoDensidad", "ERROR");

            PersonaBean persona = UserBeanDao.getInstance(mContext).getUserBean();
            if (persona != null) {
                // Asks the server for the company's logo and audio entries for this screen
                // density; a null list or a missing user means nothing is downloaded.
                ArrayList<CatalogBean> lista = NetworkUtilities.getLogoAudioEmpresa(persona.getEmpresaId(), densidadMovil);
                if (lista != null) {
                    for (CatalogBean logoAudioEmpresa : lista) {
                        // Type "1" marks the audio entry. Every other type is treated as an image,
                        // and its description is used as the download URL.
                        if (logoAudioEmpresa.getType().equals("1"))
                            guardarAudioEmpresa(logoAudioEmpresa.getDescription());
                        else
                            guardarImagenEmpresa(logoAudioEmpresa.getDescription());
                    }
                }
            }
            return null;
        }

        /**
         * Streams the URL's bytes into a fixed ring_solicitud_servicio.mp3 under the "empresa"
         * external folder, replacing any previous file. Failures are only logged, and the loop
         * goes on to the next item.
         */
        public void guardarAudioEmpresa(final String url) {
            try {
                URL urlConnection = new URL(url);
                URLConnection connection = urlConnection.openConnection();
                connection.connect();

                InputStream input = new BufferedInputStream(urlConnection.openStream());
                // The output path is built by string concatenation onto the "empresa" external
                // files folder.
                OutputStream output = new FileOutputStream(NMTaxiApp.getContext().getExternalFilesDir("empresa") + "/ring_solicitud_servicio.mp3");

                byte data[] = new byte[1024];

                int count;
                // Copies in 1 KB chunks until read returns -1.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }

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
         * Decodes the download as a bitmap and re-encodes it as PNG into app_logo.png under
         * "empresa". Null or empty URLs are skipped, and nothing is written when decoding fails.
         */
        private void guardarImagenEmpresa(final String url) {
            if (url != null && !url.isEmpty()) {
                try {
                    final URL urlConnection = new URL(url);
                    HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
                    connection.connect();

                    final Bitmap bmp = BitmapFactory.decodeStream(connection.getInputStream());

                    if (bmp != null) {
                        File file = new File(NMTaxiApp.getContext().getExternalFilesDir("empresa"), "/app_logo.png");
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 80 has no effect on the output.
                        bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (IOException | NullPointerException e) {
                    Log.e("guardarImagenEmpresa", e.getLocalizedMessage());
                } catch (Exception e) {
                    Log.e("Exception", e.getLocalizedMessage());
                }
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Shown after every run, whether or not anything was downloaded or saved.
            Toast.makeText(mContext, "Recursos descargados", Toast.LENGTH_LONG).show();
        }
    }
}
