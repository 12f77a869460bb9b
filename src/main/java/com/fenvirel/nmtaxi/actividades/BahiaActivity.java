/*
 * Lists bays downloaded from the server in a RecyclerView, refreshed every 50 seconds while the
 * screen is resumed and again whenever the search text changes. Each GetBahias result replaces
 * datos, gets distances to the last GPS fix, is sorted and is shown through a new BahiaAdapter.
 * GPS fixes re-sort the current list in place, and taps on a row open either the bay's map or its
 * turn list. onResume starts the timers and onPause cancels them, so downloads stop while the
 * screen is hidden.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.BahiaDao;
import com.fenvirel.nmtaxi.framework.adapter.BahiaAdapter;
import com.fenvirel.nmtaxi.listener.OnBahiaListener;
import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class BahiaActivity extends BaseActionBarActivity implements OnBahiaListener,
		SearchView.OnQueryTextListener {

	private RecyclerView listaBahia;
	private ArrayList<BahiasBean> datos;
	private BahiaAdapter bahiaAdapter;
	private GpsPointBean lastGpsPointBean;
	private SearchView searchView;
	/**
	 * Upper-cased search text sent with every download; null until the user types.
	 */
	private String textoFiltrar;

	/**
	 * Periodic download timer; created 250 ms after each onResume and set to null on pause.
	 */
	private Timer t;
	private CountDownTimer espera;

	/**
	 * Set while GetBahiasManual runs so a second manual download returns null; GetBahias also
	 * clears it when it finishes.
	 */
	private boolean descargandoBahias;
	private BahiaDao bahiaDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bahia);
		configurarActionBar(true);
		listaBahia = findViewById(R.id.listaBahia);
		listaBahia.setLayoutManager(new LinearLayoutManager(this));
		listaBahia.setItemAnimator(new DefaultItemAnimator());
		bahiaDao = BahiaDao.getInstance(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_bahia, menu);
		// If the search view can't be found or cast, the error is logged and the menu is still
		// shown without search.
		try {
			MenuItem mSearch = menu.findItem(R.id.action_search);
			searchView = (SearchView) MenuItemCompat.getActionView(mSearch);
			searchView.setOnQueryTextListener(this);
		} catch (Exception e) {
			log(ERROR, e);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns false for every item, after going back when the item is the home arrow.
		return false;
	}

	private void setDatos() {
		try {

			// Saves the scroll position before a new adapter replaces the old one and restores it
			// after, so each refresh does not jump back to the top.
			Parcelable listState = listaBahia.getLayoutManager()
					.onSaveInstanceState();
			ordenarBahias();

			bahiaAdapter = new BahiaAdapter(datos);
			bahiaAdapter.setOnClickListener(this);
			listaBahia.setAdapter(bahiaAdapter);
			listaBahia.getLayoutManager().onRestoreInstanceState(listState);
		} catch (Exception e) {
			log(ERROR, e);
		}
	}

	private void ordenarBahias() {
		// Sorting waits for both a GPS fix and a non-empty list. Distances are set on every bean
		// first, so Collections.sort, which uses BahiasBean's own ordering, sees fresh values.
		if (lastGpsPointBean != null && datos != null && datos.size() > 0) {
			try {
				setDistanciaToBahia();
				Collections.sort(datos);
			} catch (Exception e) {
				log(ERROR, e);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		crearTimer();
	}

	@Override
	public void onPause() {
		// Stops the periodic downloads while paused, or their start if still waiting. onResume
		// builds a new Timer.
		if (espera != null) {
			espera.cancel();
		}
		if (t != null) {
			t.cancel();
			t = null;
		}
		super.onPause();
	}

	private void crearTimer() {
		// Delays the first download by 250 ms; onTick is empty because only onFinish matters.
		espera = new CountDownTimer(250, 100) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				ejecutarTimer();
			}
		}.start();
	}

	private void ejecutarTimer() {
		t = new Timer();
		// Runs at once and then every 50,000 ms, each run starting a GetBahias on the thread pool
		// so refreshes don't queue behind other AsyncTasks.
		t.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				new GetBahias().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		}, 0, 50000L);

		new GetBahias().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

	}

	/**
	 * Descarga las bahias desde el server, filtradas por el texto de busqueda.
	 */
	private class GetBahias extends AsyncTask<Boolean, Void, ArrayList<BahiasBean>> {

		@Override
		protected ArrayList<BahiasBean> doInBackground(Boolean... params) {
			// Every caller passes false; textoFiltrar is read as it stands when the task runs.
			return NetworkUtilities.getBahias(personaBean, params[0], textoFiltrar);
		}

		@Override
		protected void onPostExecute(ArrayList<BahiasBean> bahiasBeans) {
			super.onPostExecute(bahiasBeans);
			// A null or empty result still replaces datos, but the adapter built from the previous
			// list stays on screen.
			datos = bahiasBeans;

			if (datos != null && datos.size() > 0) {
				setDatos();
			}

			descargandoBahias = false;

		}

	}

	/**
	 * Descarga las bahias desde el server y las guarda en la base de datos
	 * local, mostrando el progreso.
	 */
	private class GetBahiasManual extends
			AsyncTask<Boolean, Integer, ArrayList<BahiasBean>> {

		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Descargando...");
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.show();
		}

		@Override
		protected ArrayList<BahiasBean> doInBackground(Boolean... params) {

			// When another manual download is running, this returns null without touching the
			// network or the database.
			if (!descargandoBahias) {
				descargandoBahias = true;
				ArrayList<BahiasBean> aux = NetworkUtilities.getBahias(
						personaBean, params[0]);
				if (aux != null && aux.size() > 0) {

					pDialog.setMax(aux.size());
					try {

						// The table is emptied before inserting, so the stored bays match the
						// latest download; progress counts from 0 up to size minus 1.
						bahiaDao.deleteAllData();
						int i = 0;
						for (BahiasBean linea : aux) {

							bahiaDao.insert(linea);
							publishProgress(i++);
						}
						SharedPreferences.Editor editor = mSharedPreferences
								.edit();
						editor.putInt("BahiasDescargadas", 2);
						editor.commit();

					} catch (Exception e) {
						log(ERROR, e);
					}

				}
				return aux;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pDialog.setProgress(progress[0]);

		}

		@Override
		protected void onPostExecute(ArrayList<BahiasBean> bahiasBeans) {

			try {
				if (pDialog != null && pDialog.isShowing())
					pDialog.dismiss();
			} catch (Exception e) {
				log(ERROR, e);
			}

			descargandoBahias = false;

		}
	}

	@Override
	public void onClicMapa(BahiasBean bahiasBean) {
		try {
			if (bahiasBean != null) {
				// The bean goes as the "bahia" extra, which BahiaMapaActivity reads back with
				// getParcelable.
				Intent intento = new Intent(mContext, BahiaMapaActivity.class);
				intento.putExtra("bahia", bahiasBean);
				startActivity(intento);

			} else {
				Toast.makeText(mContext,
						"Error en los datos de la Bahia",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			log(ERROR, e);
		}
	}

	@Override
	public void onClicTurnoBahia(BahiasBean bahiasBean) {
		try {
			if (bahiasBean != null) {
				Intent intento = new Intent(mContext, TurnoActivity.class);
				intento.putExtra("bahia", bahiasBean);
				// The extra "listaTurno" set to true goes along with the bay to TurnoActivity.
				intento.putExtra("listaTurno", true);
				startActivity(intento);

			} else {
				Toast.makeText(mContext,
						"Error en los datos de la Bahia",
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			log(ERROR, e);
		}
	}

	@Override
	protected void onGpsPoint(GpsPointBean gpsPointBean) {
		// Re-sorts the list in place and redraws it without downloading again.
		lastGpsPointBean = gpsPointBean;
		ordenarBahias();
		if (bahiaAdapter != null) {
			bahiaAdapter.notifyDataSetChanged();
		}
	}

	private void setDistanciaToBahia() {
		if (lastGpsPointBean != null && datos != null && datos.size() > 0) {
			for (BahiasBean b : datos) {
				b.distanciaEntre(lastGpsPointBean.getLatLng());
			}
		}
	}

	@Override
	public boolean onQueryTextChange(String s) {

		try {
			// Searches only when the box is empty or holds at least three characters: "ab" starts
			// nothing, while "abc" sends "ABC".
			if (s == null || s.isEmpty() || s.length() >= 3) {
				textoFiltrar = s;
				textoFiltrar = textoFiltrar.toUpperCase();
				new GetBahias().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		} catch (Exception e) {
			Utils.log(TAG, e);
		}

		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		try {
			textoFiltrar = s;
			textoFiltrar = textoFiltrar.toUpperCase();
			// A submit always searches, whatever the length, then hides the keyboard using the
			// search view's window token.
			new GetBahias().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
		} catch (Exception e) {
			Utils.log(TAG, e);
		}
		return true;
	}

}
