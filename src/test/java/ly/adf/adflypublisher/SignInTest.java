/*
 * Robolectric tests drive LoginActivity through email/password sign-in and Google sign-in against
 * the API served by sApi, checking toasts, the progress view, the redirect to MainActivity and the
 * app's stored auth. Helpers type into the fields and click, or click the Google button and feed a
 * result back to the activity. assertSignedInAs then waits for the login screen to finish before
 * it reads the started intent and the auth. The last test signs a request with Parameters.getHmac
 * and checks that the server accepts it only while every parameter value is unchanged.
 */
package ly.adf.adflypublisher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import apistub.Store;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import ly.adf.adflypublisher.cache.ProfileCache;
import ly.adf.adflypublisher.model.Profile;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.activity.LoginActivity;
import ly.adf.adflypublisher.ui.activity.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestCase {

    /**
     * The static sLastToastTime fields outlive a single test, so both are set back to 0 before
     * every test. This keeps toast timing from an earlier test from carrying into the toasts this
     * test asserts on.
     */
    @Before
    public void resetToastThrottles() {
        ReflectionHelpers.setStaticField(BaseWsHandle.class, "sLastToastTime", 0L);
        ReflectionHelpers.setStaticField(LoginActivity.class, "sLastToastTime", 0L);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Both fields are overwritten before the click, so an empty string clears a field.
     * signsInWithEmailAndPassword uses this to send a blank password.
     */
    static void login(LoginActivity a, String email, String password) {
        type(a, R.id.email, email);
        type(a, R.id.password, password);
        a.findViewById(R.id.login).performClick();
    }

    /** Waits for the redirect to MainActivity that follows a sign-in, and checks the stored user. */
    static void assertSignedInAs(LoginActivity a, long userId) {
        // The login activity finishing is the sign that sign-in completed, so the started intent
        // and the auth are only read after it.
        waitUntil(a::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(app().isAuthenticated());
        assertEquals(userId, app().getAuth().userId);
    }

    @Test
    public void signsInWithEmailAndPassword() {
        LoginActivity a = start(LoginActivity.class);
        View progress = a.findViewById(R.id.progress);
        // A blank password is rejected on the screen itself: the enter_email_and_password toast
        // appears and the progress view stays GONE, so no request is shown as running.
        login(a, Store.DEMO_EMAIL, "");
        assertEquals(a.getString(R.string.enter_email_and_password), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progress.getVisibility());

        login(a, Store.DEMO_EMAIL, "wrong-password");
        // A wrong password does go to the server, so the test waits for the progress view to hide
        // again before it reads the error toast the reply produced.
        waitUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals("Unable to login with the provided email address and/or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(app().isAuthenticated());

        login(a, Store.DEMO_EMAIL, Store.DEMO_PASSWORD);
        // A frame lays the screen out before the replies come, as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertSignedInAs(a, Store.DEMO_USER_ID);
        // Only the single MainActivity start is expected after sign-in; no second intent follows
        // it.
        assertNull(nextStarted(a));
        // Waiting for the progress view to hide again gives the later replies time to arrive
        // before ProfileCache is read. The Profile cached under "profile" must then carry the
        // signed-in email.
        waitUntil(() -> progress.getVisibility() == View.GONE);
        Profile profile = ProfileCache.getInstance(app()).<Profile>get("profile", Profile.class).getObject();
        assertEquals(Store.DEMO_EMAIL, profile.email);
    }

    /** Clicks the Google button and answers the sign-in intent it starts with the given token. */
    static void googleSignIn(LoginActivity a, View button, String idToken) {
        button.performClick();
        // The Google button must start the sign-in intent for a result. The test checks the exact
        // request code 56323, and the result is then delivered under that code.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        assertEquals(56323, started.requestCode);
        // receiveResult hands RESULT_OK and an intent carrying the ID token extra back to the
        // activity's result handling, as the sign-in activity would on success.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken));
    }

    @Test
    public void signsInWithALinkedGoogleAccount() {
        LoginActivity a = start(LoginActivity.class);
        // DEMO_GOOGLE_TOKEN is already tied to the demo user, so no terms step comes between the
        // result and the redirect.
        googleSignIn(a, a.findViewById(R.id.google_sign_in_button), Store.DEMO_GOOGLE_TOKEN);
        assertSignedInAs(a, Store.DEMO_USER_ID);
    }

    @Test
    public void newGoogleAccountIsCreatedOnceTheTermsAreAccepted() {
        LoginActivity a = start(LoginActivity.class);
        // An unknown token does not sign in. A terms dialog is shown instead, and the store has no
        // user with that email yet.
        googleSignIn(a, a.findViewById(R.id.google_sign_in_button), "google-token-newuser");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(terms.isShowing());
        assertFalse(app().isAuthenticated());
        assertNull(sApi.store().userByEmail("newuser@example.com"));

        // The dialog's OK button starts the Google flow again with the same token. Only this
        // second pass creates the account and signs in.
        googleSignIn(a, terms.findViewById(R.id.buttonGoogleSignUpAcceptTermsOk), "google-token-newuser");
        waitUntil(a::isFinishing);
        Store.User created;
        // The store is read under its own lock, so the lookup cannot overlap with changes the API
        // makes to it while serving requests.
        synchronized (sApi.store()) {
            created = sApi.store().userByEmail("newuser@example.com");
        }
        assertNotNull(created);
        assertSignedInAs(a, created.id);
    }

    /** The stand-in recomputes the signature of Parameters.getHmac over the values as received. */
    @Test
    public void signedRequestsCarryEveryParameterValue() {
        signIn();
        Map<String, String> params = new HashMap<>();
        // The value mixes a space, &, =, /, a non-ASCII letter, + ~ and *, so any change made to
        // the value while it is encoded would break the signature check.
        params.put(Parameters.PARAM_SEARCH_URL, "a b&c=d/é+~*");
        params.put(Parameters.PARAM_GROUP, "-1");
        // The return value of getHmac is ignored and the same map is sent next, so the signature
        // computed over the current values has to end up in params itself.
        Parameters.getHmac(params, app().getAuth());
        WsResponse<?> ok = RestClient.getApiService().getUrlsStats(params).toBlocking().first();
        assertTrue(ok.errors.isEmpty());

        // One character is changed (é becomes e) after signing and the old signature is kept. The
        // server must answer with no data and with error code 7 as the first error.
        params.put(Parameters.PARAM_SEARCH_URL, "a b&c=d/e+~*");
        WsResponse<?> tampered = RestClient.getApiService().getUrlsStats(params).toBlocking().first();
        assertNull(tampered.data);
        assertEquals(7, tampered.errors.get(0).code);
    }
}
