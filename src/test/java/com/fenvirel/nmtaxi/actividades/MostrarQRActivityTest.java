/*
 * Checks the QR flow across two screens. From TurnoActivity's toolbar menu, the QR is downloaded
 * into the qr folder as 101.png. Mi QR then starts MostrarQRActivity, whose image must come from
 * that download.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MostrarQRActivityTest extends PruebaEnJornada {

    /** The turn screen's menu downloads the driver's QR from the QR host; "Mi QR" then shows it full screen. */
    @Test
    public void qrDescargadoSeMuestra() throws Exception {
        iniciarSesion();
        // The session and the in-shift flags are stored before TurnoActivity is built, so it
        // starts with them already set.
        preferencias().edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
        ActivityController<TurnoActivity> turno = Robolectric.buildActivity(TurnoActivity.class).setup();
        Toolbar barra = turno.get().findViewById(R.id.appbar);
        File qr = new File(app.getExternalFilesDir("qr"), "101.png");

        // performIdentifierAction fires the menu item as if chosen. The download finishes later,
        // so the test waits until the file has content.
        barra.getMenu().performIdentifierAction(R.id.action_refres_qrcode, 0);
        esperarHasta(() -> qr.length() > 0, 10);
        barra.getMenu().performIdentifierAction(R.id.action_qrcode, 0);
        // The started intent is read from the application's record of started activities.
        Intent intento = shadowOf(app).getNextStartedActivity();
        assertEquals(MostrarQRActivity.class.getName(), intento.getComponent().getClassName());
        // The turn screen is torn down before the QR screen is built from the captured intent.
        turno.pause().stop().destroy();

        MostrarQRActivity actividad = Robolectric.buildActivity(MostrarQRActivity.class, intento).setup().get();
        Bitmap imagen = ((BitmapDrawable) ((ImageView) actividad.findViewById(R.id.imgCodigoQR)).getDrawable()).getBitmap();
        assertEquals(64, imagen.getWidth()); // the QR host's image, not the 128 px example
    }
}
