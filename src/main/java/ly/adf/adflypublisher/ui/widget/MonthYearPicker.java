package ly.adf.adflypublisher.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Two spinners side by side: month (short names of the current locale) and year. The month is
 * 0-based as in Calendar. The day given to init is kept, lowered to the last day of a shorter
 * month.
 */
public class MonthYearPicker extends LinearLayout {

    private static final int MIN_YEAR = 2000;

    public interface OnDateChangedListener {
        /**
         * @param monthOfYear 0-based
         */
        void onDateChanged(MonthYearPicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final NumberPicker mMonthPicker;
    private final NumberPicker mYearPicker;
    private int mDay = 1;
    private OnDateChangedListener mListener;

    public MonthYearPicker(Context context) {
        this(context, null);
    }

    public MonthYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        mMonthPicker = new NumberPicker(context);
        mMonthPicker.setMinValue(0);
        mMonthPicker.setMaxValue(11);
        String[] months = new String[12];
        System.arraycopy(new DateFormatSymbols(Locale.getDefault()).getShortMonths(), 0, months, 0, 12);
        mMonthPicker.setDisplayedValues(months);

        mYearPicker = new NumberPicker(context);
        mYearPicker.setWrapSelectorWheel(false);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        mYearPicker.setMinValue(MIN_YEAR);
        mYearPicker.setMaxValue(thisYear + 1);

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mListener != null) {
                    mListener.onDateChanged(MonthYearPicker.this, getYear(), getMonth(), getDayOfMonth());
                }
            }
        };
        mMonthPicker.setOnValueChangedListener(onChange);
        mYearPicker.setOnValueChangedListener(onChange);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = Math.round(8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, 0, margin, 0);
        addView(mMonthPicker, params);
        addView(mYearPicker, new LayoutParams(params));
    }

    /**
     * @param monthOfYear 0-based, as in Calendar
     * @param listener    may be null
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        // The year range grows to take in a year outside it.
        if (year < mYearPicker.getMinValue()) {
            mYearPicker.setMinValue(year);
        }
        if (year > mYearPicker.getMaxValue()) {
            mYearPicker.setMaxValue(year);
        }
        mYearPicker.setValue(year);
        mMonthPicker.setValue(monthOfYear);
        mDay = dayOfMonth;
        mListener = listener;
    }

    public int getYear() {
        return mYearPicker.getValue();
    }

    /**
     * @return 0-based, as in Calendar
     */
    public int getMonth() {
        return mMonthPicker.getValue();
    }

    /**
     * @return the day given to init, at most the last day of the picked month
     */
    public int getDayOfMonth() {
        int lastDay = new GregorianCalendar(getYear(), getMonth(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        return Math.max(1, Math.min(mDay, lastDay));
    }
}
