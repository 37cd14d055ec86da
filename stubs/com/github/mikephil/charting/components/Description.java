// Stand-in for MPAndroidChart's Description (3.0.x API): a text drawn at a pixel position (default: bottom right).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.MPPointF;

public class Description extends ComponentBase {
    private String text = "Description Label";
    private MPPointF position;

    public Description() {
        setTextSize(8f);
    }

    public String getText() { return text; }

    public void setText(String text) { this.text = text; }

    public MPPointF getPosition() { return position; }

    public void setPosition(float x, float y) { position = new MPPointF(x, y); }
}
