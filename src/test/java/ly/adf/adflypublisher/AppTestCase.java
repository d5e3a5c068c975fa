package ly.adf.adflypublisher;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import apistub.ApiStub;
import apistub.Store;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.model.Auth;
import ly.adf.adflypublisher.ui.activity.MainActivity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: each test class gets a fresh API stand-in on a free loopback port,
 * and the app reaches it through the "api.url" property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static ApiStub sApi;

    @BeforeClass
    public static void startApi() {
        sApi = ApiStub.start(0);
        System.setProperty("api.url", sApi.url());
    }

    @AfterClass
    public static void stopApi() {
        sApi.stop();
    }

    /** Runs body with the app pointed at url, then at the stand-in again. */
    protected static void withApiAt(String url, Runnable body) {
        System.setProperty("api.url", url);
        try {
            body.run();
        } finally {
            System.setProperty("api.url", sApi.url());
        }
    }

    /** The address of a loopback port where nothing listens, so that requests fail as offline. */
    protected static String unreachableApi() {
        ApiStub gone = ApiStub.start(0);
        gone.stop();
        return gone.url();
    }

    /** An error left to the main thread's uncaught handler, which would end the app, fails the test. */
    @Before
    public void failOnUncaughtErrors() {
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError("uncaught on the main thread", e);
        });
    }

    protected static AdflyApp app() {
        return AdflyApp.getInstance();
    }

    /** Stores the demo user's auth, as a sign-in does. */
    protected static void signIn() {
        Store.User demo = sApi.store().user(Store.DEMO_USER_ID);
        Auth auth = new Auth();
        auth.userId = demo.id;
        auth.publicKey = demo.publicKey;
        auth.secretKey = demo.secretKey;
        app().setAuth(auth);
    }

    /** Runs the main looper (where the replies arrive) until the condition holds, for at most 10 s. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        return controller.get();
    }

    /** Picks the drawer entry at this position, runs MainActivity's delayed switch and gives the screen. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T openFromDrawer(MainActivity activity, int position) {
        ListView items = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
