/*
 * Inflates the given layout resource each time the TextSwitcher asks for a new child view, using
 * the switcher's context. The view is not attached here because the switcher adds it itself.
 */
package ly.adf.adflypublisher.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

@SuppressWarnings("unused")
public class TextSwitcherFactory implements ViewSwitcher.ViewFactory {
    private int mLayoutResource;

    private TextSwitcher mTextSwitcher;

    public TextSwitcherFactory(int layoutResource, TextSwitcher textSwitcher) {
        mLayoutResource = layoutResource;
        mTextSwitcher = textSwitcher;
    }

    @Override
    public View makeView() {
        return LayoutInflater.from(mTextSwitcher.getContext())
                .inflate(mLayoutResource, mTextSwitcher, false);
    }
}
