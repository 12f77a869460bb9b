package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenvirel.nmtaxi.NMTaxiApp;
import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.ArchivoUrl;
import com.squareup.picasso.Picasso;

/**
 * ViewHolder for a vehicle photo, loaded from a local file or a remote address.
 */
public class FotoVehiculoCard extends RecyclerView.ViewHolder {

    private ImageView imgFotoVehiculo;
    /**
     * Set after the first bind. Later binds of the same holder load nothing, so the first photo
     * stays.
     */
    private boolean imagenCargada;

    private String url;

    public FotoVehiculoCard(View itemView) {
        super(itemView);
        imgFotoVehiculo = (ImageView) itemView.findViewById(R.id.imgFotoVehiculo);
        imagenCargada = false;
    }

    public void bindFotoVehiculo(ArchivoUrl archivosBean){

        if (!imagenCargada){
            // Only the remote branch stores url. For local files getUrl keeps whatever it held
            // before.
            if (archivosBean.isLocal()){
                Picasso.with(NMTaxiApp.getContext())
                        .load(archivosBean.getFotoFile())
                        .placeholder(R.drawable.ic_action_stop)
                        .error(R.drawable.warning)
                        .into(imgFotoVehiculo);
            } else {
                this.url = archivosBean.getUrl();
                Picasso.with(NMTaxiApp.getContext())
                        .load(url)
                        .placeholder(R.drawable.ic_action_stop)
                        .error(R.drawable.warning)
                        .into(imgFotoVehiculo);
            }

            imagenCargada = true;
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
