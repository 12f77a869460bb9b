package com.fenvirel.nmtaxi.framework;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message cancels the one still on screen instead of queueing
 * behind it.
 */
public class CustomToast {

    private Context mContext;
    private int duracion;
    private Toast mToast;

    /**
     * duracion is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public CustomToast(Context context, int duracion) {
        this.mContext = context;
        this.duracion = duracion;
    }

    public void show(String mensaje) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mContext, mensaje, duracion);
        mToast.show();
    }
}
