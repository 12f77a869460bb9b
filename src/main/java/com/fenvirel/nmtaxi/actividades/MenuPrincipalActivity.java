/*
 * Runs the app's main menu screen. Twelve image buttons open other screens, some gated by the
 * user's state. A slider switches the user between DISPONIBLE and OCUPADO. A side drawer holds
 * profile data and account actions, and a banner shows the current turn number and zone.
 * setDrawableBotonEstado draws a state and then stores it with setEstadoBoton, and most UI paths
 * go through it. onResume redraws the state, loads the logo and profile, checks the stored minimum
 * version and starts the turn timer; onPause stops that timer. Network work runs in AsyncTasks on
 * the thread pool executor and returns to the UI in onPostExecute.
 */
package com.fenvirel.nmtaxi.actividades;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.cuenta.LoginActivity;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.modelo.RespuestaTurno;
import com.fenvirel.nmtaxi.modelo.TurnoPrincipal;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity built on BaseActionBarActivity, whose shared members this class uses throughout:
 * mContext, miToast, myPreferencia, leerTexto, getEstadoBoton and setEstadoBoton. It overrides two
 * hooks, actualizarUITurno and onUpdateUIBoton, so that turn data and state changes are redrawn
 * here.
 */
public class MenuPrincipalActivity extends BaseActionBarActivity {

    /**
     * Time window in milliseconds within which a second back press closes the screen; compared
     * against tiempoPrimerClick in onBackPressed.
     */
    private static final int INTERVALO = 2000;
    // flag para detectar si se desea cerrar la app.
    private long tiempoPrimerClick;

    private NavigationView navviewLeft;

    /**
     * Accounts of the app's account type, read in onStart and read again just before logout so the
     * dialog and the removal use the current list.
     */
    private Account[] accounts;
    private TextView txtUsuario;
    private TextView txtRolUsuario;
    private TextView txtMembresia;
    private ImageView imagenPerfil;
    private LinearLayout layoutTurno;

    private TextView txtTurno;
    private TextView txtNombreBahia;

    private AccountManager mAccountManager;

    private ImageButton imBtn1;
    private ImageButton imBtn2;
    private ImageButton imBtn3;
    private ImageButton imBtn4;
    private ImageButton imBtn5;
    private ImageButton imBtn6;
    private ImageButton imBtn7;
    private ImageButton imBtn8;
    private ImageButton imBtn9;
    private ImageButton imBtn10;
    private ImageButton imBtn11;
    private ImageButton imBtn12;
    private Button btnEstadoMenuPrincipal2;
    private SeekBar botonEstadoTaxista;
    /**
     * User loaded from UserBeanDao in onResume; used by the profile header, the profile screen
     * extra, the status lookup and both token tasks, and stays null until onResume has run
     * successfully.
     */
    private PersonaBean personaBean;
    private DrawerLayout drawerLayout;
    private ImageView imageView4;

    /**
     * True while a GetStatusMe task is running, so setAccionBotonEstado starts at most one lookup
     * at a time; set in onPreExecute and cleared on finish or cancel.
     */
    private boolean swStatusMe = false;
    /**
     * Periodic timer that calls validarTurno every 2000 ms; cancelled and set to null in onPause
     * and before a new one is built.
     */
    private Timer timerActualizarTurno;
    /**
     * One-shot 1.5 s countdown whose onFinish starts timerActualizarTurno, so polling begins a
     * moment after the first direct validarTurno call.
     */
    private CountDownTimer timerAux;

    /**
     * Single click handler for the twelve grid buttons, dispatching on the view id; each button
     * gets its own instance, but the class holds no state, so the instances behave the same.
     */
    private class OnClicImageButton implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageButton10: {
                    Intent chatActivity = new Intent(mContext, ChatActivity.class);
                    startActivity(chatActivity);
                    break;
                }
                // The turn screen opens only when the state is DISPONIBLE; BLOQUEADO and
                // SUSPENDIDO get their own spoken and shown message, and any other state gets the
                // "must be available" message.
                case R.id.imageButton6: {

                    if (getEstadoBoton() == AccionesActivity.BLOQUEADO) {
                        miToast.show("Usted se encuentra bloqueado");
                        leerTexto("Usted se encuentra bloqueado");
                    } else if (getEstadoBoton() == AccionesActivity.SUSPENDIDO) {
                        miToast.show("Usted se encuentra suspendido");
                        leerTexto("Usted se encuentra suspendido");
                    } else {
                        if (getEstadoBoton() == AccionesActivity.DISPONIBLE) {
                            Intent turnoActivity = new Intent(mContext, TurnoActivity.class);
                            startActivity(turnoActivity);
                        } else {
                            miToast.show("Debes estar disponible");
                            leerTexto("Debes estar disponible");
                        }
                    }

                    break;
                }
                case R.id.imageButton9: {
                    Intent bahiaActivity = new Intent(mContext, BahiaActivity.class);
                    startActivity(bahiaActivity);
                    break;
                }
                case R.id.imageButton5: {
                    Intent solicitarServicioActivity = new Intent(mContext, SolicitarServicioActivity.class);
                    startActivity(solicitarServicioActivity);

                    break;
                }
                case R.id.imageButton4: {
                    Intent MenuOpcionesActivity = new Intent(mContext, MenuOpciones.class);
                    startActivity(MenuOpcionesActivity);
                    break;
                }
                case R.id.imageButton: {
                    Intent mapaActivity = new Intent(mContext, MapaActivity.class);
                    startActivity(mapaActivity);
                    break;
                }
                // The actions screen is refused only for BLOQUEADO and SUSPENDIDO; every other
                // state, including SIN_ESTADO, can open it.
                case R.id.imageButton3: {
                    if (getEstadoBoton() == AccionesActivity.BLOQUEADO) {
                        miToast.show("Usted se encuentra bloqueado");
                        leerTexto("Usted se encuentra bloqueado");
                    } else if (getEstadoBoton() == AccionesActivity.SUSPENDIDO) {
                        miToast.show("Usted se encuentra suspendido");
                        leerTexto("Usted se encuentra suspendido");
                    } else {
                        Intent accionesActivity = new Intent(mContext, AccionesActivity.class);
                        startActivity(accionesActivity);
                    }
                    break;
                }
                case R.id.imageButton8: {
                    Intent listaServicioActivity = new Intent(mContext, ListaServicioActivity.class);
                    startActivity(listaServicioActivity);
                    break;
                }
                case R.id.imageButton7: {
                    Intent taximetroActivity = new Intent(mContext, TaximetroActivity.class);
                    startActivity(taximetroActivity);
                    break;
                }
                // A ground service needs three checks in order: a started jornada, no running
                // service, and state DISPONIBLE. Only then is the confirmation dialog shown.
                case R.id.imageButton2:
                    if (inJornada()) {
                        if (inServicio()) {
                            miToast.show("Accion no disponble durante un servicio");
                            // Returning here leaves onClick at once, which has the same effect as
                            // the break at the end of this case.
                            return;
                        }
                        if (getEstadoBoton() == AccionesActivity.DISPONIBLE) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Advertencia");
                            builder.setMessage("Confirme si es servicio por tierra");

                            builder.setNegativeButton(mContext.getString(R.string.boton_cancelar), null);
                            // On confirmation the state becomes SERVICIO_TIERRA, which
                            // setDrawableBotonEstado draws like OCUPADO, with the slider at its
                            // low end. The taximeter is then started before its screen is opened.
                            builder.setPositiveButton(mContext.getString(R.string.boton_aceptar), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    try {
                                        dialog.dismiss();
                                        dialog.cancel();

                                        miToast.show("Servicio por tierra");
                                        leerTexto("Servicio por tierra");
                                        // The state is stored first so that getEstadoBoton on the
                                        // next line returns SERVICIO_TIERRA for the drawing step.
                                        setEstadoBoton(AccionesActivity.SERVICIO_TIERRA);
                                        setDrawableBotonEstado(getEstadoBoton());
                                        presedButton(true);

                                        iniciarTaximetro();

                                        leerTexto("taxímetro iniciado");
                                        Intent taximetroActivity = new Intent(mContext, TaximetroActivity.class);
                                        startActivity(taximetroActivity);

                                    } catch (Exception ex) {

                                        log(Log.DEBUG, ex);
                                    }

                                }
                            });
                            builder.setCancelable(false);
                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            miToast.show("Debes estar disponible");
                            leerTexto("Debes estar disponible");
                        }
                    } else {
                        miToast.show("Debe iniciar jornada para indicar un Servicio por Tierra");
                    }
                    break;
                // The offers list has the same gates as the ground service: jornada started, no
                // running service, state DISPONIBLE. Each refusal shows a toast but speaks
                // nothing.
                case R.id.imageButton11:
                    if (inJornada()) {
                        if (inServicio()) {
                            miToast.show("Accion no disponble durante un servicio");
                        } else {
                            if (getEstadoBoton() == AccionesActivity.DISPONIBLE) {
                                Intent ofertasActivitys = new Intent(mContext, ListaOfertaServicioActivity.class);
                                // Passes false for fromMqtt, telling ListaOfertaServicioActivity
                                // the list was opened from this menu.
                                ofertasActivitys.putExtra("fromMqtt", false);
                                startActivity(ofertasActivitys);
                            } else {
                                miToast.show("Debes estar disponible");
                            }
                        }
                    } else {
                        miToast.show("Debe iniciar jornada");
                    }
                    break;
                // Emergency confirmation built from a custom layout, so its buttons are looked up
                // in the inflated view rather than set through the builder.
                case R.id.imageButton12:
                    try {

                        android.support.v7.app.AlertDialog.Builder dialogo = new android.support.v7.app.AlertDialog.Builder(mContext);

                        //Obtenemos el inflater de la activity
                        LayoutInflater inflater = getLayoutInflater();

                        //Inflamos el layout sobre la vista y lo establecemos
                        //al AlertDialog.Builder
                        View view = inflater.inflate(R.layout.view_dialog_emergencia, null);
                        dialogo.setView(view);

                        // Declared final so the two button listeners below can close this same
                        // dialog instance.
                        final android.support.v7.app.AlertDialog aDialog = dialogo.create();

                        Button btncancelar = (Button) view.findViewById(R.id.btnCancelar);
                        if (btncancelar != null) {
                            btncancelar.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (aDialog != null) {
                                            aDialog.dismiss();
                                        }

                                    } catch (Exception ex) {
                                        log(Log.DEBUG, ex);
                                    }
                                }

                            });
                        }

                        Button botonEmergencia = (Button) view.findViewById(R.id.btnEmegencia);
                        if (botonEmergencia != null) {
                            botonEmergencia.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (aDialog != null) {
                                            aDialog.dismiss();
                                        }

                                    } catch (Exception ex) {
                                        log(Log.DEBUG, ex);
                                    }
                                    // The emergency screen opens even when dismissing the dialog
                                    // threw, because the start is outside the try block.
                                    Intent emergenciaActivity = new Intent(mContext, EmergenciaActivity.class);
                                    startActivity(emergenciaActivity);
                                }
                            });
                        }

                        // Not cancelable, so a back press or an outside touch does not close it;
                        // only the two layout buttons do.
                        aDialog.setCancelable(false);
                        aDialog.show();
                    } catch (Exception ex) {
                        log(Log.DEBUG, ex);
                    }

                    break;
            }
        }
    }

    /**
     * Slider bounds: progress is held between 17 and 85. Positions above 50 count as DISPONIBLE
     * and positions at or below 50 as OCUPADO when a drag ends.
     */
    private int progresoInicial = 17;
    private int progresoFinal = 85;
    /**
     * Net count of progress changes during one drag: plus one for each rise and minus one for each
     * fall or repeat. Reset when a touch starts.
     */
    private int startProgrees = 0;
    /**
     * Last progress value seen in onProgressChanged, used to tell whether the next change is a
     * rise or a fall.
     */
    private int endProgrees = 0;

    /**
     * Builds the views, wires the grid buttons and the status slider, and asks Firebase for the
     * instance token. Drawing the state, loading the user and starting timers are all left to
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_principal);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.appbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            // The action bar is given a transparent background and no title, so the toolbar from
            // the layout shows through.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        imageView4 = (ImageView) findViewById(R.id.imageView4);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_menu_principal);


        navviewLeft = (NavigationView) findViewById(R.id.navviewLeft);


        // The drawer header must be inflated and its text and image views looked up before
        // onResume calls cargarPerfil, which writes into them.
        setupNavigationDrawerContent(navviewLeft);

        layoutTurno = (LinearLayout) findViewById(R.id.layoutTurno);
        txtTurno = (TextView) findViewById(R.id.txtTurno);
        txtNombreBahia = (TextView) findViewById(R.id.txtNombreBahia);

        imBtn1 = (ImageButton) findViewById(R.id.imageButton);
        imBtn2 = (ImageButton) findViewById(R.id.imageButton2);
        imBtn3 = (ImageButton) findViewById(R.id.imageButton3);
        imBtn4 = (ImageButton) findViewById(R.id.imageButton4);
        imBtn5 = (ImageButton) findViewById(R.id.imageButton5);
        imBtn6 = (ImageButton) findViewById(R.id.imageButton6);
        imBtn7 = (ImageButton) findViewById(R.id.imageButton7);
        imBtn8 = (ImageButton) findViewById(R.id.imageButton8);
        imBtn9 = (ImageButton) findViewById(R.id.imageButton9);
        imBtn10 = (ImageButton) findViewById(R.id.imageButton10);
        imBtn11 = (ImageButton) findViewById(R.id.imageButton11);
        imBtn12 = (ImageButton) findViewById(R.id.imageButton12);


        // All twelve buttons share OnClicImageButton, which tells them apart by id, so a new
        // button needs both a case there and a listener here.
        imBtn1.setOnClickListener(new OnClicImageButton());
        imBtn2.setOnClickListener(new OnClicImageButton());
        imBtn3.setOnClickListener(new OnClicImageButton());
        imBtn4.setOnClickListener(new OnClicImageButton());
        imBtn5.setOnClickListener(new OnClicImageButton());
        imBtn6.setOnClickListener(new OnClicImageButton());
        imBtn7.setOnClickListener(new OnClicImageButton());
        imBtn8.setOnClickListener(new OnClicImageButton());
        imBtn9.setOnClickListener(new OnClicImageButton());
        imBtn10.setOnClickListener(new OnClicImageButton());
        imBtn11.setOnClickListener(new OnClicImageButton());
        imBtn12.setOnClickListener(new OnClicImageButton());

        btnEstadoMenuPrincipal2 = (Button) findViewById(R.id.btnEstadoMenuPrincipal2);
        botonEstadoTaxista = (SeekBar) findViewById(R.id.btnEstadoMenuPrincipal);

        // Turns a drag on the slider into a state change. A long enough drag snaps to one end and
        // applies DISPONIBLE or OCUPADO; a short or back-and-forth one redraws the old state.
        botonEstadoTaxista.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // A move equal to endProgrees falls into the else branch and also decrements. The
                // first event after a touch counts as a rise whenever the progress is above 0,
                // because endProgrees was reset to 0.
                if (progress > endProgrees) {
                    //Probablemente el SeekBar cambió a DISPONIBLE
                    endProgrees = progress;
                    startProgrees++;
                } else {
                    //Probablemente el SeekBar cambió a INACTIVO
                    endProgrees = progress;
                    startProgrees--;
                }

                // Clamps the thumb to 17..85. The setProgress call runs this listener again with
                // the bound value, and that call is counted too.
                if (progress < progresoInicial) {
                    seekBar.setProgress(progresoInicial);
                } else if (progress > progresoFinal) {
                    seekBar.setProgress(progresoFinal);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Both counters start from zero for each drag, so the net count in
                // onStopTrackingTouch covers only this touch.
                startProgrees = endProgrees = 0;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int estadoAnterior = getEstadoBoton();

                // Needs a net count of more than 10 in either direction. For example, 30 rising
                // events give 30, and the end position decides the state. Twenty rises followed by
                // 15 falls give 5, which is too small, so the earlier state is redrawn.
                if (Math.abs(startProgrees) > 10) {
                    int valorBoton;
                    // The final position decides, not the count's sign: progress 85 gives
                    // DISPONIBLE and progress 17 gives OCUPADO, with 50 as the cut-off.
                    if (seekBar.getProgress() > 50) {
                        seekBar.setProgress(progresoFinal);
                        valorBoton = AccionesActivity.DISPONIBLE;
                    } else {
                        seekBar.setProgress(progresoInicial);
                        valorBoton = AccionesActivity.OCUPADO;
                    }
                    setAccionBotonEstado(valorBoton);
                } else {
                    // Redrawing the stored state puts the thumb back at 17 or 85, or hides the
                    // slider if the state is not one it shows.
                    setDrawableBotonEstado(estadoAnterior);
                }
            }
        });

        // Get token
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    // Runs when the token request finishes. A successful token is passed to
                    // onNewToken; a failure is only logged with the task's exception.
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        try {
                            if (task != null && task.isSuccessful()) {
                                String token = task.getResult().getToken();
                                onNewToken(token);
                            } else {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                            }
                        } catch (Exception ex) {
                            Utils.log(TAG, ex);
                        }
                    }
                });
    }

    /**
     * Applies a state picked on the slider. It checks, in order: connectivity, an active turn, a
     * running service, and then whether the state needs a server status lookup or can be drawn
     * directly.
     */
    private void setAccionBotonEstado(int nuevoEstado) {
        // Without a connection nothing changes: a toast is shown and the current stored state is
        // redrawn, which moves the thumb back.
        if (Utils.isOnline(mContext)) {
            boolean continueNextStep = true;

            // While a turn is held, choosing OCUPADO clears the turn and hides its banner, and any
            // other choice keeps DISPONIBLE. In both cases the method stops here without calling
            // presedButton.
            if (myPreferencia.inTurno()) {
                if (nuevoEstado == AccionesActivity.OCUPADO) {
                    ocultarLayoutYQuitarTurno();
                    setDrawableBotonEstado(AccionesActivity.OCUPADO);
                } else {
                    setDrawableBotonEstado(AccionesActivity.DISPONIBLE);
                }
                continueNextStep = false;
            } else if (inServicio()) {
                miToast.show("Acción no disponble durante un servicio");
                continueNextStep = false;
            }

            if (continueNextStep) {
                //Validar estado del usuario
                //Bloqueado = 21 Suspendido = 7
                if (nuevoEstado == AccionesActivity.SUSPENDIDO || nuevoEstado == AccionesActivity.BLOQUEADO) {
                    // For these two states the server is asked for the reason instead of drawing
                    // them; swStatusMe stops a second request while one is pending.
                    if (!swStatusMe) {
                        new GetStatusMe().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    // Normal path: draw and store the new state, then call presedButton with true.
                    setDrawableBotonEstado(nuevoEstado);
                    presedButton(true);
                }
            }
        } else {
            miToast.show("Sin internet");
            setDrawableBotonEstado(getEstadoBoton());
        }
    }

    /**
     * The home icon in the action bar opens the left drawer; the method always returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //respond to menu item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                drawerLayout.openDrawer(navviewLeft);
        }
        return false;
    }

    /**
     * Shows a logo from the app's external files folder "empresa/app_logo.png". It does this only
     * when that folder exists and the file decodes to a bitmap; otherwise the layout's default
     * image stays.
     */
    private void cargarFotoEmpresa() {
        File folder = new File(mContext.getExternalFilesDir(""), "empresa");

        String nombreCarpetaEmpresa = folder.getPath();

        if (folder.isDirectory() == true) {

            String fotoNombre = nombreCarpetaEmpresa + "/app_logo.png";

            //Carga la imagen en bits
            Bitmap bm = Utils.getBitMap(fotoNombre);

            if (bm != null) {
                //Muestro la imagen en pantalla
                imageView4.setImageBitmap(bm);
            }

        }

    }


    /**
     * Works out which state to draw when the screen resumes or when the base class asks for a
     * refresh. Outside a jornada only SUSPENDIDO is kept. Inside a jornada, an active state also
     * makes sure the location service is running.
     */
    private void configurarBotonEstado() {
        try {
            int estadoBoton = getEstadoBoton();

            // Without a jornada every state except SUSPENDIDO, BLOQUEADO included, is drawn and
            // stored as SIN_ESTADO, so the inactive button shows.
            if (inJornada() == false) {
                //CASO INACTIVO
                if (estadoBoton != AccionesActivity.SUSPENDIDO) {
                    estadoBoton = AccionesActivity.SIN_ESTADO;
                }
            } else {
                //CASO INICIAR JORNADA
                if (estadoBoton != AccionesActivity.SIN_ESTADO && estadoBoton != AccionesActivity.SUSPENDIDO) {
                    // The location service is started only for states other than SIN_ESTADO and
                    // SUSPENDIDO, and only if it is not running already, so resumes do not start
                    // it twice.
                    if (!Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                        mContext.startService(new Intent(mContext, LocalizacionService.class));
                    }
                }
            }

            setDrawableBotonEstado(estadoBoton);

        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
    }


    /**
     * Draws one state and then stores it. OCUPADO, SERVICIO_TIERRA, DISPONIBLE and ERROR_RTC use
     * the slider; every other value uses the plain button. The button's background and text are
     * set in every case, even when it is hidden.
     */
    private void setDrawableBotonEstado(int nuevoEstado) {

        Drawable drwBotonSeleccionado = null;
        CharSequence textoBoton = "";
        // The text size is reset on every call, before the state is chosen, so all states share
        // the same size.
        btnEstadoMenuPrincipal2.setTextSize(27);
        switch (nuevoEstado) {
            // SERVICIO_TIERRA shares the OCUPADO look: slider visible with the ocupado background
            // and the thumb at the low bound.
            case AccionesActivity.SERVICIO_TIERRA:
            case AccionesActivity.OCUPADO:
                //Ocupado
                btnEstadoMenuPrincipal2.setVisibility(View.GONE);
                botonEstadoTaxista.setVisibility(View.VISIBLE);

                botonEstadoTaxista.setBackgroundResource(R.drawable.ocupado);;
                // Moving the thumb here fires onProgressChanged, but the counters it changes are
                // reset when the next drag starts.
                botonEstadoTaxista.setProgress(progresoInicial);

                drwBotonSeleccionado = drwOcupado;
                textoBoton = mContext.getText(R.string.str_ocupado);
                break;

            case AccionesActivity.DISPONIBLE:
            case AccionesActivity.ERROR_RTC:
                //Disponible
                btnEstadoMenuPrincipal2.setVisibility(View.GONE);
                botonEstadoTaxista.setVisibility(View.VISIBLE);

                botonEstadoTaxista.setBackgroundResource(R.drawable.disponiblee);;
                botonEstadoTaxista.setProgress(progresoFinal);

                drwBotonSeleccionado = drwDisponible;
                textoBoton = mContext.getText(R.string.str_disponible);
                break;
            // SUSPENDIDO and BLOQUEADO hide the slider, so the user cannot drag out of them; only
            // the plain button with the matching drawable and text shows.
            case AccionesActivity.SUSPENDIDO:
                //Suspendido
                btnEstadoMenuPrincipal2.setVisibility(View.VISIBLE);
                botonEstadoTaxista.setVisibility(View.GONE);
                drwBotonSeleccionado = drwSuspendido;
                textoBoton = mContext.getText(R.string.str_suspendido);
                break;
            case AccionesActivity.BLOQUEADO:
                //Bloqueado
                btnEstadoMenuPrincipal2.setVisibility(View.VISIBLE);
                botonEstadoTaxista.setVisibility(View.GONE);
                drwBotonSeleccionado = drwBloqueado;
                textoBoton = mContext.getText(R.string.str_bloqueado);
                break;
            // Covers SIN_ESTADO and any value not listed above, all shown as the grey inactive
            // button.
            default:
                //Inactivo
                btnEstadoMenuPrincipal2.setVisibility(View.VISIBLE);
                botonEstadoTaxista.setVisibility(View.GONE);
                drwBotonSeleccionado = drwGris;
                textoBoton = mContext.getText(R.string.str_inactivo);
                break;
        }

        // setBackground exists from API 16 on; older versions use setBackgroundDrawable for the
        // same result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnEstadoMenuPrincipal2.setBackground(drwBotonSeleccionado);
        } else {
            btnEstadoMenuPrincipal2.setBackgroundDrawable(drwBotonSeleccionado);
        }
        btnEstadoMenuPrincipal2.setText(textoBoton);
        // Storing the state last means a value is saved only after the drawing code ran for it.
        setEstadoBoton(nuevoEstado);
    }


    /**
     * Refreshes everything that may have changed while the screen was hidden. Each group of steps
     * has its own try block so that one failure does not skip the rest: state button, logo,
     * profile and turn timer, version check, service chat icon, and turn announcement flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        configurarBotonEstado();
        cargarFotoEmpresa();

        try {
            // The profile and the turn timer are in the same try block, so if loading the user
            // fails, the timer is not started on this resume.
            personaBean = UserBeanDao.getInstance(mContext).getUserBean();
            cargarPerfil(personaBean.getImagenPerfil());
            crearTimerTurno();
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }

        try {
            // Minimum version stored under "versionApk", with 0 when nothing is stored. Because an
            // installed versionCode is never below 0, the dialog then does not appear.
            int versionWeb = mSharedPreferences.getInt("versionApk", 0);
            int miVersionApk = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            // Example: stored version 12 and installed version 10 set OCUPADO and show a dialog
            // that cannot be dismissed; with installed version 12, nothing happens.
            if (miVersionApk < versionWeb) {

                // Only the stored state changes here; the button drawn by configurarBotonEstado
                // earlier in onResume is not redrawn.
                setEstadoBoton(AccionesActivity.OCUPADO);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("Nueva versión");
                builder.setMessage("Existe una nueva versión del sistema actualizala o comunicate con el administrador del sistema para poder continuar .")
                        .setCancelable(false)
                        .setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            }
                        })
                        .setNegativeButton("Ahora no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // "Ahora no" closes this screen, so the menu cannot be used on the
                                // outdated version without updating.
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();

                alert.show();

            }
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }

        try {
            // Uses the base class's notification DAO: a current service switches the service list
            // button to an animated background, and no service restores the plain one.
            if (mNotificacionDao != null) {
                if (mNotificacionDao.getServicioActual() != null) {

                    imBtn8.setBackgroundResource(R.drawable.ic_menu_chat_on);
                    // The cast needs R.drawable.ic_menu_chat_on to be an animation drawable; a
                    // ClassCastException would be caught and logged below.
                    AnimationDrawable animation = (AnimationDrawable) imBtn8.getBackground();
                    animation.start();

                } else {
                    imBtn8.setBackgroundResource(R.drawable.chat);
                }
            }
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }

        try {
            // Setting both flags makes the next validarTurno that finds a turn announce zone and
            // number once.
            myPreferencia.setCambioTurno(true);
            myPreferencia.setCambioZona(true);
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
    }

    /**
     * Redraws the turn banner from a TurnoPrincipal when a turn is held. A null turn falls back to
     * the number and zone stored in preferences; an unsuccessful turn, or no stored number, clears
     * the turn.
     */
    @Override
    protected void actualizarUITurno(TurnoPrincipal turno) {

        try {
            // Not holding a turn always ends with the turn flag cleared and the banner hidden.
            if (myPreferencia.inTurno()) {
                try {
                    if (turno != null) {
                        if (turno.isSuccess()) {
                            if (txtTurno != null) {
                                txtTurno.setText(turno.getTurnoString());
                            }

                            if (txtNombreBahia != null) {
                                txtNombreBahia.setText(turno.getLabel());
                            }

                            // The zoom animation starts only when the banner becomes visible, so
                            // repeated updates do not restart the ping-pong loop run by the two
                            // animation listeners.
                            if (layoutTurno.getVisibility() != View.VISIBLE) {
                                layoutTurno.setVisibility(View.VISIBLE);

                                final Animation animAlpha = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out);
                                layoutTurno.startAnimation(animAlpha);
                                animAlpha.setAnimationListener(new EscucharAminacionIn());

                            }

                        } else {
                            // An unsuccessful response clears the turn flag as well as hiding the
                            // banner.
                            ocultarLayoutYQuitarTurno();
                        }

                    } else {
                        // No turn object: the stored turn number is used, and a value of 0 or less
                        // counts as no turn.
                        int turnoNumero = myPreferencia.getTurnoNumber();
                        if (turnoNumero > 0) {

                            if (txtNombreBahia != null) {
                                txtNombreBahia.setText(myPreferencia.getTurnoZona());
                            }

                            if (txtNombreBahia != null) {
                                // Numbers 1 to 9 get a leading zero: 7 is shown as "07", while 12
                                // is shown as "12".
                                if (turnoNumero > 0 && turnoNumero < 10) {
                                    txtTurno.setText("0" + String.valueOf(turnoNumero));
                                } else {
                                    txtTurno.setText(String.valueOf(turnoNumero));
                                }
                            }

                            if (layoutTurno.getVisibility() != View.VISIBLE) {
                                layoutTurno.setVisibility(View.VISIBLE);

                                final Animation animAlpha = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out);
                                layoutTurno.startAnimation(animAlpha);
                                animAlpha.setAnimationListener(new EscucharAminacionIn());
                            }


                        } else {
                            ocultarLayoutYQuitarTurno();
                        }


                    }
                } catch (Exception ex) {
                    Utils.log(TAG, ex);

                }
            } else {
                ocultarLayoutYQuitarTurno();
            }
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }

    }

    @Override
    public void onStop() {
        // Be sure to call the super class.
        super.onStop();
    }

    /**
     * Hides the turn banner without touching the turn flag, then starts a GetServicioPendiente
     * task every time it runs, including when the banner was already hidden.
     */
    private void ocultarLayoutTurno() {
        try {
            if (layoutTurno != null) {

                layoutTurno.clearAnimation();
                layoutTurno.setAnimation(null);
                layoutTurno.setVisibility(View.GONE);
            }
            // Runs even when layoutTurno is null, because it is outside that check.
            new GetServicioPendiente().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }
    }

    /**
     * Clears the turn flag first, so validarTurno and the animation listeners see no turn from
     * then on.
     */
    private void ocultarLayoutYQuitarTurno() {
        myPreferencia.setInTurno(false);
        ocultarLayoutTurno();
    }

    @Override
    protected void onPause() {
        // The turn timer, and the delay that starts it, are stopped while the screen is not in
        // front; onResume builds them again.
        ocultarLayoutTurno();

        if (timerAux != null) {
            timerAux.cancel();
        }
        if (timerActualizarTurno != null) {
            timerActualizarTurno.cancel();
            timerActualizarTurno = null;
        }

        super.onPause();
    }

    /**
     * Gets the account manager and reads the app's accounts each time the screen starts, then
     * stores false under "login".
     */
    @Override
    protected void onStart() {
        super.onStart();

        mAccountManager = AccountManager.get(this);

        // Without GET_ACCOUNTS the method returns early: accounts stays as it was and the "login"
        // flag is not reset.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return;
        }
        // Accounts are matched by the app's own account type string, the same one used again at
        // logout.
        accounts = mAccountManager.getAccountsByType("com.fenvirel.nmtaxi");

        // commit writes the preference synchronously before onStart returns.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("login", false);
        editor.commit();

    }

    /**
     * Builds the drawer: it inflates and attaches a header whose views cargarPerfil fills later,
     * and handles each menu item by opening a screen or, for logout, running the sign-out
     * sequence.
     */
    private void setupNavigationDrawerContent(NavigationView navigationView) {

        // Inflated with no parent and added with addHeaderView, so the header view references stay
        // valid for the life of the screen.
        View navigationHeader = LayoutInflater.from(this).inflate(R.layout.header_navview, null);
        txtUsuario = (TextView) navigationHeader.findViewById(R.id.txtUsuario);
        txtRolUsuario = (TextView) navigationHeader.findViewById(R.id.txtRolUsuario);
        imagenPerfil = (CircleImageView) navigationHeader.findViewById(R.id.profile_image);
        txtMembresia = (TextView) navigationHeader.findViewById(R.id.txtMembresia);

        navigationView.addHeaderView(navigationHeader);

        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(final MenuItem menuItem) {
                        switch (menuItem.getItemId()) {

                            // Logout needs at least one account; the first account's name is shown
                            // in the confirmation and is the one removed.
                            case R.id.action_cerra_session: {
                                accounts = mAccountManager.getAccountsByType("com.fenvirel.nmtaxi");
                                if (accounts != null && accounts.length > 0) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setIcon(android.R.drawable.ic_menu_set_as);
                                    builder.setTitle(mContext.getString(R.string.cerrar_sesion));
                                    builder.setMessage(mContext.getString(R.string.dialogo_cerrar_sesion) + " " + accounts[0].name + "?");
                                    builder.setPositiveButton(mContext.getString(R.string.boton_positivo), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Local state is cleared before the account is
                                            // removed: turn flag, jornada, cache and topic
                                            // subscription. It is cleared even if the removal
                                            // below does not succeed.
                                            myPreferencia.setInTurno(false);
                                            setInJornada(false);
                                            Utils.limpiarCacheSinBahia(mContext);
                                            unsubscribeToTopic();


                                            // removeAccountExplicitly exists from API 22; older
                                            // versions use the asynchronous removeAccount.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                                // The password, the location service and the server
                                                // update are handled only when the removal returns
                                                // true; otherwise the user stays on this screen.
                                                if (mAccountManager.removeAccountExplicitly(accounts[0])) {
                                                    mAccountManager.clearPassword(accounts[0]);

                                                    if (Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                                                        Intent iResidor = new Intent(mContext, LocalizacionService.class);
                                                        mContext.stopService(iResidor);
                                                    }

                                                    new TareaLimpiarGCM().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, personaBean);
                                                }
                                            } else {
                                                // The new Handler binds the callback to the current
                                                // thread's looper, the main thread when called from
                                                // a dialog click. The callback does the same
                                                // clean-up as the branch above without reading the
                                                // future's result.
                                                mAccountManager.removeAccount(accounts[0], new AccountManagerCallback<Boolean>() {

                                                    @Override
                                                    public void run(AccountManagerFuture<Boolean> future) {
                                                        mAccountManager.clearPassword(accounts[0]);
                                                        if (Utils.isMyServiceRunning(mContext, LocalizacionService.class)) {
                                                            Intent iResidor = new Intent(mContext, LocalizacionService.class);
                                                            mContext.stopService(iResidor);
                                                        }

                                                        new TareaLimpiarGCM().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, personaBean);
                                                    }
                                                }, new Handler());
                                            }
                                        }
                                    });

                                    builder.setNegativeButton(mContext.getString(R.string.boton_negativo), null);
                                    AlertDialog alert = builder.show();
                                } else {
                                    Toast.makeText(mContext, "No es posible realizar esta operación en este momento, cierre y abra la aplicación", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            }
                            case R.id.action_mensaje: {
                                Intent mensajeActivity = new Intent(mContext, NotificacionesReporteActivity.class);
                                startActivity(mensajeActivity);
                                break;
                            }
                            case R.id.action_calificar_app: {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                break;
                            }
                            // The loaded user is passed to the profile screen as the "userBean"
                            // extra, so PersonaBean must be storable in an Intent extra.
                            case R.id.perfil: {
                                Intent perfilIntent = new Intent(mContext, MiPerfilActivity.class);
                                perfilIntent.putExtra("userBean", personaBean);
                                startActivity(perfilIntent);
                                break;
                            }
                            case R.id.action_taximetro: {
                                Intent taximetroActivity = new Intent(mContext, TaximetroActivity.class);
                                startActivity(taximetroActivity);
                                break;
                            }
                            case R.id.action_lista_pagos: {
                                Intent pagosActivity = new Intent(mContext, PagosActivity.class);
                                startActivity(pagosActivity);
                                break;
                            }
                            case R.id.action_lista_deudas: {
                                Intent deudasActivity = new Intent(mContext, DeudasActivity.class);
                                startActivity(deudasActivity);
                                break;
                            }
                            case R.id.action_configuracion: {
                                Intent intent = new Intent(mContext, PrefenciaActivity.class);
                                startActivity(intent);
                                break;
                            }
                            // The support link comes from myUrlSoporte; a null or unusable value
                            // throws, and the exception is caught and logged.
                            case R.id.action_soporte: {
                                try {
                                    Intent intentSoporte = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrlSoporte));
                                    startActivity(intentSoporte);
                                } catch (Exception ex) {
                                    log(Log.DEBUG, ex);
                                }
                                break;
                            }
                        }

                        // Returning false means the tapped item is not shown as selected in the
                        // drawer.
                        return false;
                    }
                });
    }

    /**
     * Builds a three-line connection report: device connectivity, the result of
     * NetworkUtilities.executeCommand, and "normal" only when both pass. Both checks run on the
     * calling thread.
     */
    private void probarConexion() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Prueba de conexión");
        builder.setCancelable(false);

        boolean test1 = Utils.isOnline(mContext);
        boolean test2 = NetworkUtilities.executeCommand();

        String msg = "";
        msg += "1. " + (test1 ? "Conectado a Operador Celular" : "Datos de internet apagados") + "\r\n";
        msg += "2. " + (test2 ? "Conexión exitosa" : "Sin servicio de Internet") + "\r\n";
        msg += "3. " + ((test1 && test2) ? "Trabajando Normal" : "Trabajando modo limitado");

        builder.setMessage(msg);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Fills the drawer header from personaBean: name, vehicle number and optional membership
     * badge, then the profile photo from the "fotoPerfil" folder. The two parts are in separate
     * try blocks, so a failing badge does not stop the photo.
     */
    private void cargarPerfil(String nombreFoto) {
        try {
            //Muestro los datos del Taxista
            txtUsuario.setText(personaBean.getFullName());
            txtRolUsuario.setText(getText(R.string.movil) + " " + personaBean.getMovil());
            // The badge is skipped for null and for the literal text "null", leaving its default
            // look.
            if (personaBean.getMembresia() != null && !personaBean.getMembresia().equals("null")) {
                txtMembresia.setText(personaBean.getMembresia());
                // Color.parseColor throws IllegalArgumentException on an unknown color string; the
                // catch then logs it, and the badge keeps whatever was set before the failure.
                txtMembresia.setTextColor(Color.parseColor(personaBean.getColorTexto()));
                txtMembresia.setBackgroundColor(Color.parseColor(personaBean.getColorFondo()));
            }

        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }

        try {
            // The photo path is this folder plus nombreFoto; a missing folder or a file that does
            // not decode leaves the current image.
            File folder = new File(NMTaxiApp.getContext().getExternalFilesDir(""), "fotoPerfil");
            String nombreCarpetaAutomovil = folder.getPath();

            if (folder.isDirectory() == true) {

                String fotoNombre = nombreCarpetaAutomovil + "/" + nombreFoto;

                //Carga la imagen en bits
                Bitmap bm = Utils.getBitMap(fotoNombre);

                if (bm != null) {
                    //Muestro la imagen en pantalla
                    imagenPerfil.setImageBitmap(bm);
                }

            }
        } catch (Exception ex) {
            Utils.log(TAG, ex);
        }


    }


    /**
     * Exit needs two back presses within INTERVALO. Example: a press at 10000 ms only shows the
     * toast and records 10000; a press at 11500 ms is before 12000, so the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (tiempoPrimerClick + INTERVALO > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            miToast.show("Vuelve a presionar para salir");
        }
        // The time is recorded on every press, so a press after the window opens a new 2000 ms
        // window.
        tiempoPrimerClick = System.currentTimeMillis();
    }

    /**
     * Hook from the base activity, answered by recomputing and redrawing the state through
     * configurarBotonEstado.
     */
    @Override
    protected void onUpdateUIBoton() {
        configurarBotonEstado();
    }


    /**
     * Checks the turn once at once, then after 1.5 s starts the periodic 2 s check. timerAux holds
     * the countdown so onPause can cancel it before it fires.
     */
    private void crearTimerTurno() {
        //Leer si tiene turno
        validarTurno();
        // The 500 ms ticks do nothing; only onFinish matters, acting as a 1500 ms delay.
        timerAux = new CountDownTimer(1500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ejecutarTimerTurno();

            }
        }.start();
    }

    /**
     * Starts the periodic turn check, first replacing any earlier timer so at most one of them
     * runs validarTurno from this field.
     */
    private void ejecutarTimerTurno() {
        if (timerActualizarTurno != null) {
            timerActualizarTurno.cancel();
            timerActualizarTurno = null;
        }

        timerActualizarTurno = new Timer();
        // Fixed-rate scheduling with no initial delay: the first check runs at once, then about
        // every 2000 ms on the Timer's background thread.
        timerActualizarTurno.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                validarTurno();
            }
        }, 0, 2000);
    }

    /**
     * Shows or hides the turn banner from preferences and announces a turn change aloud. It is
     * called from the Timer thread, so all of its work is posted to the UI thread.
     */
    private void validarTurno() {
        //Verifica si existe zona y número de turno

        try {
            // Views may only be touched on the UI thread, and the Timer calls this method from its
            // own thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int estadoBoton = myPreferencia.getEstadoBoton();

                        // The banner is shown only when the stored state is DISPONIBLE and a turn
                        // is held; any other state hides it without starting the pending service
                        // task.
                        if (estadoBoton == AccionesActivity.DISPONIBLE && myPreferencia.inTurno()) {

                            int turnoNumero = myPreferencia.getTurnoNumber();
                            if (turnoNumero > 0) {
                                String zonaServicio = myPreferencia.getTurnoZona();

                                if (txtNombreBahia != null) {
                                    txtNombreBahia.setText(zonaServicio);
                                }

                                if (txtTurno != null) {
                                    // Same padding rule as actualizarUITurno: 3 is shown as "03",
                                    // and 10 or more is shown as is.
                                    if (turnoNumero > 0 && turnoNumero < 10) {
                                        txtTurno.setText("0" + String.valueOf(turnoNumero));
                                    } else {
                                        txtTurno.setText(String.valueOf(turnoNumero));
                                    }
                                }

                                // As elsewhere, the animation loop starts only on the switch from
                                // hidden to visible.
                                if (layoutTurno.getVisibility() != View.VISIBLE) {
                                    layoutTurno.setVisibility(View.VISIBLE);

                                    final Animation animAlpha = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out);
                                    layoutTurno.startAnimation(animAlpha);
                                    animAlpha.setAnimationListener(new EscucharAminacionIn());
                                }

                                try {
                                    boolean leerTurno = false;
                                    String frase = "";
                                    // A zone change wins over a turn change. Example: zone "Norte"
                                    // and turn 3 give "Norte, turno 3" when cambioZona is set, and
                                    // "turno 3" when only cambioTurno is set, lower-cased before
                                    // speaking.
                                    if (myPreferencia.isCambioZona()) {
                                        frase = zonaServicio + ", turno " + turnoNumero;
                                        leerTurno = true;
                                    } else if (myPreferencia.isCambioTurno()) {
                                        frase = "turno " + turnoNumero;
                                        leerTurno = true;
                                    }

                                    // Both flags are cleared together, so one announcement covers
                                    // both changes and the 2 s ticks do not repeat it.
                                    if (leerTurno) {
                                        myPreferencia.setCambioTurno(false);
                                        myPreferencia.setCambioZona(false);
                                        leerTexto(frase.toLowerCase());
                                    }

                                } catch (Exception ex) {
                                    log(Log.DEBUG, ex);
                                }
                            } else {
                                // A held turn with a number of 0 or less hides the banner through
                                // ocultarLayoutTurno, so every such tick starts a
                                // GetServicioPendiente task.
                                ocultarLayoutTurno();
                            }
                        } else {
                            // Hides the banner directly, without the pending-service task that
                            // ocultarLayoutTurno would start.
                            if (layoutTurno != null) {
                                layoutTurno.clearAnimation();
                                layoutTurno.setAnimation(null);
                                layoutTurno.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ex) {
                        log(Log.DEBUG, ex);
                    }
                }
            });

        } catch (Exception ex) {
            log(Log.DEBUG, ex);
        }


    }

    /**
     * Last step of logout. In the background it marks the user for a push-code update, resets the
     * stored state and jornada, and sends the user through NetworkUtilities.setUserBean. On the UI
     * thread it then opens the login screen and closes this one.
     */
    private class TareaLimpiarGCM extends AsyncTask<PersonaBean, Void, Void> {

        @Override
        protected Void doInBackground(PersonaBean... bean) {

            // Only the first argument is used; callers pass personaBean.
            PersonaBean userBean = bean[0];
            userBean.setActualizarCodigoGcm(true);
            setEstadoBoton(AccionesActivity.SIN_ESTADO);
            setInJornada(false);

            NetworkUtilities.setUserBean(userBean);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // NEW_TASK and CLEAR_TOP are added to the login intent, and finish() then removes this
            // menu screen.
            Intent logingIntent = new Intent(mContext, LoginActivity.class);

            logingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            logingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(logingIntent);
            finish();

            super.onPostExecute(aVoid);
        }


    }

    /**
     * Paired with EscucharAminacionIn: when one zoom ends, the other starts while a turn is held.
     * The banner keeps pulsing until the turn flag is cleared, and then the banner is hidden
     * through ocultarLayoutTurno.
     */
    private class EscucharAminacionOut implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                if (myPreferencia.inTurno()) {
                    final Animation animAlpha = AnimationUtils.loadAnimation(mContext, R.anim.zoom_out);
                    layoutTurno.startAnimation(animAlpha);
                    animAlpha.setAnimationListener(new EscucharAminacionIn());

                } else {
                    ocultarLayoutTurno();
                }

            } catch (Exception ex) {
                Utils.log(BaseActionBarActivity.TAG, ex);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Ends a zoom_out pass: while a turn is held it starts zoom_in with EscucharAminacionOut, and
     * otherwise it hides the banner.
     */
    private class EscucharAminacionIn implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            try {
                if (myPreferencia.inTurno()) {
                    final Animation animAlpha = AnimationUtils.loadAnimation(mContext, R.anim.zoom_in);
                    layoutTurno.startAnimation(animAlpha);
                    animAlpha.setAnimationListener(new EscucharAminacionOut());
                } else {
                    ocultarLayoutTurno();
                }

            } catch (Exception ex) {
                Utils.log(BaseActionBarActivity.TAG, ex);
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Asks the server why the user is suspended or blocked, then speaks the internal message and
     * shows the user message as a long toast. swStatusMe is set before the background work starts
     * and cleared on every way the task ends.
     */
    private class GetStatusMe extends AsyncTask<Void, Void, RespuestaTurno> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the flag is already
            // true for any later slider change.
            swStatusMe = true;
        }

        @Override
        protected RespuestaTurno doInBackground(Void... voids) {

            // Runs off the UI thread; it needs personaBean loaded, since its id is read here.
            return NetworkUtilities.getStatusMe(personaBean.getId());
        }

        @Override
        protected void onCancelled(RespuestaTurno respuesta) {
            super.onCancelled(respuesta);
            swStatusMe = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            swStatusMe = false;
        }

        @Override
        protected void onPostExecute(RespuestaTurno respuesta) {
            super.onPostExecute(respuesta);

            // A null response gets a generic toast and no spoken text.
            if (respuesta != null) {
                leerTexto(respuesta.getMensajeInterno());
                Toast.makeText(mContext, respuesta.getMensaje(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, "No fue posible identificar la causa de su estado", Toast.LENGTH_LONG).show();
            }
            swStatusMe = false;
        }
    }

    /**
     * Sends the user, with the push-code update flag set, through NetworkUtilities.setUserBean off
     * the UI thread; nothing is done with the result.
     */
    private class TareaActualizarGCM extends AsyncTask<PersonaBean, Void, Void> {

        @Override
        protected Void doInBackground(PersonaBean... bean) {

            PersonaBean userBean = bean[0];
            userBean.setActualizarCodigoGcm(true);
            NetworkUtilities.setUserBean(userBean);

            return null;
        }
    }

    /**
     * Stores a new Firebase token on the loaded user and sends it to the server in the background.
     */
    private void onNewToken(String token) {
        Utils.log(TAG, "Refreshed token");

        // If the token arrives before onResume has loaded personaBean, the token is only logged
        // and not sent.
        if (personaBean != null) {
            personaBean.setCodigoGcm(token);
            new TareaActualizarGCM().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, personaBean);
        }
    }
}
