/*
 * Chart marker that shows, above the highlighted point, the x value formatted by the chart's
 * x-axis formatter and the y value as a temperature with one decimal. refreshContent sets the text
 * before handing off to MarkerView. getOffset centers the marker horizontally and lifts it by its
 * full height, so its bottom edge sits on the point.
 */
package nj.njiot.fire.firechart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

import nj.njiot.R;

/**
 * The marker a heating unit's chart shows over the tapped point: the hour label of the x axis and
 * the temperature.
 */
public class LineChartMarkView extends MarkerView {

    private TextView tvContent;
    private IAxisValueFormatter xAxisValueFormatter;
    private DecimalFormat format = new DecimalFormat("0.0");

    public LineChartMarkView(Context context, IAxisValueFormatter xAxisValueFormatter) {
        super(context, R.layout.markview);
        this.xAxisValueFormatter = xAxisValueFormatter;
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The axis argument is null, so the formatter must not rely on it. For example, y = 23.46
        // shows as 23.5°C.
        tvContent.setText(xAxisValueFormatter.getFormattedValue(e.getX(), null) + "  温度: " + format.format(e.getY()) + "°C");
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
