// Stand-in for MPAndroidChart's AxisBase (3.0.x API): an axis's range, labels, formatter and limit lines.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter formatter;
    private boolean drawAxisLine = true, drawGridLines = true, drawLabels = true;
    private boolean customMin, customMax;
    private float min, max, axisLineWidth = 1f;
    private int gridColor = 0xFFA0A0A0, labelCount = 6;
    private final List<LimitLine> limitLines = new ArrayList<>();

    /**
     * Null until set, and LineChart then formats the labels itself; the library's getter never
     * gives null but a default formatter.
     */
    public IAxisValueFormatter getValueFormatter() { return formatter; }

    public void setValueFormatter(IAxisValueFormatter formatter) { this.formatter = formatter; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawLabelsEnabled() { return drawLabels; }

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }

    public int getGridColor() { return gridColor; }

    public void setGridColor(int color) { gridColor = color; }

    public int getLabelCount() { return labelCount; }

    /**
     * No clamping here; the library keeps the count between 2 and 25.
     */
    public void setLabelCount(int count) { labelCount = count; }

    public float getAxisLineWidth() { return axisLineWidth; }

    public void setAxisLineWidth(float width) { axisLineWidth = width; }

    public boolean isAxisMinCustom() { return customMin; }

    public float getAxisMinimum() { return min; }

    public void setAxisMinimum(float min) { customMin = true; this.min = min; }

    public boolean isAxisMaxCustom() { return customMax; }

    public float getAxisMaximum() { return max; }

    public void setAxisMaximum(float max) { customMax = true; this.max = max; }

    public void resetAxisMaximum() { customMax = false; }

    public List<LimitLine> getLimitLines() { return limitLines; }

    public void addLimitLine(LimitLine line) { limitLines.add(line); }

    public void removeAllLimitLines() { limitLines.clear(); }

    // Not drawn by the plain stand-in: labels are spaced by labelCount alone, grid lines are solid.
    public void setGranularity(float granularity) { }

    public void setGranularityEnabled(boolean enabled) { }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }
}
