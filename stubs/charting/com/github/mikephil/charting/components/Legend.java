// Stand-in for the charting library (MPAndroidChart 2.0 API): only what this project calls.
package com.github.mikephil.charting.components;

/**
 * The legend of a chart. This stand-in never draws one; it only keeps the setting.
 */
public class Legend {
    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
