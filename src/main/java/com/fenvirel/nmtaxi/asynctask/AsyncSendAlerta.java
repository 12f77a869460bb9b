/*
 * Sends an alert for a person, a GPS point and an activity id over the network off the main
 * thread. It uses the values given to the constructor and does not read the execute arguments, and
 * a failed send is only logged.
 */
package com.fenvirel.nmtaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Utils;

public class AsyncSendAlerta extends AsyncTask<GpsPointBean, Void, Void> {

    public static   String TAG = AsyncSendAlerta.class.getSimpleName();
    private PersonaBean personaBean;
    private GpsPointBean gpsPointBean;
    private int actividadId;

    private Context mContext;
    /**
     * The three values are held until doInBackground passes them unchanged to
     * NetworkUtilities.sendAlerta.
     */
    public AsyncSendAlerta(PersonaBean personaBean, GpsPointBean gpsPointBean, int actividadId){
        this.personaBean   = personaBean;
        this.gpsPointBean = gpsPointBean;
        this.actividadId   = actividadId;

        mContext = NMTaxiApp.getContext();
    }

    @Override
    protected Void doInBackground(GpsPointBean... values) {

        try {
            NetworkUtilities.sendAlerta(personaBean, gpsPointBean, actividadId);
        } catch (Exception e) {
            Utils.log(TAG, e);
        }

        return null;
    }
}
