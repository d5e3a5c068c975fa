/*
 * Checks rules that need no server: a Url and UrlGroups written through DbDataHelper read back the
 * same, and LinksFilter reports the default view. The url test compares Gson JSON of the saved and
 * read objects, so every field is compared in one assertion. The filter test builds filters from a
 * group, a search text and a date and checks isEmpty and isForCurrentMonth.
 */
package ly.adf.adflypublisher;

import com.google.gson.Gson;
import com.squareup.sqlbrite.SqlBrite;

import org.junit.Test;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.Url;
import ly.adf.adflypublisher.model.UrlGroup;
import ly.adf.adflypublisher.ui.misc.LinksFilter;
import ly.adf.adflypublisher.util.DateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LinksRulesTest extends AppTestCase {

    @Test
    public void linksAndGroupsReadBackFromTheDatabaseAsSaved() {
        SqlBrite db = app().getDb();
        // Every field of Url gets a value here, so a field the database loses or changes shows up
        // in the JSON comparison.
        Url url = new Gson().fromJson("{urlId:7,counter:2,base62:'b6',customName:'cn',domainId:3,domainName:'go.example',"
                + "advertType:2,url:'https://e.example/x',title:'T',uniques:4,visits:9,earnings:0.12345}", Url.class);
        DbDataHelper.saveUrls(db, Arrays.asList(url));
        Url read = db.createQuery("url", DbDataHelper.getQuery("url", null)).map(DbDataHelper.MAP_URL).toBlocking().first().get(0);
        // The save sets syncDate itself; it is copied onto the original so the comparison covers
        // every other field.
        assertTrue(read.syncDate > 0);
        url.syncDate = read.syncDate;
        assertEquals(new Gson().toJson(url), new Gson().toJson(read));

        // Saved with ids 12 then 11; the query orders by name, so Blog (11) comes first.
        DbDataHelper.saveUrlGroups(db, Arrays.asList(new UrlGroup(12, "Downloads"), new UrlGroup(11, "Blog")));
        List<UrlGroup> groups = db.createQuery("url_group", DbDataHelper.getQuery("url_group", null, null, null, "name", null))
                .map(DbDataHelper.MAP_URL_GROUP).toBlocking().first();
        assertEquals(2, groups.size());
        assertEquals(11, groups.get(0).id);
        assertEquals("Blog", groups.get(0).name);
        assertTrue(groups.get(1).syncDate > 0);
    }

    @Test
    public void onlyAnUnsearchedListOfThisMonthIsTheDefaultView() {
        Date now = new Date();
        // The default group with an empty search counts as empty, as does a filter with no group,
        // search or date.
        assertTrue(new LinksFilter(new UrlGroup(UrlGroup.DEFAULT_GROUP_ID, "All"), "", now).isEmpty());
        assertTrue(new LinksFilter(null, null, null).isEmpty());
        assertFalse(new LinksFilter(null, "x", now).isEmpty());
        // No date counts as the current month.
        assertTrue(new LinksFilter(null, null, null).isForCurrentMonth());
        assertTrue(new LinksFilter(null, null, now).isForCurrentMonth());
        // The first day of this month minus one day is the last day of the previous month, so this
        // must be false.
        assertFalse(new LinksFilter(null, null, DateHelper.addDays(DateHelper.getFirstDateOfMonth(now), -1)).isForCurrentMonth());
    }
}
