// Stand-in for MPAndroidChart's Easing (3.0.x API): only the option the callers name; the stand-in chart does not animate.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { EaseInCubic }
}
