/*
 * Robolectric tests of the account forms: registering from the login screen and then signing in
 * with the new account, and asking for a password reset. Each test fills fields with SignInTest's
 * type, presses the form's button and checks the toast or the "Info" dialog that follows.
 * closeInfoDialog also checks that pressing OK finishes the form. Toasts go through BaseWsHandle's
 * rate limit, so its last-toast time is reset before each test.
 */
package ly.adf.adflypublisher;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.Store;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.ui.activity.ForgotPasswordActivity;
import ly.adf.adflypublisher.ui.activity.LoginActivity;
import ly.adf.adflypublisher.ui.activity.RegisterActivity;

import static ly.adf.adflypublisher.SignInTest.login;
import static ly.adf.adflypublisher.SignInTest.type;
import static org.junit.Assert.*;

public class AccountFormsTest extends AppTestCase {

    @Before
    public void resetToastThrottle() {
        // Without this, a toast from the previous test could fall within the interval and the
        // first toast here would be dropped, failing the assertion on the latest toast.
        ReflectionHelpers.setStaticField(BaseWsHandle.class, "sLastToastTime", 0L);
    }

    /** Waits for the "Info" message dialog, checks its text and presses OK. */
    static void closeInfoDialog(AppCompatActivity a, String expectedText) {
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("Info") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Info")).getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(expectedText, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The form must stay open while the dialog shows and finish only after OK, which the last
        // line waits for.
        assertFalse(a.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(a::isFinishing);
    }

    @Test
    public void registersFromTheLoginScreenThenSignsIn() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, nextStarted(login)).setup().get();
        type(a, R.id.email, "new@example.com");
        type(a, R.id.email_confirm, "new@example.com");
        type(a, R.id.password, "secret12");
        // The confirmation differs on purpose, so the first submit must fail with a toast and keep
        // the form open.
        type(a, R.id.password_confirm, "secret13");
        type(a, R.id.name, "New Publisher");
        type(a, R.id.username, "newpub");
        View progress = a.findViewById(R.id.progress);
        a.findViewById(R.id.register).performClick();
        // The toast is read only once the progress view is hidden again, after the submit has been
        // handled.
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("The passwords do not match.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        type(a, R.id.password_confirm, "secret12");
        a.findViewById(R.id.register).performClick();
        closeInfoDialog(a, "Your account has been created. We have sent a confirmation link to new@example.com.");

        long id;
        // The stub store is read under its own lock.
        synchronized (sApi.store()) {
            id = sApi.store().userByEmail("new@example.com").id;
        }
        // The login activity started first is still there and is reused for signing in.
        login(login, "new@example.com", "secret12");
        SignInTest.assertSignedInAs(login, id);
    }

    @Test
    public void sendsThePasswordResetRequest() {
        ForgotPasswordActivity a = start(ForgotPasswordActivity.class);
        // Not an email address, so the form shows the invalid address toast and the progress view
        // stays hidden.
        type(a, R.id.email, "not-an-email");
        a.findViewById(R.id.send).performClick();
        assertEquals(a.getString(R.string.invalid_email_address), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());

        type(a, R.id.email, Store.DEMO_EMAIL);
        a.findViewById(R.id.send).performClick();
        // The expected text is the same whether or not an account exists for the address.
        closeInfoDialog(a, "If an account exists for " + Store.DEMO_EMAIL + ", we have sent it instructions to reset the password.");
    }
}
