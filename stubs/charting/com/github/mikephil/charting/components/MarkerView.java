// Stand-in for the charting library (MPAndroidChart 2.0 API): only what this project calls.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

/**
 * The view a chart draws at its highlighted value. It inflates the given layout into itself;
 * subclasses fill it in refreshContent.
 */
public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // laid out at its wrapped size, so getWidth()/getHeight() are known before the first draw
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Fills the marker with the content of the highlighted entry.
     */
    public abstract void refreshContent(Entry e, int dataSetIndex);

    /**
     * @return horizontal offset in pixels of the marker from the highlighted point
     */
    public abstract int getXOffset();

    /**
     * @return vertical offset in pixels of the marker from the highlighted point
     */
    public abstract int getYOffset();

    /**
     * Draws the marker at the given point, moved by the offsets.
     */
    public void draw(Canvas canvas, float posX, float posY) {
        posX += getXOffset();
        posY += getYOffset();

        canvas.translate(posX, posY);
        draw(canvas);
        canvas.translate(-posX, -posY);
    }
}
