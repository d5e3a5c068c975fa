package ly.adf.adflypublisher.ui.misc;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

import ly.adf.adflypublisher.R;

public class ChartHelper {
    /**
     * Initialize chart with default settings
     *
     * @param chart LineChart
     */
    public static void initDefaults(LineChart chart) {
        chart.setGridBackgroundColor(Color.WHITE);
        chart.setDescription("");
        chart.setHighlightEnabled(true);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setPinchZoom(true);

        chart.setHighlightIndicatorEnabled(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(1.5f); //sets the width of the axis line (x-axis)
        xAxis.setDrawGridLines(false); //grid line (-> dotted line as background)

        // disable right labels
        chart.getAxisRight().setEnabled(false);

        // remove left line
        chart.getAxisLeft().setDrawAxisLine(false);

        chart.getAxisLeft().setValueFormatter(new MyLargeValueFormatter());

        chart.getLegend().setEnabled(false); // hide legend
    }

    /**
     * Applies the shared line style. Colors are read through the chart's context, so the chart
     * must have one that resolves these color resources.
     */
    public static void initLineDataSetDefaults(LineChart chart, LineDataSet lineDataSet) {
        lineDataSet.setLineWidth(1.5f);
        lineDataSet.setCircleSize(4f);
        lineDataSet.setDrawValues(false);

        int primary = chart.getContext().getResources().getColor(R.color.primary);
        int alternative = chart.getContext().getResources().getColor(R.color.alternative2);

        // line and circle color
        lineDataSet.setColor(primary);
        lineDataSet.setCircleColor(primary);
        lineDataSet.setDrawCircleHole(false);
        // color for selected data point
        lineDataSet.setHighLightColor(alternative);

        int fillColor = chart.getContext().getResources().getColor(R.color.line_chart_color);
        lineDataSet.setFillColor(fillColor);
        lineDataSet.setDrawFilled(true);
    }

    /**
     * Fills the chart with `count` placeholder points, all zero. For example, 3 gives labels
     * "1", "2", "3" at x indices 0, 1, 2. Zero or a negative count gives an empty data set.
     */
    public static void populateEmptyDefaults(LineChart lineChart, int count) {
        ArrayList<String> xVals = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Labels are 1-based, while entry x indices start at 0.
            xVals.add("" + (i + 1));
        }

        ArrayList<Entry> yVals = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            yVals.add(new Entry(0f, i));
        }

        LineDataSet dataSet = new LineDataSet(yVals, "");
        // The placeholder set gets the same styling as real data, so the empty chart looks the
        // same as a filled one.
        initLineDataSetDefaults(lineChart, dataSet);

        // add data
        lineChart.setData(new LineData(xVals, dataSet));
    }
}
