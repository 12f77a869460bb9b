/*
 * Keeps a displayed list of service offers in step with fresh lists from outside. It uses per-item
 * insert and remove notifications so the RecyclerView updates individual rows.
 * setActualizacionOfertas compares new and held offers position by position by id,
 * eliminarServicioOferta removes given offers by id, and a null or empty update clears everything.
 * The vehicle-type id given at construction is passed to each card on bind, and each card's
 * take-service tap is relayed to an outside OnServicioOfertaListener.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.dataitem.ServicioOfertaCard;
import com.fenvirel.nmtaxi.listener.OnServicioOfertaListener;
import com.fenvirel.nmtaxi.modelo.ServicioOfertaBean;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;

public class ServicioOfertaAdapter extends RecyclerView.Adapter<ServicioOfertaCard> implements OnServicioOfertaListener{

    /**
     * This is the held list that the sync methods mutate in place. The constructor stores the
     * caller's list itself, not a copy.
     */
    private ArrayList<ServicioOfertaBean> listadoAntiguasOfertas;
    private int tipoVehiculoIdLocal;
    public static final String TAG = ServicioOfertaAdapter.class.getSimpleName();
    private OnServicioOfertaListener listener;

    /**
     * The list must be non-null, because setActualizacionOfertas and borrarTodo read its size
     * directly.
     */
    public ServicioOfertaAdapter(int tipoVehiculoIdLocal, ArrayList<ServicioOfertaBean> listado){
        this.tipoVehiculoIdLocal = tipoVehiculoIdLocal;
        this.listadoAntiguasOfertas = listado;
    }

    @Override
    public ServicioOfertaCard onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_card_servicio_oferta, parent, false);
        return new ServicioOfertaCard(itemView);
    }

    @Override
    public void onBindViewHolder (ServicioOfertaCard holder, int position){
        try {
            ServicioOfertaBean servicioOferta = this.listadoAntiguasOfertas.get(position);
            holder.bindServicioOferta(tipoVehiculoIdLocal, servicioOferta);
            // The listener is set after binding, so if binding throws, setListener is skipped for
            // this pass.
            holder.setListener(this);
        }catch (Exception e){
            Utils.log(TAG, e);
        }
    }

    @Override
    public int getItemCount() {
        return this.listadoAntiguasOfertas == null ? 0 : this.listadoAntiguasOfertas.size();
    }

    public void setOnClickListener(OnServicioOfertaListener listener){
        this.listener = listener;
    }

    /**
     * The branch depends on comparing the new size with the old one. At matching indices, a
     * differing id is handled as a remove followed by an insert at that index, with each step
     * notified.
     */
    public void setActualizacionOfertas(ArrayList<ServicioOfertaBean> listadoOfertas) {
        if(listadoOfertas != null){
            int size = listadoOfertas.size();
            int antiguoSize = this.listadoAntiguasOfertas.size();

            if(size > 0){
                // Growing case. Indices up to the old size are replaced when ids differ, and later
                // indices are inserted. Example: held ids [1,2], new [1,5,6]. Index 0 matches,
                // index 1 becomes 5, and index 2 throws in the id check and is appended, giving
                // [1,5,6].
                if(size > antiguoSize){
                    for (int x = 0; x < size; x++) {
                        if (x <= antiguoSize) {
                            if(antiguoSize > 0){
                                try {
                                    if (listadoOfertas.get(x).getId() != this.listadoAntiguasOfertas.get(x).getId()) {
                                        this.listadoAntiguasOfertas.remove(x);
                                        notifyItemRemoved(x);
                                        this.listadoAntiguasOfertas.add(x, listadoOfertas.get(x));
                                        notifyItemInserted(x);
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    this.listadoAntiguasOfertas.add(x, listadoOfertas.get(x));
                                    notifyItemInserted(x);
                                }
                            }else{
                                this.listadoAntiguasOfertas.add(x, listadoOfertas.get(x));
                                notifyItemInserted(x);
                            }
                        } else {
                            this.listadoAntiguasOfertas.add(x, listadoOfertas.get(x));
                            notifyItemInserted(x);
                        }
                    }
                }else if(size < antiguoSize){
                    for (int y = 0; y < antiguoSize; y++) {
                        if (y <= size - 1) {
                            if (listadoOfertas.get(y).getId() != this.listadoAntiguasOfertas.get(y).getId()) {
                                this.listadoAntiguasOfertas.remove(y);
                                notifyItemRemoved(y);
                                this.listadoAntiguasOfertas.add(y, listadoOfertas.get(y));
                                notifyItemInserted(y);
                            }
                        }else{
                            // Trim the surplus entries past the new size
                            this.listadoAntiguasOfertas.remove(size);
                            notifyItemRemoved(size);
                        }
                    }
                }else{
                    for (int w = 0; w < listadoOfertas.size(); w++) {
                        if (listadoOfertas.get(w).getId() != this.listadoAntiguasOfertas.get(w).getId()) {
                            this.listadoAntiguasOfertas.remove(w);
                            notifyItemRemoved(w);

                            this.listadoAntiguasOfertas.add(w, listadoOfertas.get(w));
                            notifyItemInserted(w);
                        }
                    }
                }
            }else{
                // An empty update clears the display, the same as a null one.
                borrarTodo();
            }
        }else{
            this.borrarTodo();
        }
    }

    /**
     * Each offer passed must still be held, because the -1 that getPosition returns for a missing
     * id goes straight to removeItem and notifyItemRemoved.
     */
    public void eliminarServicioOferta(ArrayList<ServicioOfertaBean> listadoOfertas){
        if(listadoOfertas != null){
            if(listadoOfertas.size() > 0){
                for(int x = 0; x < listadoOfertas.size(); x++){
                    int position = this.getPosition(listadoOfertas.get(x).getId());

                    this.removeItem(position);
                    notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * After the loop, the adapter swaps in a fresh empty list and calls notifyDataSetChanged,
     * ending with zero items. Later updates fill this new list, not the one given to the
     * constructor.
     */
    private void borrarTodo() {
        for(int w = 0; w < this.listadoAntiguasOfertas.size(); w++){
            this.removeItem(w);
            notifyItemRemoved(w);
        }

        this.listadoAntiguasOfertas = null;
        this.listadoAntiguasOfertas = new ArrayList<>();

        notifyDataSetChanged();
    }

    /**
     * If no outside listener is set, the tap is dropped.
     */
    @Override
    public void onTomarServicio(ServicioOfertaBean servicioOferta) {
        if(this.listener != null){
            this.listener.onTomarServicio(servicioOferta);
        }
    }

    /**
     * Linear search that returns the first index holding ofertaId, or -1 if none does.
     */
    public int getPosition(long ofertaId){
        for (int i = 0; i < listadoAntiguasOfertas.size(); i++) {
            if(ofertaId == listadoAntiguasOfertas.get(i).getId()){
                return i;
            }
        }

        return -1;
    }

    /**
     * This only edits the list; callers send notifyItemRemoved themselves.
     */
    public void removeItem(int position) {
        if (this.listadoAntiguasOfertas != null) {
            if(this.listadoAntiguasOfertas.size() > 0){
                this.listadoAntiguasOfertas.remove(position);
            }
        }
    }
}
