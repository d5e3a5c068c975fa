/*
 * A dialog for choosing a month and year through the MonthYearPicker widget, which is loaded from
 * the dialog_month_year layout. The picker starts at the year, month and day of mDefaultDate, or
 * of now if that is null. OK reads the picker's year, month and day and sends a Date at local
 * midnight to the delegate together with mTag. Cancel and back close the dialog without any
 * callback. The title falls back to R.string.select_date.
 */
package ly.adf.adflypublisher.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.ui.widget.MonthYearPicker;

public class MonthYearDialog extends DialogFragment {

    public static final String TAG = "MonthYearDialog";

    public interface DialogMonthYearCallbacks {

        void onDateSet(Date date, Object tag);
    }

    private String mTitle;
    private DialogMonthYearCallbacks mDelegate;

    private Date mDefaultDate;
    private Object mTag;

    /**
     * Leaves the title null so that onCreateDialog uses the default string.
     */
    public static MonthYearDialog newInstance(@NonNull Date defaultDate, Object tag) {
        return newInstance(null, defaultDate, tag);
    }

    public static MonthYearDialog newInstance(@Nullable String title, @NonNull Date defaultDate,
            @Nullable Object tag) {

        MonthYearDialog monthYearDialog = new MonthYearDialog();
        monthYearDialog.mTitle = title;
        monthYearDialog.mDefaultDate = defaultDate;
        monthYearDialog.mTag = tag;

        return monthYearDialog;
    }

    public void setDefaultDate(Date date) {
        mDefaultDate = date;
    }

    public void setDelegate(DialogMonthYearCallbacks delegate) {
        mDelegate = delegate;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Saved back into mTitle, so the default stays on later calls.
        mTitle = (mTitle == null) ? getString(R.string.select_date) : mTitle;

        // setDefaultDate may still set null despite @NonNull. In that case the picker starts at
        // the current date.
        final Calendar c = Calendar.getInstance();
        if (mDefaultDate != null) {
            c.setTime(mDefaultDate);
        }

        final int year = c.get(Calendar.YEAR);
        // Zero-based Calendar.MONTH, the same base used when the date is built on OK.
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_month_year, null);

        final MonthYearPicker monthYearPicker = (MonthYearPicker) rootView.findViewById(R.id.month_year_picker);
        // Passes all three date parts, including the day, with null as the last argument.
        monthYearPicker.init(year, month, day, null);

        builder.setView(rootView);
        builder.setTitle(mTitle);
        builder.setCancelable(true);
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                monthYearPicker.clearFocus();
                if (mDelegate != null) {
                    // Built from the picker's own year, month and day, so the day comes from the
                    // widget and not from mDefaultDate. The three-argument constructor fixes the
                    // time at 00:00 local.
                    GregorianCalendar gregorianCalendar = new GregorianCalendar(
                            monthYearPicker.getYear(),
                            monthYearPicker.getMonth(),
                            monthYearPicker.getDayOfMonth());

                    mDelegate.onDateSet(gregorianCalendar.getTime(), mTag);
                }
            }
        });

        return builder.create();
    }
}
