package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
     * Set after the first bind. A later bind of the same photo loads nothing; a recycled holder
     * bound to another photo loads that one.
     */
    private boolean imagenCargada;

    private String url;

    public FotoVehiculoCard(View itemView) {
        super(itemView);
        imgFotoVehiculo = (ImageView) itemView.findViewById(R.id.imgFotoVehiculo);
        imagenCargada = false;
    }

    public void bindFotoVehiculo(ArchivoUrl archivosBean){

        if (!imagenCargada || !TextUtils.equals(url, archivosBean.getUrl())){
            // Local items load from the file, remote ones from their address; both keep it in url.
            if (archivosBean.isLocal()){
                this.url = archivosBean.getUrl();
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
