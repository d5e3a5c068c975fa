/*
 * Checks the dollar formatters under a German default locale and the disk cache's age test and its
 * handling of an entry that cannot be read.
 */
package ly.adf.adflypublisher.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MoneyAndCacheRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void dollarFormatsKeepUsSeparatorsInAnyLocale() {
        Locale saved = Locale.getDefault();
        // The German locale writes 1.234,5, so any output with commas for grouping and a dot for
        // decimals shows the formatters force US symbols.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("$1,234,567.12346", Utils.numberDolarFiveDigitsComma(1234567.123456));
            // Zero falls back to two decimals, while the small nonzero amount on the next line
            // keeps all five.
            assertEquals("$0.00", Utils.numberDolarFiveDigitsCommaDefaultTreeSignZero(0));
            assertEquals("$0.00001", Utils.numberDolarFiveDigitsCommaDefaultTreeSignZero(0.00001));
            assertEquals("$1234.50", CurrencyHelper.formatCurrency2(1234.5));
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void cacheAgeCheckAndUnreadableEntry() throws Exception {
        long day = 86_400_000L, now = System.currentTimeMillis();
        // An entry one minute younger than a day is not older than a day; one minute past a day
        // is.
        assertFalse(SimpleDiskCache.isOlderThan(new SimpleDiskCache.ObjectEntry<>("x", now - day + 60_000), day));
        assertTrue(SimpleDiskCache.isOlderThan(new SimpleDiskCache.ObjectEntry<>("x", now - day - 60_000), day));
        File dir = tmp.newFolder();
        SimpleDiskCache cache = new SimpleDiskCache(dir);
        cache.put("page 2", "two");
        assertEquals("two", cache.<String>get("page 2", String.class).getObject());
        // The key "page 2" is stored as page_2.json, and this overwrites it with cut-off JSON.
        Files.write(new File(dir, "page_2.json").toPath(), "{\"time\":".getBytes("UTF-8"));
        assertNull(cache.get("page 2", String.class)); // a broken entry reads as missing, so the screen fetches
    }
}
