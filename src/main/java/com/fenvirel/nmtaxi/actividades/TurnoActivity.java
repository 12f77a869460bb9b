/*
 * Shows the list of turns (agents) for a bay and lets the user request or cancel a turn. While the
 * activity is resumed, a Timer keeps launching GetBahia. That task fetches bay data for
 * mBahiasBean's id (0 when none), keeps the first returned bay in mBahiasBean, fills the
 * TurnoAdapter grid, and sets the toolbar title and the visibility of the button row. The public
 * handlers solicitar and cancelar run GetTurno and Cancelarurno. A granted request triggers an
 * immediate GetBahia; a successful cancel speaks a message, updates button state, fetches pending
 * services and goes back after three seconds. onResume takes a wake lock and the keep-screen-on
 * flag, and onPause releases both and stops the timer.
 */
package com.fenvirel.nmtaxi.actividades;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.Turno;
import com.fenvirel.nmtaxi.framework.adapter.TurnoAdapter;
import com.fenvirel.nmtaxi.listener.OnTurnoChange;
import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.fenvirel.nmtaxi.modelo.RespuestaTurno;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TurnoActivity extends BaseActionBarActivity implements OnTurnoChange{
	/**
	 * Created with no data in onCreate; its rows are replaced each time a GetBahia result arrives.
	 */
	private TurnoAdapter turnoAdapter;
	private GridView listaTurno;
	private LinearLayout layoutBotnes;
	private MediaPlayer mMediaPlayer;
	/**
	 * Non-null only between onResume and onPause. onPause cancels and clears it, and the next
	 * onResume builds a new Timer, because a cancelled Timer cannot be scheduled again.
	 */
	private Timer timer;
	/**
	 * A new lock is created and acquired on every onResume and released in onPause if still held.
	 */
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Set from the "listaTurno" extra. When true, onFinishVentanaTurno leaves this window open.
	 */
	protected boolean desdeListaBahia = false;
	/**
	 * Starts as the "bahia" extra and is overwritten by each GetBahia result. Its id selects which
	 * bay the next poll asks for.
	 */
	private BahiasBean mBahiasBean;
	/**
	 * Cleared while ActualizarCodigoQR runs, so the refresh menu item cannot start a second
	 * request until the first finishes.
	 */
	private boolean swActualizarQR = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_turnosl);
		configurarActionBar(true);
		
		listaTurno = (GridView) findViewById(R.id.listaTurno);
		listaTurno.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(turnoAdapter != null){
					// The position indexes the adapter's current list. A tap on a turn with a
					// non-empty observation both speaks and toasts that text.
					if(turnoAdapter.getDatos() != null && turnoAdapter.getDatos().size() >0){
						Turno turno = turnoAdapter.getDatos().get(position);
						if(turno != null && !turno.getObservacion().isEmpty()){
							leerTexto(turno.getObservacion());
							miToast.show(turno.getObservacion());
						}
					}
				}
			}
		});
		layoutBotnes = (LinearLayout) findViewById(R.id.layoutBotnes);
		try {
			// Extras are optional. Without them mBahiasBean stays null, so the first GetBahia asks
			// for bay id 0.
			if(getIntent() != null && getIntent().getExtras() != null){
				mBahiasBean = getIntent().getExtras().getParcelable("bahia");
				desdeListaBahia = getIntent().getExtras().getBoolean("listaTurno");
			}
		} catch (Exception e) {
			log(Log.DEBUG, e);
		}
		turnoAdapter = new TurnoAdapter(mContext, null);
		turnoAdapter.setmOnTurnoChange(this);
		listaTurno.setAdapter(turnoAdapter);
		// MediaPlayer.create returns null if the sound cannot be prepared, which is why
		// onTurnoChange and onDestroy check for null.
		mMediaPlayer = MediaPlayer.create(this, R.raw.nmtaxi_turno);
	}
	
	// -----------------------------------------------------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_turno, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
			break;
			case R.id.action_qrcode:
				Intent intent = new Intent(mContext, MostrarQRActivity.class);
				// On Lollipop and later the QR screen opens with a shared-element transition from
				// the toolbar; older versions start it plainly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					String transitionName = getString(R.string.qr_transition_name);
					ActivityOptions transitionActivityOptions = ActivityOptions.makeSceneTransitionAnimation(this, toolbar, transitionName);
					startActivity(intent, transitionActivityOptions.toBundle());
				} else {
					startActivity(intent);
				}
			break;
			case R.id.action_refres_qrcode:
				if(swActualizarQR)
					new ActualizarCodigoQR().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
			break;
			case R.id.action_resetar_gps_service:
				try {
					// The GPS reset acts only during a jornada. A stopped LocalizacionService is
					// simply started; a running one is stopped and started again 3000 ms later,
					// and the tick callbacks do nothing.
					if(inJornada()){
						if(!Utils.isMyServiceRunning(mContext, LocalizacionService.class)){
							mContext.startService(new Intent(mContext, LocalizacionService.class));
						}else if(Utils.isMyServiceRunning(mContext, LocalizacionService.class)){
							stopService(new Intent(mContext, LocalizacionService.class));
				            new CountDownTimer(3000, 1000) {
								
								@Override
								public void onTick(long millisUntilFinished) {
								}
								
								@Override
								public void onFinish() {
									startService(new Intent(mContext, LocalizacionService.class));
								}
							}.start();
			            }
					}else{
						miToast.show("Debe iniciar Jornada");
					}
				} catch (Exception e) {
					Utils.log(TAG, e);
				}
			break;
		}
		return false;
	}
	// -----------------------------------------------------------------------------------
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
			// The lock flags wake and brighten the screen, and the window flag keeps it on while
			// this activity is visible.
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
			wakeLock.acquire();
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			log(Log.DEBUG, e);
		}
		// Polling starts on every resume, whether or not the wake lock setup succeeded.
		ejecutarTimer();
	}

	@Override
	public void onPause(){
		try {
			// The timer is cancelled first so no new GetBahia is launched. Tasks already in flight
			// still reach onPostExecute.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			try {
				getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				if (wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			} catch (Exception e) {
				Utils.log(TAG, e);
			}
		} catch (Exception e) {
			log(Log.DEBUG, e);
		}
		super.onPause();
	}

	// ***********************************************************************************
	// Metodos Privados
	// ***********************************************************************************

	// -----------------------------------------------------------------------------------
	// Timer
	private void ejecutarTimer() {
		try {
			timer = new Timer();
			// Scheduled at a fixed rate, so ticks keep their spacing regardless of how long each
			// launched task takes.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, with no initial delay and a CONSULTA_TURNO (15000 ms)
					// period. Each tick starts a separate GetBahia, so slow responses can overlap.
					new GetBahia().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
				}
			}, 0, Parametro.CONSULTA_TURNO);
		} catch (Exception e) {
			log(Log.DEBUG, e);
		}
	}

	// -----------------------------------------------------------------------------------
	@Override
	public void onTurnoChange(long turno) {
		// The sound is only started when it is not already playing, so quick repeated changes do
		// not restart it. The spoken text is always produced; for turn 3 it reads "Su turno es 3".
		if(mMediaPlayer != null && !mMediaPlayer.isPlaying()){
			mMediaPlayer.start();
		}
		leerTexto("Su turno es "+turno);
	}

	// -----------------------------------------------------------------------------------
	private void setDatos(BahiasBean bahia) {
		try {
			if(turnoAdapter != null){
				// Replaces the grid's rows with the bay's agents, then redraws it.
				turnoAdapter.setDatos(bahia.getAgentes());
				turnoAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			log(Log.DEBUG, e);
		}
	}

	// ------------------------------------------------------------------------------------

	public void solicitar(View view){
		new GetTurno().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
	}
	
	public void cancelar(View view){
		try {
			// Asks for confirmation before cancelling. The dialog cannot be dismissed by back or
			// outside taps, and the negative button has no listener, so it only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Cancelar turno");
			builder.setMessage("¿Desea cancelar el turno?");
			builder.setCancelable(false);
			builder.setNegativeButton(getText(R.string.boton_negativo), null);
			builder.setPositiveButton(getText(R.string.boton_positivo), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					new Cancelarurno().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
				}
			});
			builder.show();
		} catch (Exception e) {
			log(Log.DEBUG, e);
		}
	}
	
	// -----------------------------------------------------------------------------------
	@Override
	protected void onDestroy(){
		try {
			if (mMediaPlayer != null){
				mMediaPlayer.stop();
				mMediaPlayer.release();
			}
			mBahiasBean = null;
		} catch (IllegalStateException  e) {
			Utils.log(TAG,e);
		}
		super.onDestroy();
	}

	// -----------------------------------------------------------------------------------
	@Override
	protected void onFinishVentanaTurno() {
		// Closes the window only when it was not opened from the bay list.
		if(!desdeListaBahia)
			finalizarVentana();
	}

	@Override
	public void onBackPressed() {
	    // Skips back handling while finishing, for example when Cancelarurno's delayed
	    // onBackPressed fires after the activity is already closing.
	    if (!isFinishing()) {
	        super.onBackPressed();
	    }
	}
	
	public void turnoCancelado(){
		// Broadcasts the FINALIZAR_TURNO case under the "REQUEST_PROCESSED_POSITIONS_NMTAXI"
		// action for receivers elsewhere in the app.
		Intent intent = new Intent("REQUEST_PROCESSED_POSITIONS_NMTAXI");
		intent.putExtra("casoMensaje", FINALIZAR_TURNO);
		sendBroadcast(intent);
	}
	
	// -----------------------------------------------------------------------------------
	private class ActualizarCodigoQR extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			swActualizarQR = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a pool thread. The flag is restored in onPostExecute on the UI thread.
			NetworkUtilities.getCodigoQR(personaBean.getId());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			swActualizarQR = true;
		}
	}

	// ------------------------------------------------------------------------------------
	private class GetTurno extends AsyncTask<Void, Void, RespuestaTurno>{
		private ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Solicitando turno...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected RespuestaTurno doInBackground(Void... params) {
			return NetworkUtilities.getTurnoBahia(personaBean);
		}
		
		@Override
		protected void onPostExecute(RespuestaTurno result) {
			
			try {
				// The progress dialog is dismissed before the result is handled.
				if(pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
			} catch (Exception e) {
				Utils.log(TAG,e);
			}
			
			try {
				if(result != null){
					// The success flag is stored as the in-turn state, so a refused request stores
					// false.
					myPreferencia.setInTurno(result.getSuccess());
					if(result.getSuccess()){
						// Refreshes the grid right away instead of waiting for the next timer
						// tick.
						new GetBahia().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
					}
					String mensaje = result.getMensaje();	
					miToast.show(mensaje);	
					leerTexto(mensaje);
				} else {
					miToast.show("No tienes Internet para procesar esta solicitud");
					leerTexto("No tienes Internet para procesar esta solicitud");
				}
			} catch (Exception e) {
				Utils.log(TAG, e);
			}
		}
	}
	
	// ------------------------------------------------------------------------------------
	private class Cancelarurno extends AsyncTask<Void, Void, RespuestaTurno>{
		private ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mContext);
			pDialog.setMessage("Cancelando turno...");
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		@Override
		protected RespuestaTurno doInBackground(Void... params) {
			return NetworkUtilities.cancelarTurnoBahia(personaBean);
		}
		
		@Override
		protected void onPostExecute(RespuestaTurno result) {
			try {
				if(result != null){
					// On success, the order is: speak, update the button state, fetch pending
					// services, then after 3000 ms clear the bay cache and go back.
					if(result.getSuccess()){
						leerTexto("Turno cancelado");
						presedButton(true);
						setEstadoBoton(AccionesActivity.OCUPADO);
						new GetServicioPendiente().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
						CountDownTimer cTimer = new CountDownTimer(3000, 1000) {
							@Override
							public void onFinish() {
								Utils.limpiarCacheSinBahia(mContext);
								onBackPressed();
							}
							@Override
							public void onTick(long millisUntilFinished) {
							}
						};
						cTimer.start();
					}else{
						String mensaje = result.getMensaje();	
						leerTexto(mensaje);
						miToast.show(mensaje);
					}
				}else{
					miToast.show("No tienes Internet para procesar esta solicitud");
					leerTexto("No tienes Internet para procesar esta solicitud");
				}
			} catch (Exception e) {
				Utils.log(TAG, e);
			}
			try {
				// Unlike GetTurno, this task dismisses the progress dialog only after the result
				// has been handled.
				if(pDialog != null && pDialog.isShowing()){
					pDialog.dismiss();
				}
			} catch (Exception e) {
				Utils.log(TAG,e);
			}
		}
	}
	
	//------------------------------ GetBahia ------------------------------------------------	
	private class GetBahia extends AsyncTask<Void, Void, ArrayList<BahiasBean>>{
		
		@Override
		protected ArrayList<BahiasBean> doInBackground(Void... params) {
			// Bay id 0 is sent when no bay is known yet.
			return NetworkUtilities.getBahia(personaBean, mBahiasBean != null ? mBahiasBean.getId(): 0);
		}
		
		@Override
		protected void onPostExecute(ArrayList<BahiasBean> bahiasBeans) {
			super.onPostExecute(bahiasBeans);
			try {
				if(bahiasBeans != null){
					// Only the first bay of the list is used and kept for the next poll.
					if(bahiasBeans.size() > 0){
						mBahiasBean = bahiasBeans.get(0);
						if(mBahiasBean != null){
							setDatos(mBahiasBean);
							toolbar.setTitle(mBahiasBean.getNombre());
							// The bay decides whether the request and cancel buttons are shown.
							if(mBahiasBean.isOcultarBotones()){
								layoutBotnes.setVisibility(View.GONE);
							}else{
								layoutBotnes.setVisibility(View.VISIBLE);
							}
						}else{
							toolbar.setTitle(getText(R.string.titulo_turno));
							layoutBotnes.setVisibility(View.VISIBLE);
						}
					}else{
						// An empty list clears the grid and restores the default title.
						try {
							if(turnoAdapter != null){
								turnoAdapter.setDatos(new ArrayList<Turno>());
								turnoAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							log(Log.DEBUG, e);
						}
						toolbar.setTitle(getText(R.string.titulo_turno));
						layoutBotnes.setVisibility(View.VISIBLE);
					}
				}else{
					// A null result keeps the grid's previous rows, but resets the title and shows
					// the buttons.
					toolbar.setTitle(getText(R.string.titulo_turno));
					layoutBotnes.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				log(Log.DEBUG, e);
			}
		}
	}
}
