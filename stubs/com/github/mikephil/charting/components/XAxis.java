// Stand-in for MPAndroidChart's XAxis (3.0.x API): the horizontal axis, drawn at the bottom.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    public void setPosition(XAxisPosition position) { }

    public void setAvoidFirstLastClipping(boolean enabled) { }
}
