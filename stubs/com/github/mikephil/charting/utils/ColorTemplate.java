// Stand-in for MPAndroidChart's ColorTemplate (3.0.x API): the one colour the callers take from it.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
