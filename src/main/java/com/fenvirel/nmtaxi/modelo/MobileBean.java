package com.fenvirel.nmtaxi.modelo;

import android.os.Build;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.utils.Utils;
import com.google.gson.annotations.Expose;

/**
 * The phone the driver logs in from, sent as "mobile" with the login: its id, model, the app's
 * version code and the Android API level.
 */
public class MobileBean {

    private static final String TAG = "MobileBean";

    @Expose
    private String imei;
    @Expose
    private String dispositivo;
    @Expose
    private int versionApk;
    @Expose
    private int versionOs;

    public MobileBean() {
        this.imei = NMTaxiApp.getDeviceId_2();
        this.dispositivo = Build.MANUFACTURER + " " + Build.MODEL;
        this.versionOs = Build.VERSION.SDK_INT;
        try {
            this.versionApk = NMTaxiApp.getVersionCode(NMTaxiApp.getContext());
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }
}
