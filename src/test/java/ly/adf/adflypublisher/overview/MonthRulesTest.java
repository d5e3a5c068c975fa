/*
 * Robolectric tests of DateHelper's month helpers and of MonthYearPicker's day handling. A
 * leap-year February checks the yyyy-MM key and its parsing, null for keys that cannot be parsed,
 * the first and last days of the month and month comparison. All months given to GregorianCalendar
 * and to the picker count from 0, so 1 is February.
 */
package ly.adf.adflypublisher.overview;

import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.GregorianCalendar;

import ly.adf.adflypublisher.ui.widget.MonthYearPicker;

import static ly.adf.adflypublisher.util.DateHelper.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MonthRulesTest {

    static Date date(int y, int m, int d) {
        // GregorianCalendar months count from 0, so date(y, 1, d) falls in February, at midnight
        // in the default time zone.
        return new GregorianCalendar(y, m, d).getTime();
    }

    @Test
    public void monthKeysAndBounds() {
        // The 13:45 time of day must not affect the month key or the month bounds.
        Date leap = new GregorianCalendar(2016, 1, 15, 13, 45).getTime();
        assertEquals("2016-02", dateToMonthYear(leap));
        assertEquals(date(2016, 1, 1), dateFromMonthYear("2016-02"));
        assertNull(dateFromMonthYear("Feb 2016"));
        assertNull(dateFromMonthYear(""));
        assertEquals(date(2016, 1, 1), getFirstDateOfMonth(leap));
        assertEquals(date(2016, 1, 29), getLastDateOfMonth(leap));
        assertEquals("2016-02-29", dateToSqlDate(getLastDateOfMonth(leap)));
        // In a leap year, the day before March 1 is the 29th.
        assertEquals(29, getDayOfMonth(addDays(date(2016, 2, 1), -1)));
        assertTrue(isSameMonth(getFirstDateOfMonth(leap), getLastDateOfMonth(leap)));
        assertFalse(isSameMonth(leap, date(2017, 1, 15)));
        // A null second date compares as not the same month rather than throwing.
        assertFalse(isSameMonth(leap, null));
    }

    @Test
    public void pickerKeepsTheDayWithinThePickedMonth() {
        MonthYearPicker picker = new MonthYearPicker(RuntimeEnvironment.getApplication());
        // The picker starts on January 31. Switching the month wheel to 1 (February) gives day 28
        // in 1999, and switching to 2 (March) gives 31 again, so the day set in init is kept and
        // only limited to the month's length.
        picker.init(1999, 0, 31, null);
        ((NumberPicker) picker.getChildAt(0)).setValue(1);
        assertEquals(1999, picker.getYear());
        assertEquals(28, picker.getDayOfMonth());
        ((NumberPicker) picker.getChildAt(0)).setValue(2);
        assertEquals(31, picker.getDayOfMonth());
    }
}
