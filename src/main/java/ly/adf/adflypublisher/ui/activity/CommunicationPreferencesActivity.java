/*
 * Lets the user pick a newsletter opt-in choice and send it to the account-details web service.
 * onCreate loads cached AccountDetails first, and initViews then uses them to preselect a radio
 * button, so that order is required. The radio group writes optInOut, which the save button sends.
 * The progress bar's visibility acts as the in-flight flag that blocks a second send. When the
 * response carries an empty error list, the updated details are written back under the same cache
 * key they were read from.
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

import rx.android.app.AppObservable;

import timber.log.Timber;

public class CommunicationPreferencesActivity extends BaseActivity {
    private ImageView mBtnSave;
    private AccountDetails mAccountDetails;
    private ProgressBar mPbLoading;
    /**
     * Current choice: newsletterYes (1), newsletterNo (2), or null when nothing is chosen. A null
     * value is sent as an empty string.
     */
    private Integer optInOut;
    private final int newsletterYes = 1;
    private final int newsletterNo = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communication_preferences);


        setupActionBar();
        // Must run before initViews, which reads mAccountDetails to decide which button starts
        // checked.
        getAccountDetails();
        initViews();
    }

    private void initViews() {

        mPbLoading = (ProgressBar) findViewById(R.id.progress);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.newsletter_radio_group);

        // Any other id, including the -1 that clearCheck reports, leaves optInOut unchanged. The
        // listener is set before the preselection below, so radioGroup.check also passes through
        // here.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.negative_no_radio_btn:
                    optInOut = newsletterNo;
                    break;
                case R.id.positive_yes_radio_btn:
                    optInOut = newsletterYes;
                    break;
            }
        });


        mBtnSave = (ImageView) findViewById(R.id.iv_save);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means a request is in flight, so taps are ignored until
                // loading(false) runs.
                if (mPbLoading.getVisibility() != View.VISIBLE)
                    sendCommunicationPreferences();
            }
        });


        // Only the two known values preselect a button. For example, a cached 3 or null falls to
        // the else branch and leaves both buttons unchecked.
        if (mAccountDetails != null && mAccountDetails.optInOut != null
                && (mAccountDetails.optInOut == newsletterYes || mAccountDetails.optInOut == newsletterNo)) {
            optInOut = mAccountDetails.optInOut;
            if (optInOut == newsletterYes) {
                radioGroup.check(R.id.positive_yes_radio_btn);
            } else {
                radioGroup.check(R.id.negative_no_radio_btn);
            }
        } else {
            //optInOut is NULL or EMPTY
            optInOut = null;
            radioGroup.clearCheck();
        }

    }

    private void getAccountDetails() {
        SimpleDiskCache.ObjectEntry cacheObject = null;
        try {
            // Any read failure is reported and leaves cacheObject null. mAccountDetails then stays
            // null and the screen starts with nothing checked.
            cacheObject = AccountDetailsCache.getInstance(mApplication).get("account_details", AccountDetails.class);
        } catch (Exception e) {
            Crittercism.logHandledException(e);
            e.printStackTrace();
        }

        if (cacheObject != null && cacheObject.getObject() != null) {
            Timber.v("----- load from CACHEEE");
            mAccountDetails = ((AccountDetails) cacheObject.getObject());
        }
    }

    private void sendCommunicationPreferences() {
        loading(true);

        // Prepare hMac super update params
        final HashMap<String, String> data = new HashMap<>();

        // With no choice made, the key is still sent, with an empty value.
        data.put("opt_in_out", optInOut != null ? optInOut.toString() : "");

        // Update variables. Without cached details only the request is sent.
        if (mAccountDetails != null) {
            // The in-memory copy is changed before the request, but it is only written to the
            // cache in onNext when the call succeeds.
            mAccountDetails.optInOut = optInOut;
        }

        mCompositeSubscription.add(AppObservable.bindActivity(this,
                RestClient.getApiService().updateAccountDetails(Parameters.getHmac(data, mApplication.getAuth())))
                .subscribe(new BaseWsHandle<WsResponse<Message>>(this) {
                    @Override
                    public void onNext(WsResponse<Message> wsResponse) {
                        super.onNext(wsResponse);
                        // Success means a non-null, empty error list. A null list counts as
                        // failure and skips both the cache write and the toast.
                        if (wsResponse.errors != null && wsResponse.errors.size() == 0) {
                            if (mAccountDetails != null) {
                                AccountDetailsCache.getInstance(CommunicationPreferencesActivity.this).put("account_details", mAccountDetails);
                            }
                            if (!TextUtils.isEmpty(wsResponse.data.message)) {
                                ToastInterval.showToast(CommunicationPreferencesActivity.this, wsResponse.data.message);
                            }
                        }
                        // Runs whether or not the response had errors, so the save button comes
                        // back either way.
                        loading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Restores the save button after a failed call so the user can retry.
                        loading(false);
                    }
                }));
    }

    private void setupActionBar() {
        initToolbar();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.gdpr_title));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation acts like Back, and the call still falls through to the superclass.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Swaps the save icon and the progress bar. Both branches do nothing until initViews has set
     * mPbLoading.
     */
    private void loading(boolean loading) {
        if (loading) {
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
