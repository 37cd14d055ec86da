/*
 * Binds a list of firedev units to grid cells, plus one trailing cell that offers to add a new
 * unit, and draws a 24-hour temperature chart in each unit's cell. getView fills a recycled cell
 * through its ViewHolder, tags each control with the row position and passes every click through
 * onClick to the InnerItemOnclickListener the host sets. chartmain drives the charts: initChart
 * styles the axes and legend, and Updata_list copies the unit's rows from cfg into the shared
 * readList and setList buffers. The chart then holds two data sets, read temperature at index 0
 * and set temperature at index 1. A chart that already has data is updated in place rather than
 * rebuilt.
 */
package nj.njiot.fire.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import nj.njiot.R;
import nj.njiot.cfg;
import nj.njiot.fire.firechart.LineChartMarkView;
import nj.njiot.fire.firechart.firereaddata;
import nj.njiot.fire.firechart.firesetdata;
import nj.njiot.fire.firedev;

/**
 * The adapter is also the click listener for every cell control, so a click can only be told apart
 * by the view's id and its position tag.
 */
public class FireGridAdapter extends BaseAdapter implements View.OnClickListener {
    private List<firedev> datas;
    private Context context;
    /**
     * The axis and legend fields are shared by all cells and are overwritten each time initChart
     * runs, so they always refer to the chart set up most recently.
     */
    private YAxis leftYAxis;
    private YAxis rightYaxis;
    private XAxis xAxis;
    private LimitLine limitLine;
    private Legend legend;
    final int position=0;
    /**
     * Reused buffers: Updata_list refills them for one unit at a time, and the chart code copies
     * their values into new entries before the next unit refills them.
     */
    List<firereaddata> readList = new ArrayList<>();
    List<firesetdata> setList = new ArrayList<>();
    /**
     * When true, every unit cell shows its delete icon; the add cell always hides it.
     */
    private boolean isShowDelete;
    /**
     * Gets every click from onClick, so it must be set before the user can tap a cell.
     */
    private InnerItemOnclickListener mListener;

    public FireGridAdapter(Context context, List<firedev> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id belongs to a slot in the grid and not to a particular
        // device.
        return position;
    }

    @Override
    public int getCount() {
        // The last slot, at index datas.size(), is the add cell; getView never calls getItem for
        // it.
        return datas.size() + 1;//添加了一个加号项
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new cell is inflated and its views are looked up once; a recycled cell gets its holder
        // back from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.fireitem, null);
            holder = new ViewHolder();
            holder.animalImage = (ImageView) convertView.findViewById(R.id.fire_title);
            holder.setimage=(ImageView)convertView.findViewById(R.id.fireset);
            holder.curveimage=(ImageView)convertView.findViewById(R.id.fireread);
            holder.firelinechart=(LineChart) convertView.findViewById(R.id.firechart);
            holder.animalName = (TextView) convertView.findViewById(R.id.fireDevname);
            holder.animaltemp=(TextView)convertView.findViewById(R.id.fireDevtemp);
            holder.animalbat=(TextView)convertView.findViewById(R.id.fireDevbat);
            holder.animaltime=(TextView)convertView.findViewById(R.id.fireDevtime);
            holder.animalinfo=(TextView)convertView.findViewById(R.id.fireDevinfo);
            holder.animaworktime=(TextView)convertView.findViewById(R.id.fireDevworktime);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_markView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions 0 to datas.size()-1 are unit cells; position datas.size() is the add cell.
        if (position < datas.size()) {
            firedev bean = (firedev) getItem(position);
            holder.animalName.setText(bean.getslaveName());
            holder.animaltemp.setText(bean.getSlavetemp());
            holder.animalbat.setText(bean.getslavebatvalue());
            holder.animaltime.setText(bean.getslavetime());
            holder.animalinfo.setText(bean.getslaveinfo());
            holder.animaworktime.setText(bean.getworktime());
            holder.animalImage.setImageResource(bean.getImgId());
            // Applies the grid-wide delete mode to this cell.
            holder.deleteImage.setVisibility(isShowDelete ? View.VISIBLE : View.GONE);

            // The listener reads these tags to find which unit was tapped, so they must be reset
            // on every bind of a recycled cell.
            holder.animalImage.setTag(position);
            holder.deleteImage.setTag(position);
            holder.setimage.setTag(position);
            holder.curveimage.setTag(position);
            holder.firelinechart.setTag(position);
            holder.animalName.setTag(position);
            holder.animaltemp.setTag(position);
            holder.animalbat.setTag(position);
            holder.animaltime.setTag(position);
            holder.animalinfo.setTag(position);
            holder.animaworktime.setTag(position);

            // A recycled cell may last have been the add cell, which hid all of these views, so
            // each one is shown again here.
            holder.animalName.setVisibility(View.VISIBLE);
            holder.setimage.setVisibility(View.VISIBLE);
            holder.curveimage.setVisibility(View.VISIBLE);
            holder.animaltemp.setVisibility(View.VISIBLE);
            holder.animalbat.setVisibility(View.VISIBLE);
            holder.animaltime.setVisibility(View.VISIBLE);
            holder.animalinfo.setVisibility(View.VISIBLE);
            holder.firelinechart.setVisibility(View.VISIBLE);
            holder.animaworktime.setVisibility(View.VISIBLE);

            // cfg.Housepos maps the grid position to the unit number, and chartmain uses that
            // number both as the title and as the row index into the cfg temperature arrays.
            chartmain(holder.firelinechart,cfg.Housepos[position]);
            holder.deleteImage.setOnClickListener(this);
            holder.setimage.setOnClickListener(this);
            holder.curveimage.setOnClickListener(this);
            holder.animalImage.setOnClickListener(this);
        } else {
            // 添加条目的显示方法
            holder.animalName.setVisibility(View.VISIBLE);
            // The add cell reuses the name and title image views for its label and plus icon.
            holder.animalName.setText("新增烤茶机");
            holder.animalImage.setImageResource(R.drawable.add);
            // A recycled device row carries that row's position: the add image gets its own, and
            // itemClick starts pairing for it.
            holder.animalImage.setTag(position);
            holder.animalImage.setOnClickListener(this);
            // Hides every unit-only control so a recycled unit cell does not show stale readings
            // or a stale chart.
            holder.deleteImage.setVisibility(View.GONE);
            holder.setimage.setVisibility(View.GONE);
            holder.curveimage.setVisibility(View.GONE);
            holder.animaltemp.setVisibility(View.GONE);
            holder.animalbat.setVisibility(View.GONE);
            holder.animaltime.setVisibility(View.GONE);
            holder.animalinfo.setVisibility(View.GONE);
            holder.firelinechart.setVisibility(View.GONE);
            holder.animaworktime.setVisibility(View.GONE);

        }
        return convertView;
    }

    /**
     * Caches the views of one inflated cell so that findViewById runs only when the cell is first
     * created.
     */
    class ViewHolder {
        LinearLayout itemly;
        ImageView setimage;
        ImageView deleteImage;
        ImageView animalImage;
        ImageView curveimage;
        LineChart firelinechart;
        TextView animalName;
        TextView animaltemp;
        TextView animalbat;
        TextView animaltime;
        TextView animalinfo;
        TextView animaworktime;
    }

    /**
     * 设置当前的GridView的Item是否可以删除
     */
    public void setIsShowDelete(boolean isDelete) {
        this.isShowDelete = isDelete;
        // Rebinds every visible cell so that getView applies the new delete-icon visibility.
        notifyDataSetChanged();
    }


    public void setOnInnerItemOnClickListener(InnerItemOnclickListener listener) {
        this.mListener = listener;
    }
    public interface InnerItemOnclickListener {
        void itemClick(View v);
    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped view unchanged; the listener uses its id and tag to decide what to
        // do.
        mListener.itemClick(v);

    }

    //初始化曲线的属性
    private void initChart(LineChart lineChart,int pos){//默认参数
        Description description=new Description();
        // pos is the unit's number, as its cell shows it.
        description.setText(pos+"号烤茶机温度曲线");
        // The chart description shows the unit number, so a title like 3号烤茶机温度曲线 refers to unit 3.
        lineChart.setDescription(description);
        lineChart.setDrawGridBackground(false);//是否展示网状阴影，false 不显示
        lineChart.setDrawBorders(true);//是否显示边界
        lineChart.setDragEnabled(false);//设置手不可以拖拽
        lineChart.setTouchEnabled(true);//移入显示数据
        lineChart.setDoubleTapToZoomEnabled(false);//禁用双击放大
        // Scaling is allowed only along X, so the user can zoom into hours while the temperature
        // range stays fixed.
        lineChart.setScaleEnabled(true);
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(false);//只对X轴进行缩放

        xAxis=lineChart.getXAxis();
        leftYAxis=lineChart.getAxisLeft();
        rightYaxis=lineChart.getAxisRight();
        // Granularity 1 keeps the X labels on whole hours, which the hour formatter in
        // setMarkerView relies on for its index.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);
        leftYAxis.setAxisMinimum(0f);
        rightYaxis.setAxisMinimum(0f);

        leftYAxis.setLabelCount(5);
        rightYaxis.setLabelCount(5);

        xAxis.setDrawGridLines(false);
        rightYaxis.setDrawGridLines(false);
        leftYAxis.setDrawGridLines(true);
        // Draws the left-axis grid lines as dashes, 10 px on and 10 px off.
        leftYAxis.enableGridDashedLine(10f,10f,0f);

        leftYAxis.setAxisMinimum(0);
        // Both Y axes are fixed to 0–125 so that charts for different units share the same scale.
        leftYAxis.setAxisMaximum(125);
        rightYaxis.setAxisMinimum(0);
        rightYaxis.setAxisMaximum(125);
        legend=lineChart.getLegend();
        legend.setEnabled(true);
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(12f);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

    }
    /**
     * 初始化折线(一根折线就是一个LineDataSet)
     *
     * @param lineDataSet LineDataSet
     * @param color  int
     * @param mode  Mode
     */
    private void initLineDataSet(LineDataSet lineDataSet, int color, LineDataSet.Mode mode) {
        lineDataSet.setColor(color);
        lineDataSet.setCircleColor(color);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        lineDataSet.setDrawValues(false);

        // A null mode falls back to smooth cubic curves; the callers in this class always pass
        // CUBIC_BEZIER.
        if (mode == null) {
            //设置曲线展示为圆滑曲线（如果不设置则直线绘制）
            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }

        //每个点数值的格式
        lineDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return new DecimalFormat("").format(value )+"°C";
            }
        });

    }

    /**
     *  @param lineChart LineChart
     * @param rawData Polyline  历史温度
     * @param legend String
     * @param color  int
     */
    public void showLineChart( LineChart lineChart, List<firereaddata> rawData, String legend, int color) {
        // Each reading becomes one point: x is its hour index 0–23 and y is its temperature, so
        // readList entry 5 is plotted at x=5.
        List<Entry> entries = new ArrayList<>();

        for (int i = 0; i < rawData.size(); i++) {
            firereaddata temradata = rawData.get(i);
            entries.add(new Entry(i,(float) temradata.gettempvalue()));
        }
        // 每一个LineDataSet代表一条线
        LineDataSet lineDataSet = new LineDataSet(entries, legend);
        initLineDataSet(lineDataSet, color, LineDataSet.Mode.CUBIC_BEZIER);
        LineData lineData = new LineData(lineDataSet);
        // Replaces any existing chart data with a single data set, which becomes index 0.
        lineChart.setData(lineData);
    }

    /**
     *  add line
     * @param lineChart LineChart
     * @param rawData Polyline  目标温度
     * @param name String
     * @param color   int
     */
    private void addLine(LineChart lineChart,List<firesetdata> rawData, String name,int color){
        // Builds the set-temperature points the same way, one per hour index.
        List<Entry> entries = new ArrayList<>();

        for (int i = 0; i < rawData.size(); i++) {
            firesetdata data = rawData.get(i);
            entries.add(new Entry(i,(float) data.gettempvalue()));
        }
        LineDataSet lineDataSet=new LineDataSet(entries,name);
        initLineDataSet(lineDataSet,color, LineDataSet.Mode.CUBIC_BEZIER);
        // Appends this line as data set 1; showLineChart must already have given the chart its
        // data, or there is nothing to add to.
        lineChart.getLineData().addDataSet(lineDataSet);  // Add the datas
        lineChart.invalidate();
    }


    /**
     * pos is the unit's number, which is its row index into the cfg temperature arrays, so it must
     * be a valid index there.
     */
    public void chartmain(LineChart fchart,int pos){

        // A chart that already has data sets belongs to a recycled cell, so only its values are
        // replaced; otherwise both lines are created from scratch.
        if (fchart.getData() != null && fchart.getData().getDataSetCount() > 0) {
            readList.clear();
            setList.clear();
            // initChart must run before setMarkerView because the marker takes its formatter from
            // the xAxis field, which initChart sets.
            initChart(fchart,pos);  //遍历显示折线图
            Updata_list(pos);  //赋予新的气温值
            setMarkerView(fchart,pos);
           // Overwrites data set 0 with this unit's readings and data set 1 with its targets; both
           // indexes exist because the first bind went through the else branch.
           resetLine(fchart,readList,"历史温度",context.getResources().getColor(R.color.tempcolor));
            resetLine1(fchart,setList,"目标温度",context.getResources().getColor(R.color.tempcolor));
        }
        else{
            initChart(fchart,pos);  //遍历显示折线图
            Updata_list(pos);  //赋予新的气温值
            // The order is required: setChartFillDrawable and addLine both work on the data that
            // showLineChart creates.
            showLineChart(fchart,readList, "历史温度",context.getResources().getColor(R.color.tempcolor));
            setChartFillDrawable(fchart,context.getResources().getDrawable(R.drawable.fade_blue));
            setMarkerView(fchart, pos); //点击标记动画布局设置
            addLine(fchart,setList, "目标温度",context.getResources().getColor(R.color.color_grey));
        }

    }
    /**
     *读入改变后的数据
     */
    public void Updata_list(int pos) {
        // Both buffers are emptied first, so each call leaves exactly 24 entries in each list.
        if(readList.size()>0){
            readList.clear();
        }
        if(setList.size()>0)
        {
            setList.clear();
        }
        firereaddata date[] = new firereaddata[24];
        firesetdata setdate[]=new firesetdata[24];
            // Every slot gets a fresh object, because the lists hold these objects and must not
            // share them between calls.
            for(int i=0;i<24;i++){
                date[i]=new firereaddata();
                setdate[i]=new firesetdata();
            }
        for(int i=0;i<24;i++){
            // Stored readings are in tenths of a degree, so a raw 253 becomes 25.3; set
            // temperatures are copied as they are, with no scaling.
            date[i].value=cfg.firetempPos[pos][i]/10.0;
            date[i].tradeDate="2018-8-8"+""+i;
            // After the clears above, inserting at index i simply appends, so entry i is hour i.
            readList.add(i,date[i]);  //在原来list上面进行增加数据
            setdate[i].value=cfg.ReadSetfiretempPos[pos][i];
            setdate[i].tradeDate="2018-8-8"+""+i;
            setList.add(i,setdate[i]);
        }

    }

    /**
     *
     * @param lineChart  LineChart
     * @param rawData2  List<Temperature>
     * @param legend String
     * @param color   int
     */
    public void resetLine(LineChart lineChart,List<firereaddata> rawData2, String legend, int color) {
        if ((lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0)) {
            // Reuses the existing read-temperature data set at index 0 and keeps its colour and
            // label.
            LineDataSet lineDataSet =(LineDataSet) lineChart.getData().getDataSetByIndex(0);
            List<Entry> entries=new ArrayList<>();
            for (int i = 0; i < rawData2.size(); i++) {
                firereaddata temradata = rawData2.get(i);
                entries.add(new Entry(i,(float) temradata.gettempvalue()));
                // Setting the values on every pass is redundant; after the loop the data set holds
                // all of the new entries.
                lineDataSet.setValues(entries);
            }
           // notifyDataChanged recomputes the data's min and max, notifyDataSetChanged updates the
           // axes, and invalidate redraws the chart.
           lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }
    }
    /**
     *set line
     * @param lineChart LineChart
     * @param rawData3  Polyline
     * @param legend    String
     * @param color      int
     */
    public void resetLine1(LineChart lineChart,List<firesetdata> rawData3, String legend, int color) {
        if ((lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0)) {
            // Index 1 is the set-temperature line that addLine added when the chart was first
            // built.
            LineDataSet lineDataSet =(LineDataSet) lineChart.getData().getDataSetByIndex(1);
            List<Entry> entries=new ArrayList<>();
            for (int i = 0; i < rawData3.size(); i++) {
                firesetdata setdata = rawData3.get(i);
                entries.add(new Entry(i,(float) setdata.gettempvalue()));
                lineDataSet.setValues(entries);
            }
            lineChart.getData().notifyDataChanged();
            lineChart.notifyDataSetChanged();
            lineChart.invalidate();
        }
    }
    /**
     * 设置线的渐变色
     * @param lineChart LineChart
     * @param drawable  Drawable
     */
    public void setChartFillDrawable(LineChart lineChart, Drawable drawable) {
        // Does nothing on a chart with no data; otherwise it fills the area under data set 0 with
        // the gradient.
        if ((lineChart.getData() != null&& lineChart.getData().getDataSetCount() > 0)) {
            LineDataSet lineDataSet =(LineDataSet) lineChart.getData().getDataSetByIndex(0);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFillDrawable(drawable);
            lineChart.invalidate();
        }
    }
    /**
     * 设置标记动画
     * @param lineChart LineChart
     * @param pos      int
     */
    public  void setMarkerView(LineChart lineChart,final int pos){
        // Maps each X value to an hour label: x=0 shows 第1小时 and x=23 shows 第24小时, so X values
        // must stay between 0 and 23.
        lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String[]  xValArray=   xValuesProcess(pos);
                return xValArray[(int)value];
            }
        });
        // The marker reads the xAxis field, which initChart has just pointed at this chart's axis,
        // so it shows the same hour labels.
        LineChartMarkView makerView=new LineChartMarkView(context,xAxis.getValueFormatter());
        makerView.setChartView(lineChart);
        lineChart.setMarker(makerView);
        lineChart.invalidate();
    }
    /**
     * Builds 24 labels, 第1小时 to 第24小时; entry i names hour i+1, matching the 24 points that
     * Updata_list loads.
     */
    private static String[] xValuesProcess(int index){
        int Poscount= 24;
        String [] Record_date=new String[Poscount];
        for (int i=0; i<Poscount;i++) {
            Record_date[i] = "第"+(i+1)+"小时" ;
        }
        return   Record_date;
    }

    }
