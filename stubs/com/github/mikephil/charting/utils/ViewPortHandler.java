// Stand-in for MPAndroidChart's ViewPortHandler (3.0.x API): the chart's content rectangle inside the view.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    /**
     * Nothing in this stub ever sizes this rect, so it stays at all zeros unless a caller writes
     * into the RectF that getContentRect returns; in MPAndroidChart, setChartDimens and the
     * chart's offsets fill it in.
     */
    final RectF content = new RectF();

    public RectF getContentRect() { return content; }

    public float offsetTop() { return content.top; }
}
