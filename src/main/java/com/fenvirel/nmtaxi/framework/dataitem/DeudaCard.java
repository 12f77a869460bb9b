/*
 * Holds one debt line: bindDeuda writes the description and the value prefixed with a dollar sign,
 * logging any exception.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.DetalleDeudaBean;
import com.fenvirel.nmtaxi.utils.Utils;

public class DeudaCard extends RecyclerView.ViewHolder {

    public static final String TAG = DeudaCard.class.getSimpleName();

    private TextView txtDetalle;
    private TextView txtValor;

    public DeudaCard(View itemView) {
        super(itemView);
        txtDetalle = (TextView) itemView.findViewById(R.id.txtDetalle);
        txtValor = (TextView) itemView.findViewById(R.id.txtValor);
    }

    public void bindDeuda(DetalleDeudaBean deudaBean){
        try {
            // A null bean throws here and is logged, leaving the texts of the previous item.
            txtDetalle.setText(deudaBean.getDescription());
            // String concatenation builds the text; for example, a value that prints as 12.5 shows
            // as $12.5.
            txtValor.setText("$" + deudaBean.getValue());
        } catch (Exception e) {
            Utils.log(TAG,e);
        }
    }
}
