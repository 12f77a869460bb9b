/*
 * Shows a QR image full screen for the current personaBean. The image is read as a PNG named after
 * the person's id from the "qr" folder in the app's external files directory. It falls back to the
 * bundled sample drawable when there is no person, no folder, no readable bitmap or any exception.
 * Any touch on the screen closes it through onBackPressed.
 */
package com.fenvirel.nmtaxi.actividades;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.utils.Utils;

import java.io.File;

public class MostrarQRActivity extends BaseActionBarActivity {

    private ImageView imgCodigoQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the QR image can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_mostrar_qr);
        imgCodigoQR = (ImageView)findViewById(R.id.imgCodigoQR);
        // imgCodigoQR must be assigned first, because both the loaded bitmap and the fallback
        // image are set on it.
        cargarImagenQR();
    }

    private void cargarImagenQR() {
        try{

            Bitmap bitmap;
            if(personaBean!=null){
                File DIR = new File(getExternalFilesDir(""), "qr");
                String path = DIR.getPath()+"/";
                if (DIR.isDirectory()) {
                    // For a person with id 15 the file read is <external files dir>/qr/15.png.
                    path += personaBean.getId()+".png";
                    bitmap =Utils.getBitMap(path);
                    if(bitmap!=null){
                        imgCodigoQR.setImageBitmap(bitmap);
                    }else {
                        cargarQRDefault();
                    }
                }else{
                    cargarQRDefault();
                }
            }else{
                cargarQRDefault();
            }

        }catch (Exception ex){
            Utils.log(TAG,ex);
            cargarQRDefault();
        }
    }

    private void cargarQRDefault(){
        imgCodigoQR.setImageResource(R.drawable.ejemplo_codigo_qr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Both the press and the release of a touch close the screen, and returning true
            // consumes the event.
            case MotionEvent.ACTION_DOWN:
                //salir
                salir();
                return true;
            case MotionEvent.ACTION_UP:
                //salir
                salir();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void salir() {
        onBackPressed();
    }
}
