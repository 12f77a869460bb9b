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

    /** A document kept on the phone opens in the preview with its file path. */
    @Test
    public void unDocumentoDelTelefonoSeAbreConSuRuta() throws Exception {
        File carpeta = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("documentoVehiculo"), "301");
        carpeta.mkdirs();
        File documento = new File(carpeta, "0.jpg");
        documento.createNewFile();
        Bundle argumentos = new Bundle();
        argumentos.putParcelable(Parametro.DETALLE_VEHICULO, new Gson().fromJson("{\"local\":true,\"idDispositivo\":301}", DetalleVehiculo.class));
        TabDocumentos tab = new TabDocumentos();
        tab.setArguments(argumentos);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView documentos = (RecyclerView) tab.getView().findViewById(R.id.documentosView);
        documentos.measure(0, 0);
        documentos.layout(0, 0, 480, 800);

        documentos.getChildAt(0).performClick();

        Intent abierto = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArchivoPreviewActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals(documento.getPath(), abierto.getStringExtra("foto"));
    }
}
