/*
 * Opens the profile screen with the stored UserBean in the Parametro.USER_BEAN extra and checks
 * the name and membership shown at once. It then waits for what arrives later: the statistics
 * list, the tabs, the downloaded photo and the vehicle plate.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.dao.UserBeanDao;
import com.fenvirel.nmtaxi.utils.Parametro;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MiPerfilActivityTest extends PruebaPantallaConductor {

    /** The driver's data, photo (downloaded to fotoPerfil), statistics and vehicle tabs, from the server. */
    @Test
    public void muestraElPerfilLaFotoLasEstadisticasYElVehiculo() throws Exception {
        Intent intent = new Intent().putExtra(Parametro.USER_BEAN, UserBeanDao.getInstance(app).getUserBean());
        final MiPerfilActivity activity = Robolectric.buildActivity(MiPerfilActivity.class, intent).setup().get();

        // Name and membership come from the passed bean and show right after setup.
        assertEquals("Carlos Mendoza", ((TextView) activity.findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("Oro", ((TextView) activity.findViewById(R.id.txtMembresia)).getText().toString());

        final RecyclerView estadisticas = (RecyclerView) activity.findViewById(R.id.listaEstadisticas);
        final ViewPager pestanas = (ViewPager) activity.findViewById(R.id.viewPager);
        final File foto = new File(app.getExternalFilesDir("fotoPerfil"), "conductor101.png");
        // One wait covers everything that loads later. txtPlaca is looked up on each try, because
        // findViewById returns null until a view with that id exists.
        esperar(() -> estadisticas.getAdapter() != null && foto.exists()
                && activity.findViewById(R.id.txtPlaca) != null);

        assertEquals(3, estadisticas.getAdapter().getItemCount());
        assertEquals(2, pestanas.getAdapter().getCount());
        assertEquals("UAB123", ((TextView) activity.findViewById(R.id.txtPlaca)).getText().toString());
        // The image may be set after the file is written, so it has its own wait.
        esperar(() -> ((ImageView) activity.findViewById(R.id.imgPerfil)).getDrawable() != null);
        assertTrue(foto.length() > 0);
    }
}
