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
 * ViewHolder for a document image, drawn rotated 90 degrees.
 */
public class DocumentoCard extends RecyclerView.ViewHolder {

    private ImageView imgDocumento;
    /**
     * Set after the first bind. A later bind of the same document skips loading; a recycled holder
     * bound to another document loads that one.
     */
    private boolean imagenCargada;

    private String url;


    public DocumentoCard(View itemView) {
        super(itemView);
        imgDocumento = (ImageView) itemView.findViewById(R.id.imgDocumento);
        imagenCargada = false;
    }

    public void bindDocumento(ArchivoUrl archivosBean){
        if (!imagenCargada || !TextUtils.equals(url, archivosBean.getUrl())){
            // Local items load from the file, remote ones from their address; both keep it in url.
            if (archivosBean.isLocal()){
                this.url = archivosBean.getUrl();
                Picasso.with(NMTaxiApp.getContext())
                        .load(archivosBean.getFotoFile())
                        .rotate(90)
                        .placeholder(R.drawable.ic_action_stop)
                        .error(R.drawable.warning)
                        .into(imgDocumento);
            } else {
                this.url = archivosBean.getUrl();
                Picasso.with(NMTaxiApp.getContext())
                        .load(url)
                        .rotate(90)
                        .placeholder(R.drawable.ic_action_stop)
                        .error(R.drawable.warning)
                        .into(imgDocumento);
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
