// Stand-in for MPAndroidChart's LineData (3.0.x API): the chart's list of line data sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> sets = new ArrayList<>();
    private boolean highlightEnabled = true;

    public LineData(ILineDataSet... sets) {
        this.sets.addAll(Arrays.asList(sets));
    }

    public List<ILineDataSet> getDataSets() { return sets; }

    public void addDataSet(ILineDataSet set) { sets.add(set); }

    /**
     * An index out of range throws here; the library only logs it and adds nothing.
     */
    public void addEntry(Entry e, int dataSetIndex) {
        ((LineDataSet) sets.get(dataSetIndex)).addEntry(e);
    }

    public ILineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < sets.size() ? sets.get(index) : null;
    }

    public int getDataSetCount() { return sets.size(); }

    // Nothing is cached: the chart reads the entries at each draw.
    public void notifyDataChanged() { }

    public boolean isHighlightEnabled() { return highlightEnabled; }

    public void setHighlightEnabled(boolean enabled) { highlightEnabled = enabled; }
}
