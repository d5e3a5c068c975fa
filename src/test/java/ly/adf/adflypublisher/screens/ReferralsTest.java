/*
 * A test of the referrals screen and of the statistics screen it opens. It checks the referral
 * link built from the cached profile id and copying that link, then the totals computed from
 * sApi's store. The Go action needs both dates: without them it shows a toast, and with them it
 * starts ReferralStatisticsActivity with the dates as extras, from either the button or the
 * toolbar item. The statistics activity is then built from that intent, and each of its three tabs
 * must list and total the referrals of one kind in the range.
 */
package ly.adf.adflypublisher.screens;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;

import apistub.Store;
import ly.adf.adflypublisher.AppTestCase;
import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.cache.ProfileCache;
import ly.adf.adflypublisher.model.Profile;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.ui.activity.MainActivity;
import ly.adf.adflypublisher.ui.activity.ReferralStatisticsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ReferralsTest extends AppTestCase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the date field, waits for "MonthYearDialog", sets the date, confirms it and waits
     * until the dialog fragment is gone.
     */
    private static void pick(MainActivity a, int field, LocalDate date) {
        FragmentManager fm = a.getSupportFragmentManager();
        a.findViewById(field).performClick();
        waitUntil(() -> fm.findFragmentByTag("MonthYearDialog") != null);
        DatePickerDialog d = (DatePickerDialog) ((DialogFragment) fm.findFragmentByTag("MonthYearDialog")).getDialog();
        // DatePicker months count from 0, so getMonthValue() - 1 is passed.
        d.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> fm.findFragmentByTag("MonthYearDialog") == null);
    }

    private static String sum(List<Store.Referral> list) {
        double sum = 0;
        for (Store.Referral r : list) sum += r.commission;
        // A zero sum shows "$0.00". Otherwise the format uses grouping and five decimals, so
        // 1234.5 becomes "$1,234.50000".
        return sum == 0 ? "$0.00" : String.format(Locale.US, "$%,.5f", sum);
    }

    @Test
    public void linkTotalsDatesAndStatisticsTabs() {
        signIn();
        Profile profile = new Profile();
        profile.id = "1001";
        // Profile id 1001 is cached before start, and the referral link shown is built from it.
        ProfileCache.getInstance(app()).put("profile", profile);
        MainActivity a = start(MainActivity.class);
        openFromDrawer(a, 5);
        String link = "https://shortener.example/?id=1001";
        assertEquals(link, text(a, R.id.referral_link_tv));
        a.findViewById(R.id.referral_link_tv).performClick();
        assertEquals(link, ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        Store s = sApi.store();
        Store.User u = s.user(Store.DEMO_USER_ID);
        // No kind or date filter is set and the last argument is true, so every referral of the
        // user counts toward the totals.
        List<Store.Referral> all = s.referralsOf(u, null, null, null, true);
        waitUntil(() -> text(a, R.id.tv_total_earned_referrals).equals("Total earned by referrals: " + sum(all)));
        assertEquals("Total referrals: " + all.size(), text(a, R.id.tv_total_referrals));

        // The throttle time is reset so that the validation toast for missing dates is shown.
        ReflectionHelpers.setStaticField(BaseWsHandle.class, "sLastToastTime", 0L);
        a.findViewById(R.id.go_btn).performClick();
        assertEquals("Please pick both dates.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(a));

        LocalDate from = s.today.minusDays(200);
        pick(a, R.id.pick_from_date_tv, from);
        pick(a, R.id.pick_to_date_tv, s.today);
        // The switch is toggled before Go, and the statistics tabs are then expected to include
        // banned referrals.
        a.findViewById(R.id.banned_referrals_switch).performClick();
        a.findViewById(R.id.go_btn).performClick();
        Intent go = nextStarted(a);
        assertEquals(ReferralStatisticsActivity.class.getName(), go.getComponent().getClassName());
        // Both dates travel as ISO strings in the fromDate and toDate extras.
        assertEquals(from + " " + s.today, go.getStringExtra("fromDate") + " " + go.getStringExtra("toDate"));
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_go).isVisible());
        // The toolbar's menu_go item must start the same intent; extras are compared through their
        // toString form.
        toolbar.getMenu().performIdentifierAction(R.id.menu_go, 0);
        assertEquals(go.getExtras().toString(), nextStarted(a).getExtras().toString());

        // Each tab lists the referrals of its kind in range (banned ones too) and shows their totals.
        ReferralStatisticsActivity stats = Robolectric.buildActivity(ReferralStatisticsActivity.class, go).setup().get();
        String[] kinds = {"pub", "adv", "pop"};
        for (int i = 0; i < 3; i++) {
            List<Store.Referral> list = s.referralsOf(u, kinds[i], from, s.today, true);
            stats.findViewById(new int[]{R.id.tab_top_1, R.id.tab_top_2, R.id.tab_top_3}[i]).performClick();
            waitUntil(() -> text(stats, R.id.tv_total_earned_referrals).equals("Total earned: " + sum(list)));
            assertEquals("Total referrals: " + list.size(), text(stats, R.id.tv_total_referrals));
            // Pager fragments are found by the tag "android:switcher:<pager id>:<position>" that
            // FragmentPagerAdapter gives them.
            View page = stats.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
            // The adv tab (index 1) uses its own list id, while the pub and pop tabs share one.
            RecyclerView rows = (RecyclerView) page.findViewById(i == 1 ? R.id.advertiser_referral_statistics_rv : R.id.publish_pop_ads_referral_statistics_rv);
            assertEquals(list.size(), rows.getAdapter().getItemCount());
            // Once the totals are shown, the tab's refresh indicator must have stopped.
            assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.statistics_refresh_layout)).isRefreshing());
        }
    }
}
