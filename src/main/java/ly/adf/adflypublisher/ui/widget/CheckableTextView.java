/*
 * A text view with a checked flag. The flag is added to its drawable state as state_checked, so
 * state-list drawables and colors can show it. A single optional listener is told of each real
 * change.
 */
package ly.adf.adflypublisher.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * Checkable TextView.
 */
public class CheckableTextView extends AppCompatTextView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private boolean mChecked = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;


    public CheckableTextView(Context context) {
        super(context);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the value it already has does nothing: no redraw and no callback.
        if (checked != mChecked) {
            mChecked = checked;
            // refreshDrawableState makes the view call onCreateDrawableState again, which is how
            // the new checked state reaches the drawables.
            refreshDrawableState();

            if (mOnCheckedChangeListener != null) {
                // This runs after mChecked is updated, so isChecked inside the listener already
                // returns the new value.
                mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is asked for so mergeDrawableStates has room for the single state_checked
        // entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View v, boolean checked);
    }
}
