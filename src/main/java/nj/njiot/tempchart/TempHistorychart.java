/*
 * Shows a day of temperature readings as a line chart in an activity with no title bar. onCreate
 * styles the chart and installs the marker first. It then passes notifyDataSetChanged 144 entries
 * read from cfg.TempPicPos, one for each ten-minute slot. That method sets the X-axis time labels
 * and hands the entries to setChartData. The Y axis shows whole degrees from 0 to 50, and a
 * highlighted point opens XYMarkerView, which shows its time and temperature at the top of the
 * plot.
 */
package nj.njiot.tempchart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.tempchart.utils.TimeUtils;

public class TempHistorychart extends Activity {
    LineChart Historychart;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.historychartview);
        Historychart = findViewById(R.id.hischart);
        // Styling and the marker are set before the data arrives, so the first drawing already
        // uses them.
        initChartView();
        TempHistorychart.this.notifyDataSetChanged(Historychart, getData(), 0);
    }
    private void initChartView() {
        Historychart.getDescription().setEnabled(false);
        Historychart.setNoDataText("加载中...");
        Historychart.setDoubleTapToZoomEnabled(false);
        Historychart.setDrawGridBackground(false);
        Historychart.setScaleEnabled(false);
        Historychart.getAxisRight().setEnabled(false);
        Historychart.getLegend().setEnabled(false);
        Historychart.setDrawBorders(false);
        Historychart.setScaleYEnabled(false);
        Historychart.setExtraLeftOffset(0);
        Historychart.setTouchEnabled(true);
        Historychart.setPinchZoom(false);
        Historychart.setDragEnabled(true);
        // This later call replaces the effect of setScaleEnabled(false) above, so scaling ends up
        // enabled.
        Historychart.setScaleEnabled(true);
        XAxis xAxis = Historychart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#336666"));
        xAxis.setTextSize(12f);
        xAxis.setGridColor(Color.parseColor("#336666"));
        xAxis.setDrawGridLines(false);
        xAxis.setYOffset(0);
        xAxis.setGranularityEnabled(true);
        // Overrides the earlier setDrawAxisLine(true), so no X-axis line is drawn.
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLabels(true);
        xAxis.setAxisLineWidth(1);
        xAxis.setTextColor(Color.parseColor("#336666"));
        xAxis.setAvoidFirstLastClipping(true);
        YAxis leftAxis = Historychart.getAxisLeft();
        CustomYValueFormatter yValueFormatter = new CustomYValueFormatter(true);
        leftAxis.setValueFormatter(yValueFormatter);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // With the axis fixed to 0–50, readings below 0 or above 50 fall outside the plotted
        // range.
        leftAxis.setAxisMaxValue(50);
        leftAxis.setLabelCount(5);
        leftAxis.setDrawGridLines(false);
        leftAxis.setTextColor(Color.parseColor("#336666"));
        leftAxis.setTextSize(12f);
        leftAxis.setStartAtZero(true);
        leftAxis.setXOffset(4);
        leftAxis.setAxisMinimum(0);
        CustomXValueFormatter xValueFormatter = new CustomXValueFormatter(true);
        // The marker gets its own CustomXValueFormatter, separate from the axis formatter that
        // notifyDataSetChanged installs, but it builds the same labels.
        XYMarkerView mv = new XYMarkerView(this, xValueFormatter);
        mv.setChartView(Historychart);
        Historychart.setMarker(mv);
        Historychart.invalidate();
    }
    /**
     * If the chart already has a data set, this swaps the new entries into the first one and
     * notifies both the data and the chart so the bounds are recomputed; the visible range stays
     * as it was. Otherwise it builds a linear data set with no circles and no value text, and it
     * fixes the visible X range at 144 units so all slots from 0 to 143 fit on screen at once.
     */
    public static void setChartData(LineChart lineChart, List<Entry> datas) {
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set.setValues(datas);
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            LineDataSet lineDataSet = new LineDataSet(datas, "");
            lineDataSet.setLineWidth(1.5f);
            lineDataSet.setCircleRadius(3.5f);
            lineDataSet.setColor(Color.parseColor("#336666"));
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawValues(false);
            lineDataSet.setHighlightEnabled(true);
            lineDataSet.setHighLightColor(Color.parseColor("#336666"));
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawFilled(false);
            lineDataSet.enableDashedHighlightLine(10f, 5f, 0.5f);
            LineData lineData = new LineData(lineDataSet);
            lineChart.setData(lineData);
            lineChart.setVisibleXRangeMaximum(144);
            lineChart.setVisibleXRangeMinimum(144);
            lineChart.invalidate();
        }
    }
    /**
     * The installed formatter rebuilds all 144 labels on every call and indexes them with the
     * truncated value. A value of 143.9 therefore gives the last label, while 144 or more, or -1
     * or less, throws ArrayIndexOutOfBoundsException. It is set before setChartData so that the
     * redraw there uses it.
     */
    public static void notifyDataSetChanged(LineChart lineChart, List<Entry> datas, final int v) {
        lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return  xValuesProcess(v)[(int) value];
            }
        });
        lineChart.invalidate();
        setChartData(lineChart, datas);
    }
    /**
     * Each step adds 600000 ms, which is ten minutes. Index 6 falls one hour after index 0, and
     * index 143 falls 23 h 50 min after it; the text shape comes from TimeUtils.hisdateFormat_day.
     */
    private static String[] xValuesProcess(int type) {
        String[] xvalues = new String[144];
        long orign;
        int ComVarHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // midnight in UTC+8, then one label every 10 minutes
        orign = 57600000L;
        for (int i = 0; i < xvalues.length; i++) {
            xvalues[i] = TimeUtils.dateToString(orign, TimeUtils.hisdateFormat_day);
            orign += 600000L;
        }
        return xvalues;
    }
    /**
     * Reads the first 144 values of cfg.TempPicPos, so that array must hold at least 144 numbers.
     * Entry i gets x = i, which matches label slot i.
     */
    private List<Entry> getData() {
        List<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < 144; i++) {
            entries.add(new Entry(i, (float) cfg.TempPicPos[i]));
        }
        return entries;
    }
    /**
     * Same ten-minute labels as the outer xValuesProcess, rebuilt on every call. The marker uses
     * it to print the time of a highlighted entry.
     */
    public class CustomXValueFormatter implements IAxisValueFormatter {
        private  boolean drawValue;
        public  CustomXValueFormatter(boolean drawValue){
            this.drawValue =drawValue;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return xValuesProcess()[(int) value];
        }

        private String[] xValuesProcess() {
            String[] xvalues = new String[144];
            long orign;
            int ComVarHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            orign = 57600000L;
            for (int i = 0; i < xvalues.length; i++) {
                xvalues[i] = TimeUtils.dateToString(orign, TimeUtils.hisdateFormat_day);
                orign += 600000L;
            }
            return xvalues;
        }
    }
    public class CustomYValueFormatter implements IAxisValueFormatter {
        private  boolean drawValue;
        public  CustomYValueFormatter(boolean drawValue){
            this.drawValue =drawValue;
        }
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast truncates toward zero, so 37.9 prints as "37°C" and the axis shows whole
            // degrees only.
            int i=(int) value;
            return (i+"°C");

        }
    }
    /**
     * The pop-up for a highlighted point: refreshContent fills in its text, and the offset methods
     * keep it inside the chart horizontally and pin it to the top of the plot.
     */
    public class XYMarkerView extends MarkerView {
        private TextView tvContent;
        private DecimalFormat format;
        private MPPointF offset2 = new MPPointF();
        private IAxisValueFormatter xAxisValueFormatter;
        public XYMarkerView(Context context, IAxisValueFormatter xAxisValueFormatter) {
            super(context, R.layout.tempmarkview);
            this.xAxisValueFormatter=xAxisValueFormatter;
            tvContent = (TextView) findViewById(R.id.tvContent1);
            // The pattern ".0" keeps one decimal and has no leading zero, so 23.46 shows as "23.5"
            // and 0.5 shows as ".5".
            format = new DecimalFormat(".0");
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // The axis argument is null, which CustomXValueFormatter never reads. The super call
            // comes after setText so the marker is measured with the new text.
            tvContent.setText("时间: "+xAxisValueFormatter.getFormattedValue(e.getX(), null)+"   温度: "+ format.format(e.getY())+"°C");
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }

        @Override
        public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
            // The centred offset from getOffset is kept only when the point sits exactly at half
            // the chart's right coordinate. To the right of that the marker is drawn wholly left
            // of the point, and to the left of it wholly right, so it stays on screen.
            offset2.x = getOffset().getX();
            if(posX > (getChartView().getRight()/2)){
                offset2.x = -getWidth();
            }else if(posX < (getChartView().getRight()/2)) {
                offset2.x = 0;
            }
            // Cancels out the point's height so the marker's top lines up with the top of the
            // content area. For posY 300 and offsetTop 20 the offset is -280, which draws the
            // marker at y 20.
            offset2.y = -posY + getChartView().getViewPortHandler().offsetTop();
            return offset2;
        }
    }
}
