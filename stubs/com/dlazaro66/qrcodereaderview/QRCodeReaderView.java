// Stand-in for the QR code reader view (com.dlazaro66.qrcodereaderview), a camera device that is
// not here: a view that stands for the camera preview and hands each text decoded from a QR code
// to its listener on the main thread, while the camera runs and decoding is on. Codes reach it
// through leerCodigo, as the camera would give them.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QRCodeReaderView extends FrameLayout {

    public interface OnQRCodeReadListener {
        /** text is the decoded content; points are where the code was found in the preview. */
        void onQRCodeRead(String text, PointF[] points);
    }

    private OnQRCodeReadListener listener;
    private boolean decodificando = true;
    private boolean camaraActiva;

    public QRCodeReaderView(Context context) {
        super(context);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        decodificando = enabled;
    }

    /** This camera is always in focus. */
    public void setAutofocusInterval(long intervalMs) {
    }

    /** This camera has no torch. */
    public void setTorchEnabled(boolean enabled) {
    }

    /** This device has one camera. */
    public void setBackCamera() {
    }

    public void startCamera() {
        camaraActiva = true;
        setBackgroundColor(Color.BLACK);
    }

    public void stopCamera() {
        camaraActiva = false;
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The camera saw a QR code holding text at points of the preview. It reaches the listener
     * only while the camera runs and decoding is on; returns whether it did.
     */
    public boolean leerCodigo(String text, PointF... points) {
        if (!camaraActiva || !decodificando || listener == null) return false;
        listener.onQRCodeRead(text, points);
        return true;
    }
}
