/*
 * Shows the driver's profile from the user passed in, or from the stored one. The visible fields
 * are filled at once, and three background tasks started in onCreate fill the rest. One downloads
 * the photo and redraws it, one loads the service counts into a horizontal chart list, and one
 * fetches the vehicle detail and only then builds the two tabs. All three read the shared
 * personaBean, and none of them starts when there is no user.
 */
package com.fenvirel.nmtaxi.actividades;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.fragment.TabDetalles;
import com.fenvirel.nmtaxi.fragment.TabDocumentos;
import com.fenvirel.nmtaxi.framework.adapter.MyPieChartAdapter;
import com.fenvirel.nmtaxi.modelo.CantidadServicioBean;
import com.fenvirel.nmtaxi.modelo.DetalleVehiculo;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.VehiculoBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.fenvirel.nmtaxi.utils.Utils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The driver's profile: name, vehicle number, membership and photo, the service statistics of the
 * last months, and the vehicle's detail and documents in two tabs.
 */
public class MiPerfilActivity extends BaseActionBarActivity {

    /**
     * The number of months of service statistics asked of the server, sent together with the
     * current time.
     */
    private static final int MESES_ESTADISTICA = 3;

    private ImageView imgPerfil;
    private TextView txtNombre, txtMovil, txtMembresia;
    private RecyclerView listaEstadisticas;
    /**
     * The pager gets its adapter only when the vehicle detail task finishes; until then the tabs
     * are empty.
     */
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mi_perfil);
        // The views are bound first because mostrarPerfil writes to them.
        configurarVistas();

        // The menu passes its user; without it, the stored one loaded by the base class is kept.
        PersonaBean usuario = getIntent().getParcelableExtra(Parametro.USER_BEAN);
        if (usuario != null) {
            personaBean = usuario;
        }

        // Every task reads personaBean, so none of them runs without a user.
        if (personaBean != null) {
            mostrarPerfil();
            // The three tasks run in parallel on the pool and may finish in any order; each one
            // writes only to its own views.
            new GetFotoPerfil().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetEstadisticas().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new GetDetalleVehiculo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void configurarVistas() {
        configurarActionBar(true);
        imgPerfil = (ImageView) findViewById(R.id.imgPerfil);
        txtNombre = (TextView) findViewById(R.id.txtNombre);
        txtMovil = (TextView) findViewById(R.id.txtMovil);
        txtMembresia = (TextView) findViewById(R.id.txtMembresia);
        listaEstadisticas = (RecyclerView) findViewById(R.id.listaEstadisticas);
        listaEstadisticas.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // The tab strip follows the pager's adapter, so it has no tabs until GetDetalleVehiculo
        // sets one.
        tabs.setupWithViewPager(viewPager);
    }

    private void mostrarPerfil() {
        try {
            txtNombre.setText(personaBean.getFullName());
            txtMovil.setText(getText(R.string.movil) + " " + personaBean.getMovil());
            // As in the main menu, the text "null" counts as no membership.
            if (personaBean.getMembresia() != null && !personaBean.getMembresia().equals("null")) {
                txtMembresia.setText(personaBean.getMembresia());
                // parseColor throws on a malformed or missing color text. The catch then logs the
                // error, and the membership keeps whatever was set before the failure.
                txtMembresia.setTextColor(Color.parseColor(personaBean.getColorTexto()));
                txtMembresia.setBackgroundColor(Color.parseColor(personaBean.getColorFondo()));
            }
        } catch (Exception e) {
            log(ERROR, e);
        }
        // This call sits outside the try, so the photo is still loaded when a text or a color
        // fails.
        cargarFoto();
    }

    /**
     * Reads the photo from the fotoPerfil folder, the same file the main menu shows.
     */
    private void cargarFoto() {
        // With no file name there is no photo to look up, and the image view keeps its layout
        // default.
        if (personaBean.getImagenPerfil() == null) {
            return;
        }
        // The file is named by the user's imagenPerfil, inside the app's fotoPerfil folder on
        // external storage.
        File foto = new File(NMTaxiApp.getContext().getExternalFilesDir("fotoPerfil"), personaBean.getImagenPerfil());
        if (foto.exists()) {
            Bitmap bm = Utils.getBitMap(foto.getPath());
            // When decoding gives null, the image already shown stays.
            if (bm != null) {
                imgPerfil.setImageBitmap(bm);
            }
        }
    }

    private class GetFotoPerfil extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // The server answers with the photo's URL under "imagenPerfil"; it is saved under the
            // user's file name, the one the main menu reads.
            JSONObject respuesta = NetworkUtilities.getFotoUsuario(personaBean);
            if (respuesta != null && personaBean.getImagenPerfil() != null) {
                // optString gives an empty string for a missing key, so an answer without a URL
                // downloads nothing.
                String url = respuesta.optString("imagenPerfil");
                if (!url.isEmpty()) {
                    NetworkUtilities.getAndSaveImagenPerfil(url, personaBean.getImagenPerfil());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs whether or not a download happened, so the photo is reloaded from the
            // folder in either case.
            cargarFoto();
        }
    }

    private class GetEstadisticas extends AsyncTask<Void, Void, ArrayList<CantidadServicioBean>> {

        @Override
        protected ArrayList<CantidadServicioBean> doInBackground(Void... voids) {
            // The current time is the reference point for the months requested.
            return NetworkUtilities.findByServiciosUsuario(personaBean.getId(), System.currentTimeMillis(), MESES_ESTADISTICA);
        }

        @Override
        protected void onPostExecute(ArrayList<CantidadServicioBean> lista) {
            // The list is handed to the adapter as received.
            listaEstadisticas.setAdapter(new MyPieChartAdapter(lista));
        }
    }

    private class GetDetalleVehiculo extends AsyncTask<Void, Void, DetalleVehiculo> {

        @Override
        protected DetalleVehiculo doInBackground(Void... voids) {
            // The driver's vehicle is the device of the user.
            VehiculoBean vehiculoBean = new VehiculoBean();
            vehiculoBean.setId(personaBean.getIdDispositivo());
            return NetworkUtilities.findDetalleByIdVehicle(vehiculoBean);
        }

        @Override
        protected void onPostExecute(DetalleVehiculo detalleVehiculo) {
            // If the screen is closing when the answer arrives, the tabs are not built.
            if (isFinishing()) {
                return;
            }
            // The tabs read the vehicle from their arguments, so they are made once it is known.
            // Without it they are shown empty.
            Bundle argumentos = new Bundle();
            // One Bundle is shared by both fragments, so both tabs show the same vehicle, which
            // may be null.
            argumentos.putParcelable(Parametro.DETALLE_VEHICULO, detalleVehiculo);
            final TabDetalles tabDetalles = new TabDetalles();
            tabDetalles.setArguments(argumentos);
            final TabDocumentos tabDocumentos = new TabDocumentos();
            tabDocumentos.setArguments(argumentos);
            // getItem returns these two instances by position, with 0 for details and any other
            // position for documents; the count is fixed at 2.
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return position == 0 ? tabDetalles : tabDocumentos;
                }

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return position == 0 ? "Detalles" : "Documentos";
                }
            });
        }
    }
}
