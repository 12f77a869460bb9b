/*
 * Lists CantidadServicioBean entries as DatoVelocidadCard rows in a RecyclerView, and each card
 * does its own binding. Clicks on any row are relayed to a single listener set from outside.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.DatoVelocidadCard;
import com.fenvirel.nmtaxi.modelo.CantidadServicioBean;

import java.util.ArrayList;

public class MyPieChartAdapter extends RecyclerView.Adapter<DatoVelocidadCard> implements View.OnClickListener{

    public static final String TAG = VehiculoAdapter.class.getSimpleName();

    private ArrayList<CantidadServicioBean> datos;
    private View.OnClickListener listener;

    /**
     * The list is held by reference, so the RecyclerView shows changes to it once it is notified.
     * A null list gives zero rows.
     */
    public MyPieChartAdapter(ArrayList<CantidadServicioBean> datos){
        this.datos = datos;
    }

    @Override
    public DatoVelocidadCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dato_velocidad_card_view, parent, false);
        // The listener is attached when a view is created, not on each bind, because views are
        // recycled between positions. The outside listener receives only the clicked View and must
        // work out the item from it.
        itemView.setOnClickListener(this);
        return new DatoVelocidadCard(itemView);
    }

    @Override
    public void onBindViewHolder(DatoVelocidadCard holder, int position) {
        CantidadServicioBean model = this.datos.get(position);
        holder.bindDatoVelocidad(model);
    }

    @Override
    public int getItemCount() {
        return this.datos != null ? this.datos.size() : 0;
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
