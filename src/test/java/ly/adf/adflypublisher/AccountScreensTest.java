/*
 * Drives each account screen from the drawer's Account entry against the local API, whose
 * Store.User shows what the server received. openFromAccount opens Account, waits until the
 * details are cached and the countries table is filled, clicks a row, checks the started intent
 * and then builds that activity itself. Each test edits the form, clicks iv_save and waits for
 * iv_save to be visible again before reading the toast, the server's user and the cached
 * AccountDetails. Several tests clear AccountDetailsCache and start a screen directly, to check
 * that a save still works without cached details.
 */
package ly.adf.adflypublisher;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import apistub.Store;
import ly.adf.adflypublisher.cache.AccountDetailsCache;
import ly.adf.adflypublisher.model.AccountDetails;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.ui.activity.AdsSettingsActivity;
import ly.adf.adflypublisher.ui.activity.ChangePasswordActivity;
import ly.adf.adflypublisher.ui.activity.CommunicationPreferencesActivity;
import ly.adf.adflypublisher.ui.activity.MainActivity;
import ly.adf.adflypublisher.ui.activity.PaymentInformationActivity;
import ly.adf.adflypublisher.ui.activity.PersonalInformationActivity;
import ly.adf.adflypublisher.util.SimpleDiskCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens, each reached from the Account row of the drawer. */
public class AccountScreensTest extends AppTestCase {

    /**
     * The server's own record for the demo user, read once per test; the assertions read it after
     * each save without fetching it again, so saves change this object in place.
     */
    private Store.User user;

    @Before
    public void setUp() {
        // Auth must be stored before MainActivity or any account screen starts.
        signIn();
        user = sApi.store().user(Store.DEMO_USER_ID);
        // Each test expects its own toasts, so the stored time of the last toast is cleared at the
        // start.
        resetToast();
    }

    /**
     * Sets BaseWsHandle's sLastToastTime to 0 so that the next toast is judged as if none had come
     * before; tests call it again between steps that each expect a new toast.
     */
    private static void resetToast() {
        ReflectionHelpers.setStaticField(BaseWsHandle.class, "sLastToastTime", 0L);
    }

    /**
     * Reads the "account_details" entry from AccountDetailsCache; gives null when the entry is
     * absent, for example right after clear(), which openFromAccount relies on while it waits.
     */
    static AccountDetails cached() {
        SimpleDiskCache.ObjectEntry<AccountDetails> e = AccountDetailsCache.getInstance(app()).get("account_details", AccountDetails.class);
        return e == null ? null : e.getObject();
    }

    /**
     * Counts the rows of a table with COUNT(*); table is put into the SQL as it is, so it must be
     * a plain table name. moveToFirst is needed because the cursor starts before its single row,
     * and the try block closes the cursor. SettingsScreenTest imports it too.
     */
    static int rows(String table) {
        try (Cursor c = app().getDb().query("SELECT COUNT(*) FROM " + table)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** Drawer → Account → tap the row: checks what it starts, then starts it. */
    private <T extends Activity> T openFromAccount(int rowId, Class<T> screen) {
        // A fresh MainActivity for each call; the screen under test is started separately at the
        // end.
        MainActivity main = start(MainActivity.class);
        // Drawer position 6 is the Account entry.
        View account = openFromDrawer(main, 6).getView();
        // Both conditions are needed: the screens prefill from cached details and fill their
        // country list from account_countries.
        waitUntil(() -> cached() != null && rows("account_countries") > 0);
        account.findViewById(rowId).performClick();
        // Robolectric only records the intent a click starts, so this checks the row's target and
        // the next line builds the screen.
        assertEquals(screen.getName(), nextStarted(main).getComponent().getClassName());
        return start(screen);
    }

    /**
     * Works for EditText fields as well, since EditText is a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * iv_save is the save icon; a test treats it being visible again as the end of the request
     * that the click started.
     */
    private static void save(Activity a) {
        a.findViewById(R.id.iv_save).performClick();
    }

    /**
     * The button is looked up inside its group because groups reuse the same button ids, such as
     * positive_yes_radio_btn.
     */
    private static void choose(Activity a, int groupId, int buttonId) {
        a.findViewById(groupId).findViewById(buttonId).performClick();
    }

    /**
     * RadioGroup gives -1 when no button is checked.
     */
    private static int checked(Activity a, int groupId) {
        return ((RadioGroup) a.findViewById(groupId)).getCheckedRadioButtonId();
    }

    @Test
    public void personalInformationIsPrefilledAndSaved() {
        PersonalInformationActivity a = openFromAccount(R.id.personal_info_tv, PersonalInformationActivity.class);
        AppCompatSpinner countries = (AppCompatSpinner) a.findViewById(R.id.county_spinner);
        // The country spinner fills after the screen starts, so its selected view is read only
        // once it holds items.
        waitUntil(() -> countries.getCount() > 0);
        assertEquals("Demo Publisher", text(a, R.id.real_name_et));
        assertEquals("London", text(a, R.id.city_or_town_et));
        // The demo user is prefilled as a company account, so the company name and VAT fields
        // start out shown.
        assertEquals("United Kingdom", ((TextView) countries.getSelectedView()).getText().toString());
        assertTrue(a.findViewById(R.id.company_name_et).isShown());
        assertEquals("GB123456789", text(a, R.id.vat_number_et));

        // Choosing a personal account hides the company name here, and the VAT field too (checked
        // after the save).
        a.findViewById(R.id.personal_account_rb).performClick();
        assertFalse(a.findViewById(R.id.company_name_et).isShown());
        type(a, R.id.city_or_town_et, "Manchester");
        // Position 4 of the list is Germany, which the save below stores as "DE".
        countries.setSelection(4); // Germany
        save(a);
        waitUntil(() -> a.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("Your account details have been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Manchester", user.city);
        assertEquals("DE", user.countryCode);
        // A personal account is stored as type 1; the cache holds it as an Integer, hence
        // Integer.valueOf below.
        assertEquals(1, user.accountType);
        assertEquals("Manchester", cached().city);
        assertEquals("DE", cached().countryCode);
        assertEquals(Integer.valueOf(1), cached().accountType);
        assertFalse(a.findViewById(R.id.vat_number_et).isShown());

        // Opened before the details are cached: the list of countries still loads and a save
        // still reaches the server.
        AccountDetailsCache.getInstance(app()).clear();
        // Started directly, not through openFromAccount, so nothing repopulates the cleared cache
        // first.
        PersonalInformationActivity b = start(PersonalInformationActivity.class);
        AppCompatSpinner list = (AppCompatSpinner) b.findViewById(R.id.county_spinner);
        waitUntil(() -> list.getCount() > 0);
        // Without cached details nothing is prefilled, so the account type, name and username are
        // set by hand before saving.
        b.findViewById(R.id.personal_account_rb).performClick();
        type(b, R.id.real_name_et, "Demo Publisher");
        type(b, R.id.username_et, user.username);
        type(b, R.id.city_or_town_et, "Leeds");
        save(b);
        waitUntil(() -> b.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("Leeds", user.city);
    }

    @Test
    public void changePasswordChecksMatchThenAsksTheServer() {
        ChangePasswordActivity a = openFromAccount(R.id.change_password_tv, ChangePasswordActivity.class);
        type(a, R.id.old_password_et, Store.DEMO_PASSWORD);
        type(a, R.id.new_password_et, "secret99");
        type(a, R.id.confirm_new_password_et, "secret98");
        // The new password and its confirmation differ, so the screen rejects this without a
        // request.
        save(a);
        // No wait is needed: iv_save is still visible right away because no request was sent.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_save).getVisibility());
        assertEquals("Password do not match", ShadowToast.getTextOfLatestToast());

        resetToast();
        // Confirmation now matches but the current password is wrong; the server refuses and the
        // stored password stays.
        type(a, R.id.old_password_et, "wrong");
        type(a, R.id.confirm_new_password_et, "secret99");
        save(a);
        waitUntil(() -> a.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("Your current password is not correct.", ShadowToast.getTextOfLatestToast());
        assertEquals(Store.DEMO_PASSWORD, user.password);

        resetToast();
        type(a, R.id.old_password_et, Store.DEMO_PASSWORD);
        save(a);
        waitUntil(() -> a.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("Your password has been changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("secret99", user.password);
        // sApi lives for the whole class, so the demo password is restored for later tests.
        user.password = Store.DEMO_PASSWORD;
    }

    @Test
    public void paymentInformationSavesPaypalAndExplainsUnlinkedPayoneer() {
        PaymentInformationActivity a = openFromAccount(R.id.payment_info_tv, PaymentInformationActivity.class);
        AppCompatSpinner methods = (AppCompatSpinner) a.findViewById(R.id.spinner);
        // The form opens prefilled with the demo email and PayPal as the method.
        assertEquals(Store.DEMO_EMAIL, text(a, R.id.withdrawal_account_et));
        assertEquals("PayPal", methods.getSelectedItem());
        type(a, R.id.withdrawal_account_et, "pay@example.com");
        save(a);
        waitUntil(() -> a.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("pay@example.com", user.withdrawEmail);
        assertEquals("pay@example.com", cached().withdrawEmail);

        methods.setSelection(1); // Payza goes out under its old name
        // Running the main looper lets the spinner's selection reach the screen before the save.
        shadowOf(Looper.getMainLooper()).idle();
        save(a);
        waitUntil(() -> a.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("payza", user.withdrawType);
        assertEquals("payza", cached().withdrawType);

        // Payoneer is not linked for the demo user, so the save ends in a dialog and the server
        // and cache keep "payza".
        methods.setSelection(2); // Payoneer
        shadowOf(Looper.getMainLooper()).idle();
        save(a);
        waitUntil(() -> a.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.payoneer_error_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("payza", user.withdrawType);
        assertEquals("payza", cached().withdrawType);

        // Reopened after Account fetched the details again, the form still shows Payza.
        AccountDetailsCache.getInstance(app()).clear();
        // With the cache cleared, openFromAccount waits until Account has fetched and cached the
        // details again, so this checks how "payza" is shown when read back.
        PaymentInformationActivity b = openFromAccount(R.id.payment_info_tv, PaymentInformationActivity.class);
        assertEquals("Payza", ((AppCompatSpinner) b.findViewById(R.id.spinner)).getSelectedItem());

        // Opened before the details are cached: a save still reaches the server.
        AccountDetailsCache.getInstance(app()).clear();
        // Started directly after clearing the cache, so the form has no cached details to start
        // from.
        PaymentInformationActivity c = start(PaymentInformationActivity.class);
        type(c, R.id.withdrawal_account_et, "early@example.com");
        save(c);
        waitUntil(() -> c.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals("early@example.com", user.withdrawEmail);
    }

    @Test
    public void adsSettingsAreSavedAndShownAgain() {
        AdsSettingsActivity a = openFromAccount(R.id.ads_settings_tv, AdsSettingsActivity.class);
        // Demo defaults: skipping ads on, adblocker blocking off; both are flipped below.
        assertEquals(R.id.positive_yes_radio_btn, checked(a, R.id.skip_ad_radio_group));
        assertEquals(R.id.negative_no_radio_btn, checked(a, R.id.stop_adblocker_radio_group));
        choose(a, R.id.skip_ad_radio_group, R.id.negative_no_radio_btn);
        choose(a, R.id.stop_adblocker_radio_group, R.id.positive_yes_radio_btn);
        save(a);
        waitUntil(() -> a.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        // Skip ad "no" is stored as intpop false and stop adblocker "yes" as adblockBlock true.
        assertFalse(user.intpop);
        assertTrue(user.adblockBlock);
        assertFalse(cached().intpop);
        assertTrue(cached().adblockBlock);

        // A new screen shows the saved choices, read from the updated cache.
        AdsSettingsActivity again = start(AdsSettingsActivity.class);
        assertEquals(R.id.negative_no_radio_btn, checked(again, R.id.skip_ad_radio_group));
        assertEquals(R.id.positive_yes_radio_btn, checked(again, R.id.stop_adblocker_radio_group));
    }

    @Test
    public void newsletterChoiceIsSavedAndShownAgain() {
        CommunicationPreferencesActivity a = openFromAccount(R.id.communication_preferences_tv,
                CommunicationPreferencesActivity.class);
        // The demo user starts opted in to the newsletter.
        assertEquals(R.id.positive_yes_radio_btn, checked(a, R.id.newsletter_radio_group));
        choose(a, R.id.newsletter_radio_group, R.id.negative_no_radio_btn);
        save(a);
        waitUntil(() -> a.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        // Opting out is stored as 2; opting in, below, as 1.
        assertEquals(Integer.valueOf(2), user.optInOut);
        assertEquals(Integer.valueOf(2), cached().optInOut);

        CommunicationPreferencesActivity again = start(CommunicationPreferencesActivity.class);
        assertEquals(R.id.negative_no_radio_btn, checked(again, R.id.newsletter_radio_group));

        // Opened before the details are cached: a save still reaches the server.
        AccountDetailsCache.getInstance(app()).clear();
        // Started directly after clearing the cache, so the save runs without cached details.
        CommunicationPreferencesActivity early = start(CommunicationPreferencesActivity.class);
        choose(early, R.id.newsletter_radio_group, R.id.positive_yes_radio_btn);
        save(early);
        waitUntil(() -> early.findViewById(R.id.iv_save).getVisibility() == View.VISIBLE);
        assertEquals(Integer.valueOf(1), user.optInOut);
    }
}
