/*
 * Common base for the app's activities. It keeps a foreground flag, a scoped event bus that is
 * registered only between onResume and onPause, and a CompositeSubscription that subclasses add
 * requests to and that is unsubscribed in onDestroy. onCreate and onResume both run
 * checkAuthenticated, which sends an unauthenticated user to the login screen and finishes the
 * current activity; the login, forgot-password and register screens are exempt. It also offers
 * toolbar setup, a launcher that reuses an existing activity instance, and keyboard hiding.
 */
package ly.adf.adflypublisher.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.bus.ScopedBus;
import ly.adf.adflypublisher.util.LanguageUtil;

import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class BaseActivity extends AppCompatActivity {

    private final ScopedBus mScopedBus = new ScopedBus();
    protected boolean mInForeground = true;
    protected AdflyApp mApplication;
    /**
     * Subclasses add their request subscriptions here so they are all cancelled together in
     * onDestroy.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    protected ScopedBus getBus() {
        return mScopedBus;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInForeground = true;
        // Must be set before checkAuthenticated, which reads it.
        mApplication = (AdflyApp) getApplication();
        // Returning here only skips the locale change; a subclass's onCreate still runs its own
        // code after super.onCreate returns.
        if (!checkAuthenticated()) return;
        LanguageUtil.changeLocaleIfNeeded(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mInForeground = true;
        // Registering on resume and unregistering on pause means bus events reach this activity
        // only while it is in the foreground.
        mScopedBus.register(this);
        mScopedBus.resumed();
        if (!checkAuthenticated()) return;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mInForeground = false;
        mScopedBus.unregister(this);
        mScopedBus.paused();
    }

    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
        super.onDestroy();
    }

    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    public void startSingleActivity(Class<?> target) {
        final Intent intent = new Intent().setClass(this, target);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of target in the back stack and
        // closes the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Show login screen if not authenticated
     *
     * @return true if this is not a login-related screen and the user is authenticated
     */
    private boolean checkAuthenticated() {
        // If we are not already on the login, forgot password or register activity
        if (!((this instanceof LoginActivity)
                || (this instanceof ForgotPasswordActivity)
                || (this instanceof RegisterActivity))) {

            // Show login activity if user is not logged in
            if (!mApplication.isAuthenticated()) {
                Intent intent = new Intent(this, mApplication.getLoginClass());
                // NEW_TASK with CLEAR_TASK empties the whole back stack, so Back cannot return to
                // a screen that needs login.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                Timber.v("NOT LOGGED IN!!!");
                finish();
                return false;
            }

            return true;
        }

        // The exempt screens also return false, the same result as the unauthenticated case.
        return false;
    }

    protected void hideSoftKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void hideSoftKeyboardFromFocus() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

}
