/*
 * Robolectric tests of MainActivity cover the drawer's eight screens and the start-up loads of
 * short domains, countries and the GDPR question. They also cover the overview's links and pop-ads
 * pages, whose figures are compared with totals computed from sApi's store. Helpers find fragments
 * and dialogs by id or tag, read TextSwitcher values and rebuild the screen's two-line money
 * format, so that expectations can be compared as strings. Several tests point the API at a
 * failing or unreachable address with withApiAt to check that stored rows and shown figures
 * outlast failed requests. Reads of mutable store state are made under the store's lock.
 */
package ly.adf.adflypublisher.overview;

import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.*;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.*;
import java.util.*;

import apistub.Store;
import ly.adf.adflypublisher.AppTestCase;
import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.*;
import ly.adf.adflypublisher.prefs.AppPrefs;
import ly.adf.adflypublisher.ui.activity.MainActivity;
import ly.adf.adflypublisher.ui.dialog.ChooseShrinkDomainDialog;
import ly.adf.adflypublisher.ui.fragment.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestCase {

    static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs the posted and delayed work due by then;
        // idle(0) runs only the work already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int rows(String table) {
        try (Cursor c = app().getDb().query("select * from " + table)) {
            return c.getCount();
        }
    }

    static Fragment container(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static AlertDialog dialog(FragmentManager fm, String tag) {
        DialogFragment f = (DialogFragment) fm.findFragmentByTag(tag);
        // Returns null while no fragment has that tag, so the helper can be polled inside
        // waitUntil conditions.
        return f == null ? null : (AlertDialog) f.getDialog();
    }

    /** The root view of the overview page of the given type. */
    static View page(MainActivity a, Class<?> type) {
        // The overview pages are child fragments of the fragment in the container. The first one
        // of the given type wins, and the method returns null when there is none.
        for (Fragment f : container(a).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    static String shown(View root, int id) {
        // Robolectric's ViewAnimator shadow keeps its own shown index, so TextSwitcher.setText always writes getNextView()
        return ((TextView) ((TextSwitcher) root.findViewById(id)).getNextView()).getText().toString();
    }

    static String money(double v) {
        // Formats with five decimals in Locale.US and breaks the line before the point, so 1.5
        // becomes "$1\n.50000".
        return String.format(Locale.US, "$%.5f", v).replace(".", "\n.");
    }

    /** Views and earnings of the demo user's links from..to, summed a day at a time as the stand-in does. */
    static String[] linkStats(LocalDate from, LocalDate to) {
        Store store = sApi.store();
        long views = 0;
        double earnings = 0;
        synchronized (store) {
            // Days run from `from` through `to` but never past store.today, so a month that ends
            // after today stops at today.
            for (LocalDate d = from; !d.isAfter(to) && !d.isAfter(store.today); d = d.plusDays(1)) {
                LocalDate day = d;
                Store.Stats s = store.linkStats(store.user(Store.DEMO_USER_ID), x -> x.date.equals(day));
                views += s.views;
                // Each day's earnings are rounded to five decimals before they are added. The sum
                // then matches a total built from per-day values with five decimals, and a sum of
                // unrounded values could differ in the last digit.
                earnings += Math.round(s.earnings * 1e5) / 1e5;
            }
        }
        return new String[]{"" + views, money(earnings)};
    }

    static void expectLinks(View root, String[] stats) {
        // Both switchers must show their expected values at the same moment, so one current figure
        // next to one stale figure does not pass.
        waitUntil(() -> shown(root, R.id.tsw_stat_views).equals(stats[0]) && shown(root, R.id.tsw_stat_earnings).equals(stats[1]));
    }

    static void pickMonth(MainActivity a, View root, int months) {
        root.findViewById(R.id.tab_month).performClick();
        // idle(0) runs the transaction that adds "date_dialog"; without it the lookup below would
        // return null.
        idle(0);
        AlertDialog d = dialog(a.getSupportFragmentManager(), "date_dialog");
        ViewGroup picker = (ViewGroup) d.findViewById(R.id.month_year_picker);
        // The target month is counted from today's calendar. Calendar.MONTH counts from 0, as the
        // month wheel does, so no -1 is needed here, unlike with YearMonth.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        ((NumberPicker) picker.getChildAt(1)).setValue(c.get(Calendar.YEAR));
        ((NumberPicker) picker.getChildAt(0)).setValue(c.get(Calendar.MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and any work posted by the OK button run before the caller checks the
        // result.
        idle(0);
    }

    @Test
    public void drawerSwitchesBetweenTheEightScreens() {
        signIn();
        MainActivity a = start(MainActivity.class);
        ListView list = (ListView) a.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        Class<?>[] screens = {OverviewFragment.class, ChartFragment.class, LinksFragment.class, AnnouncementsFragment.class,
                WithdrawFragment.class, ReferralsFragment.class, AccountFragment.class, SettingsFragment.class};
        // Screens 1 to 7 are visited, then 0 last, so the overview is also reached by a switch and
        // not only as the first screen.
        for (int i : new int[]{1, 2, 3, 4, 5, 6, 7, 0}) {
            // performItemClick with a newly built item view reaches the list's item-click listener
            // as a tap would.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // 300 ms of looper time lets delayed work, such as replacing the container fragment,
            // run before the container is read.
            idle(300);
            assertEquals(screens[i], container(a).getClass());
            // The action bar title must equal the title of the drawer item's MenuItem.
            assertEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString(), a.getSupportActionBar().getTitle().toString());
        }
    }

    @Test
    public void startStoresDomainsAndCountriesKeepsUrlsAndAsksGdprOnce() {
        signIn();
        // A URL saved before start must still be the only url row after the start-up loads.
        Url cached = new Url();
        cached.urlId = 77;
        DbDataHelper.saveUrl(app().getDb(), cached);
        Store store = sApi.store();
        MainActivity a = start(MainActivity.class);
        FragmentManager fm = a.getSupportFragmentManager();
        // Start-up must store exactly 4 short domains and every country in the store, and must
        // show the GDPR dialog.
        waitUntil(() -> rows("short_url_domains") == 4 && rows("account_countries") == store.countries.size()
                && dialog(fm, "gdprStatusDialog") != null);
        assertEquals(1, rows("url"));
        // The store's preferred domain becomes the last-used short domain.
        assertEquals(Store.PREFERRED_DOMAIN, AppPrefs.getLastShortDomainUsed(a).domainName);
        idle(0);
        // idle(0) first lets the dialog finish showing, so its positive button is in place to be
        // clicked.
        dialog(fm, "gdprStatusDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Store.User demo = store.user(Store.DEMO_USER_ID);
        // Accepting must record answer 1 on the demo user. It is read under the store's lock
        // because the API writes it.
        waitUntil(() -> { synchronized (store) { return Integer.valueOf(1).equals(demo.gdprAnswer); } });
        assertNull(fm.findFragmentByTag("gdprStatusDialog"));

        // Countries are cleared so that the second start must fetch them again. After a further
        // second of waiting, the GDPR dialog must not come back because the answer is already
        // recorded.
        app().getDb().delete("account_countries", null);
        MainActivity b = start(MainActivity.class);
        waitUntil(() -> rows("account_countries") > 0);
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(b.getSupportFragmentManager().findFragmentByTag("gdprStatusDialog"));

        // An error reply to the domains request keeps the stored domains.
        withApiAt(sApi.url() + "/retired", () -> {
            // The "/retired" path makes the domains request get an error reply. The wait gives
            // that reply time to be handled inside the withApiAt block.
            start(MainActivity.class);
            long later = System.currentTimeMillis() + 1000;
            waitUntil(() -> System.currentTimeMillis() > later);
        });
        assertEquals(4, rows("short_url_domains"));
    }

    @Test
    public void overviewLinksShowsTodayYesterdayAndPickedMonths() {
        signIn();
        MainActivity a = start(MainActivity.class);
        View root = page(a, OverviewLinksFragment.class);
        LocalDate today = sApi.store().today;
        // The default view is the current month, from day 1 through today.
        expectLinks(root, linkStats(today.withDayOfMonth(1), today));
        root.findViewById(R.id.tab_today).performClick();
        expectLinks(root, linkStats(today, today));
        root.findViewById(R.id.tab_yesterday).performClick();
        expectLinks(root, linkStats(today.minusDays(1), today.minusDays(1)));

        YearMonth before = YearMonth.from(today).minusMonths(1);
        // An offset of -1 picks the previous month, which is summed over all its days.
        pickMonth(a, root, -1);
        expectLinks(root, linkStats(before.atDay(1), before.atEndOfMonth()));
        Checkable month = (Checkable) root.findViewById(R.id.tab_month);
        // After a month is picked, the month tab must be the checked one.
        assertTrue(month.isChecked());
        // A month with no stored row while the server can't be reached shows zeros, not the last month's figures.
        withApiAt(unreachableApi(), () -> {
            pickMonth(a, root, -2);
            // Both views and earnings must read zero rather than the figures of the month shown
            // before.
            expectLinks(root, new String[]{"0", money(0)});
            // The test waits for the failed request to end inside the block, before the API
            // address is restored.
            waitUntil(() -> !((SwipeRefreshLayout) root.findViewById(R.id.refresh_layout)).isRefreshing());
        });
        // Picking a month after the current one is refused with the future_date toast.
        pickMonth(a, root, 1);
        assertEquals(a.getString(R.string.future_date), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.tab_all_time).performClick();
        idle(0);
        // The all-time tab only opens an "info" dialog in the container's child fragment manager,
        // and the month tab stays checked.
        AlertDialog info = dialog(container(a).getChildFragmentManager(), "info");
        assertEquals(a.getString(R.string.all_time_stats_disabled), ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        assertTrue(month.isChecked());
    }

    @Test
    public void shrinkOnTheChosenDomainThenMoreAndCopy() {
        signIn();
        MainActivity a = start(MainActivity.class);
        // All 4 domains must be stored before the chooser opens so that its list is complete.
        waitUntil(() -> rows("short_url_domains") == 4);
        View root = page(a, OverviewLinksFragment.class);
        TextView domain = (TextView) root.findViewById(R.id.btn_choose_shrink_domain);
        domain.performClick();
        idle(0);
        RecyclerView rv = (RecyclerView) dialog(container(a).getChildFragmentManager(), ChooseShrinkDomainDialog.TAG).findViewById(R.id.domain_list_rv);
        waitUntil(() -> rv.getAdapter().getItemCount() == 4);
        // The dialog's list is measured and laid out by hand at 480 by 800, so that view holders
        // exist for findViewHolderForAdapterPosition.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        String[] names = {"adf.ly", "lnk.example", "go.example", "links.demo.example"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_domain)).getText().toString());
        }
        // Choosing the second entry must update the button text and the stored last-used domain.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_domain).performClick();
        idle(0);
        assertEquals("lnk.example", domain.getText().toString());
        assertEquals("lnk.example", AppPrefs.getLastShortDomainUsed(a).domainName);

        TextView field = (TextView) root.findViewById(R.id.et_shrink);
        View copy = root.findViewById(R.id.btn_shrink_copy), more = root.findViewById(R.id.btn_shrink_more), shrink = root.findViewById(R.id.btn_shrink);
        // Round 0 ends with More and round 1 with Copy. Both clear and enable the field again and
        // hide More, but only Copy puts the short URL on the clipboard.
        for (int round = 0; round < 2; round++) {
            field.setText("example.org/page-" + round);
            shrink.performClick();
            // The copy button becoming visible marks the shrink reply as handled.
            waitUntil(() -> copy.getVisibility() == View.VISIBLE);
            Store.Link link;
            synchronized (sApi.store()) {
                // The newest link is the last one in the store's list and is read under the
                // store's lock.
                link = sApi.store().links.get(sApi.store().links.size() - 1);
            }
            assertEquals("http://example.org/page-" + round, link.url);
            // The link must carry domain id 2, matching the second domain chosen above, and the
            // field shows it on lnk.example with the link's base62 code.
            assertEquals(2, link.domainId);
            String shortUrl = "http://lnk.example/" + link.base62;
            assertEquals(shortUrl, field.getText().toString());
            assertFalse(field.isEnabled());
            (round == 0 ? more : copy).performClick();
            assertEquals("", field.getText().toString());
            assertTrue(field.isEnabled() && shrink.getVisibility() == View.VISIBLE && more.getVisibility() == View.GONE);
            ClipData clip = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
            // The clipboard holds this short URL only in round 1. In round 0 it is either empty or
            // holds something else.
            assertEquals(round == 1, clip != null && shortUrl.equals(clip.getItemAt(0).getText().toString()));
        }
    }

    @Test
    public void overviewPopadsShowsMonthAndGrandTotal() {
        signIn();
        View root = page(start(MainActivity.class), OverviewPopadsFragment.class);
        Store store = sApi.store();
        double month = 0, all = 0;
        synchronized (store) {
            // The month total counts pop days in today's month, and the grand total counts every
            // pop day.
            for (Store.PopDay p : store.popDays) {
                if (YearMonth.from(p.date).equals(YearMonth.from(store.today))) month += p.amount;
                all += p.amount;
            }
        }
        String m = money(month), t = money(all);
        waitUntil(() -> shown(root, R.id.tsw_stat_earnings).equals(m) && shown(root, R.id.tsw_stat_earnings_total).equals(t));
    }

    @Test
    public void storedMonthRowsAreShownWithoutAskingTheServer() {
        signIn();
        // Before start, the database gets rows for the current month: one day with 7 views and 1.5
        // earnings, and pop-ads totals of 2.25 and 9.75.
        PublisherStat stat = new PublisherStat();
        // The first 7 characters of an ISO LocalDate give the yyyy-MM month key.
        stat.month = sApi.store().today.toString().substring(0, 7);
        PublisherStatData day = new PublisherStatData();
        day.day = sApi.store().today.getDayOfMonth();
        day.views = 7;
        day.earnings = 1.5;
        stat.data = new ArrayList<>(Collections.singletonList(day));
        DbDataHelper.savePublisherStat(app().getDb(), stat);
        PopadStat pop = new PopadStat();
        pop.month = stat.month;
        pop.totalAmount = 2.25;
        pop.grandTotalAmount = 9.75;
        DbDataHelper.savePopadStat(app().getDb(), pop);

        MainActivity a = start(MainActivity.class);
        View links = page(a, OverviewLinksFragment.class), pops = page(a, OverviewPopadsFragment.class);
        expectLinks(links, new String[]{"7", money(1.5)});
        links.findViewById(R.id.tab_today).performClick();
        // The today tab shows that same single stored day.
        expectLinks(links, new String[]{"7", money(1.5)});
        waitUntil(() -> shown(pops, R.id.tsw_stat_earnings).equals(money(2.25)) && shown(pops, R.id.tsw_stat_earnings_total).equals(money(9.75)));
        // After a further second the figures are still the stored ones, so no later reply has
        // replaced them.
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals("7", shown(links, R.id.tsw_stat_views));
        assertEquals(money(9.75), shown(pops, R.id.tsw_stat_earnings_total));
    }
}
