/*
 * Configures a line chart for a 24-slot hourly plot and feeds it data. initChart styles the axes
 * once. notifyDataSetChanged installs an hour-label formatter and then hands entries to
 * setChartData. On the first call, setChartData builds the single data set and two horizontal
 * limit lines from the cfg thresholds; on later calls it only swaps the values. updatalimit
 * rebuilds those limit lines after the thresholds change.
 */
package nj.njiot.himichart.utils;

import android.graphics.Color;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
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
    public static int weekValue = 1;
    public static int monthValue = 2;
    public static int dayValue;


    /**
     * Returns the same chart it was given after styling it: no right axis or legend, white labels,
     * a left axis starting at 0 and an X axis set for 24 labels.
     */
    public static LineChart initChart(LineChart lineChart) {

        /***图表设置***/
        lineChart.getDescription().setEnabled(false);
        lineChart.setNoDataText("暂无数据");
        lineChart.setDrawGridBackground(false);
        //是否可以缩放
        lineChart.setScaleEnabled(true);
        //y轴缩放
        lineChart.setScaleYEnabled(false);
        //右侧Y轴
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
        //折线名字
        Legend l = lineChart.getLegend();
        l.setEnabled(false);

        lineChart.setExtraLeftOffset(-15);
        /***XY轴的设置***/
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        //设置x轴的颜色
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(12f);
        xAxis.setGridColor(Color.parseColor("#30FFFFFF"));

        xAxis.setYOffset(-12);
        // The label count matches the 24 slots produced by xValuesProcess.
        xAxis.setLabelCount(24);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawGridLines(false);
        //设置y轴颜色为白色
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setTextSize(12);
        leftAxis.setXOffset(30);
        leftAxis.setYOffset(-3);
        //设置y轴的最小值
        leftAxis.setAxisMinimum(0);

        //设置动画效果
        lineChart.animateX(2000);
        lineChart.invalidate();         //刷新LineChart
        return lineChart;
    }

    public static void setChartData(LineChart lineChart, List<Entry> yValue) {

        // Once a data set exists, only its values are replaced and the chart is told to recompute.
        // Styling, limit lines and the highlight set below stay as they were, so new thresholds
        // need updatalimit.
        if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
            set1.setValues(yValue);
            //刷新数据
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(yValue, "");
            set1.setLineWidth(1.5f);  //线宽
            set1.setCircleRadius(3.5f); //显示的圆形大小
            // This is the lower threshold line; cfg.HimidityDw is both its Y position and part of
            // its label text.
            LimitLine hasShuiline = new LimitLine(cfg.HimidityDw, "低于" + cfg.HimidityDw + "%开始浇水");
            hasShuiline.setLineColor(Color.parseColor("#FF0000"));
            hasShuiline.setLineWidth(2f);
            hasShuiline.setTextColor(Color.parseColor("#FF0000"));
            hasShuiline.setTextSize(12f);
            // Existing limit lines are cleared first, so repeated setup doesn't stack duplicate
            // lines.
            lineChart.getAxisLeft().removeAllLimitLines();  //清除旧的限制线
            lineChart.getAxisLeft().addLimitLine(hasShuiline);

            LimitLine  stopShuiline = new LimitLine(cfg.HimidityUp, "高于" + cfg.HimidityUp + "%停止浇水");
            stopShuiline.setLineColor(Color.YELLOW);
            stopShuiline.setLineWidth(2f);
            stopShuiline.setTextColor(Color.YELLOW);
            stopShuiline.setTextSize(12f);
            lineChart.getAxisLeft().addLimitLine(stopShuiline);

            set1.setColor(Color.parseColor("#FFFFFF"));//折线的颜色
            set1.setMode(LineDataSet.Mode.LINEAR);
            set1.setDrawCircles(true);
            set1.setDrawValues(false);
            set1.setHighlightEnabled(true);//击中的线高亮

            set1.setHighLightColor(Color.parseColor("#ffffff"));
            set1.setDrawHorizontalHighlightIndicator(false);

            set1.setDrawFilled(false);
            set1.enableDashedHighlightLine(10f, 5f, 0.5f);//让高亮显示的线为虚线
            LineData lineData = new LineData(set1);
            lineChart.setData(lineData);
            // Setting both the maximum and the minimum visible X range to 24 pins the viewport at
            // a span of 24 units.
            lineChart.setVisibleXRangeMaximum(24);
            lineChart.setVisibleXRangeMinimum(24);
            lineChart.invalidate();
            lineChart.animateX(1000);
            lineChart.animateY(1000, Easing.EasingOption.EaseInCubic);
            // Highlights x = 23 in data set 0, the rightmost slot, which xValuesProcess labels
            // with the current hour.
            lineChart.highlightValue(23f, 0);//被选中的值
        }

    }

    /**
     * Draws the same two lines as setChartData, rebuilt from the current cfg values. Call it after
     * the thresholds change, because setChartData draws them only while the chart has no data.
     */
    public static void updatalimit(LineChart lineChart)
    {

        LimitLine hasShuiline = new LimitLine(cfg.HimidityDw, "低于" + cfg.HimidityDw + "%开始浇水");
        hasShuiline.setLineColor(Color.parseColor("#ff0000"));
        hasShuiline.setLineWidth(2f);
        hasShuiline.setTextColor(Color.parseColor("#ff0000"));
        hasShuiline.setTextSize(12f);
        lineChart.getAxisLeft().removeAllLimitLines();  //清除旧的限制线
        lineChart.getAxisLeft().addLimitLine(hasShuiline);

        LimitLine   stopShuiline = new LimitLine(cfg.HimidityUp, "高于" + cfg.HimidityUp + "%停止浇水");
        stopShuiline.setLineColor(Color.YELLOW);
        stopShuiline.setLineWidth(2f);
        stopShuiline.setTextColor(Color.YELLOW);
        stopShuiline.setTextSize(12f);
        lineChart.getAxisLeft().addLimitLine(stopShuiline);
        lineChart.invalidate();
    }


    //在数据更新后刷新图表
    public static void notifyDataSetChanged(LineChart lineChart, List<Entry> tempData,int is1day) {
        // Captured as a final local so the anonymous formatter can read it.
        final int valueType = is1day;

        lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter()//通过IAxisValueFormatter()方法实现横坐标数据的显示
                {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis)
                    {
                        // Labels are recomputed from the clock on every call. The axis value is
                        // truncated to an array index, so X values must stay within 0..23.
                        return xValuesProcess(valueType)[(int) value];
                    }
                }
        );
        lineChart.invalidate();
        // The formatter is installed before the data is set, so the first draw with the new data
        // already uses hour labels.
        setChartData(lineChart, tempData);
    }

    /**
     * Builds 24 hour labels, with the current hour at index 23, reaching back one day. Example at
     * 10h: indices 13..23 get 0h..10h, indices 0..12 get 11h..23h, and index 12 (23h) carries a
     * prefix marking the previous day.
     */
    private static String[] xValuesProcess(int valueType) {
        String[] resultArr = new String[24];
        Calendar calendar = Calendar.getInstance();
        int a = calendar.get(Calendar.HOUR_OF_DAY);
        int hourNow = calendar.get(Calendar.HOUR_OF_DAY);
        // Fills from the right: index 23 gets the current hour, counting down to 0h at index 23 -
        // hour.
        for(int i = 23;i>=0+24-1-hourNow;i--){
            resultArr[i] = a+"h";
            a--;
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // The remaining left slots hold the previous day's later hours. At hour 23 this loop runs
        // zero times, because the first loop has already filled all 24 slots.
        for (int i = 0; i < 0+24-1 -hour; i++) {
            int x = i + calendar.get(Calendar.HOUR_OF_DAY) + 1;
            if(x==23)
                resultArr[i] = "(昨)"+x+"h";
            else
                resultArr[i]= x +"h";
        }
        return resultArr;
    }

}
