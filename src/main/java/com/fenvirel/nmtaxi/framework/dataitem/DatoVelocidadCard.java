/*
 * Holds one chart card: the PieChart view is wrapped once per holder in MyPieChart, and each bind
 * shows the bean's time text and hands the whole bean to the chart.
 */
package com.fenvirel.nmtaxi.framework.dataitem;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvirel.nmtaxi.R;
import com.fenvirel.nmtaxi.framework.MyPieChart;
import com.fenvirel.nmtaxi.modelo.CantidadServicioBean;
import com.github.mikephil.charting.charts.PieChart;

public class DatoVelocidadCard extends RecyclerView.ViewHolder{


    private MyPieChart mPieChart;
    private TextView txtFecha;

    public DatoVelocidadCard(View itemView) {
        super(itemView);
        PieChart pieChart = (PieChart) itemView.findViewById(R.id.pieChart);
        mPieChart = new MyPieChart(pieChart);
        txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
    }

    /**
     * No null check: a null bean throws out of this method.
     */
    public void bindDatoVelocidad(CantidadServicioBean _cantidadServicioBean){
        txtFecha.setText(_cantidadServicioBean.getTiempo());
        mPieChart.setDatos(_cantidadServicioBean);
    }

}
