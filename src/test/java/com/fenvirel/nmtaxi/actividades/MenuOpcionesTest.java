/*
 * Checks the options menu: each of four buttons starts its own screen, and a tap in the
 * installed-apps list launches that app. instalarApp first registers a package with a launcher
 * activity in Robolectric's package manager, so it can appear in the list. The list is read only
 * once its adapter is in place.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.utils.AppList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MenuOpcionesTest extends PruebaPantallaConductor {

    /** Each option opens its screen, and a tap on an installed app launches it. */
    @Test
    public void abreCadaPantallaYLasAppsInstaladas() throws Exception {
        instalarApp("com.example.musica", "Música");
        MenuOpciones activity = Robolectric.buildActivity(MenuOpciones.class).setup().get();

        int[] botones = {R.id.btnNoticias, R.id.btnTienda, R.id.btnHistorial, R.id.btnCamaras};
        Class<?>[] pantallas = {NoticiaActivity.class, TiendaActivity.class, HistorialActivity.class, MapaCamarasActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass sees the screen
        // started by its own click.
        for (int i = 0; i < botones.length; i++) {
            activity.findViewById(botones[i]).performClick();
            assertEquals(pantallas[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        final ListView lista = (ListView) activity.findViewById(R.id.listaApps);
        // The app list gets its adapter later, so the test waits for it before reading items.
        esperar(() -> lista.getAdapter() != null);
        int posicion = -1;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            // Finds the item by label; posicion stays -1 if Música is not in the list.
            if (((AppList) lista.getAdapter().getItem(i)).getName().equals("Música")) posicion = i;
        }
        lista.performItemClick(null, posicion, 0);
        assertEquals("com.example.musica", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    private void instalarApp(String paquete, String nombre) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = paquete;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = paquete;
        // nonLocalizedLabel is what loadLabel returns, so it becomes the label shown in the list.
        info.applicationInfo.nonLocalizedLabel = nombre;
        pm.installPackage(info);
        ActivityInfo actividad = new ActivityInfo();
        actividad.packageName = paquete;
        actividad.name = paquete + ".Principal";
        actividad.applicationInfo = info.applicationInfo;
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = actividad;
        // The resolve info answers a main/launcher intent limited to the package, which is the
        // query that finds a package's launch activity.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(paquete), resolve);
    }
}
