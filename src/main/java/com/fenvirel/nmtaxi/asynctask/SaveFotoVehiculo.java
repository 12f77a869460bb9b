/*
 * Downloads a list of image URLs on a background thread and writes each one to the app's external
 * files folder carpeta/id_dispositivo. Files are named by their list position, and an existing
 * file with that name is replaced. Each download stands alone: a failure is logged and the loop
 * goes on with the next URL.
 */
package com.fenvirel.nmtaxi.asynctask;

import android.os.AsyncTask;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.modelo.ArchivoUrl;
import com.fenvirel.nmtaxi.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class SaveFotoVehiculo  extends AsyncTask<ArrayList<ArchivoUrl>, Void,  Void>  {

    private String id_dispositivo;
    private String carpeta;
    /**
     * Example: with carpeta set to FOTO_VEHICULO and device id d, files go under fotoVehiculo/d.
     */
    public static final String FOTO_VEHICULO = "fotoVehiculo";
    public static final String DOCUMENTO_VEHICULO = "documentoVehiculo";

    public SaveFotoVehiculo(String id_dispositivo, String carpeta) {
        this.id_dispositivo = id_dispositivo;
        this.carpeta = carpeta;
    }

    @Override
    protected Void doInBackground(ArrayList<ArchivoUrl>... archivoUrl) {

        ArrayList<ArchivoUrl> archivoUrlList = archivoUrl[0];

        for (int i = 0; i < archivoUrlList.size(); i++) {
            // The position, not the URL, names the file: a list of three URLs gives 0.jpg, 1.jpg
            // and 2.jpg, overwriting earlier files with those names.
            downloadFile(archivoUrlList.get(i).getUrl(), i + ".jpg");
        }

        return null;
    }

    void downloadFile(String url, String fileName) {
        try {
            URL u = new URL(url);

            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            c.connect();

            InputStream in = c.getInputStream();

            // guardar logs its own failures, so the catch below only sees errors from opening the
            // URL or connection.
            guardar(in, fileName);

        } catch (Exception e) {
            Utils.log(SaveFotoVehiculo.class.getSimpleName(), e);
        }
    }

    private void guardar(InputStream input, String fileName) throws Exception {
        File file = null;
        OutputStream output = null;
        try{
            file = new File(NMTaxiApp.getContext().getExternalFilesDir(carpeta + "/" + id_dispositivo), fileName);

            if (file.exists()) {
                file.delete();
            }

            file = new File(NMTaxiApp.getContext().getExternalFilesDir(carpeta + "/" + id_dispositivo), fileName);

            output = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int read;

            // Copies the stream in chunks of up to 1024 bytes until read reports the end of the
            // stream with -1.
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }

            output.flush();

            input.close();
            output.close();

            return;

        } catch (Exception e) {
            Utils.log(SaveFotoVehiculo.class.getSimpleName(), e);
            // A copy cut short is closed and removed, so no truncated image is kept as a whole one.
            if (output != null) output.close();
            if (file != null) file.delete();
        }
    }

}
