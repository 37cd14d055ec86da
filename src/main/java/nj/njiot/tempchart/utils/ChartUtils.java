/*
 * Configures and fills an MPAndroidChart LineChart that shows one line of values against threshold
 * lines. initChart styles the chart and its axes and returns the same chart. setChartData then
 * either puts new values into the existing first data set or, when the chart has no data yet,
 * builds and styles that set and adds two fixed limit lines. updatalimit replaces all limit lines
 * with ones taken from the cfg thresholds. notifyDataSetChanged installs an x-axis label formatter
 * backed by TimeUtils and then delegates to setChartData.
 */
package nj.njiot.tempchart.utils;

import android.graphics.Color;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Calendar;
import java.util.List;

import nj.njiot.cfg;

public class ChartUtils {
    public static int monthValue = 2;
    public static int dayValue;
    public static int weekValue = 1;

    /**
     * 初始化图表
     *
     * @param lineChart
     * @return
     */
    public static LineChart initChart(LineChart lineChart) {
        /***图表设置***/
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText("暂无数据");
        lineChart.setDrawGridBackground(false);
        //是否可以缩放
        lineChart.setScaleEnabled(true);
        //仅x轴方向缩放
        lineChart.setScaleYEnabled(false);
        //是否显示右边的y轴
        lineChart.getAxisRight().setEnabled(false);
        //图示
        lineChart.getLegend().setEnabled(false);
        lineChart.setExtraLeftOffset(-15f);
        /***XY轴的设置***/
        XAxis xAxis = lineChart.getXAxis();
        YAxis leftYAxis = lineChart.getAxisLeft();
        //X轴设置显示位置在底部
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.parseColor("#336666"));
        xAxis.setTextSize(12f);
        xAxis.setGridColor(Color.parseColor("#336666"));

        xAxis.setYOffset(-12f);
        // Asks the axis for 24 labels; their text comes from the formatter that
        // notifyDataSetChanged installs.
        xAxis.setLabelCount(24);
        //不画Y轴上的线,主要是画网格处的标示
        leftYAxis.setDrawAxisLine(false);
        //Y轴坐标设置在图表外部
        leftYAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        //不画网格线,主要是画反面那条标示线
        leftYAxis.setDrawGridLines(false);
        leftYAxis.setTextColor(Color.parseColor("#336666"));
        leftYAxis.setTextSize(12f);
        leftYAxis.setXOffset(30f);
        leftYAxis.setYOffset(-3f);
        // The y axis always starts at zero, so values are drawn against a zero baseline rather
        // than a range fitted to the data.
        leftYAxis.setAxisMinimum(0.0f);
        //设置X轴的动画
        lineChart.animateX(2000);
        lineChart.invalidate();
        // Returns the instance it was given, so the call can be chained.
        return lineChart;
    }

    /**
     * 设置数据
     *
     * @param lineChart
     * @param data
     */
    public static void setChartData(LineChart lineChart, List<Entry> data) {
        // Reuse path: once data with at least one set exists, only the values of set 0 are
        // replaced, so its styling and the limit lines added earlier stay as they are.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            //数据
            set.setValues(data);
            // Both notifications are needed: the first recomputes the data's min and max, and the
            // second lets the chart recompute its axes from them before the next draw.
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            // First-call path: builds and styles the set and adds limit lines at 38.5 and 36 to
            // the left axis; these stay until updatalimit removes them.
            LineDataSet set = new LineDataSet(data, "");
            //粗细
            set.setLineWidth(1.5f);
            set.setCircleRadius(3.5f);

            LimitLine hightLimitLine = new LimitLine(38.5f, "高烧");
            hightLimitLine.enableDashedLine(5, 5, 0f);
            hightLimitLine.setLineColor(Color.parseColor("#0099ff"));
            hightLimitLine.setLineWidth(2f);
            hightLimitLine.setTextColor(Color.parseColor("#0099ff"));
            hightLimitLine.setTextSize(12f);
            lineChart.getAxisLeft().addLimitLine(hightLimitLine);

            LimitLine lowLimitLine = new LimitLine(36f, "超高烧");
            lowLimitLine.enableDashedLine(5, 5, 0f);
            lowLimitLine.setLineColor(Color.parseColor("#ff0000"));
            lowLimitLine.setLineWidth(2f);
            lowLimitLine.setTextColor(Color.parseColor("#ff0000"));
            lowLimitLine.setTextSize(12f);
            lineChart.getAxisLeft().addLimitLine(lowLimitLine);

            set.setColor(Color.parseColor("#336666"));
            set.setMode(LineDataSet.Mode.LINEAR);
            set.setDrawCircles(true);
            set.setDrawValues(false);
            set.setHighlightEnabled(true);
            set.setHighLightColor(Color.parseColor("#336666"));
            set.setDrawHorizontalHighlightIndicator(false);
            set.setDrawFilled(false);
            set.enableDashedHighlightLine(10f, 5f, 0.5f);
            LineData lineData = new LineData(set);
            lineChart.setData(lineData);
            //选中后其他高亮线消失
            lineChart.getData().setHighlightEnabled(!lineChart.getData().isHighlightEnabled());
            lineChart.invalidate();
            lineChart.animateX(1000);
            lineChart.animateY(1000, Easing.EasingOption.EaseInCubic);
            // Highlights the entry at x = 0 in data set 0 once the data is shown.
            lineChart.highlightValue(0f,0);
        }
    }

    /**
     * Replaces every limit line on the left axis with two lines built from cfg.Hightemp and
     * cfg.LowTemp, each labelled with its text followed by the value, so a call after
     * setChartData's first run drops the fixed 38.5 and 36 lines.
     */
    public static void updatalimit(LineChart lineChart){
        LimitLine hightLimitLine = new LimitLine((float) cfg.Hightemp, "高烧"+cfg.Hightemp);
        hightLimitLine.setLineColor(Color.parseColor("#0099ff"));
        hightLimitLine.enableDashedLine(2, 5, 10f);
        hightLimitLine.setLineWidth(0.5f);
        hightLimitLine.setTextColor(Color.parseColor("#0099ff"));
        hightLimitLine.setTextSize(5f);
        hightLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        // Removal happens after the first line is built but before it is added, so the axis ends
        // with exactly the two lines made here.
        lineChart.getAxisLeft().removeAllLimitLines();
        lineChart.getAxisLeft().addLimitLine(hightLimitLine);

        LimitLine lowLimitLine = new LimitLine((float) cfg.LowTemp, "超高烧"+cfg.LowTemp);
        lowLimitLine.enableDashedLine(2, 5, 10f);
        lowLimitLine.setLineColor(Color.parseColor("#ff0000"));
        lowLimitLine.setLineWidth(0.5f);
        lowLimitLine.setTextColor(Color.parseColor("#ff0000"));
        lowLimitLine.setTextSize(5f);
        lowLimitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        lineChart.getAxisLeft().addLimitLine(lowLimitLine);
        lineChart.invalidate();
    }

    /**
     * 更新数据
     *
     * @param lineChart
     * @param data
     * @param valueType
     */
    public static void notifyDataSetChanged(LineChart lineChart, List<Entry> data, final int valueType) {
        // A new formatter capturing valueType replaces the old one on each call; it is installed
        // before setChartData, so the redraw that follows already uses it.
        lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float v, AxisBase axisBase) {
                // Every label is the clock time when the label is formatted, not the entry's own
                // time: xValuesProcess returns that one label for any x value.
                return xValuesProcess(valueType)[0];
            }
        });
        lineChart.invalidate();
        setChartData(lineChart, data);
    }

    /**
     * x轴值进行初始化，返回当前时间
     */
    private static String[] xValuesProcess(int valueType) {
        // Builds a one-element array holding the current time as HH:mm:ss; for example, a call at
        // 2:05:09 pm gives 14:05:09.
        String[] xlabel = new String[1];
        Calendar.getInstance();
        xlabel[0] = TimeUtils.dateToString(System.currentTimeMillis(), TimeUtils.dateFormat_day);
        return xlabel;
    }
}
