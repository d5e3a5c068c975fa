/*
 * Fills and places the popup shown for a highlighted chart point. refreshContent picks a layout by
 * the type of the entry's data object. Publisher stats show title, earnings, visitors and views.
 * Popad stats show title and earnings. Any other object or null shows zero earnings. draw moves
 * the popup so it stays inside the chart.
 */
package ly.adf.adflypublisher.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;

import java.util.Date;
import java.util.Locale;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.model.PopadStatData;
import ly.adf.adflypublisher.model.PublisherStatData;
import ly.adf.adflypublisher.util.CurrencyHelper;
import ly.adf.adflypublisher.util.DateHelper;

/**
 * MarkerView for displaying day stats
 */
public class LineChartMarkerView extends MarkerView {
    private LineChart mChart;
    private AppCompatTextView tvTitle;
    private AppCompatTextView tvEarnings;
    private AppCompatTextView tvVisitors;
    private AppCompatTextView tvViews;

    /**
     * 4 dp in pixels, used as the gap between the point and the popup. At a density of 2.0 it is 8
     * px.
     */
    private int mOffsetCorrection;

    public LineChartMarkerView(Context context, int layoutResource, LineChart chart) {
        super(context, layoutResource);

        // The layout passed in must hold these four ids as AppCompatTextView, or the casts and
        // later setText calls fail.
        tvTitle = ((AppCompatTextView) findViewById(R.id.title));
        tvEarnings = ((AppCompatTextView) findViewById(R.id.tv_earnings));
        tvVisitors = ((AppCompatTextView) findViewById(R.id.tv_visitors));
        tvViews = ((AppCompatTextView) findViewById(R.id.tv_views));

        mChart = chart;

        mOffsetCorrection = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
    }

    @Override
    public void refreshContent(Entry entry, int dataSetIndex) {
        Object obj = entry.getData();

        // Null and any unknown data type both go to populateEmpty.
        if (obj != null && obj instanceof PublisherStatData) {
            populate((PublisherStatData) obj);
        } else if (obj != null && obj instanceof PopadStatData) {
            populate((PopadStatData) obj);
        } else {
            populateEmpty(entry.getData());
        }
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // getYOffset lifts the popup by its height plus the gap. When the point is within one
        // popup height of the top, posY is raised to height + gap instead. For example, with
        // height 100, gap 8 and posY 50, posY becomes 108, so the top lands at 0.
        if (posY <= getHeight()) {
            posY = getHeight() + mOffsetCorrection;
        }

        // If the popup would run past the chart's right edge, it is moved left by its width plus
        // the gap. With the +gap x offset, its right edge then sits at the point.
        if ((posX + getWidth()) > mChart.getWidth()) {
            posX -= (getWidth() + mOffsetCorrection);
        }

        super.draw(canvas, posX, posY);
    }

    @Override
    public int getXOffset() {
        return mOffsetCorrection;
    }

    @Override
    public int getYOffset() {
        return -getHeight() - mOffsetCorrection;
    }

    private void populate(PublisherStatData data) {
        if (data.date != null) {
            // The day is zero-padded, so day 7 shows "07". With a null date the title keeps
            // whatever the last entry set.
            tvTitle.setText(DateHelper.dateToMonthYear(data.date, Locale.getDefault()) + ", " + String.format("%02d", data.day));
        }

        tvEarnings.setText(String.format(getContext().getString(R.string.earnings_value), CurrencyHelper.formatCurrency5(data.earnings)));
        tvVisitors.setText(String.format(getContext().getString(R.string.visitors_value), data.uniques));
        tvViews.setText(String.format(getContext().getString(R.string.views_value), data.views));
        // Shown again after a popad or empty point hid them.
        tvVisitors.setVisibility(VISIBLE);
        tvViews.setVisibility(VISIBLE);
    }

    private void populate(PopadStatData data) {
        if (data.date != null) {
            tvTitle.setText(DateHelper.dateToMonthYear(data.date, Locale.getDefault()) + ", " + String.format("%02d", data.day));
        }

        tvEarnings.setText(String.format(getContext().getString(R.string.earnings_value), CurrencyHelper.formatCurrency5(data.amount)));

        // Popad stats have no visitor or view figures, so those rows are hidden.
        tvVisitors.setVisibility(GONE);
        tvViews.setVisibility(GONE);
    }

    private void populateEmpty(Object obj) {
        if (obj != null) {
            Date date = null;

            if (obj instanceof PublisherStatData) {
                date = ((PublisherStatData) obj).date;
            }
            if (obj instanceof PopadStatData) {
                date = ((PopadStatData) obj).date;
            }

            if (date != null) {
                tvTitle.setText(DateHelper.dateToMonthYear(date, Locale.getDefault()));
            }
        }

        // The title is only changed when a date is found, so otherwise it keeps the previous
        // entry's text.
        tvEarnings.setText(String.format(getContext().getString(R.string.earnings_value), CurrencyHelper.formatCurrency5(0.0)));

        tvVisitors.setVisibility(GONE);
        tvViews.setVisibility(GONE);
    }
}
