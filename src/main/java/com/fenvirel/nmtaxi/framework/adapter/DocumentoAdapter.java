/*
 * Shows document entries (ArchivoUrl) as cards and forwards a tap on any card, with the tapped
 * view, to one outside View.OnClickListener.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.DocumentoCard;
import com.fenvirel.nmtaxi.modelo.ArchivoUrl;

import java.util.ArrayList;

public class DocumentoAdapter extends RecyclerView.Adapter<DocumentoCard> implements View.OnClickListener {
    public static final String TAG = "DocumentoAdapter";
    private ArrayList<ArchivoUrl> datos;
    private View.OnClickListener listener;

    public DocumentoAdapter(ArrayList<ArchivoUrl> datos) {
        this.datos = datos;
        // An empty list gets one ArchivoUrl marked local, with a fixed URL, added to the caller's
        // own list, so one card shows instead of none. A null list stays null and shows zero
        // cards.
        if(datos!=null && datos.size()==0) {
            ArchivoUrl ar=new ArchivoUrl();
            ar.setLocal(true);
            ar.setUrl("gjhsgjknrlj");
            datos.add(ar);
        }
    }

    public DocumentoCard onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.documento_card_view, viewGroup, false);
        // Each created card view routes its clicks through this adapter.
        itemView.setOnClickListener(this);
        return new DocumentoCard(itemView);
    }

    public void onBindViewHolder(DocumentoCard documentoCard, int pos) {
        documentoCard.bindDocumento(datos.get(pos));
    }

    public int getItemCount() {
        return datos!=null?datos.size():0;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener!=null)
            listener.onClick(v);
    }
}
