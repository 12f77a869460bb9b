/*
 * Shows PagoBean receipts as ReciboPagoCard rows and forwards row clicks to an outside listener.
 * It also offers lookup by payment id and removal by index. Changing the list through setDatos or
 * removeItem does not notify the RecyclerView, so callers must do that themselves.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.ReciboPagoCard;
import com.fenvirel.nmtaxi.modelo.PagoBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;

public class PagosAdapter extends RecyclerView.Adapter<ReciboPagoCard> implements View.OnClickListener{

    private ArrayList<PagoBean> datos;

    public static final String TAG = PagosAdapter.class.getSimpleName();

    private View.OnClickListener listener;

    public PagosAdapter(ArrayList<PagoBean> datos){
        this.datos = datos;
    }

    @Override
    public ReciboPagoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_recibo, parent, false);

        itemView.setOnClickListener(this);
        return new ReciboPagoCard(itemView);
    }

    @Override
    public void onBindViewHolder (ReciboPagoCard holder, int position){
        // Any exception while reading or binding a payment is logged and swallowed. The card then
        // keeps its previous content.
        try {
            final PagoBean pagoBean = this.datos.get(position);
            holder.bindReciboPago(pagoBean);
        }catch(Exception e){
            Utils.log(TAG, e);
        }

    }

    @Override
    public int getItemCount() {
            return this.datos == null ? 0 : this.datos.size();
    }

    public void setListener(View.OnClickListener listener){
        this.listener = listener;
    }

    /**
     * This replaces the list without any notify call, so the caller must trigger a redraw.
     */
    public void setDatos(ArrayList<PagoBean> datos) {
        this.datos = datos;
    }

    @Override
    public void onClick(View v) {
        if(this.listener != null)
            this.listener.onClick(v);
    }

    /**
     * Linear search that returns the first index whose pagoId matches, or -1 if none does. It
     * needs a non-null list. Example: ids [7, 9] with pagoId 9 gives 1.
     */
    public int getPosition(long pagoId){
        for (int i = 0; i < datos.size(); i++) {
            if(pagoId == datos.get(i).getPagoId()){
                return i;
            }
        }

        return -1;
    }

    /**
     * This only edits the list; the caller must notify the RecyclerView. The position must be
     * within 0 to size-1, and that includes the -1 that getPosition can return.
     */
    public void removeItem(int position) {
        if (this.datos != null) {
            if(this.datos.size() > 0){
                this.datos.remove(position);
            }
        }
    }

}
