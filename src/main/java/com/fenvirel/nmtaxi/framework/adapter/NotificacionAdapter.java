/*
 * Shows NotificacionBean entries as NotificacionCard rows in a RecyclerView. Clicks on any row are
 * forwarded to one outside listener.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.NotificacionCard;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;

import java.util.ArrayList;

public class NotificacionAdapter extends RecyclerView.Adapter<NotificacionCard> implements  View.OnClickListener{

    private ArrayList<NotificacionBean> datos;

    public static final String TAG = "NotificacionAdapter";

    private View.OnClickListener listener;

    /**
     * The list must be non-null, because getItemCount reads its size without checking for null.
     */
    public NotificacionAdapter(ArrayList<NotificacionBean> datos){
        this.datos = datos;
    }

    @Override
    public NotificacionCard onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_notificacion, parent, false);

        // The adapter is the click target, so clicks reach whatever listener is set at the time of
        // the click.
        itemView.setOnClickListener(this);
        return new NotificacionCard(itemView);
    }

    @Override
    public void onBindViewHolder (NotificacionCard holder, int position){
        final NotificacionBean notificacionBean = this.datos.get(position);
        // For a null entry the bind is skipped, so the recycled card keeps whatever content it
        // last showed.
        if(notificacionBean != null) {
            holder.bindNotificacion(notificacionBean);
        }

    }

    @Override
    public int getItemCount() {
            return this.datos.size();
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(this.listener != null)
            this.listener.onClick(v);
    }

}
