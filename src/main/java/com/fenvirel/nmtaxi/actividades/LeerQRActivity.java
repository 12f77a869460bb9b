/*
 * Scans QR codes with the back camera and, through SetServicioByQR, sends a decoded text together
 * with personaBean to the server. swLeerQR gates reading: it is cleared when a request starts, so
 * decodes that arrive meanwhile are ignored. The activity finishes once the reply has been
 * handled, whatever that reply was. The camera runs only between onResume and onPause.
 */
package com.fenvirel.nmtaxi.actividades;

import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

public class LeerQRActivity extends BaseActionBarActivity implements QRCodeReaderView.OnQRCodeReadListener{

    private FrameLayout layoutPadre;
    private QRCodeReaderView qrCodeReaderView;
    /**
     * False while a request is in flight; onQRCodeRead then skips the read.
     */
    private boolean swLeerQR=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leer_qr);

        layoutPadre=(FrameLayout)findViewById(R.id.layoutPadre);

        qrCodeReaderView =(QRCodeReaderView) findViewById(R.id.qrdecoderview);

        qrCodeReaderView.setOnQRCodeReadListener(this);

        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true);

        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(2000L);

        // Use this function to enable/disable Torch
        qrCodeReaderView.setTorchEnabled(true);

        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera();

    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Decodes that arrive while a request is running are dropped here, so a single scan leads
        // to one server call.
        if(swLeerQR){
            new SetServicioByQR().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,text);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with stopCamera in onPause, so the camera is held only while the activity is in
        // the foreground.
        qrCodeReaderView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();

        qrCodeReaderView.stopCamera();
    }

    private class SetServicioByQR extends AsyncTask<String, Void, NotificacionBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared before the request starts, which closes the gate for any further reads.
            swLeerQR=false;
        }

        @Override
        protected NotificacionBean doInBackground(String... params) {
            // Runs the network call off the UI thread, with the decoded text as the only scanned
            // input.
            return NetworkUtilities.setServicioByQR(personaBean, params[0], null);
        }

        @Override
        protected void onPostExecute(NotificacionBean notificacionBean) {
            super.onPostExecute(notificacionBean);

            try {
                if (notificacionBean != null) {
                    // On success, validarServicio (inherited) handles the notification; on
                    // failure, the server's message is shown, and a null reply shows a
                    // service-unavailable toast.
                    if(notificacionBean.isSuccess()){
                        validarServicio(notificacionBean);
                    }
                    else{
                        miToast.show(notificacionBean.getMsg());
                    }
                } else {
                    miToast.show("Servicio no disponible");
                }
            } catch (Exception e) {
                log(Log.DEBUG, e);
            }

            swLeerQR=true;

            // Closes after any reply, successful or not, including when the handling above threw
            // and was logged.
            finish();
        }

    }

}
