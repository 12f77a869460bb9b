/*
 * Holds one payment receipt row: bindReciboPago shows the receipt number, amount paid and date,
 * keeping the bean for getPagoBean; exceptions are logged.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.PagoBean;
import com.fenvirel.nmtaxi.utils.Utils;

public class ReciboPagoCard extends RecyclerView.ViewHolder {

    public static final String TAG = ReciboPagoCard.class.getSimpleName();

    private TextView txtNombreZona;
    private TextView valor3;
    private TextView txtTiempo;

    private PagoBean pagoBean;

    public ReciboPagoCard(View itemView) {
        super(itemView);
        this.txtNombreZona = (TextView) itemView.findViewById(R.id.txtNombreZona);
        this.valor3 = (TextView) itemView.findViewById(R.id.valor3);
        this.txtTiempo = (TextView) itemView.findViewById(R.id.txtTiempo);
    }

    public void bindReciboPago(PagoBean mpagoBean) {
        try {
            // The bean is stored before use, so after a failed bind getPagoBean still returns it.
            pagoBean = mpagoBean;

            // The receipt number goes into the view named txtNombreZona and the amount into
            // valor3; String.valueOf turns each into text, so 1045 gives "1045".
            txtNombreZona.setText(String.valueOf(pagoBean.getNumeroRecibo()));
            valor3.setText(String.valueOf(pagoBean.getValorPagado()));
            txtTiempo.setText(pagoBean.getFecha());
        } catch (Exception e) {
            Utils.log(TAG, e);
        }
    }

    public PagoBean getPagoBean() {
        return pagoBean;
    }


}
