package ly.adf.adflypublisher.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and month arithmetic. Formats that go to the server or the database use
 * Locale.US so the digits are the same on every device.
 */
public class DateHelper {

    private static final String FORMAT_MONTH_KEY = "yyyy-MM";
    private static final String FORMAT_SQL_DATE = "yyyy-MM-dd";
    // "L" is the stand-alone month name, e.g. "January 2015" (not the genitive form some
    // languages use inside a date).
    private static final String FORMAT_MONTH_YEAR = "LLLL yyyy";
    private static final String FORMAT_MONTH_SHORT_YEAR = "LLL yyyy";

    /**
     * @return the month key of the stats rows, e.g. "2015-03"
     */
    public static String dateToMonthYear(Date date) {
        return new SimpleDateFormat(FORMAT_MONTH_KEY, Locale.US).format(date);
    }

    /**
     * @return the month for display, e.g. "March 2015"
     */
    public static String dateToMonthYear(Date date, Locale locale) {
        return new SimpleDateFormat(FORMAT_MONTH_YEAR, locale).format(date);
    }

    /**
     * @return the short month for display, e.g. "Mar 2015"
     */
    public static String dateToMonthShortYear(Date date, Locale locale) {
        return new SimpleDateFormat(FORMAT_MONTH_SHORT_YEAR, locale).format(date);
    }

    /**
     * Parses a month key like "2015-03" to the first day of that month.
     *
     * @return null when the text is empty or not a month key
     */
    public static Date dateFromMonthYear(String monthYear) {
        if (TextUtils.isEmpty(monthYear)) {
            return null;
        }
        try {
            return new SimpleDateFormat(FORMAT_MONTH_KEY, Locale.US).parse(monthYear);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return e.g. "2015-03-31"
     */
    public static String dateToSqlDate(Date date) {
        return new SimpleDateFormat(FORMAT_SQL_DATE, Locale.US).format(date);
    }

    /**
     * @return true when both dates are in the same month of the same year; false when either is
     * null
     */
    public static boolean isSameMonth(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    /**
     * @param days may be negative
     */
    public static Date addDays(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /**
     * @return 1 to 31
     */
    public static int getDayOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return the first day of the date's month, at midnight
     */
    public static Date getFirstDateOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(c);
        return c.getTime();
    }

    /**
     * @return the last day of the date's month, at midnight
     */
    public static Date getLastDateOfMonth(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        clearTime(c);
        return c.getTime();
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
}
