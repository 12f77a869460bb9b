/*
 * Tests that the preview screen shows the image named by the "foto" extra in both of its forms: a
 * file path on the phone, shown during setup, and a server URL, whose image arrives later.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenvirel.nmtaxi.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

public class ArchivoPreviewActivityTest extends PruebaPantallaConductor {

    /** A document downloaded to the phone (a file path under "foto") is shown. */
    @Test
    public void muestraElDocumentoGuardadoEnElTelefono() throws Exception {
        // A real 40×60 JPEG is written under the app's "documentoVehiculo" files directory, so the
        // screen has valid image data to decode.
        File archivo = new File(app.getExternalFilesDir("documentoVehiculo"), "0.jpg");
        FileOutputStream salida = new FileOutputStream(archivo);
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, salida);
        salida.close();

        ArchivoPreviewActivity activity = Robolectric.buildActivity(ArchivoPreviewActivity.class,
                new Intent().putExtra("foto", archivo.getPath())).setup().get();

        // For a local path the drawable is already set when setup() returns, so no wait is needed.
        assertNotNull(((ImageView) activity.findViewById(R.id.imgFoto)).getDrawable());
    }

    /** A document still on the server (a URL under "foto") is loaded and shown. */
    @Test
    public void muestraElDocumentoDelServidor() throws Exception {
        ArchivoPreviewActivity activity = Robolectric.buildActivity(ArchivoPreviewActivity.class,
                new Intent().putExtra("foto", servidor.getUrl() + "recursos/soat301.png")).setup().get();
        final ImageView imgFoto = (ImageView) activity.findViewById(R.id.imgFoto);

        // A server image is downloaded asynchronously, so the test polls until the ImageView has a
        // drawable.
        esperar(() -> imgFoto.getDrawable() != null);
    }
}
