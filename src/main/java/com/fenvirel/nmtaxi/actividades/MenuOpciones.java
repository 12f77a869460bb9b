/*
 * Gives access to other screens and to installed apps. Fixed buttons are routed by view id to
 * other screens through abrirOpcion. The app list is filled by a background task, and a tapped app
 * is opened through its package's launch intent.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.utils.AppList;

import java.util.List;

/**
 * Options screen of the main menu: news, store, route history and the speed-camera map, plus the
 * apps installed on the phone, which open on a tap.
 */
public class MenuOpciones extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

    private ListView listaApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_opciones);
        configurarActionBar(true);
        listaApps = (ListView) findViewById(R.id.listaApps);
        listaApps.setOnItemClickListener(this);
        // The list has no adapter until CargarApps finishes, so apps can be tapped only after
        // that.
        new CargarApps().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * One click handler serves the four buttons; a view id not listed here does nothing.
     */
    public void abrirOpcion(View v) {
        switch (v.getId()) {
            case R.id.btnNoticias:
                startActivity(new Intent(mContext, NoticiaActivity.class));
                break;
            case R.id.btnTienda:
                startActivity(new Intent(mContext, TiendaActivity.class));
                break;
            case R.id.btnHistorial:
                startActivity(new Intent(mContext, HistorialActivity.class));
                break;
            case R.id.btnCamaras:
                startActivity(new Intent(mContext, MapaCamarasActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are AppList objects, supplied by AppsAdapter.
        AppList app = (AppList) parent.getItemAtPosition(position);
        // getLaunchIntentForPackage gives null for a package with no launcher entry or one that is
        // no longer installed, so a toast is shown instead.
        Intent intent = getPackageManager().getLaunchIntentForPackage(app.getPakageName());
        if (intent != null) {
            startActivity(intent);
        } else {
            miToast.show("No se puede abrir " + app.getName());
        }
    }

    private class CargarApps extends AsyncTask<Void, Void, List<AppList>> {

        @Override
        protected List<AppList> doInBackground(Void... voids) {
            // Labels and icons are read from the package manager, which can be slow.
            return getInstalledApps();
        }

        @Override
        protected void onPostExecute(List<AppList> apps) {
            // Runs on the main thread; the returned list becomes the adapter's backing list as it
            // is.
            listaApps.setAdapter(new AppsAdapter(mContext, apps));
        }
    }

    /**
     * The adapter is static, so it keeps no reference to the activity beyond the context it is
     * given.
     */
    private static class AppsAdapter extends ArrayAdapter<AppList> {

        AppsAdapter(Context context, List<AppList> apps) {
            // The resource id is 0 because getView inflates its own row layout.
            super(context, 0, apps);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView recycles rows, so a row is inflated only when no old one is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_item_app, parent, false);
            }
            AppList app = getItem(position);
            ((ImageView) convertView.findViewById(R.id.imgIcono)).setImageDrawable(app.getIcon());
            ((TextView) convertView.findViewById(R.id.txtNombre)).setText(app.getName());
            return convertView;
        }
    }
}
