/*
 * Tests the links list, opened from drawer position 2, against the demo data in the local API.
 * expected() recomputes from the server's store which links the list should show and in which
 * order, and shownIds() reads the ids the fragment holds, so each step waits until both agree. One
 * test covers paging, search, group and month filters and what the url table caches; the other
 * covers a row's buttons and its popup menu: stats, share and delete.
 */
package ly.adf.adflypublisher;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import apistub.Store;
import ly.adf.adflypublisher.model.Url;
import ly.adf.adflypublisher.ui.activity.ChartLinkActivity;
import ly.adf.adflypublisher.ui.activity.MainActivity;
import ly.adf.adflypublisher.ui.fragment.LinksFragment;
import ly.adf.adflypublisher.ui.widget.SearchBarView;

import static ly.adf.adflypublisher.StatisticsTest.await;
import static ly.adf.adflypublisher.StatisticsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinksTest extends AppTestCase {

    private MainActivity mActivity;
    private LinksFragment mLinks;

    /**
     * mItems is private, so it is read by reflection; ids come in the order the list shows them.
     */
    private List<Long> shownIds() {
        List<Url> items = ReflectionHelpers.getField(mLinks, "mItems");
        return items.stream().map(u -> u.urlId).collect(Collectors.toList());
    }

    /** The demo links matching the filters, most visits in the month first. */
    private static List<Long> expected(long group, String search, YearMonth m) {
        // A link counts for month m if it was created on or before the month's last day; group -1
        // means any group. The search is matched against the lowercased url and title, so search
        // must be lowercase. Order is views within the month, most first; ties put the higher id
        // first, so two links with 5 views each and ids 3 and 8 come as 8, 3.
        LocalDate from = m.atDay(1), to = m.atEndOfMonth();
        return sApi.store().linksOf(sApi.store().user(Store.DEMO_USER_ID), false).stream()
                .filter(l -> (group == -1 || l.groupId == group) && !l.created.isAfter(to)
                        && (l.url + " " + l.title).toLowerCase().contains(search))
                .sorted(Comparator.comparingLong((Store.Link l) -> -l.sum(from, to).views).thenComparingLong(l -> -l.id))
                .map(l -> l.id).collect(Collectors.toList());
    }

    private RecyclerView openLinks() {
        signIn();
        LinksFragment.logout();
        mActivity = start(MainActivity.class);
        mLinks = openFromDrawer(mActivity, 2);
        // Waits for the first page, which holds 10 links.
        await(() -> shownIds().size() >= 10);
        return (RecyclerView) mLinks.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void listPagesSearchesAndFiltersByGroupAndMonth() {
        // The server reads the store from its own thread, so the new groups are added while
        // holding its lock. Ids 100 to 159 give 60 groups, more than one server page of 50, so the
        // group list must take two pages.
        synchronized (sApi.store()) { // more groups than a page of the server holds (50)
            for (int i = 0; i < 60; i++) {
                Store.Group g = new Store.Group();
                g.id = 100 + i;
                g.userId = Store.DEMO_USER_ID;
                g.name = "Zone " + i;
                sApi.store().groups.add(g);
            }
        }
        RecyclerView list = openLinks();
        YearMonth now = YearMonth.now(), earlier = now.minusMonths(3);
        List<Long> all = expected(-1, "", now), first = all.subList(0, 10);
        assertEquals(first, shownIds().subList(0, 10));
        // Scrolling far past the end makes the list load page after page until it holds every link
        // of the month.
        list.scrollBy(0, 100000);
        await(() -> shownIds().equals(all));

        EditText search = ((SearchBarView) mLinks.getView().findViewById(R.id.search_bar)).getSearchField();
        search.setText("travel");
        // The search runs on the done action, not on each change of text.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> shownIds().equals(expected(-1, "travel", now)));
        // Emptying the field brings back the unsearched first page.
        search.setText("");
        await(() -> shownIds().equals(first));

        Spinner groups = (Spinner) mLinks.getView().findViewById(R.id.spinner);
        // The spinner holds one entry more than the url_group table, which holds all 64 groups
        // across both server pages.
        await(() -> groups.getCount() == 65);
        assertEquals(64, rows("select * from url_group"));
        // Position 4 of the spinner is Videos, group id 14.
        groups.setSelection(4); // Videos, id 14
        await(() -> shownIds().equals(expected(14, "", now)));

        list.scrollToPosition(0);
        StatisticsTest.pickMonth(mActivity, mLinks, earlier);
        await(() -> shownIds().equals(expected(14, "", earlier)));
        // Links created after the earlier month's end drop out, so the earlier month shows fewer;
        // this proves the month filter changed the result.
        assertTrue(expected(14, "", earlier).size() < expected(14, "", now).size());
        // only the unfiltered first page of this month is cached
        assertEquals(10, rows("select * from url where _id in (" + first.toString().replaceAll("[\\[\\]]", "") + ")"));
        assertEquals(10, rows("select * from url"));
    }

    /**
     * Opens the row's popup menu, clicks item (0 stats, 1 share, 2 delete) in the latest popup
     * window and gives the intent that started, or null when none did.
     */
    private Intent choose(View row, int item) {
        row.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted(mActivity);
    }

    @Test
    public void rowOpensLinkAndSiteShowsStatsSharesAndDeletes() {
        RecyclerView list = openLinks();
        // The link at index 0 of mItems; its view sits at adapter position 1 below.
        long id = shownIds().get(0);
        Store.Link link = sApi.store().link(sApi.store().user(Store.DEMO_USER_ID), id);
        String shortUrl = "http://" + sApi.store().domain(link.domainId).name + "/" + link.base62;
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.link).performClick();
        Intent intent = nextStarted(mActivity);
        // The link button opens the short URL; the site button opens the target url.
        assertEquals(Intent.ACTION_VIEW + " " + shortUrl, intent.getAction() + " " + intent.getDataString());
        row.findViewById(R.id.site).performClick();
        intent = nextStarted(mActivity);
        assertEquals(Intent.ACTION_VIEW + " " + link.url, intent.getAction() + " " + intent.getDataString());

        intent = choose(row, 0);
        assertEquals(ChartLinkActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the intent the menu started, so it gets the same extras.
        ChartLinkActivity stats = Robolectric.buildActivity(ChartLinkActivity.class, intent).setup().get();
        assertEquals(shortUrl, stats.getSupportActionBar().getTitle());
        YearMonth now = YearMonth.now();
        // Views summed from the first day of this month with no end date, matching the count the
        // chart shows.
        long views = link.sum(now.atDay(1), null).views;
        assertEquals("VISITORS: " + views, StatisticsTest.awaitChart(
                stats.getSupportFragmentManager().findFragmentById(R.id.container), now, views, R.id.tv_visitors));

        intent = choose(row, 1);
        // Sharing starts a chooser that wraps a SEND intent carrying the short URL as text.
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND, intent.getAction() + " " + send.getAction());
        assertEquals(shortUrl, send.getStringExtra(Intent.EXTRA_TEXT));

        // The first page is cached, so the link has its row before it is deleted.
        assertEquals(1, rows("select * from url where _id = " + id));
        choose(row, 2);
        // Deleting drops the link from the list (10 to 9), from the url table and marks it deleted
        // on the server.
        await(() -> !shownIds().contains(id) && shownIds().size() == 9);
        assertEquals(0, rows("select * from url where _id = " + id));
        assertTrue(link.deleted);
    }
}
