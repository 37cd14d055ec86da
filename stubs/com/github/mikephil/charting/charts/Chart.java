// Stand-in for MPAndroidChart's Chart (3.0.x API): a View with the view port its subclasses draw into.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Non-generic View here; the library's Chart is a ViewGroup.
 */
public abstract class Chart extends View {
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
}
