// Stand-in for MPAndroidChart's LimitLine (3.0.x API): a horizontal line at a value with its label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { RIGHT_TOP, RIGHT_BOTTOM }

    private final float limit;
    private final String label;
    private int lineColor = Color.rgb(237, 91, 91);
    private float lineWidth = 2f;
    private float[] dash;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }

    public String getLabel() { return label; }

    public int getLineColor() { return lineColor; }

    public void setLineColor(int color) { lineColor = color; }

    public float getLineWidth() { return lineWidth; }

    public void setLineWidth(float width) { lineWidth = width; }

    public float[] getDash() { return dash; }

    /**
     * The phase is dropped here and the chart draws with phase 0, while the library keeps it.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[] { lineLength, spaceLength };
    }

    public LimitLabelPosition getLabelPosition() { return labelPosition; }

    public void setLabelPosition(LimitLabelPosition position) { labelPosition = position; }
}
