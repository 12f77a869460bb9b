// Stand-in for the MPAndroidChart charting library (com.github.mikephil.charting), a renderer that
// is not here: a view that keeps the slices it is given and draws them as arcs of a circle, each in
// proportion to its value, with a hole holding the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    private PieData data;
    private CharSequence centerText;
    private final Paint pincel = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shown on the next draw (after invalidate). */
    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lado = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (lado <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        area.set(cx - lado / 2, cy - lado / 2, cx + lado / 2, cy + lado / 2);
        float total = 0;
        List<PieEntry> entries = data == null ? null : data.getDataSet().getEntries();
        if (entries != null) {
            for (PieEntry e : entries) total += Math.max(0, e.getValue());
        }
        pincel.setStyle(Paint.Style.FILL);
        if (total > 0) {
            float inicio = -90;
            for (int i = 0; i < entries.size(); i++) {
                float barrido = 360f * Math.max(0, entries.get(i).getValue()) / total;
                pincel.setColor(data.getDataSet().getColor(i));
                canvas.drawArc(area, inicio, barrido, true, pincel);
                inicio += barrido;
            }
        } else {
            pincel.setColor(Color.LTGRAY);
            canvas.drawOval(area, pincel);
        }
        // This stub draws no slice labels, values, legend or description, unlike MPAndroidChart.
        pincel.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, lado / 4, pincel);
        if (centerText != null) {
            pincel.setColor(Color.BLACK);
            pincel.setTextAlign(Paint.Align.CENTER);
            pincel.setTextSize(lado / 12);
            canvas.drawText(centerText.toString(), cx, cy + pincel.getTextSize() / 3, pincel);
        }
    }
}
