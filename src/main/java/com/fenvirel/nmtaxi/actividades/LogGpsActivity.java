/*
 * Shows the stored GPS points as rows of a table when the user asks from the options menu, and can
 * also clear them. onCreate looks up the header row and the table and gets the DAO. The load item
 * rebuilds the table from getAll(), and the clear item calls deleteAllDataSincronizado.
 */
package com.fenvirel.nmtaxi.actividades;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.GPSPointPruebaDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;

import java.util.ArrayList;

public class LogGpsActivity extends BaseActionBarActivity {

    private TableRow tbrCabecera;
    private TableLayout layoutTablet;
    private GPSPointPruebaDao gpsPointPruebaDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_gps);

        tbrCabecera = (TableRow) findViewById(R.id.tbrCabecera);
        layoutTablet = (TableLayout) findViewById(R.id.layoutTablet);
        configurarActionBar(true);

        gpsPointPruebaDao = GPSPointPruebaDao.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.prueba_gps, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_cargar_lista:
                ArrayList<GpsPointBean> lista = gpsPointPruebaDao.getAll();
                if (lista != null && lista.size() > 0) {
                    // Removing all views also detaches the header row, so it is added back first
                    // to keep it on top, followed by one row per point.
                    layoutTablet.removeAllViews();

                    layoutTablet.addView(tbrCabecera);
                    for (GpsPointBean gps : lista) {
                        layoutTablet.addView(gps.toTableRow(this));
                    }
                } else {
                    // A null or empty list leaves the table as it was and only shows a toast.
                    miToast.show("No tengo resultado");
                }
                break;
            case R.id.action_clear_lista:
                gpsPointPruebaDao.deleteAllDataSincronizado();
                break;
            default:
                break;
        }

        // Every branch ends here with false, so the selection is never reported as consumed.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
