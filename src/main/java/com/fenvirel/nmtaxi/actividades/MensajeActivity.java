/*
 * Shows an incoming notification's title and message even over the lock screen, and plays the
 * default notification tone with vibration. onCreate reads the notification from the intent and
 * prepares the player. onResume plays the tone and takes a wake lock, which onPause releases, and
 * onDestroy stops and frees the player. minimizarAlarma closes the screen, first opening the main
 * menu for notifications of type 9.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.utils.Utils;

public class MensajeActivity extends BaseActionBarActivity {

    private NotificacionBean mNotificacionBean;
    private MediaPlayer mMediaPlayer;
    private TextView txtTitulo;
    private TextView txtMensaje;
    private String mensaje;
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mensaje);

        Window window = getWindow();
        // These flags let the window appear on top of the keyguard and turn the display on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        txtTitulo = (TextView) findViewById(R.id.txtTitulo);
        txtMensaje = (TextView) findViewById(R.id.txtMensaje);

        if (getIntent() != null && getIntent().getExtras() != null) {
            mNotificacionBean = getIntent().getExtras().getParcelable("notificacion");
            if (mNotificacionBean != null) {
                txtTitulo.setText(mNotificacionBean.getTitulo());
                txtMensaje.setText(mNotificacionBean.getMsg());
                mensaje = mNotificacionBean.getMensajeInterno();
                // The player is only created when a notification arrived, so the sound and
                // vibration in onResume depend on it.
                mMediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaPlayer != null) {
            // The isPlaying check keeps the tone from restarting when the activity resumes while
            // it is still playing.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                if (vibrador != null)
                    vibrador.vibrate(mNotificacionBean.getVibration());
            }
        }
        try {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The wake lock is created once and then reused, and the isHeld check stops a second
            // resume from acquiring it twice, matching the single release in onPause.
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(
                        (PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP)
                        , TAG
                );
            }
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            log(ERROR, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Keeping the screen on is limited to the period while the activity is resumed.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        } catch (IllegalStateException e) {
            Utils.log(TAG, e);
        }
        super.onDestroy();
    }

    public void minimizarAlarma(View v) {
        // For type 9, the main menu is started as a new, cleared task, so pressing back there does
        // not return here; for other types the screen just closes.
        if ((mNotificacionBean != null)
                && (mNotificacionBean.getType() == 9)) {
            Intent intent = new Intent(mContext, MenuPrincipalActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }
}
