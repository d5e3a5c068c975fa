// Stand-in for the charting library (MPAndroidChart 2.0 API): only what this project calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The slices of a pie chart, their colors (used in turn) and how far a highlighted slice moves out.
 */
public class PieDataSet extends DataSet {
    private List<Integer> mColors = new ArrayList<>();
    private float mSelectionShift = 18f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
        mColors.add(0xFF8CEAFF);
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public List<Integer> getColors() {
        return mColors;
    }

    /**
     * @return the color of the slice at this index, colors being used in turn
     */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public float getSelectionShift() {
        return mSelectionShift;
    }
}
