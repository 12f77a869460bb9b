/*
 * During a shift, with the downloaded cameras stored, moves the GPS north toward the Vía 40 camera
 * and checks the location service's alerts in order. At about 140 m the camera's message is spoken
 * and the phone vibrates for 500 ms. At about 60 m sonar_3 plays, and at the camera camara_alert
 * plays. A further small move must not replay camara_alert. The service's SoundPool and
 * TextToSpeech are read by reflection.
 */
package com.fenvirel.nmtaxi.servicio;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.fenvirel.nmtaxi.PruebaEnJornada;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.CamarasDao;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AlertaCamaraJornadaTest extends PruebaEnJornada {

    /** The seed's anti-lock camera (type 2) at Vía 40 with Calle 72, with its zone around it. */
    private static final double[] VIA_40 = {10.9989, -74.7904};
    /**
     * Degrees of latitude for 100 m, at 110600 m per degree. For example, 1.4 × GRADO_100M ≈
     * 0.001266° ≈ 140 m.
     */
    private static final double GRADO_100M = 100 / 110600.0;

    /**
     * Filled from the running service in the test, before sonidos is used.
     */
    private SoundPool sp;

    @Before
    public void enJornadaConCamaras() throws Exception {
        // The cameras are stored after entering the shift, so the tracking started in the test can
        // find them.
        entrarEnJornada();
        // The cameras as the camera map's download stores them.
        for (CamaraBean camara : NetworkUtilities.getCamaras()) CamarasDao.getInstance(app).insert(camara);
    }

    /**
     * Counts how many times the raw resource was played on the service's SoundPool shadow.
     */
    private int sonidos(int raw) {
        return shadowOf(sp).getResourcePlaybacks(raw).size();
    }

    /** In a shift the tracking raises the camera alert too: the camera's message spoken, the ring tones, the zone alert once. */
    @Test
    public void enJornadaAlAcercarseAUnaCamaraSuenaLaAlerta() throws Exception {
        LocalizacionService servicio = arrancarLocalizacion();
        sp = ReflectionHelpers.getField(servicio, "sp");
        TextToSpeech tts = ReflectionHelpers.getField(servicio, "tts");
        // Gives the tracking service time to start before the first fix is set.
        Thread.sleep(1500);

        // About 140 m south of the camera, far enough for the approach warning but short of the
        // closer stages.
        fijar(VIA_40[0] - 1.4 * GRADO_100M, VIA_40[1], 10f, false);
        esperarHasta(() -> !shadowOf(tts).getSpokenTextList().isEmpty(), 10);
        assertEquals("Se está acercando a un punto de detección, velocidad máxima 50 kilómetros por hora, Vía 40 con Calle 72",
                shadowOf(tts).getLastSpokenText());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // About 60 m south; the next stage plays sonar_3 once.
        fijar(VIA_40[0] - 0.6 * GRADO_100M, VIA_40[1], 10f, false);
        esperarHasta(() -> sonidos(R.raw.sonar_3) == 1, 10);

        // At the camera itself; camara_alert is expected once.
        fijar(VIA_40[0], VIA_40[1], 10f, false);
        esperarHasta(() -> sonidos(R.raw.camara_alert) == 1, 10);
        // About 10 m past the camera. The test waits until the service holds this exact latitude,
        // so the count below is checked after that fix was handled.
        final double adelante = VIA_40[0] + 0.1 * GRADO_100M;
        fijar(adelante, VIA_40[1], 10f, false);
        esperarHasta(() -> LocalizacionService.getGpsPointBean().getmLatitude() == adelante, 10);
        assertEquals(1, sonidos(R.raw.camara_alert));
        // SoundPool's loop value is a repeat count, so 2 means the first camara_alert playback
        // sounds three times.
        assertEquals(2, shadowOf(sp).getResourcePlaybacks(R.raw.camara_alert).get(0).loop);
    }
}
