/*
 * Shows bay (BahiasBean) cards in a RecyclerView and passes each card's map and turn clicks to one
 * outside listener. Each bound card gets the adapter itself as its listener. The adapter then
 * forwards the click to the listener set through setOnClickListener, and drops it when none is
 * set. Text search narrows the shown list in place by a case-insensitive name match.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.BahiaCard;
import com.fenvirel.nmtaxi.listener.OnBahiaListener;
import com.fenvirel.nmtaxi.modelo.BahiasBean;

import java.util.ArrayList;

public class BahiaAdapter extends RecyclerView.Adapter<BahiaCard> implements OnBahiaListener{
    public static final String TAG = "BahiaAdapter";
    /**
     * Backing list; null is allowed and shows zero rows. After onTextChange it holds the filtered
     * list, not the one given to the constructor.
     */
    private ArrayList<BahiasBean> datos;
    private OnBahiaListener listener;

    public BahiaAdapter(ArrayList<BahiasBean> datos) {
        this.datos = datos;
    }

    public BahiaCard onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_card_bahia, viewGroup, false);
        return new BahiaCard(itemView);
    }

    public void onBindViewHolder(BahiaCard bahiaCard, int position) {
        bahiaCard.bindBahiaBean(datos.get(position));
        bahiaCard.setListener(this);
    }

    public int getItemCount() {
        return datos==null?0:datos.size();
    }

    public void setOnClickListener(OnBahiaListener l){
        listener=l;
    }

    @Override
    public void onClicMapa(BahiasBean bahiasBean) {
        if(listener!=null){
            listener.onClicMapa(bahiasBean);
        }
    }

    @Override
    public void onClicTurnoBahia(BahiasBean bahiasBean) {
        if(listener!=null){
            listener.onClicTurnoBahia(bahiasBean);
        }
    }

    public void filtar(ArrayList<BahiasBean> bahias) {
        datos = bahias;
        notifyDataSetChanged();
    }

    /**
     * Filters the current datos, so typing "ba" and then "bah" makes the second pass see only rows
     * kept by the first. Null or empty text, or an empty list, leaves the rows as they are.
     */
    public void onTextChange(String cadena) {
        if(cadena!=null && !cadena.isEmpty() && datos!=null && datos.size()>0) {
            final String cad=cadena.toLowerCase();
            ArrayList<BahiasBean> lisaFiltrada = new ArrayList<>();
            for (BahiasBean bahia : datos) {
                if(bahia.getNombre().toLowerCase().contains(cad)){
                    lisaFiltrada.add(bahia);
                }
            }
            filtar(lisaFiltrada);
        }
    }
}
