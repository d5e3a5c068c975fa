// Stand-in for the charting library (MPAndroidChart 2.0 API): only what this project calls.
package com.github.mikephil.charting.utils;

/**
 * Turns a chart value into the text shown for it.
 */
public interface ValueFormatter {
    String getFormattedValue(float value);
}
