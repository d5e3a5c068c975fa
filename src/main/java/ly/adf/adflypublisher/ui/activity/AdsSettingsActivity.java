/*
 * Screen that lets the user set two ad options and save them to the server. onCreate sets up the
 * toolbar, reads cached account details, then builds the views, so initViews can preselect each
 * radio group from the cached intpop and adblockBlock values. The radio listeners keep
 * skipAdAdverts and stopAdblock in step with the selection. The save button sends both values as
 * string parameters in an HMAC-signed update request, and an error-free response writes the
 * changed account details back to the cache. The progress bar's visibility doubles as a busy flag
 * that blocks repeated saves.
 */
package ly.adf.adflypublisher.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.crittercism.app.Crittercism;

import java.util.HashMap;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.cache.AccountDetailsCache;
import ly.adf.adflypublisher.model.AccountDetails;
import ly.adf.adflypublisher.model.Message;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.widget.ToastInterval;
import ly.adf.adflypublisher.util.SimpleDiskCache;
import ly.adf.adflypublisher.util.ValidateTypes;

import rx.android.app.AppObservable;

import timber.log.Timber;

public class AdsSettingsActivity extends BaseActivity {

    /**
     * Cached account details; null when nothing is cached or the cache read failed, in which case
     * both options start at no and nothing is written back to the cache after a save.
     */
    private AccountDetails mAccountDetails;
    private ProgressBar mPbLoading;
    private ImageView mBtnSave;
    /**
     * Current choices, kept as boxed Booleans; initViews sets both in either branch, before the
     * save button can be pressed.
     */
    private Boolean skipAdAdverts;
    private Boolean stopAdblock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_settings);
        setupActionBar();
        // Must run before initViews, because initViews reads mAccountDetails to preselect the
        // radio buttons.
        getAccountDetails();
        initViews();
    }

    private void initViews() {
        mPbLoading = (ProgressBar) findViewById(R.id.progress);
        mBtnSave = (ImageView) findViewById(R.id.iv_save);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar is visible only while a request is in flight, so taps during a
                // save are ignored.
                if (mPbLoading.getVisibility() != View.VISIBLE) {
                    sendAdsSettings();
                }
            }
        });

        RadioGroup skipAdAdvertsRadioGroup = (RadioGroup) findViewById(R.id.skip_ad_radio_group);
        // Both groups use the same yes and no ids, and each listener sees only its own group's
        // checks; any other id leaves the value unchanged.
        skipAdAdvertsRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.positive_yes_radio_btn:
                    skipAdAdverts = true;
                    break;
                case R.id.negative_no_radio_btn:
                    skipAdAdverts = false;
                    break;
            }
        });

        // The field is also assigned directly here, because check() does not fire the listener
        // when that button is already checked.
        if (mAccountDetails != null && ValidateTypes.validateBoolean(mAccountDetails.intpop)) {
            skipAdAdverts = true;
            skipAdAdvertsRadioGroup.check(R.id.positive_yes_radio_btn);
        } else {
            skipAdAdvertsRadioGroup.check(R.id.negative_no_radio_btn);
            skipAdAdverts = false;
        }

        RadioGroup stopAdblockRadioGroup = (RadioGroup) findViewById(R.id.stop_adblocker_radio_group);
        stopAdblockRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.positive_yes_radio_btn:
                    stopAdblock = true;
                    break;
                case R.id.negative_no_radio_btn:
                    stopAdblock = false;
                    break;
            }
        });

        if (mAccountDetails != null && ValidateTypes.validateBoolean(mAccountDetails.adblockBlock)) {
            stopAdblock = true;
            stopAdblockRadioGroup.check(R.id.positive_yes_radio_btn);
        } else {
            stopAdblock = false;
            stopAdblockRadioGroup.check(R.id.negative_no_radio_btn);
        }

    }

    /**
     * Get account details
     */
    private void getAccountDetails() {
        // A failed cache read is logged and swallowed, and the screen carries on with
        // mAccountDetails left null.
        SimpleDiskCache.ObjectEntry entry = null;
        try {
            entry = AccountDetailsCache.
                    getInstance(mApplication).
                    get("account_details", AccountDetails.class);
        } catch (Exception e) {
            Crittercism.logHandledException(e);
            e.printStackTrace();
        }
        if (entry != null && entry.getObject() != null) {
            Timber.v("----- load from CACHEEE");
            mAccountDetails = (AccountDetails) entry.getObject();
        }
    }

    private void sendAdsSettings() {
        loading(true);

        HashMap<String, String> params = new HashMap<>();
        // The server receives the choices under intpop and adblock_block, as strings from
        // convertBoolToString.
        params.put("intpop", ValidateTypes.convertBoolToString(skipAdAdverts));
        params.put("adblock_block", ValidateTypes.convertBoolToString(stopAdblock));

        // The in-memory details change before the request completes. They are persisted only on
        // success, but this object keeps the new values even if the request fails.
        if (mAccountDetails != null) {
            mAccountDetails.adblockBlock = stopAdblock;
            mAccountDetails.intpop = skipAdAdverts;
        }

        // bindActivity ties the callbacks to this activity, and adding the subscription to
        // mCompositeSubscription lets BaseActivity.onDestroy cancel it.
        mCompositeSubscription.add(AppObservable.bindActivity(this, RestClient.getApiService()
                .updateAccountDetails(Parameters.getHmac(params, mApplication.getAuth())))
                .subscribe(new BaseWsHandle<WsResponse<Message>>(this) {

                    @Override
                    public void onNext(WsResponse<Message> response) {
                        super.onNext(response);
                        // Success means a non-null, empty errors list; only then is the cache
                        // updated and the server's message shown.
                        if (response.errors != null && response.errors.size() == 0) {
                            if (mAccountDetails != null) {
                                AccountDetailsCache.getInstance(AdsSettingsActivity.this).
                                        put("account_details", mAccountDetails);
                            }
                            if (!TextUtils.isEmpty(response.data.message)) {
                                ToastInterval.showToast(AdsSettingsActivity.this, response.data.message);
                            }
                        }
                        // Loading ends on every response, successful or not, so the save button
                        // reappears.
                        loading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Errors also restore the save button, so the user can try again.
                        loading(false);
                    }

                }));

    }

    private void setupActionBar() {
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.ads_settings));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the save button and the progress bar; nothing changes if the views were never bound.
     */
    private void loading(boolean show) {
        if (show) {
            if (mPbLoading != null) {
                mBtnSave.setVisibility(View.GONE);
                mPbLoading.setVisibility(View.VISIBLE);
            }
        } else {
            if (mPbLoading != null) {
                mPbLoading.setVisibility(View.GONE);
                mBtnSave.setVisibility(View.VISIBLE);
            }
        }
    }
}
