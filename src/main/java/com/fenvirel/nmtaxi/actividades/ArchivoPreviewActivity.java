package com.fenvirel.nmtaxi.actividades;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.fenvirel.nmtaxi.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one image full screen. The "foto" extra is either an http URL, loaded with Picasso, or the
 * path of a file on the device, decoded directly.
 */
public class ArchivoPreviewActivity extends Activity {

    private static final String TAG = ArchivoPreviewActivity.class.getSimpleName();

    private ImageView imgFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archivo_preview);

        imgFoto = (ImageView) findViewById(R.id.imgFoto);
        cargarImagen(getIntent().getStringExtra("foto"));
    }

    /**
     * Without a value the screen stays empty.
     */
    private void cargarImagen(String foto) {
        if (foto == null) {
            return;
        }
        try {
            if (foto.startsWith("http")) {
                Picasso.with(this)
                        .load(foto)
                        .into(imgFoto);
            } else {
                Bitmap bm = BitmapFactory.decodeFile(foto);
                if (bm != null) {
                    imgFoto.setImageBitmap(bm);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
        }
    }
}
