/*
 * Checks that TabDocumentos opens a vehicle document stored on the device in
 * ArchivoPreviewActivity, passing the file path as the "foto" extra. Each test creates files under
 * the external "documentoVehiculo/<idDispositivo>" folder, then calls abrir. abrir attaches the
 * fragment to a bare FragmentActivity with a local DetalleVehiculo and lays out the RecyclerView
 * by hand, so its children exist and can be clicked.
 */
package com.fenvirel.nmtaxi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.ArchivoPreviewActivity;
import com.fenvirel.nmtaxi.modelo.DetalleVehiculo;
import com.fenvirel.nmtaxi.utils.Parametro;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabDocumentosTest {

    /**
     * Set by abrir; the tests read the started activity from its shadow.
     */
    private FragmentActivity activity;

    /** A document kept on the phone opens in the preview with its file path. */
    @Test
    public void unDocumentoDelTelefonoSeAbreConSuRuta() throws Exception {
        // The folder name must match the idDispositivo passed to abrir. Different ids (301, 302)
        // keep the two tests' files apart.
        File carpeta = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("documentoVehiculo"), "301");
        carpeta.mkdirs();
        File documento = new File(carpeta, "0.jpg");
        documento.createNewFile();
        // The fragment is opened only after the file exists, so its list is built with that file.
        RecyclerView documentos = abrir(301);

        documentos.getChildAt(0).performClick();

        Intent abierto = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArchivoPreviewActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals(documento.getPath(), abierto.getStringExtra("foto"));
    }

    /** Scrolling through many documents, each card opens its own document. */
    @Test
    public void alDesplazarseCadaTarjetaAbreSuDocumento() throws Exception {
        File carpeta = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("documentoVehiculo"), "302");
        carpeta.mkdirs();
        // Twenty files are more than an 800 px tall list can show, so scrolling reuses card views
        // for later files.
        for (int i = 0; i < 20; i++) new File(carpeta, i + ".jpg").createNewFile();
        RecyclerView documentos = abrir(302);

        // After scrolling, the visible children are holders rebound to later positions. Each click
        // must open the file at the child's current position, not the one it first showed.
        documentos.scrollBy(0, 5000);

        // The expected path is the carpeta.list() entry at the child's adapter position. The test
        // therefore relies on the adapter listing files in that same order.
        String[] nombres = carpeta.list();
        for (int i = 0; i < documentos.getChildCount(); i++) {
            documentos.getChildAt(i).performClick();
            String esperado = new File(carpeta, nombres[documentos.getChildAdapterPosition(documentos.getChildAt(i))]).getPath();
            assertEquals(esperado, shadowOf(activity).getNextStartedActivity().getStringExtra("foto"));
        }
    }

    private RecyclerView abrir(long idDispositivo) {
        Bundle argumentos = new Bundle();
        // The argument is built from JSON with local true and the given idDispositivo, so the tab
        // reads that device folder.
        argumentos.putParcelable(Parametro.DETALLE_VEHICULO, new Gson().fromJson("{\"local\":true,\"idDispositivo\":" + idDispositivo + "}", DetalleVehiculo.class));
        TabDocumentos tab = new TabDocumentos();
        tab.setArguments(argumentos);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView documentos = (RecyclerView) tab.getView().findViewById(R.id.documentosView);
        // A RecyclerView makes and binds children only during measure and layout. Without this,
        // getChildAt(0) would return null. Measure specs of 0 mean UNSPECIFIED, and the layout
        // fixes the bounds to 480 by 800.
        documentos.measure(0, 0);
        documentos.layout(0, 0, 480, 800);
        return documentos;
    }
}
