/*
 * Stores two cameras about 1 km apart and queries the cameras within 150 of a driver's position.
 * Only the near camera is returned, with its four-point zone loaded, and the driver's position is
 * inside that zone. A full listing still returns both cameras.
 */
package com.fenvirel.nmtaxi.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fenvirel.nmtaxi.modelo.CamaraBean;
import com.fenvirel.nmtaxi.modelo.PuntoCamaraBean;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CamarasDaoTest {

    /**
     * Builds a camera at a point with inner, middle and outer radii of 30, 60 and 100. Any zone is
     * attached separately by the caller.
     */
    private static CamaraBean camara(double latitud, double longitud) {
        CamaraBean camara = new CamaraBean();
        camara.setLatitud(latitud);
        camara.setLongitud(longitud);
        camara.setRadioInterno(30);
        camara.setRadioMedio(60);
        camara.setRadioExterno(100);
        return camara;
    }

    /** The speed-camera detector asks for the cameras near the driver and tests their zones. */
    @Test
    public void camarasCercanasConSuZona() {
        Context context = RuntimeEnvironment.getApplication();
        CamarasDao dao = CamarasDao.getInstance(context);
        dao.deleteAllData();

        // The zone is a small rectangle from 10.9009 to 10.9011 latitude and -74.8001 to -74.7999
        // longitude. It encloses the driver's point at 10.9010, -74.8000.
        CamaraBean cerca = camara(10.9000, -74.8000);
        ArrayList<PuntoCamaraBean> zona = new ArrayList<>();
        zona.add(new PuntoCamaraBean(new LatLng(10.9009, -74.8001)));
        zona.add(new PuntoCamaraBean(new LatLng(10.9009, -74.7999)));
        zona.add(new PuntoCamaraBean(new LatLng(10.9011, -74.7999)));
        zona.add(new PuntoCamaraBean(new LatLng(10.9011, -74.8001)));
        cerca.setZona(zona);
        dao.insert(cerca);
        // About 1.1 km north of the driver.
        dao.insert(camara(10.9100, -74.8000));

        LatLng conductor = new LatLng(10.9010, -74.8000);
        // The near camera is 0.0010° of latitude (about 111 m) from the driver. The far one is
        // 0.0090° (about 1 km), so a radius of 150 keeps only the first.
        ArrayList<CamaraBean> cercanas = dao.getAllCamaraBeanByLatLng(conductor, 150);

        assertEquals(1, cercanas.size());
        assertEquals(4, cercanas.get(0).getZona().size());
        // inArea returns 1 for a point inside the camera's zone.
        assertEquals(1, cercanas.get(0).inArea(conductor));
        // The radius query only filters: the table still holds both cameras.
        assertEquals(2, dao.getAllCamaraBean().size());
    }
}
