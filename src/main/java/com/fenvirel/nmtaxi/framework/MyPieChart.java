package com.fenvirel.nmtaxi.framework;

import android.graphics.Color;

import com.fenvirel.nmtaxi.modelo.CantidadServicioBean;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;

/**
 * Draws how the services of one period ended as slices of a pie chart. One instance is kept per
 * card and fed again on every bind.
 */
public class MyPieChart {

    private PieChart mPieChart;

    public MyPieChart(PieChart pieChart) {
        this.mPieChart = pieChart;
    }

    /**
     * Replaces the slices with the bean's counts (finished, cancelled, rejected, unanswered) and
     * redraws.
     */
    public void setDatos(CantidadServicioBean cantidadServicioBean) {
        ArrayList<PieEntry> entradas = new ArrayList<>();
        entradas.add(new PieEntry(cantidadServicioBean.getFinalizados(), "Finalizados"));
        entradas.add(new PieEntry(cantidadServicioBean.getCancelados(), "Cancelados"));
        entradas.add(new PieEntry(cantidadServicioBean.getRechazados(), "Rechazados"));
        entradas.add(new PieEntry(cantidadServicioBean.getSinRespuesta(), "Sin respuesta"));

        PieDataSet dataSet = new PieDataSet(entradas, cantidadServicioBean.getTiempo());
        dataSet.setColors(Color.rgb(67, 160, 71), Color.rgb(229, 57, 53),
                Color.rgb(251, 140, 0), Color.rgb(117, 117, 117));

        mPieChart.setData(new PieData(dataSet));
        mPieChart.invalidate();
    }
}
