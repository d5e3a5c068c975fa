// Stand-in for the charting library (MPAndroidChart 2.0 API): only what this project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

/**
 * A line chart drawn plainly: a polyline per data set over the grid background, and the marker view
 * at the highlighted value. Axes are kept as settings and not drawn; there is no zoom, drag or
 * animation.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private MarkerView mMarkerView;
    private int mGridBackgroundColor = 0xFFF0F0F0;
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mHighlightIndicatorEnabled = true;

    // y range of the last drawn data
    private float mMinY;
    private float mMaxY;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setMarkerView(MarkerView markerView) {
        mMarkerView = markerView;
    }

    public MarkerView getMarkerView() {
        return mMarkerView;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /**
     * This is stored but never read. The library draws highlight lines through the highlighted
     * value in the data set's highlight color when this is on, while this stub draws only the
     * marker view.
     */
    public void setHighlightIndicatorEnabled(boolean enabled) {
        mHighlightIndicatorEnabled = enabled;
    }

    /**
     * Shows the new data at once: the stand-in does not animate.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private float left() {
        return getPaddingLeft();
    }

    private float right() {
        return getWidth() - getPaddingRight();
    }

    private float top() {
        return getPaddingTop();
    }

    private float bottom() {
        return getHeight() - getPaddingBottom();
    }

    private float xPos(int xIndex) {
        int count = mData.getXValCount();
        return count <= 1 ? left() : left() + xIndex * (right() - left()) / (count - 1);
    }

    private float yPos(float val) {
        return bottom() - (val - mMinY) / (mMaxY - mMinY) * (bottom() - top());
    }

    @Override
    protected void drawData(Canvas canvas) {
        // the y range covers zero and every value
        mMinY = 0;
        mMaxY = 0;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                mMinY = Math.min(mMinY, e.getVal());
                mMaxY = Math.max(mMaxY, e.getVal());
            }
        }
        if (mMaxY == mMinY) {
            mMaxY = mMinY + 1;
        }

        float density = getResources().getDisplayMetrics().density;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mGridBackgroundColor);
        canvas.drawRect(left(), top(), right(), bottom(), mPaint);

        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                if (first) {
                    path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                    first = false;
                } else {
                    path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
                }
            }
            // Each set is drawn as straight segments with solid dots only. The library also fills
            // the area under the line when setDrawFilled is on and draws holes in the circles when
            // setDrawCircleHole is on.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(set.getLineWidth() * density);
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getCircleColor());
            for (Entry e : set.getYVals()) {
                canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), set.getCircleSize() * density / 2, mPaint);
            }
        }

        if (mMarkerView != null && valuesToHighlight()) {
            for (Highlight h : getHighlighted()) {
                Entry e = h == null ? null : getEntryForHighlight(h);
                if (e == null) {
                    continue;
                }
                mMarkerView.refreshContent(e, h.getDataSetIndex());
                mMarkerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                mMarkerView.draw(canvas, xPos(e.getXIndex()), yPos(e.getVal()));
            }
        }
    }

    @Override
    protected int getXIndexAt(float x, float y) {
        int count = mData.getXValCount();
        if (count <= 1 || right() <= left()) {
            return count - 1;
        }
        int xIndex = Math.round((x - left()) / (right() - left()) * (count - 1));
        return Math.max(0, Math.min(count - 1, xIndex));
    }
}
