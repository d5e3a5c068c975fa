// Stand-in for the charting library (MPAndroidChart 2.0 API): only what this project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

/**
 * A pie chart drawn plainly: one arc per entry in the colors of the data set, as a ring when the
 * hole is on, the highlighted slice moved out by the selection shift. Texts are not drawn and it
 * does not rotate.
 */
public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues = false;
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mDrawHole = true;
    private boolean mHoleColorTransparent = false;
    private int mTransparentCircleColor = Color.WHITE;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mDrawSliceText = true;
    private boolean mDrawCenterText = true;

    private final RectF mOval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        mHoleColorTransparent = enabled;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    /**
     * @param percent radius of the hole in percent of the pie radius
     */
    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    /**
     * @param angle where the first slice starts, in degrees clockwise from 3 o'clock
     */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    private float shift() {
        return mData.getDataSetByIndex(0).getSelectionShift() * getResources().getDisplayMetrics().density;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - shift();
    }

    private float total() {
        float total = 0;
        for (Entry e : mData.getDataSetByIndex(0).getYVals()) {
            total += e.getVal();
        }
        return total;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = mData.getDataSetByIndex(0);
        float total = total();
        float radius = radius();
        if (total <= 0 || radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float inner = mDrawHole ? radius * mHoleRadius / 100f : 0;

        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getYVals().get(i);
            float sweep = e.getVal() / total * 360f;
            float outer = isHighlighted(e.getXIndex(), 0) ? radius + shift() : radius;

            mPaint.setColor(set.getColor(i));
            if (mDrawHole) {
                // a ring: the hole stays uncovered whatever is behind the chart
                float mid = (outer + inner) / 2f;
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(outer - inner);
                mOval.set(cx - mid, cy - mid, cx + mid, cy + mid);
                canvas.drawArc(mOval, angle, sweep, false, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mOval.set(cx - outer, cy - outer, cx + outer, cy + outer);
                canvas.drawArc(mOval, angle, sweep, true, mPaint);
            }
            angle += sweep;
        }
    }

    @Override
    protected int getXIndexAt(float x, float y) {
        float total = total();
        float radius = radius();
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (total <= 0 || dist > radius + shift() || (mDrawHole && dist < radius * mHoleRadius / 100f)) {
            return -1;
        }

        // angle of the point from the start of the first slice, clockwise in [0, 360)
        double angle = Math.toDegrees(Math.atan2(dy, dx)) - mRotationAngle;
        angle = ((angle % 360) + 360) % 360;

        float end = 0;
        for (Entry e : mData.getDataSetByIndex(0).getYVals()) {
            end += e.getVal() / total * 360f;
            if (angle < end) {
                return e.getXIndex();
            }
        }
        return -1;
    }
}
