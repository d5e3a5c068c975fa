/*
 * Hosts the main screen, where a navigation drawer chooses which content fragment fills the
 * container. The toolbar title, the reported screen name and the visibility of a "go" menu item
 * follow that choice. On creation it starts three authenticated requests, each bound to the
 * activity and kept in the shared mCompositeSubscription. Short domains and account countries are
 * refreshed in the local database. A consent status check may open a yes/no dialog whose answer is
 * sent back to the server. The goBtnVisibility flag links setContentFragment to
 * onCreateOptionsMenu, and the go item passes its press to the referrals fragment, which it finds
 * by tag.
 */
package ly.adf.adflypublisher.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;
import java.util.HashMap;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.AccountCountry;
import ly.adf.adflypublisher.model.GdprStatus;
import ly.adf.adflypublisher.model.ShortDomain;
import ly.adf.adflypublisher.prefs.AppPrefs;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.dialog.InfoDialog;
import ly.adf.adflypublisher.ui.fragment.AccountFragment;
import ly.adf.adflypublisher.ui.fragment.AnnouncementsFragment;
import ly.adf.adflypublisher.ui.fragment.ChartFragment;
import ly.adf.adflypublisher.ui.fragment.LinksFragment;
import ly.adf.adflypublisher.ui.fragment.NavigationDrawerFragment;
import ly.adf.adflypublisher.ui.fragment.OverviewFragment;
import ly.adf.adflypublisher.ui.fragment.ReferralsFragment;
import ly.adf.adflypublisher.ui.fragment.SettingsFragment;
import ly.adf.adflypublisher.ui.fragment.WithdrawFragment;

import rx.android.app.AppObservable;

/**
 * Implements the drawer callback so that selections made in NavigationDrawerFragment arrive in
 * onNavigationDrawerItemSelected.
 */
public class MainActivity extends BaseActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Created with the activity, so its posted runnables run on the thread that built the
     * activity; it is used only to delay fragment swaps.
     */
    private Handler mHandler = new Handler();
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * True until the first drawer selection arrives; that selection is applied at once and every
     * later one after a delay.
     */
    private boolean mFirstRun = true;
    /**
     * Written by setContentFragment for each screen and read by onCreateOptionsMenu; only the
     * referrals case sets it to true, so the go item shows only on that screen.
     */
    private boolean goBtnVisibility;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initToolbar();

        // The drawer fragment is looked up by id in the layout just inflated, so setContentView
        // must come before this lookup.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // The three requests don't depend on each other and are started without waiting; their
        // subscriptions share mCompositeSubscription with every other request of this activity.
        loadShortDomains();
        getAccountCountries();
        checkGdprStatus();
    }

    /**
     * Asks the server for the consent status. The dialog opens only when the errors list is
     * non-null and empty and data.status is false, so a true status or any reported error shows
     * nothing.
     */
    private void checkGdprStatus() {
        // bindActivity ties the request to this activity, so the callbacks below can touch dialogs
        // and fragments.
        mCompositeSubscription.add(
                AppObservable.bindActivity(
                        this, RestClient.getApiService().getGdprStatus(
                                Parameters.getHmac(null, mApplication.getAuth())
                        )
                )
                .subscribe(new BaseWsHandle<WsResponse<GdprStatus>>(this) {
                    @Override
                    public void onNext(WsResponse<GdprStatus> response) {
                        // The shared BaseWsHandle handling runs first, and then the status is
                        // checked.
                        super.onNext(response);

                        if (response.errors != null && response.errors.size() == 0 &&
                                !response.data.status) {

                            final InfoDialog infoDialog = InfoDialog.newInstance(
                                    getString(R.string.gdpr_title),
                                    getString(R.string.gdpr_alert_message),
                                    getString(R.string.yes),
                                    getString(R.string.no)
                            );

                            infoDialog.setShowsDialog(true);
                            // Back presses and outside touches don't dismiss it, so the user has
                            // to close it with one of its buttons.
                            infoDialog.setCancelable(false);
                            infoDialog.show(getSupportFragmentManager(), "gdprStatusDialog");
                            // The pressed button's id is passed unchanged to saveGdprStatus, which
                            // turns it into the status value.
                            infoDialog.setDelegate((dialogInterface, which) -> {

                                saveGdprStatus(dialogInterface, which);
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    // Maps the answer to status "1" for the positive button and "2" for any other
                    // button. The subscriber overrides nothing, so the reply gets only
                    // BaseWsHandle's default handling.
                    private void saveGdprStatus(DialogInterface dialogInterface, int which) {
                        final HashMap<String, String> params;

                        params = new HashMap<>();
                        params.put("status", which == DialogInterface.BUTTON_POSITIVE ? "1" : "2");
                        // MainActivity.this is needed here because inside the anonymous subscriber
                        // plain this is the handler, not the activity.
                        mCompositeSubscription.add(
                                AppObservable.bindActivity(
                                        MainActivity.this, RestClient.getApiService().setGdprStatus(
                                                Parameters.getHmac(params, mApplication.getAuth()
                                                ))
                                        )
                                        .subscribe(new BaseWsHandle<WsResponse<GdprStatus>>(MainActivity.this) {
                                        })
                        );
                    }
                }));
    }

    /**
     * Downloads the country list and replaces the account_countries table with it. A response
     * whose data is null leaves the stored rows as they were.
     */
    private void getAccountCountries() {
        mCompositeSubscription.add(
                AppObservable.bindActivity(
                        this, RestClient.getApiService().getAccountDetailsCountries(
                                Parameters.getHmac(null, AdflyApp.getInstance().getAuth())
                        )
                )
                .subscribe(new BaseWsHandle<WsResponse<ArrayList<AccountCountry>>>(this) {
                    @Override
                    public void onNext(WsResponse<ArrayList<AccountCountry>> response) {
                        super.onNext(response);

                        if (response.data != null) {
                            // The table is cleared before saving; otherwise rows from earlier
                            // downloads would remain beside the new list.
                            AdflyApp.getInstance().getDb().delete("account_countries", null);
                            DbDataHelper.saveAccountCountries(mApplication.getDb(), response.data);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }));
    }

    /**
     * Replaces the stored short domains with the server's list and records one fixed domain as the
     * last one used.
     */
    private void loadShortDomains() {
        mCompositeSubscription.add(
                AppObservable.bindActivity(
                        this, RestClient.getApiService().getShortDomains(
                                Parameters.getHmac(null, AdflyApp.getInstance().getAuth())))
                .subscribe(new BaseWsHandle<WsResponse<ArrayList<ShortDomain>>>(this) {
                    @Override
                    public void onNext(WsResponse<ArrayList<ShortDomain>> response) {
                        super.onNext(response);
                        // A response without data keeps the domains saved earlier.
                        if (response.data == null) {
                            return;
                        }
                        SqlBrite db = AdflyApp.getInstance().getDb();
                        // The short domain table is emptied first, so after saving it holds
                        // exactly the received list.
                        db.delete("short_url_domains", null);
                        DbDataHelper.saveShortDomains(mApplication.getDb(), response.data);
                        final int size = response.data.size();
                        // Each entry whose name matches the fixed name, ignoring case, is stored
                        // as last used, so the last matching entry wins; with no match the stored
                        // preference is left unchanged.
                        for (int i = 0; i < size; i++) {
                            String domainName = response.data.get(i).domainName;
                            if (domainName.equalsIgnoreCase("adf.ly")) {
                                AppPrefs.setLastShortDomainUsed(MainActivity.this, response.data.get(i));
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }));
    }

    /**
     * The first selection swaps the fragment right away so the screen is filled at once. Later
     * selections wait 250 ms and are dropped if mInForeground is false when the runnable runs,
     * which avoids a fragment commit while the activity is in the background.
     */
    @Override
    public void onNavigationDrawerItemSelected( int menuItemId) {
        if (mFirstRun) {
            mFirstRun = false;
            setContentFragment(menuItemId);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInForeground) {
                        setContentFragment(menuItemId);
                    }
                }
            }, 250);
        }
    }

    /**
     * Each case replaces the fragment in R.id.container with a new instance, sets the title and
     * goBtnVisibility, and most cases also report a screen name; the account and referrals screens
     * report none.
     */
    public void setContentFragment( int menuItemId) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        switch (menuItemId) {
            case R.id.menu_account:
                goBtnVisibility = false;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, AccountFragment.newInstance())
                        .commit();
                setTitle(getString(R.string.navigation_account));
                break;

            case R.id.menu_statistics:
                goBtnVisibility = false;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, ChartFragment.newInstance())
                        .commit();
                setTitle(getString(R.string.navigation_statistics));

                AdflyApp.trackScreen("Statistics");
                break;

            case R.id.menu_announcements:
                goBtnVisibility = false;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, AnnouncementsFragment.newInstance())
                        .commit();
                setTitle(getString(R.string.navigation_announcements));

                AdflyApp.trackScreen("Announcements");
                break;

            case R.id.menu_links:
                goBtnVisibility = false;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, LinksFragment.newInstance())
                        .commit();
                setTitle(getString(R.string.navigation_links));

                AdflyApp.trackScreen("Links");
                break;

            case R.id.menu_referrals:
                goBtnVisibility = true;
                // Added with ReferralsFragment.TAG so that onOptionsItemSelected can find this
                // fragment by that tag.
                fragmentManager.beginTransaction()
                        .replace(R.id.container, ReferralsFragment.newInstance(), ReferralsFragment.TAG)
                        .commit();
                setTitle(getString(R.string.navigation_referrals));
                break;

            case R.id.menu_settings:
                goBtnVisibility = false;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, SettingsFragment.newInstance())
                        .commit();
                setTitle(getString(R.string.navigation_settings));

                AdflyApp.trackScreen("Settings");
                break;

            case R.id.menu_withdraw:
                goBtnVisibility = false;
                fragmentManager.beginTransaction()
                        .replace(R.id.container, WithdrawFragment.newInstance())
                        .commit();
                setTitle(getString(R.string.navigation_withdraw));

                AdflyApp.trackScreen("Withdraw");
                break;

            // Any id without its own case shows the overview screen.
            default:
                goBtnVisibility = false;
                fragmentManager.beginTransaction()
                        .replace(
                                R.id.container,
                                OverviewFragment.newInstance()
                        )
                        .commit();
                setTitle(getString(R.string.navigation_overview));

                AdflyApp.trackScreen("Overview");
                break;
        }
        // Makes the menu build again, so onCreateOptionsMenu applies the goBtnVisibility value set
        // above.
        invalidateOptionsMenu();
    }

    /**
     * Sets the title only when a support action bar exists; without one the call does nothing.
     */
    public void setTitle( String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_go);
        // Uses the flag from the last setContentFragment call; before any screen has been chosen
        // the field is false, so the item starts hidden.
        item.setVisible(goBtnVisibility);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The go press is forwarded only when a fragment with the referrals tag is present;
        // otherwise nothing happens. The super call still runs for every item.
        if (item.getItemId() == R.id.menu_go) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            ReferralsFragment fragment = (ReferralsFragment) fragmentManager.findFragmentByTag(ReferralsFragment.TAG);
            if (fragment != null) {
                fragment.performGoAction();
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
