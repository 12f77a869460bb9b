// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), a renderer that
// is not here: the slices of a pie with the colours they are drawn in (used in turn).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {

    private final List<PieEntry> entries;
    private int[] colors = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA, 0xFFFB8C00};

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    public void setColors(int... colors) {
        if (colors.length > 0) this.colors = colors.clone();
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    /** The colour slice i is drawn in. */
    public int getColor(int i) {
        return colors[i % colors.length];
    }
}
