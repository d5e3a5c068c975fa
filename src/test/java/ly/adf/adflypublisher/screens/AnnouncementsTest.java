/*
 * A test of the announcements screen checks paging, with 10 rows a page plus a progress footer,
 * and a retry after page 2 fails. It also checks that page 1 is cached under the cache directory's
 * announcements folder and shown on the next visit without being fetched. A pull to refresh
 * fetches page 1 again, and a cached page more than a day old is shown first and then replaced by
 * the server's version. Changing titles in sApi's store shows which copy, cached or fetched, is on
 * screen.
 */
package ly.adf.adflypublisher.screens;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import ly.adf.adflypublisher.AppTestCase;
import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementsTest extends AppTestCase {

    private static RecyclerView rows(MainActivity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    private static String title(MainActivity a, int position) {
        RecyclerView.ViewHolder h = rows(a).findViewHolderForAdapterPosition(position);
        // Returns null when no holder exists at that position, for example when the row is not
        // laid out.
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.title)).getText().toString();
    }

    private static String firstTitle(MainActivity a) {
        return title(a, 0);
    }

    private static void retitleFirst(String title) {
        synchronized (sApi.store()) {
            sApi.store().announcements.get(0).title = title;
        }
    }

    @Test
    public void pagesCachesAndRefreshes() throws Exception {
        signIn();
        MainActivity a = start(MainActivity.class);
        openFromDrawer(a, 3);
        waitUntil(() -> rows(a).getAdapter().getItemCount() == 11); // 10 rows + progress footer
        assertEquals("#25 Payment schedule update", firstTitle(a));
        // Page 2 fails to load, so the next scroll asks for page 2 again.
        withApiAt(unreachableApi(), () -> {
            // Scrolling far past the end asks for page 2, which fails with the network_error toast
            // while the API cannot be reached.
            rows(a).scrollBy(0, 5000);
            waitUntil(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        });
        // A small scroll after the API is back triggers the retry. The count of 21 shows page 2
        // loaded once.
        rows(a).scrollBy(0, -10);
        waitUntil(() -> rows(a).getAdapter().getItemCount() == 21);
        rows(a).scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 10 is the first row of page 2; titles count down from #25, so it starts with
        // #15.
        assertEquals("#15", title(a, 10).substring(0, 3));

        // Next visit: the fresh cached page 1 is shown and not fetched again, the end of it loads page 2; pull to refresh fetches page 1.
        retitleFirst("changed");
        MainActivity b = start(MainActivity.class);
        openFromDrawer(b, 3);
        // After a second the old title is still shown, so the cached page 1 was not fetched again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("#25 Payment schedule update", firstTitle(b));
        rows(b).scrollBy(0, 5000);
        waitUntil(() -> rows(b).getAdapter().getItemCount() == 21);
        rows(b).scrollBy(0, -10000);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) b.findViewById(R.id.refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        waitUntil(() -> "changed".equals(firstTitle(b)));

        // A day-old cached page shows first (stand-in held), then the server's.
        Path page1 = a.getCacheDir().toPath().resolve("announcements/page1.json");
        JsonObject json = new JsonParser().parse(new String(Files.readAllBytes(page1), "UTF-8")).getAsJsonObject();
        // Moving the cached file's time field back by 25 hours makes page 1 more than a day old.
        json.addProperty("time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        Files.write(page1, json.toString().getBytes("UTF-8"));
        retitleFirst("again");
        MainActivity c = start(MainActivity.class);
        // Opening the screen while holding the store's lock lets the test read the cached title
        // before the fetched page can replace it.
        synchronized (sApi.store()) {
            openFromDrawer(c, 3);
            assertEquals("changed", firstTitle(c));
        }
        waitUntil(() -> "again".equals(firstTitle(c)));
    }
}
