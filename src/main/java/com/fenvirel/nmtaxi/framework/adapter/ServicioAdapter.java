/*
 * Lists service notifications as ServicioCard rows and relays two kinds of events. Plain row
 * clicks go to a View.OnClickListener, and the card's active-service callback goes to an
 * OnServicioActivoListener. Binding a pending service also starts AlarmaActivity from the owning
 * ListaServicioActivity.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.actividades.AlarmaActivity;
import com.fenvirel.nmtaxi.actividades.ListaServicioActivity;
import com.fenvirel.nmtaxi.framework.dataitem.ServicioCard;
import com.fenvirel.nmtaxi.modelo.NotificacionBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;

public class ServicioAdapter extends RecyclerView.Adapter<ServicioCard> implements View.OnClickListener, ServicioCard.OnServicioActivoListener {

    private ArrayList<NotificacionBean> datos;
    public static final String TAG = ServicioAdapter.class.getSimpleName();
    private View.OnClickListener listener;
    /**
     * This is typed as ListaServicioActivity because it both builds and starts the alarm Intent.
     */
    private ListaServicioActivity mContext;

    private ServicioCard.OnServicioActivoListener listenerServicioActivo;

    public ServicioAdapter(ArrayList<NotificacionBean> datos, ListaServicioActivity context){
        this.datos = datos;
        this.mContext = context;

    }

    @Override
    public ServicioCard onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_servicio, parent, false);

        itemView.setOnClickListener(this);
        return new ServicioCard(itemView);
    }

    @Override
    public void onBindViewHolder (ServicioCard holder, int position){
        try {
            NotificacionBean servicio = this.datos.get(position);
            // The adapter registers itself on each bound card. The card's onShowServicioActivo
            // then reaches listenerServicioActivo through onShowServicioActivo below.
            holder.setListener(this);

            // This runs on every bind of a pending item, including rebinds after scrolling.
            // SINGLE_TOP together with CLEAR_TOP makes an AlarmaActivity already at the top
            // receive the Intent rather than a new copy being stacked.
            if(servicio.isPendiente()) {
                Intent intent = new Intent(this.mContext, AlarmaActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                this.mContext.startActivity(intent);
            }

            holder.bindServicio(servicio);
        }catch (Exception e){
            Utils.log(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return this.datos == null ? 0 : this.datos.size();
    }

    public void setOnClickListener(View.OnClickListener listener){
        this.listener = listener;
    }

    public void setListenerServicioActivo(ServicioCard.OnServicioActivoListener listener){
        this.listenerServicioActivo = listener;
    }

    @Override
    public void onClick(View v) {
        if(this.listener != null)
            this.listener.onClick(v);
    }

    /**
     * This replaces the list without notifying; the caller must trigger a redraw.
     */
    public void setDatos(ArrayList<NotificacionBean> datos) {
        this.datos = datos;
    }

    /**
     * If no active-service listener is set, the event is dropped.
     */
    @Override
    public void onShowServicioActivo(NotificacionBean servicio, boolean enviar) {
        if(this.listenerServicioActivo != null){
            this.listenerServicioActivo.onShowServicioActivo(servicio, enviar);
        }
    }

}
