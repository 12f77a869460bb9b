/*
 * Builds rows for a turn queue shown in an AdapterView. Each row shows a Turno's number, padded to
 * two digits for 1 to 9, and its mobile unit, on a background tinted with the Turno's color. The
 * current user's row gets a distinct border drawable and takes focus. If its number differs from
 * the last one seen, the adapter reports it through OnTurnoChange. Views are recycled, with a
 * holder stored in each view's tag.
 */
package com.fenvirel.nmtaxi.framework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.Turno;
import com.fenvirel.nmtaxi.listener.OnTurnoChange;
import com.fenvirel.nmtaxi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TurnoAdapter extends BaseAdapter {
    private static final String TAG = TurnoAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * The constructor overwrites this initial list, so a null list passed there is what getCount
     * sees.
     */
    private List<Turno> datos = new ArrayList<>();
    /**
     * Holds the last turn number reported for the user's row. It starts at 0, so a user row
     * numbered 0 raises no callback the first time.
     */
    private long miTurno;

    private OnTurnoChange mOnTurnoChange;

    public TurnoAdapter(Context context, List<Turno> datos){
        this.mContext = context;
        this.datos = datos;
    }

    @Override
    public int getCount() {
        return this.datos == null ? 0 : this.datos.size();
    }

    @Override
    public Object getItem(int i) {
        return this.datos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TurnoHolder holder = null;
        // A new view is inflated and its three child views are looked up once. Recycled views
        // reuse the holder from their tag and skip findViewById.
        if(view == null){
            LayoutInflater mInflater = LayoutInflater.from(this.mContext);
            view = mInflater.inflate(R.layout.turno_item, viewGroup, false);

            holder = new TurnoHolder();
            holder.fondoTurnoItem = view.findViewById(R.id.fondoTurnoItem);
            holder.txtTurno = view.findViewById(R.id.txtTurno);
            holder.txtMovil = view.findViewById(R.id.txtMovil);

            view.setTag(holder);
        }else{
            holder = (TurnoHolder) view.getTag();
        }

        Turno turno = datos.get(i);
        // Numbers 1 to 9 get a leading zero, so 7 becomes "07". Zero, negative numbers and numbers
        // of 10 or more print unchanged.
        if(turno.getTurnoNumero() > 0 && turno.getTurnoNumero() < 10) {
            holder.txtTurno.setText("0" + String.valueOf(turno.getTurnoNumero()));
        }else{
            holder.txtTurno.setText(String.valueOf(turno.getTurnoNumero()));
        }
        holder.txtMovil.setText(String.valueOf(turno.getMovil()));

        if(turno.isMe()){
            // The change is detected while drawing, so onTurnoChange fires only when getView
            // builds the user's row with a number different from miTurno.
            if(this.miTurno != turno.getTurnoNumero()) {
                this.miTurno = turno.getTurnoNumero();
                if (this.mOnTurnoChange != null) {
                    this.mOnTurnoChange.onTurnoChange(this.miTurno);
                }
            }

            // setBackground exists from API 16 (JELLY_BEAN). Older versions get the same drawable
            // through setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.fondoTurnoItem.setBackground(this.mContext.getResources().getDrawable(R.drawable.border_turnos_bahia));
            } else {
                holder.fondoTurnoItem.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.border_turnos_bahia));
            }

            // Focus moves to the user's row each time it is drawn.
            holder.fondoTurnoItem.requestFocus();
        }else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.fondoTurnoItem.setBackground(this.mContext.getResources().getDrawable(R.drawable.border_turnos));
            } else {
                holder.fondoTurnoItem.setBackgroundDrawable(this.mContext.getResources().getDrawable(R.drawable.border_turnos));
            }
        }

        // The color string must be one that Color.parseColor accepts, for example "#FF0000". Only
        // shape, gradient and plain color drawables are tinted. A parse failure or a missing
        // background is logged, and the row keeps the drawable's own color.
        try{
            // mutate() gives this row its own drawable state, so its color does not tint the
            // other rows.
            Drawable background = holder.fondoTurnoItem.getBackground().mutate();
            if(background instanceof ShapeDrawable){
                ((ShapeDrawable)background).getPaint().setColor(Color.parseColor(turno.getColor()));
            }else if(background instanceof GradientDrawable){
                ((GradientDrawable)background).setColor(Color.parseColor(turno.getColor()));
            }else if(background instanceof ColorDrawable){
                ((ColorDrawable)background).setColor(Color.parseColor(turno.getColor()));
            }
        }catch(Exception e){
            Utils.log(TAG, e);
        }

        return view;
    }

    public void setmOnTurnoChange(OnTurnoChange mOnTurnoChange){
        this.mOnTurnoChange = mOnTurnoChange;
    }

    /**
     * Caches the row's child views so a recycled view does not repeat its lookups.
     */
    private static class TurnoHolder{
        TextView txtTurno;
        TextView txtMovil;
        LinearLayout fondoTurnoItem;
    }

    /**
     * Returns the held list itself, so changes made to it are what the adapter shows once it is
     * notified.
     */
    public List<Turno> getDatos() {
        return datos;
    }

    /**
     * This replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setDatos(List<Turno> datos) {
        this.datos = datos;
    }
}
