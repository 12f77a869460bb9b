/*
 * Supplies vehicle-photo cards to a RecyclerView from a list of ArchivoUrl entries. Each entry is
 * handed to a FotoVehiculoCard for display. Clicks on any card pass through the adapter to one
 * listener set from outside.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.FotoVehiculoCard;
import com.fenvirel.nmtaxi.modelo.ArchivoUrl;

import java.util.ArrayList;

public class FotoVehiculoAdapter extends RecyclerView.Adapter<FotoVehiculoCard> implements View.OnClickListener {

    public static final String TAG = VehiculoAdapter.class.getSimpleName();
    private ArrayList<ArchivoUrl> datos;

    private View.OnClickListener listener;

    /**
     * The caller's list is stored by reference, so the placeholder added below also appears in the
     * caller's list. A non-null empty list gets one local ArchivoUrl entry, so one card shows
     * instead of none. A null list is kept as null and yields zero items.
     */
    public FotoVehiculoAdapter(ArrayList<ArchivoUrl> datos){
        this.datos = datos;
        if(datos != null) {
            if (datos.size() == 0) {
                ArchivoUrl archivoUrl = new ArchivoUrl();
                archivoUrl.setLocal(true);
                archivoUrl.setUrl("gjhsgjknrlj");
                datos.add(archivoUrl);
            }
        }
    }

    @Override
    public FotoVehiculoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_vehiculo_card_view, parent, false);
        // The click target is the adapter itself, set once per created view. A listener assigned
        // later through setOnClickListener still receives clicks on cards that already exist.
        view.setOnClickListener(this);

        return new FotoVehiculoCard(view);
    }

    @Override
    public void onBindViewHolder(FotoVehiculoCard holder, int position) {
        ArchivoUrl photo = this.datos.get(position);
        holder.bindFotoVehiculo(photo);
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
        if(this.listener != null) {
            this.listener.onClick(v);
        }
    }
}
