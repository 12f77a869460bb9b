/*
 * Simulates a device boot during a shift and checks the repeating alarm it schedules and what that
 * alarm does when it fires.
 */
package com.fenvirel.nmtaxi.broadcast;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.servicio.LocalizacionService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RebootReceiverTest extends PruebaEnJornada {

    /** After a boot the GPS check repeats every ten minutes, and during a shift it brings tracking back. */
    @Test
    public void alArrancarProgramaLaRevisionDelGps() throws Exception {
        iniciarSesion();
        preferencias().edit().putBoolean("inJornada", true).putInt("disponibilidad", 1).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        AlarmManager alarmas = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarma = shadowOf(alarmas).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarma.getType());
        assertEquals(600000L, alarma.getIntervalMs());
        // Ten minutes is 600000 ms; the trigger time is compared with now plus that interval, with
        // 5000 ms of slack, as the scheduling and the assert run a moment apart.
        assertEquals(System.currentTimeMillis() + 600000L, alarma.getTriggerAtMs(), 5000);

        // Sending the alarm's PendingIntent directly runs its action at once; with inJornada true
        // the result must be LocalizacionService being started.
        alarma.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalizacionService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
