/*
 * A date-picker dialog that opens on mDefaultDate, or on the current date when none is set. The
 * built-in date listener is left null. Instead a custom OK button reads the picker and reports the
 * chosen day, as a Date at local midnight, to the delegate together with mTag. Cancel and back
 * close the dialog without any callback.
 */
package ly.adf.adflypublisher.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateDialog extends DialogFragment {

    public interface DialogDateCallbacks {

        void onDateSet(Date date, Object tag);
    }

    private DialogDateCallbacks mDelegate;

    private Date mDefaultDate;
    /**
     * Returned unchanged with the date, so one delegate can tell apart several date dialogs.
     */
    private Object mTag;

    public static DateDialog newInstance(Date date, Object tag) {
        DateDialog dateDialog = new DateDialog();
        dateDialog.mTag = tag;
        dateDialog.setDefaultDate(date);

        return dateDialog;
    }

    public void setDefaultDate(Date date) {
        mDefaultDate = date;
    }

    public void setDelegate(DialogDateCallbacks delegate) {
        mDelegate = delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts from the current time, replaced by mDefaultDate when one is set.
        final Calendar c = Calendar.getInstance();
        if (mDefaultDate != null) {
            c.setTime(mDefaultDate);
        }

        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, January being 0, which is the same base DatePickerDialog
        // takes.
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        // The null listener means the result is delivered only through the positive button set
        // below.
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), null, year, month, day);
        final DatePicker datePicker = dialog.getDatePicker();

        dialog.setCancelable(true);
        // A null listener makes this button simply close the dialog.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getText(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears focus so a value being typed into the picker is committed before it is
                // read.
                datePicker.clearFocus();
                if (mDelegate != null) {
                    // The picker's month is zero-based, as this constructor expects. The
                    // three-argument form gives midnight local time, so picking the third month
                    // sends a Date with getMonth of 2 at 00:00.
                    GregorianCalendar gregorianCalendar = new GregorianCalendar(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                    mDelegate.onDateSet(gregorianCalendar.getTime(), mTag);
                }
            }
        });

        return dialog;
    }
}
