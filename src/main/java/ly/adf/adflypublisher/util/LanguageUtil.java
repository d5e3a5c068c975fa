package ly.adf.adflypublisher.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

import ly.adf.adflypublisher.prefs.AppPrefs;

public class LanguageUtil {

    /**
     * Applies the language stored in AppPrefs to the activity's and the application's resources
     * when it differs from the current one.
     *
     * @return true when the locale was changed; false when no language is stored or it is
     * already the current one
     */
    public static boolean changeLocaleIfNeeded(Activity activity) {
        String languageCode = AppPrefs.getLanguageCode(activity);
        if (TextUtils.isEmpty(languageCode)) {
            return false;
        }
        Locale locale = new Locale(languageCode);
        if (locale.getLanguage().equals(activity.getResources().getConfiguration().locale.getLanguage())) {
            return false;
        }

        Locale.setDefault(locale);
        updateResources(activity.getResources(), locale);
        updateResources(activity.getApplicationContext().getResources(), locale);
        return true;
    }

    /**
     * Starts the activity again with the intent it was started with, so every view is built in
     * the new language.
     */
    public static void restartActivity(Activity activity) {
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
