// Stand-in for MPAndroidChart's YAxis (3.0.x API): a vertical axis, labels outside the chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public enum AxisDependency { LEFT }

    public void setPosition(YAxisLabelPosition position) { }

    public void setMinWidth(float width) { }

    public void setMaxWidth(float width) { }

    public void setAxisMaxValue(float max) { setAxisMaximum(max); }

    /**
     * false keeps an earlier minimum; the library resets it.
     */
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) setAxisMinimum(0f);
    }
}
