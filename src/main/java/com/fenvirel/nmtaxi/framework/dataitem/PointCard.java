/*
 * Holds one report row: bindPointBean shows the bean's time via Utils.dateToHora and its activity
 * description, and keeps the bean for getPointBean.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.modelo.PointBean;
import com.fenvirel.nmtaxi.utils.Utils;

public class PointCard extends RecyclerView.ViewHolder {

    protected PointBean mPointBean;
    protected TextView txtHoraViewReporte;
    protected TextView txtActividadViewReporte;

    public PointCard(View v) {
        super(v);
        this.txtHoraViewReporte = (TextView) v.findViewById(R.id.txtHoraViewReporte);
        this.txtActividadViewReporte = (TextView) v.findViewById(R.id.txtActividadViewReporte);
    }

    /**
     * No try block: a null bean, or a bean with a null activity, throws out of this method to the
     * caller.
     */
    public void bindPointBean(PointBean pointBean){
        mPointBean = pointBean;
        txtHoraViewReporte.setText(Utils.dateToHora(mPointBean.getFecha()));
        txtActividadViewReporte.setText(mPointBean.getActividad().getDescription());
    }

    public PointBean getPointBean() {
        return mPointBean;
    }
}
