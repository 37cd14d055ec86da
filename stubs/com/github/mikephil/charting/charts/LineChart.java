// Stand-in for MPAndroidChart's LineChart (3.0.x API): keeps its data and axes and draws plain lines, limit lines and the marker.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends Chart {
    private final XAxis xAxis = new XAxis();
    /**
     * axisRight is kept but never read, so no setting on it shows, unlike the library, which draws
     * an enabled right axis with its own range.
     */
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private MarkerView marker;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private float extraLeftOffset, visibleXRange = Float.MAX_VALUE;
    private Entry highlighted;
    private int highlightedSet;
    private float xMin, xMax, yMin, yMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    public Description getDescription() { return description; }

    public void setDescription(Description description) { this.description = description; }

    public void setNoDataText(String text) { noDataText = text; }

    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    public void setExtraLeftOffset(float offset) { extraLeftOffset = offset; }

    public void setMarker(MarkerView marker) { this.marker = marker; }

    public LineData getData() { return data; }

    public LineData getLineData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    // The entries are read again at each draw, so a redraw is all a change needs.
    public void notifyDataSetChanged() { invalidate(); }

    // Shows at most this many x units: the latest ones, which is also where moveViewTo is asked to go.
    public void setVisibleXRangeMaximum(float range) { visibleXRange = range; }

    /**
     * Its arguments are ignored, since ranges() always shows the latest x units; the library moves
     * the left edge of the view to xValue.
     */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) { invalidate(); }

    public void highlightValue(float x, int dataSetIndex) {
        highlighted = null;
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(dataSetIndex);
        for (int i = 0; set != null && i < set.getEntryCount(); i++) {
            Entry e = ((LineDataSet) set).getEntryForIndex(i);
            if (e.getX() == x) { highlighted = e; highlightedSet = dataSetIndex; }
        }
        invalidate();
    }

    // Not animated, only redrawn.
    public void animateX(int durationMillis) { invalidate(); }

    public void animateY(int durationMillis, Easing.EasingOption easing) { invalidate(); }

    // Zoom, drag, borders and grid background are not offered by the plain stand-in.
    public void setDoubleTapToZoomEnabled(boolean enabled) { }

    public void setDrawGridBackground(boolean enabled) { }

    public void setScaleEnabled(boolean enabled) { }

    public void setScaleXEnabled(boolean enabled) { }

    public void setScaleYEnabled(boolean enabled) { }

    public void setPinchZoom(boolean enabled) { }

    public void setDragEnabled(boolean enabled) { }

    public void setDrawBorders(boolean enabled) { }

    public void setVisibleXRangeMinimum(float range) { }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches here only pick the first set's entry nearest in x for the marker, and nothing
        // happens without a marker; the library also drags and zooms, and it highlights on tap
        // without one.
        if (!touchEnabled || marker == null || data == null || data.getDataSetCount() == 0) return false;
        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() >= xMin && e.getX() <= xMax && (highlighted == null
                    || Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(highlighted.getX()) - event.getX()))) {
                highlighted = e;
                highlightedSet = 0;
            }
        }
        invalidate();
        return true;
    }

    private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

    private RectF content() { return viewPortHandler.getContentRect(); }

    private float px(float x) { return content().left + (x - xMin) / (xMax - xMin) * content().width(); }

    private float py(float y) { return content().bottom - (y - yMin) / (yMax - yMin) * content().height(); }

    private String label(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis)
                : value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }

    private void text(Canvas canvas, String s, float x, float y, int color, float size, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(dp(size));
        paint.setTextAlign(align);
        canvas.drawText(s, x, y, paint);
    }

    private void line(Canvas canvas, float x0, float y0, float x1, float y1, int color, float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(dp(width));
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private void ranges() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (ILineDataSet s : data.getDataSets())
            for (int i = 0; i < s.getEntryCount(); i++) {
                Entry e = ((LineDataSet) s).getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
            }
        if (xMin > xMax) { xMin = yMin = 0; xMax = yMax = 1; }
        if (xAxis.isAxisMinCustom()) xMin = xAxis.getAxisMinimum();
        if (xAxis.isAxisMaxCustom()) xMax = xAxis.getAxisMaximum();
        if (xMax - xMin > visibleXRange) xMin = xMax - visibleXRange;
        // The y range is the raw data span, because the library's default 10% space above and
        // below the data is not added; entries from y 0 to 100 fill the full height here.
        if (axisLeft.isAxisMinCustom()) yMin = axisLeft.getAxisMinimum();
        if (axisLeft.isAxisMaxCustom()) yMax = axisLeft.getAxisMaximum();
        if (xMax <= xMin) xMax = xMin + 1;
        if (yMax <= yMin) yMax = yMin + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            text(canvas, noDataText, getWidth() / 2f, getHeight() / 2f, 0xFFF7BD51, 12, Paint.Align.CENTER);
            return;
        }
        ranges();
        boolean yLabels = axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        float labelWidth = 0;
        paint.setTextSize(dp(axisLeft.getTextSize()));
        int count = Math.max(2, axisLeft.getLabelCount());
        for (int i = 0; yLabels && i < count; i++)
            labelWidth = Math.max(labelWidth, paint.measureText(label(axisLeft, yMin + (yMax - yMin) * i / (count - 1))));
        float pad = dp(10);
        content().set(pad + (yLabels ? labelWidth + dp(axisLeft.getXOffset()) : 0) + dp(extraLeftOffset), pad,
                getWidth() - pad, getHeight() - pad - (xLabels ? dp(xAxis.getTextSize() + xAxis.getYOffset()) : 0));
        RectF c = content();

        for (int i = 0; axisLeft.isEnabled() && i < count; i++) {
            float v = yMin + (yMax - yMin) * i / (count - 1);
            if (yLabels)
                text(canvas, label(axisLeft, v), c.left - dp(axisLeft.getXOffset()), py(v) + dp(axisLeft.getTextSize()) / 3,
                        axisLeft.getTextColor(), axisLeft.getTextSize(), Paint.Align.RIGHT);
            if (axisLeft.isDrawGridLinesEnabled())
                line(canvas, c.left, py(v), c.right, py(v), axisLeft.getGridColor(), 0.5f);
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled())
            line(canvas, c.left, c.top, c.left, c.bottom, axisLeft.getGridColor(), axisLeft.getAxisLineWidth());
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled())
            line(canvas, c.left, c.bottom, c.right, c.bottom, xAxis.getGridColor(), xAxis.getAxisLineWidth());

        // x labels only at the entries of the first set (the callers' formatters index arrays by entry x)
        LineDataSet first = data.getDataSetCount() > 0 ? (LineDataSet) data.getDataSetByIndex(0) : null;
        int shown = 0;
        for (int i = 0; first != null && i < first.getEntryCount(); i++)
            if (first.getEntryForIndex(i).getX() >= xMin && first.getEntryForIndex(i).getX() <= xMax) shown++;
        int step = Math.max(1, (int) Math.ceil(shown / (float) Math.max(1, xAxis.getLabelCount())));
        for (int i = 0, n = 0; xAxis.isEnabled() && first != null && i < first.getEntryCount(); i++) {
            float x = first.getEntryForIndex(i).getX();
            if (x < xMin || x > xMax || n++ % step != 0) continue;
            if (xLabels)
                text(canvas, label(xAxis, x), px(x), c.bottom + dp(xAxis.getYOffset() + xAxis.getTextSize()),
                        xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
            if (xAxis.isDrawGridLinesEnabled())
                line(canvas, px(x), c.top, px(x), c.bottom, xAxis.getGridColor(), 0.5f);
        }

        for (LimitLine l : axisLeft.getLimitLines()) {
            float y = py(l.getLimit());
            paint.setPathEffect(l.getDash() == null ? null : new DashPathEffect(l.getDash(), 0));
            line(canvas, c.left, y, c.right, y, l.getLineColor(), l.getLineWidth());
            paint.setPathEffect(null);
            boolean top = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
            text(canvas, l.getLabel(), c.right - dp(l.getXOffset()), top ? y - dp(l.getYOffset()) : y + dp(l.getYOffset() + l.getTextSize()),
                    l.getTextColor(), l.getTextSize(), Paint.Align.RIGHT);
        }

        int saved = canvas.save();
        canvas.clipRect(c);
        for (ILineDataSet s : data.getDataSets()) {
            LineDataSet set = (LineDataSet) s;
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
                else path.lineTo(px(e.getX()), py(e.getY()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (int i = 0; set.isDrawCirclesEnabled() && i < set.getEntryCount(); i++)
                canvas.drawCircle(px(set.getEntryForIndex(i).getX()), py(set.getEntryForIndex(i).getY()), dp(set.getCircleRadius()), paint);
        }
        canvas.restoreToCount(saved);

        if (description.isEnabled() && description.getText() != null) {
            float x = description.getPosition() != null ? description.getPosition().x : getWidth() - pad;
            float y = description.getPosition() != null ? description.getPosition().y : getHeight() - pad;
            text(canvas, description.getText(), x, y, description.getTextColor(), description.getTextSize(), Paint.Align.RIGHT);
        }
        if (marker != null && highlighted != null && data.isHighlightEnabled() && highlighted.getX() >= xMin && highlighted.getX() <= xMax) {
            marker.refreshContent(highlighted, new Highlight(highlighted.getX(), highlighted.getY(), highlightedSet));
            marker.draw(canvas, px(highlighted.getX()), py(highlighted.getY()));
        }
    }
}
