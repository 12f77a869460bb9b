/*
 * Holds one card of a list of BahiasBean items: it finds its text and icon views once, fills them
 * from a bean in bindBahiaBean, and maps the bean's type code to an icon drawable. Taps on the map
 * and turn icons are passed, with the bean last bound, to an OnBahiaListener set through
 * setListener. Any exception while finding views or binding is logged rather than thrown.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.listener.OnBahiaListener;
import com.fenvirel.nmtaxi.modelo.BahiasBean;
import com.fenvirel.nmtaxi.utils.Utils;

public class BahiaCard extends RecyclerView.ViewHolder {

    public static final String TAG = BahiaCard.class.getSimpleName();

    protected View mView;

    /**
     * The bean from the last bind; the click handlers read it at tap time, so it is null if a tap
     * comes before any bind.
     */
    protected BahiasBean mBahiaBean;

    protected TextView txtTitulo;
    protected TextView txtLimites;
    protected TextView txtTurno;
    protected TextView txtServicio;
    protected TextView txtTiempoPromedio;
    protected TextView txtUltimoServicio;

    private ImageView imgIconoBahia;
    private ImageView imgIconoMapa;
    private ImageView imgIconoTurno;

    /**
     * Drawables picked by getIconoBahia for type codes 1 to 9; DEFAULT_STORE covers any other
     * code.
     */
    private final int HOTEL = R.drawable.hotel;
    private final int COMPANY = R.drawable.company;
    private final int EDIFICIO = R.drawable.edificio;
    private final int CONJUNTO = R.drawable.conjunto;
    private final int ISLA = R.drawable.isla;
    private final int MALL = R.drawable.mall;
    private final int ALMACEL = R.drawable.almacen;
    private final int HOSPITAL = R.drawable.hospital;
    private final int ZONA = R.drawable.zona_bahia;

    private final int DEFAULT_STORE = R.drawable.default_store;
    private OnBahiaListener listener;


    public BahiaCard(View v) {
        super(v);
        try {
            this.mView = v;
            this.txtTitulo = (TextView) mView.findViewById(R.id.txtTitulo);
            this.txtLimites = (TextView) mView.findViewById(R.id.txtLimites);
            this.txtTurno = (TextView) mView.findViewById(R.id.txtTurno);
            this.txtServicio = (TextView) mView.findViewById(R.id.txtServicio);
            this.txtTiempoPromedio = (TextView) mView.findViewById(R.id.txtTiempoPromedio);
            this.txtUltimoServicio = (TextView) mView.findViewById(R.id.txtUltimoServicio);

            this.imgIconoBahia = (ImageView) mView.findViewById(R.id.imgIconoBahia);
            this.imgIconoMapa = (ImageView) mView.findViewById(R.id.imgIconoMapa);
            this.imgIconoTurno = (ImageView) mView.findViewById(R.id.imgIconoTurno);

            // The handlers read the listener field when tapped, so setListener may be called after
            // construction; with no listener a tap does nothing.
            imgIconoMapa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onClicMapa(mBahiaBean);
                    }
                }
            });
            imgIconoTurno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onClicTurnoBahia(mBahiaBean);
                    }
                }
            });

        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public void bindBahiaBean(BahiasBean bahiaBean) {
        try {
            mBahiaBean = bahiaBean;
            // A null bean is stored but leaves the views as they were, so a recycled card keeps
            // the texts of its previous item.
            if (mBahiaBean != null) {
                txtTitulo.setText(mBahiaBean.getNombre());
                // Concatenating with an empty string makes a String of the value for setText.
                txtLimites.setText("" + mBahiaBean.getLimiteTurno());
                txtTurno.setText("" + mBahiaBean.getCantantidadTurnos());
                txtServicio.setText(mBahiaBean.getCantidad());
                txtTiempoPromedio.setText(mBahiaBean.getPromedio());
                txtUltimoServicio.setText(mBahiaBean.getTiempo());
                // If a setter above throws, the catch logs it and the views after it keep their
                // older values.
                imgIconoBahia.setImageResource(getIconoBahia(mBahiaBean.getTipo()));
            }
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public BahiasBean getBahiaBean() {
        return mBahiaBean;
    }

    public void setListener(OnBahiaListener listener) {
        this.listener = listener;
    }

    /**
     * Maps a type code to a drawable: for example 6 gives the mall icon, while 0 or 10 fall to the
     * default store icon.
     */
    private int getIconoBahia(int idIcono) {
        int id;
        switch (idIcono) {
            case 1:
                id = HOTEL;
                break;
            case 2:
                id = COMPANY;
                break;
            case 3:
                id = EDIFICIO;
                break;
            case 4:
                id = CONJUNTO;
                break;
            case 5:
                id = ISLA;
                break;
            case 6:
                id = MALL;
                break;
            case 7:
                id = ALMACEL;
                break;
            case 8:
                id = HOSPITAL;
                break;
            case 9:
                id = ZONA;
                break;
            default:
                id = DEFAULT_STORE;
        }
        return id;
    }
}
