/*
 * Shows debt detail rows (DetalleDeudaBean) in a RecyclerView and sums their values on request.
 * calcularDeudaTotal recomputes the total from the current list and pushes it to the listener.
 * getDeudaTotal returns the last computed sum, so after setDatos or removeItem it holds the old
 * value until calcularDeudaTotal runs again.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.DeudaCard;
import com.fenvirel.nmtaxi.listener.OnCalculatedDeudaListener;
import com.fenvirel.nmtaxi.modelo.DetalleDeudaBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;

public class DeudasAdapter extends RecyclerView.Adapter<DeudaCard> {
    public static final String TAG = DeudasAdapter.class.getSimpleName();
    private ArrayList<DetalleDeudaBean> datos;
    private OnCalculatedDeudaListener onCalculatedDeudaListener;
    private int deudaTotal=0;

    public DeudasAdapter(ArrayList<DetalleDeudaBean> detalleDeudaBeen) {
        this.datos=detalleDeudaBeen;
        deudaTotal=0;
    }

    public DeudaCard onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_card_deuda, viewGroup, false);
        return new DeudaCard(itemView);
    }

    public void onBindViewHolder(DeudaCard deudaCard, int pos) {
        // A failing bind is logged and swallowed, and the card keeps whatever it showed before.
        try{
            deudaCard.bindDeuda(datos.get(pos));
        }catch (Exception e){
            Utils.log(TAG,e);
        }
    }

    public int getItemCount() {
        return datos==null?0:datos.size();
    }

    public int getDeudaTotal() {
        return deudaTotal;
    }

    /**
     * Starts from zero on each call: for values 10 and 25 the total is 35, and onCalculoFinish
     * receives 35.
     */
    public void calcularDeudaTotal() {
        deudaTotal=0;
        for (DetalleDeudaBean deu:datos) {
            deudaTotal+=(deu.getValue());
        }
        if(onCalculatedDeudaListener!=null){
            onCalculatedDeudaListener.onCalculoFinish(deudaTotal);
        }
    }

    /**
     * Neither this nor removeItem notifies the RecyclerView, so the caller refreshes the view
     * after changing the list.
     */
    public void setDatos(ArrayList<DetalleDeudaBean> detalleDeudaBeen) {
        this.datos=detalleDeudaBeen;
    }

    /**
     * Returns the index of the first row with this id, or -1 when none matches.
     */
    public int getPosition(long id) {
        for(int i=0;i<datos.size();i++) {
            if(id==datos.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position must lie within the list; an out-of-range index throws from ArrayList.remove.
     */
    public void removeItem(int position) {
        if(datos!=null && datos.size()>0)
            datos.remove(position);
    }

    public void setOnCalculatedDeudaListener(OnCalculatedDeudaListener onCalculatedDeudaListener) {
        this.onCalculatedDeudaListener = onCalculatedDeudaListener;
    }
}
