// Stand-in for MPAndroidChart's ILineDataSet (3.0.x API): what callers read from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

/**
 * Unlike MPAndroidChart's ILineDataSet, this one extends no other interface and declares only
 * these two of IDataSet's methods.
 */
public interface ILineDataSet {
    int getEntryCount();

    void setHighlightEnabled(boolean enabled);
}
