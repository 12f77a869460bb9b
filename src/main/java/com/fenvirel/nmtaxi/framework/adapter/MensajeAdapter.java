/*
 * Shows chat messages as cards in a RecyclerView, binding each MensajeChatBean through a
 * MensajeCard. Each card also receives the Context given to the constructor.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.MensajeCard;
import com.fenvirel.nmtaxi.modelo.MensajeChatBean;

import java.util.ArrayList;

public class MensajeAdapter extends RecyclerView.Adapter<MensajeCard> {

    private ArrayList<MensajeChatBean> datos;
    public static final String TAG = "MensajeAdapter";
    private Context mContext;


    public MensajeAdapter(ArrayList<MensajeChatBean> datos, Context context) {
        this.datos = datos;
        this.mContext = context;
    }

    @Override
    public MensajeCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_mensaje, parent, false);
        // Each card gets the constructor's Context, not the parent view's context.
        return new MensajeCard(mContext, itemView);
    }

    @Override
    public void onBindViewHolder (MensajeCard holder, int position){
        MensajeChatBean mensajeBean = this.datos.get(position);
        holder.bindMensaje(mensajeBean);
    }

    @Override
    public int getItemCount() {
        return this.datos == null ? 0 : this.datos.size();
    }

    /**
     * The list passed to the constructor must be non-null for this to work. notifyDataSetChanged
     * redraws every row, not only the appended one.
     */
    public void add(MensajeChatBean mensajeBean) {
        this.datos.add(mensajeBean);
        notifyDataSetChanged();
    }
}
