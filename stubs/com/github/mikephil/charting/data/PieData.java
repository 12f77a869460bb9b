// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), a renderer that
// is not here: what a PieChart shows, one set of slices.
package com.github.mikephil.charting.data;

public class PieData {

    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
