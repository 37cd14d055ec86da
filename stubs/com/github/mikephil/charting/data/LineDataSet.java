// Stand-in for MPAndroidChart's LineDataSet (3.0.x API): keeps its entries and the line's colour, width and circles.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255), circleColor = color;
    /**
     * Line width defaults to 1 and is never clamped here; the library starts at 2.5 and keeps
     * widths within 0.2 to 10.
     */
    private float lineWidth = 1f, circleRadius = 4f;
    private boolean drawCircles = true, highlightEnabled = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values == null ? new ArrayList<Entry>() : values;
        this.label = label;
    }

    public int getEntryCount() { return values.size(); }

    public Entry getEntryForIndex(int i) { return values.get(i); }

    public String getLabel() { return label; }

    public void setValues(List<Entry> values) { this.values = values == null ? new ArrayList<Entry>() : values; }

    void addEntry(Entry e) { values.add(e); }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public int getCircleColor() { return circleColor; }

    public void setCircleColor(int color) { circleColor = color; }

    public float getLineWidth() { return lineWidth; }

    public void setLineWidth(float width) { lineWidth = width; }

    public float getCircleRadius() { return circleRadius; }

    public void setCircleRadius(float radius) { circleRadius = radius; }

    public void setCircleSize(float size) { circleRadius = size; }

    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

    public boolean isHighlightEnabled() { return highlightEnabled; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }

    // Styling the plain stand-in does not draw (fill, values, highlight lines, legend form, curve mode).
    public void setAxisDependency(YAxis.AxisDependency dependency) { }

    public void setDrawCircleHole(boolean enabled) { }

    public void setFillAlpha(int alpha) { }

    public void setFillColor(int color) { }

    public void setFillDrawable(Drawable drawable) { }

    public void setDrawFilled(boolean enabled) { }

    public void setHighLightColor(int color) { }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) { }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) { }

    public void setValueTextColor(int color) { }

    public void setValueTextSize(float size) { }

    public void setDrawValues(boolean enabled) { }

    public void setValueFormatter(IValueFormatter formatter) { }

    public void setFormLineWidth(float width) { }

    public void setFormSize(float size) { }

    public void setMode(Mode mode) { }
}
