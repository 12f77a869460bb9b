/*
 * Sends one GPS point over ClienteUdp in WEBSERVICES mode off the main thread, together with the
 * user record loaded from UserBeanDao; any failure is only logged.
 */
package com.fenvirel.nmtaxi.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.modelo.GpsPointBean;
import com.fenvirel.nmtaxi.modelo.PersonaBean;
import com.fenvirel.nmtaxi.sync.ClienteUdp;
import com.fenvirel.nmtaxi.utils.Utils;

public class AsyncSendGpsPointBean extends AsyncTask<GpsPointBean, Void, Void> {

    public static   String TAG = AsyncSendGpsPointBean.class.getSimpleName();
    private Context mContext;
    public AsyncSendGpsPointBean(){
        mContext = NMTaxiApp.getContext();
    }

    @Override
    protected
    Void doInBackground(GpsPointBean... values) {

        try {
            UserBeanDao userBeanDao = UserBeanDao.getInstance(mContext);

            PersonaBean personaBean = userBeanDao.getUserBean();
            // Only the first argument is sent, so execute needs at least one point and any extra
            // ones are ignored; a call with none throws inside the try and is logged.
            ClienteUdp.send(mContext, personaBean, values[0], ClienteUdp.WEBSERVICES);

        } catch (Exception e) {
            Utils.log(TAG, e);
        }

        return null;
    }
}
