/*
 * Lists the driver's debts and their total. A background task fetches the list each time the
 * screen resumes or the sync action is tapped. setDatos then rebuilds the adapter from the result.
 * The adapter reports the total back through onCalculoFinish, and the item count decides whether
 * the list or the empty image is shown.
 */
package com.fenvirel.nmtaxi.actividades;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.adapter.DeudasAdapter;
import com.fenvirel.nmtaxi.listener.OnCalculatedDeudaListener;
import com.fenvirel.nmtaxi.modelo.DetalleDeudaBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;

import java.util.ArrayList;

/**
 * Lists the current person's debts, fetched from the server, with their total. An empty result
 * shows a placeholder image.
 */
public class DeudasActivity extends BaseActionBarActivity implements OnCalculatedDeudaListener {

    private RecyclerView listaDeudas;
    /**
     * The task writes this field on a background thread, and setDatos reads it on the main thread
     * afterwards. It may be null, which setDatos allows for.
     */
    private ArrayList<DetalleDeudaBean> datos;
    private DeudasAdapter deudasAdapter;
    private ImageView imgEmpty;
    private TextView txtTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deudas);
        configurarActionBar(true);
        listaDeudas = (RecyclerView) findViewById(R.id.listaDeudas);
        listaDeudas.setLayoutManager(new LinearLayoutManager(this));
        listaDeudas.setItemAnimator(new DefaultItemAnimator());
        imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the load runs on resume, returning from another screen refreshes the debts; each
        // call starts a new task.
        ejecutarGetDeudasToServer();
    }

    private void ejecutarGetDeudasToServer() {
        new GetListaDeudasToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_deudas, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_sync:
                ejecutarGetDeudasToServer();
                break;
        }
        // Returning false lets the usual menu handling continue after these actions.
        return false;
    }

    private class GetListaDeudasToServer extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            datos = NetworkUtilities.getListaDeudasToServer(personaBean);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the main thread, so the views can be changed here.
            setDatos();
        }
    }

    private void setDatos() {
        try {
            // A new adapter is made on every load and given the list exactly as received, even
            // when it is null.
            deudasAdapter = new DeudasAdapter(datos);
            deudasAdapter.setOnCalculatedDeudaListener(this);
            listaDeudas.setAdapter(deudasAdapter);
            // The total needs a list; without an answer from the server the last one stays.
            if (datos != null) {
                deudasAdapter.calcularDeudaTotal();
            }

            // Zero items hides the list and shows the placeholder image; any other count does the
            // reverse.
            if (deudasAdapter.getItemCount() == 0) {
                imgEmpty.setVisibility(View.VISIBLE);
                listaDeudas.setVisibility(View.GONE);
            } else {
                imgEmpty.setVisibility(View.GONE);
                listaDeudas.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            log(ERROR, ex);
        }
    }

    @Override
    public void onCalculoFinish(int deudaTotal) {
        // Writes the value the adapter computed after the fixed label; for example, 8000 shows as
        // "Total: $8000".
        txtTotal.setText("Total: $" + deudaTotal);
    }
}
