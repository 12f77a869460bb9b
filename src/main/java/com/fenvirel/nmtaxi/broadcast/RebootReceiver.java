/*
 * On boot completion, schedules a repeating wake-up alarm that broadcasts to ValidaGpsService
 * about every GPS_ALIVE_DELAY seconds. Any other broadcast action is ignored.
 */
package com.fenvirel.nmtaxi.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvirel.nmtaxi.servicio.ValidaGpsService;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.Calendar;

public class RebootReceiver extends BroadcastReceiver {
    private static final String TAG = RebootReceiver.class.getSimpleName();

    // Seconds between GPS checks
    private static final long GPS_ALIVE_DELAY = 600L;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            try{
                AlarmManager mgr =
                        (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                // FLAG_CANCEL_CURRENT and the cancel call below remove any earlier alarm for the
                // same intent, so a repeated boot broadcast leaves a single schedule.
                PendingIntent pending =
                        PendingIntent.getBroadcast(mContext, 0,
                                new Intent(mContext, ValidaGpsService.class),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                mgr.cancel(pending);
                // The alarm first goes off GPS_ALIVE_DELAY seconds from now.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, (int) GPS_ALIVE_DELAY);

                // Inexact repeating lets the system batch deliveries, so both the 600 s start and
                // the 600 * 1000 = 600000 ms interval are approximate. RTC_WAKEUP wakes the device
                // when the alarm fires.
                mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                        calendar.getTimeInMillis(),
                        GPS_ALIVE_DELAY * 1000,
                        pending);
            }catch (Exception e){
                Utils.log(TAG, e);
            }
        }
    }
}
