/*
 * Shows PointBean entries as PointCard rows in a RecyclerView. Clicks on any row are relayed to
 * one listener set from outside.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.PointCard;
import com.fenvirel.nmtaxi.modelo.PointBean;

import java.util.ArrayList;

public class PointsAdapter extends RecyclerView.Adapter<PointCard> implements View.OnClickListener{

    private ArrayList<PointBean> datos;

    public static final String TAG = "PointsAdapter";

    private View.OnClickListener listener;

    /**
     * The list must be non-null, because getItemCount reads its size without checking for null.
     */
    public PointsAdapter(ArrayList<PointBean> datos){
        this.datos = datos;
    }

    @Override
    public PointCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.points_card_view, parent, false);
        // The adapter is each view's click listener. onClick forwards to the outside listener only
        // when one is set.
        itemView.setOnClickListener(this);
        return new PointCard(itemView);
    }

    @Override
    public void onBindViewHolder (PointCard holder, int position){
        PointBean pointBean = this.datos.get(position);
        holder.bindPointBean(pointBean);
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
