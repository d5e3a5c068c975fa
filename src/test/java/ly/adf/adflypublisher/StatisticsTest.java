/*
 * Tests of the statistics screen compare the links chart (page 0) and the pop-ads chart (page 1)
 * of ChartFragment with totals computed from sApi's store. Each page is checked for the current
 * month, then for a month two back picked through the month-year dialog. Once both months are
 * loaded, each must have a row in publisher_stat and popad_stat. Then the API is stopped and the
 * screen is reopened for the current month; it must show the same charts without any error toast.
 * await polls like waitUntil but advances the main looper between polls so that layout and posted
 * work run.
 */
package ly.adf.adflypublisher;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import apistub.Store;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.ui.activity.MainActivity;
import ly.adf.adflypublisher.ui.fragment.ChartFragment;
import ly.adf.adflypublisher.ui.widget.MonthYearPicker;

import static java.time.Duration.ofMillis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends AppTestCase {

    /** waitUntil that also runs the looper clock (layout, delayed posts). */
    static void await(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each poll moves the main looper's clock on by 20 ms, so delayed posts and layout due
            // in that time run before the condition is tested.
            shadowOf(Looper.getMainLooper()).idleFor(ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    static void pickMonth(MainActivity a, Fragment f, YearMonth month) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) f.getView().findViewById(R.id.refresh_layout);
        // Any refresh still running is waited out before the dialog opens, so the newly picked
        // month is not overtaken by the earlier load.
        await(() -> !refresh.isRefreshing());
        f.getView().findViewById(R.id.period).performClick();
        // idle runs the pending fragment transaction that shows "date_dialog", so the dialog
        // fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("date_dialog")).getDialog();
        // Child 1 of the picker is the year wheel and child 0 the month wheel, which counts from
        // 0. YearMonth counts months from 1, so a month value of 3 is set as 2.
        MonthYearPicker picker = (MonthYearPicker) dialog.findViewById(R.id.month_year_picker);
        ((NumberPicker) picker.getChildAt(1)).setValue(month.getYear());
        ((NumberPicker) picker.getChildAt(0)).setValue(month.getMonthValue() - 1);
        // Pressing the positive button applies the picked month to the chart page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the month's days on the chart, adding up to total; gives the text of textId. */
    static String awaitChart(Fragment f, YearMonth m, double total, int textId) {
        // The current month is charted only up to today, so on the 14th day 14 entries are
        // expected. Any other month expects all its days, for example 30 for a 30-day month.
        int days = m.equals(YearMonth.now()) ? LocalDate.now().getDayOfMonth() : m.lengthOfMonth();
        LineChart chart = (LineChart) f.getView().findViewById(R.id.chart);
        await(() -> {
            if (chart.getData() == null) return false;
            List<Entry> entries = chart.getData().getDataSetByIndex(0).getYVals();
            double sum = 0;
            for (Entry e : entries) sum += e.getVal();
            // Both the entry count and the sum, within 0.01, must match. A chart still showing the
            // previous month's data therefore does not pass.
            return entries.size() == days && Math.abs(sum - total) < 0.01;
        });
        return ((TextView) f.getView().findViewById(textId)).getText().toString();
    }

    /** Checks the links chart (page 0) and the pop-ads chart (page 1) against the store. */
    static void check(ChartFragment charts, int page, YearMonth m) {
        // The pager must have created both child fragments before get(page) can index them.
        await(() -> charts.getChildFragmentManager().getFragments().size() == 2);
        Fragment f = charts.getChildFragmentManager().getFragments().get(page);
        Store.User demo = sApi.store().user(Store.DEMO_USER_ID);
        if (page == 0) {
            // The expected views are the demo user's link views on dates that fall in month m.
            long views = sApi.store().linkStats(demo, d -> YearMonth.from(d.date).equals(m)).views;
            assertEquals("VISITORS: " + views, awaitChart(f, m, views, R.id.tv_visitors));
        } else {
            double total = sApi.store().popAmount(demo, p -> YearMonth.from(p.date).equals(m));
            // The label uses Locale.US and five decimals, as the screen shows it; a total of 1.5
            // gives "MONTH EARNINGS: $1.50000".
            assertEquals(String.format(Locale.US, "MONTH EARNINGS: $%.5f", total), awaitChart(f, m, total, R.id.tv_earnings));
        }
    }

    static int rows(String sql) {
        // try-with-resources closes the cursor even if getCount throws.
        try (Cursor c = app().getDb().query(sql)) {
            return c.getCount();
        }
    }

    @Test
    public void chartsShowTheMonthFromTheServerAndNextTimeFromTheDatabase() {
        signIn();
        MainActivity a = start(MainActivity.class);
        ChartFragment charts = openFromDrawer(a, 1);
        YearMonth now = YearMonth.now(), earlier = now.minusMonths(2);
        // For each page, the current month loads first, then the same page is switched to two
        // months earlier and checked again.
        for (int page = 0; page < 2; page++) {
            check(charts, page, now);
            pickMonth(a, charts.getChildFragmentManager().getFragments().get(page), earlier);
            check(charts, page, earlier);
        }
        // Clicking the second top tab must move the pager to item 1.
        charts.getView().findViewById(R.id.tab_top_2).performClick();
        assertEquals(1, ((ViewPager) charts.getView().findViewById(R.id.viewpager)).getCurrentItem());
        for (String table : new String[]{"publisher_stat", "popad_stat"}) {
            // YearMonth.toString gives the yyyy-MM form kept in the month column. Each table must
            // hold exactly one row for each of the two months loaded.
            assertEquals(2, rows("select * from " + table + " where month in ('" + now + "', '" + earlier + "')"));
        }

        // Next visit with the stand-in gone: a request would fail with a toast and empty charts.
        sApi.stop();
        // Toasts and the throttle time are cleared so that a failure toast, if one is shown after
        // the stop, would be recorded and caught by the last assertion.
        ShadowToast.reset();
        ReflectionHelpers.setStaticField(BaseWsHandle.class, "sLastToastTime", 0L);
        ChartFragment again = openFromDrawer(a, 1);
        check(again, 0, now);
        check(again, 1, now);
        // A fixed 500 ms wait by the wall clock gives any late request failure time to raise a
        // toast before the test asserts that none was shown.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(ShadowToast.getLatestToast());
    }
}
