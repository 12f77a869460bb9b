/*
 * Lists the documents of one vehicle in a RecyclerView and opens ArchivoPreviewActivity for the
 * one that is tapped. For a vehicle marked local, the list is rebuilt from the files in a
 * per-vehicle folder under the app's external files directory. Otherwise the vehicle's existing
 * list is handed to SaveFotoVehiculo on a background thread and is also shown as it is. Taps reach
 * onClick because the fragment registers itself as the adapter's listener.
 */
package com.fenvirel.nmtaxi.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.ArchivoPreviewActivity;
import com.fenvirel.nmtaxi.asynctask.SaveFotoVehiculo;
import com.fenvirel.nmtaxi.framework.adapter.DocumentoAdapter;
import com.fenvirel.nmtaxi.framework.dataitem.DocumentoCard;
import com.fenvirel.nmtaxi.modelo.ArchivoUrl;
import com.fenvirel.nmtaxi.modelo.DetalleVehiculo;

import java.io.File;
import java.util.ArrayList;

public class TabDocumentos extends Fragment implements View.OnClickListener {

    private RecyclerView documentosView;
    private DocumentoAdapter documentoAdapter;

    public TabDocumentos() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_documentos, container, false);

        if(getArguments() != null){
            DetalleVehiculo detalleVehiculo = getArguments().getParcelable("detalletVehiculo");
            if(detalleVehiculo != null){
                // Local vehicles take their documents from disk: one ArchivoUrl for each file name
                // in the folder named after getIdDispositivo, with the full path as its URL. If
                // that folder is absent or cannot be listed, the vehicle keeps the list it arrived
                // with. File.list gives no guarantee about order.
                if(detalleVehiculo.isLocal()) {
                    ArrayList<ArchivoUrl> listaDoucmento = new ArrayList<>();
                    File path = new File(NMTaxiApp.getContext().getExternalFilesDir("documentoVehiculo"), detalleVehiculo.getIdDispositivo() + "");
                    if (path.isDirectory()) {
                        String[] list = path.list();
                        if (list != null) {
                            String url;
                            for (String file : list) {
                                url = path.getPath() + "/" + file;
                                ArchivoUrl archivoUrl = new ArchivoUrl();
                                archivoUrl.setLocal(true);
                                archivoUrl.setUrl(url);
                                listaDoucmento.add(archivoUrl);
                            }
                            detalleVehiculo.setListaDoucmento(listaDoucmento);
                        }
                    }
                }else {
                    try {
                        // Runs on the shared thread pool, so it does not queue behind other
                        // AsyncTasks on the serial default executor. The adapter below is built
                        // right away from the same list, without waiting for this task to finish.
                        new SaveFotoVehiculo(detalleVehiculo.getIdDispositivo() + "", "documentoVehiculo").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, detalleVehiculo.getListaDoucmento());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                documentosView = (RecyclerView) rootView.findViewById(R.id.documentosView);
                LinearLayoutManager layoutManager = new LinearLayoutManager(NMTaxiApp.getContext(), LinearLayoutManager.VERTICAL, false);
                documentosView.setLayoutManager(layoutManager);
                documentosView.setItemAnimator(new DefaultItemAnimator());
                documentoAdapter = new DocumentoAdapter(detalleVehiculo.getListaDoucmento());
                documentoAdapter.setListener(this);
                documentosView.setAdapter(documentoAdapter);
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // documentosView stays null when no vehicle was passed, and taps then do nothing.
        // getChildViewHolder requires v to be an item view of this RecyclerView.
        if(documentosView != null) {
            Intent intent = new Intent(getContext(), ArchivoPreviewActivity.class);
            DocumentoCard documentoCard = (DocumentoCard) documentosView.getChildViewHolder(v);
            if(documentoCard != null){
                intent.putExtra("foto",documentoCard.getUrl());
                startActivity(intent);
            }
        }
    }
}
