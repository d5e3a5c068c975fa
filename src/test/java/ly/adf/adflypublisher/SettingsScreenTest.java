package ly.adf.adflypublisher;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import ly.adf.adflypublisher.cache.AccountDetailsCache;
import ly.adf.adflypublisher.cache.AnnouncementsCache;
import ly.adf.adflypublisher.cache.ProfileCache;
import ly.adf.adflypublisher.cache.WithdrawCache;
import ly.adf.adflypublisher.model.Profile;
import ly.adf.adflypublisher.prefs.AppPrefs;
import ly.adf.adflypublisher.ui.activity.LoginActivity;
import ly.adf.adflypublisher.ui.activity.MainActivity;
import ly.adf.adflypublisher.ui.fragment.LinksFragment;
import ly.adf.adflypublisher.ui.fragment.OverviewLinksFragment;
import ly.adf.adflypublisher.ui.fragment.OverviewPopadsFragment;
import ly.adf.adflypublisher.util.LanguageUtil;
import ly.adf.adflypublisher.util.SimpleDiskCache;

import static ly.adf.adflypublisher.AccountScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (drawer → Settings), and the locale rule it rests on. */
public class SettingsScreenTest extends AppTestCase {

    /**
     * These three fragments each keep a static sLastWsRequestTime, which logging out must set back
     * to 0.
     */
    private static final Class<?>[] THROTTLED = {LinksFragment.class, OverviewLinksFragment.class, OverviewPopadsFragment.class};
    /**
     * Read once per test instance, before any language change, and put back after each test
     * because picking a language changes the default locale.
     */
    private final Locale initial = Locale.getDefault();
    private MainActivity main;

    @After
    public void restoreLocale() {
        Locale.setDefault(initial);
    }

    /**
     * The four disk caches, each seeded with the same "profile" entry so a test can check which of
     * them are cleared.
     */
    private SimpleDiskCache[] caches() {
        return new SimpleDiskCache[]{ProfileCache.getInstance(app()), AccountDetailsCache.getInstance(app()),
                AnnouncementsCache.getInstance(app()), WithdrawCache.getInstance(app())};
    }

    private ViewGroup openSettings() {
        signIn();
        Profile profile = new Profile();
        profile.username = "cached-name";
        // With every cache seeded, the Settings screen shows the cached name at once, without
        // waiting for the server.
        for (SimpleDiskCache cache : caches()) cache.put("profile", profile);
        main = start(MainActivity.class);
        // Drawer position 7 is Settings.
        ViewGroup view = (ViewGroup) openFromDrawer(main, 7).getView();
        assertEquals("cached-name", ((TextView) view.findViewById(R.id.name)).getText().toString());
        return view;
    }

    @Test
    public void pickingALanguageStoresItSwitchesTheLocaleAndRestarts() {
        ViewGroup languages = (ViewGroup) openSettings().findViewById(R.id.container_languages);
        // Seven languages; the first (en) starts checked and the fifth is Deutsch.
        assertEquals(7, languages.getChildCount());
        assertTrue(((Checkable) languages.getChildAt(0)).isChecked()); // en
        assertFalse(((Checkable) languages.getChildAt(4)).isChecked());
        languages.getChildAt(4).performClick(); // Deutsch
        // Picking Deutsch stores "de", sets the locale of the activity and the app, clears
        // AnnouncementsCache, finishes the screen and starts MainActivity again.
        assertEquals("de", AppPrefs.getLanguageCode(main));
        assertEquals("de", main.getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", app().getResources().getConfiguration().locale.getLanguage());
        assertNull(AnnouncementsCache.getInstance(app()).get("profile", Profile.class));
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void logOutAfterConfirmingClearsEverythingAndShowsLogin() {
        ViewGroup settings = openSettings();
        // Waits for these tables to fill first, so finding them empty after logout shows the
        // logout cleared them.
        waitUntil(() -> rows("account_countries") > 0 && rows("short_url_domains") > 0);
        for (Class<?> c : THROTTLED) {
            // A nonzero time, so a 0 read after logout shows that logout reset it.
            ReflectionHelpers.setStaticField(c, "sLastWsRequestTime", 1234L);
        }
        settings.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Logout first asks in a dialog fragment tagged "confirm"; nothing is cleared until its
        // positive button is clicked.
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After confirming, auth, all four caches, all six tables and the three request times are
        // cleared, and the app moves to LoginActivity.
        assertFalse(app().isAuthenticated());
        for (SimpleDiskCache cache : caches()) assertNull(cache.get("profile", Profile.class));
        for (String table : new String[]{"publisher_stat", "popad_stat", "url", "url_group", "short_url_domains", "account_countries"}) {
            assertEquals(table, 0, rows(table));
        }
        for (Class<?> c : THROTTLED) {
            assertEquals(0L, (long) ReflectionHelpers.getStaticField(c, "sLastWsRequestTime"));
        }
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void localeChangesOnlyWhenTheStoredLanguageDiffers() {
        // A bare Activity gives changeLocaleIfNeeded a context without running any app screen.
        Activity a = Robolectric.buildActivity(Activity.class).create().get();
        // True only when a stored language differs from the current locale's language: nothing
        // stored and "en" on en_US give false; "pt" switches the default locale and gives true,
        // and a second call then gives false.
        assertFalse(LanguageUtil.changeLocaleIfNeeded(a)); // nothing stored
        AppPrefs.setLanguageCode(a, "en");
        assertFalse(LanguageUtil.changeLocaleIfNeeded(a)); // en on en_US
        AppPrefs.setLanguageCode(a, "pt");
        assertTrue(LanguageUtil.changeLocaleIfNeeded(a));
        assertEquals("pt", Locale.getDefault().getLanguage());
        assertFalse(LanguageUtil.changeLocaleIfNeeded(a)); // applied already
    }
}
