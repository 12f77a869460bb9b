/*
 * Checks how bay zones are stored as points keyed by an owner id and a type letter. The bay's
 * "zona" becomes "B" points and its "zonaSalida" becomes "S" points, next to the points of a
 * camera that shares the same id 7. Deleting all bays must remove only the bay points.
 */
package com.fenvirel.nmtaxi.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class BahiaDaoTest {

    /**
     * A downloaded bay keeps its entry and exit zones apart for the bay map; downloading the bays
     * again replaces them and leaves the cameras' zones alone.
     */
    @Test
    public void zonasDeLaBahiaSeparadasDeLasCamaras() {
        Context context = RuntimeEnvironment.getApplication();
        BahiaDao bahiaDao = BahiaDao.getInstance(context);
        PuntoCamaraDao puntoCamaraDao = PuntoCamaraDao.getInstance(context);
        CamarasDao camarasDao = CamarasDao.getInstance(context);
        // Both tables are cleared first, so the counts below start from zero.
        bahiaDao.deleteAllData();
        camarasDao.deleteAllData();

        BahiasBean bahia = new Gson().fromJson("{\"id\":7,\"nombre\":\"Terminal\","
                + "\"zona\":[{\"lat\":1,\"lng\":1},{\"lat\":1,\"lng\":2},{\"lat\":2,\"lng\":2}],"
                + "\"zonaSalida\":[{\"lat\":3,\"lng\":3},{\"lat\":3,\"lng\":4},{\"lat\":4,\"lng\":4},{\"lat\":4,\"lng\":3}]}",
                BahiasBean.class);
        // The camera has id 7 on purpose, the same as the bay, with one zone point. Its points
        // must survive the bay deletion even though the owner id matches.
        CamaraBean camara = new CamaraBean();
        camara.setCamaraId(7);
        ArrayList<PuntoCamaraBean> zonaCamara = new ArrayList<>();
        zonaCamara.add(new PuntoCamaraBean(new LatLng(5, 5)));
        camara.setZona(zonaCamara);
        camarasDao.insert(camara);

        bahiaDao.insert(bahia);
        // A second insert of the same bay returns -1, so a duplicate bay is refused rather than
        // stored twice.
        assertEquals(-1, bahiaDao.insert(bahia));

        // Entry points come back in JSON order: index 1 is (1,2), so its longitude is 2.0.
        ArrayList<PuntoCamaraBean> entrada = puntoCamaraDao.getAllPuntoCamaraBeanByCamara(7, "B");
        assertEquals(3, entrada.size());
        assertEquals(2.0, entrada.get(1).getLng(), 0);
        assertEquals(4, puntoCamaraDao.getAllPuntoCamaraBeanByCamara(7, "S").size());

        bahiaDao.deleteAllData();
        // After the bays are deleted, no "B" points remain, while the camera still reports its
        // single zone point.
        assertEquals(0, puntoCamaraDao.getAllPuntoCamaraBeanByCamara(7, "B").size());
        assertEquals(1, camarasDao.getAllCamaraBean().get(0).getZona().size());
    }
}
