/*
 * Shows a list of MovilBean cards in a RecyclerView, with a text filter and add, update and remove
 * calls keyed by id. It keeps two lists: datos is what the rows show, and datosOriginales holds
 * the full list while swDatosFiltrados is true. setTextoFiltro and filtar switch into the filtered
 * state and save the full list once. mostrarDatosOriginales switches back, copying and sorting the
 * full list. While a filter is on, insertChild, actualizarChild and removerChild edit only
 * datosOriginales and send no change events, so their effect shows once the full list comes back.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.VehiculoCard;
import com.fenvirel.nmtaxi.modelo.MovilBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class VehiculoAdapter extends RecyclerView.Adapter<VehiculoCard> implements View.OnClickListener {

    public static final String TAG = VehiculoAdapter.class.getSimpleName();

    /**
     * The rows shown; after filtar it is the very list passed in, not a copy.
     */
    private ArrayList<MovilBean> datos = new ArrayList<>();
    /**
     * Meaningful only while swDatosFiltrados is true; otherwise it may still hold an older copy.
     */
    private ArrayList<MovilBean> datosOriginales = new ArrayList<>();

    private View.OnClickListener listener;

    private boolean swDatosFiltrados = false;
    private String textoFiltro;

    @Override
    public VehiculoCard onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card gets this adapter as its click handler, which forwards to the outside
        // listener; the listener receives the card view, not a position.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_card_vehiculo, parent, false);
        v.setOnClickListener(this);
        return new VehiculoCard(v);
    }

    @Override
    public void onBindViewHolder(VehiculoCard holder, int position) {
        MovilBean movil = datos.get(position);
        holder.bindVehiculoBean(movil, false);
        // Each bind sets the card visible again, whatever visibility the recycled view last had.
        holder.itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return datos.size();
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }

    /**
     * Matching is a case-insensitive substring test on the description, run over the full list
     * (datosOriginales while a filter is on). For example, "tax" matches "Taxi 12". A null text,
     * or text with no matches, brings back the full sorted list.
     */
    public void setTextoFiltro(String textoFilto) {
        try {
            if (textoFilto != null) {
                this.textoFiltro = textoFilto.toLowerCase();
                ArrayList<MovilBean> datosFiltrados = new ArrayList<>();
                for (MovilBean movilBean : swDatosFiltrados ? datosOriginales : datos) {
                    if (movilBean != null && movilBean.getDescripcion() != null && movilBean.getDescripcion().toLowerCase().contains(this.textoFiltro)) {
                        datosFiltrados.add(movilBean);
                    }
                }
                if (datosFiltrados.size() > 0) {
                    filtar(datosFiltrados);
                } else {
                    mostrarDatosOriginales();
                }
            } else {
                mostrarDatosOriginales();
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public void mostrarDatosOriginales() {
        // Copies the list so later edits to datos leave datosOriginales untouched. With no filter
        // on, datos already holds the full list. Order follows MovilBean's natural ordering.
        if (swDatosFiltrados) {
            datos = new ArrayList<>(datosOriginales);
        }
        swDatosFiltrados = false;
        Collections.sort(datos);
        this.notifyDataSetChanged();
    }

    public void filtar(ArrayList<MovilBean> datosFiltrados) {
        // Keeps the full list the first time a filter replaces it; a later filter keeps it as is.
        if (!swDatosFiltrados) {
            datosOriginales = new ArrayList<>(datos);
        }
        swDatosFiltrados = true;
        // No sort here; the filtered rows keep the order they came in.
        datos = datosFiltrados;
        this.notifyDataSetChanged();
    }

    /**
     * Adds a bean unless one with the same id is already in the list it targets; a duplicate is
     * ignored.
     */
    public void insertChild(MovilBean vehiculoBean) {
        // Filtered: the bean joins the full list only, with no sort and no event; it appears,
        // sorted, on the next mostrarDatosOriginales.
        if (swDatosFiltrados) {
            int indexitem = getIndexOriginal(vehiculoBean);
            if (indexitem < 0) {
                // Agregar al datosOriginales
                datosOriginales.add(vehiculoBean);
            }
        } else {
            int indexitem = getIndex(vehiculoBean);
            if (indexitem < 0) {
                datos.add(vehiculoBean);
                Collections.sort(datos);
                // The position is looked up after sorting, so the event names where the bean ended
                // up; for example, if sorting puts it third, item 2 is reported inserted.
                notifyItemInserted(getIndex(vehiculoBean));
            }
        }

    }

    /**
     * Replaces the bean with the same id in place, or appends it when none exists; unlike
     * insertChild it never sorts.
     */
    public void actualizarChild(MovilBean vehiculoBean) {

        if (swDatosFiltrados) {
            int indexitem = getIndexOriginal(vehiculoBean);
            if (indexitem >= 0) {
                // Remover indexitem de datos originales y colocar el vehiculo bean en la misma posicion
                datosOriginales.remove(indexitem);
                datosOriginales.add(indexitem, vehiculoBean);
            } else {
                // Agregar al datosOriginales
                datosOriginales.add(vehiculoBean);
            }
        } else {
            int indexitem = getIndex(vehiculoBean);
            if (indexitem >= 0) {
                datos.remove(indexitem);
                datos.add(indexitem, vehiculoBean);
                notifyItemChanged(indexitem);
            } else {
                datos.add(vehiculoBean);
                // A new bean goes to the end without sorting and stays there until the next
                // mostrarDatosOriginales sorts the list.
                notifyItemInserted(datos.size() - 1);
            }
        }
    }

    /**
     * Linear search by id over the shown rows; -1 means absent. getIndexOriginal does the same
     * over datosOriginales.
     */
    private int getIndex(MovilBean movil) {
        for (int i = 0; i < datos.size(); i++) {
            if (movil.getId() == datos.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    private int getIndexOriginal(MovilBean movil) {
        for (int i = 0; i < datosOriginales.size(); i++) {
            if (movil.getId() == datosOriginales.get(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the first bean whose id matches; an unknown id changes nothing. While filtered, the
     * shown rows are left as they are.
     */
    public void removerChild(long movil) {
        if (swDatosFiltrados) {
            for (int i = 0; i < datosOriginales.size(); i++) {
                if (movil == datosOriginales.get(i).getId()) {
                    datosOriginales.remove(i);
                    break;
                }
            }
        } else {
            for (int i = 0; i < datos.size(); i++) {
                if (movil == datos.get(i).getId()) {
                    datos.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
    }

}
