/*
 * Shows the current personaBean's payment receipts fetched from the server. They reload each time
 * the screen resumes and when the sync menu item is chosen. Each load builds a new adapter, keeps
 * the scroll position and switches between the list and an empty image. Tapping a receipt card
 * opens DetallePagoActivity with that card's PagoBean.
 */
package com.fenvirel.nmtaxi.actividades;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.adapter.PagosAdapter;
import com.fenvirel.nmtaxi.framework.dataitem.ReciboPagoCard;
import com.fenvirel.nmtaxi.modelo.PagoBean;
import com.fenvirel.nmtaxi.sync.NetworkUtilities;
import com.fenvirel.nmtaxi.utils.Parametro;

import java.util.ArrayList;

public class PagosActivity extends BaseActionBarActivity implements View.OnClickListener{

    private RecyclerView listaPagos;
    private ArrayList<PagoBean> datos;
    private PagosAdapter pagosAdapter;
    private ImageView imgEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagos);
        configurarActionBar(true);
        listaPagos = (RecyclerView)findViewById(R.id.listaPagos);
        listaPagos.setLayoutManager(new LinearLayoutManager(this));
        listaPagos.setItemAnimator(new DefaultItemAnimator());
        imgEmpty = (ImageView)findViewById(R.id.imgEmpty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ejecutarGetRecibosToServer();
    }

    private void ejecutarGetRecibosToServer(){
        // Runs on the thread pool instead of the default serial executor.
        new GetListaPagosToServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pagos,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_sync:
                ejecutarGetRecibosToServer();
                break;
        }
        return false;
    }

    private class GetListaPagosToServer extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            // The field is replaced with whatever the server call returns; setDatos then runs on
            // the main thread.
            datos = NetworkUtilities.getListaDePagos(personaBean);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setDatos();
        }
    }

    private void setDatos(){
        try {
            // The layout manager's state is saved before the adapter is swapped and restored
            // after, so a refresh keeps the list where the user had scrolled.
            Parcelable recylerViewState;
            recylerViewState = listaPagos.getLayoutManager().onSaveInstanceState();
            pagosAdapter = new PagosAdapter(datos);
            pagosAdapter.setListener(this);
            listaPagos.setAdapter(pagosAdapter);
            listaPagos.getLayoutManager().onRestoreInstanceState(recylerViewState);
            pagosAdapter.notifyDataSetChanged();

            // With no items the empty image replaces the list; otherwise the list is shown.
            if(pagosAdapter.getItemCount()==0){
                imgEmpty.setVisibility(View.VISIBLE);
                listaPagos.setVisibility(View.GONE);
            }else{
                imgEmpty.setVisibility(View.GONE);
                listaPagos.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex){log(ERROR,ex);}

    }

    @Override
    public void onClick(View view) {
        // view is a card's item view, because the adapter was given this activity as its listener;
        // when it maps to no holder, the device vibrates instead.
        ReciboPagoCard mPagoCard = (ReciboPagoCard) listaPagos.getChildViewHolder(view);
        if(mPagoCard!=null){
            Intent i = new Intent(mContext, DetallePagoActivity.class);
            i.putExtra(PagoBean.TAG,mPagoCard.getPagoBean());
            startActivity(i);
        }else{
            vibrador.vibrate(Parametro.VIBRAR_SHORT);
        }
    }
}
