/*
 * Lists chat contacts (CatalogBean) in a RecyclerView and reports a tap on any row to one outside
 * View.OnClickListener. Every inflated row view gets the adapter as its click handler, which
 * passes the tapped view on to the listener set through setListener. Taps are dropped while no
 * listener is set.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.ContactoChatCard;
import com.fenvirel.nmtaxi.modelo.CatalogBean;

import java.util.ArrayList;

public class ChatAdapter extends RecyclerView.Adapter<ContactoChatCard> implements View.OnClickListener{
    public static final String TAG = "ChatAdapter";
    private ArrayList<CatalogBean> datos;
    private Context mContext;
    private View.OnClickListener listener;

    public ChatAdapter(Context context, ArrayList<CatalogBean> datos) {
        this.mContext=context;
        this.datos=datos;
    }

    public ContactoChatCard onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_contacto_chat, viewGroup, false);
        // Set once per created view; recycled views keep it, so rebinding needs no new listener.
        itemView.setOnClickListener(this);
        return new ContactoChatCard(itemView);
    }

    public void onBindViewHolder(ContactoChatCard contactoChatCard, int i) {
        if(datos!=null){
            contactoChatCard.bindContactoChat(datos.get(i));
        }
    }

    public int getItemCount() {
        return datos==null?0:datos.size();
    }

    public ArrayList<CatalogBean> getDatos() {
        return datos;
    }
    /**
     * Replaces the whole list and redraws every row; null gives an empty list.
     */
    public void setDatos(ArrayList<CatalogBean> datos) {
        this.datos = datos;
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener!=null)
            listener.onClick(v);
    }

    /**
     * Linear scan by id that returns false when no contact matches; datos must be non-null here.
     */
    public boolean contieneContacto(long id) {
        for (CatalogBean cat:datos) {
            if(cat.getId()==id)
                return true;
        }
        return false;
    }
}
