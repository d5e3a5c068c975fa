/*
 * Edits the payout account and the payout method. On creation, cached account details, if there
 * are any, fill the account field and select the matching spinner entry. The save button sends
 * both values in an authenticated update request, and the visible progress bar blocks repeat saves
 * while a request is pending. A response with error code 26 opens an alert that offers to open an
 * external account page. A response with an empty errors list writes the edited details back to
 * the cache and shows the server's message.
 */
package ly.adf.adflypublisher.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.crittercism.app.Crittercism;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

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

public class PaymentInformationActivity extends BaseActivity {

    private AppCompatEditText mWithdrawalAccount;
    private AppCompatSpinner mSpinner;
    private ProgressBar mPbLoading;
    private ImageView mBtnSave;

    /**
     * Holds what was read from the disk cache, or null when the cache had nothing or failed;
     * savePaymentInformation edits it in place.
     */
    private AccountDetails mAccountDetails;

    /**
     * Label of the selected spinner entry, set only by the selection listener;
     * savePaymentInformation lowercases it before use.
     */
    private String paymentMethod;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_information);
        setupActionBar();
        // Must run before initViews, which reads mAccountDetails to fill the fields; in the other
        // order the fields would keep their defaults.
        getAccountDetails();
        initViews();
    }

    private void initViews() {
        mWithdrawalAccount = (AppCompatEditText) findViewById(R.id.withdrawal_account_et);
        mSpinner = (AppCompatSpinner) findViewById(R.id.spinner);

        // The entries come from the payment_methods array, the same array searched below to find
        // the position of the saved method.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.payment_methods, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        mPbLoading = (ProgressBar) findViewById(R.id.progress);
        mBtnSave = (ImageView) findViewById(R.id.iv_save);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                // A visible progress bar means a save is still pending, so clicks are ignored
                // until loading(false) brings the button back.
                if (mPbLoading.getVisibility() != View.VISIBLE) {

                    savePaymentInformation();
                }
            }
        });

        if (mAccountDetails != null) {
            mWithdrawalAccount.setText(ValidateTypes.validateString(mAccountDetails.withdrawEmail));

            // Saved types are stored lowercased by savePaymentInformation, so the comparison
            // ignores case; when nothing matches, the spinner keeps its first entry.
            List<String> paymentList = Arrays.asList(getResources().getStringArray(R.array.payment_methods));
            for (String item : paymentList) {
                if (item.equalsIgnoreCase(mAccountDetails.withdrawType)) {
                    mSpinner.setSelection(paymentList.indexOf(item));
                }
            }
        }
        // The listener is attached after setSelection. The spinner reports its current selection
        // after layout, which fills paymentMethod even if the user never opens the spinner.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected( AdapterView<?> adapter, View v, int position, long id) {
                // On selecting a spinner item
                paymentMethod = (String) adapter.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected( AdapterView<?> arg) {
            }
        });
    }

    /**
     * Reads only the disk cache and makes no network request. Any exception is logged and treated
     * as an empty cache, which leaves mAccountDetails null.
     */
    private void getAccountDetails() {

        SimpleDiskCache.ObjectEntry cachedObjectEntry = null;
        try {
            // start with the data in cache
            cachedObjectEntry = AccountDetailsCache.getInstance(mApplication).get("account_details", AccountDetails.class);
        } catch (Exception e) {
            Crittercism.logHandledException(e);
            e.printStackTrace();
        }
        if (cachedObjectEntry != null && cachedObjectEntry.getObject() != null) {
            Timber.v("----- load from CACHEEE");
            mAccountDetails = (AccountDetails) cachedObjectEntry.getObject();
        }
    }

    /**
     * This method show alert for pioner payment.
     *
     */
    private void showAlertForPionerPayment() {
        // Shown for error code 26. The positive button opens a fixed account page in the browser,
        // and the negative one only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.payoneer_error_message));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.payoneer_go_to),
                new DialogInterface.OnClickListener() {

                    public void onClick( DialogInterface dialog, int id) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shortener.example/account/payoneer"));
                        startActivity(browserIntent);
                    }
                });

        builder.setNegativeButton(getString(R.string.payoneer_ok),
                new DialogInterface.OnClickListener() {

                    public void onClick( DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * This method save payment information.
     */
    private void savePaymentInformation() {

        // The save button gives way to the progress bar before the request starts; every path in
        // the handler below calls loading(false) to bring the button back.
        loading(true);

        String withdrawal = mWithdrawalAccount.getText().toString();
        // The lowercased label goes into both the local details and the request.
        String paymentMethodName = paymentMethod.toLowerCase();

        // The in-memory details change right away but reach the cache only after a response with
        // an empty errors list. Without cached details only the request is sent.
        if (mAccountDetails != null) {
            mAccountDetails.withdrawEmail = withdrawal;
            mAccountDetails.withdrawType = paymentMethodName;
        }

        // Only the request value is renamed here; the local details above already hold the plain
        // lowercased label.
        if (paymentMethodName.equalsIgnoreCase("Payza")) {
            paymentMethodName = "alertpay";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("withdraw_email", withdrawal);
        params.put("withdraw_type", paymentMethodName);

        mCompositeSubscription.add(
                AppObservable.bindActivity(
                        this, RestClient.getApiService().updateAccountDetails(Parameters.getHmac(params, mApplication.getAuth())))
                        .subscribe(new BaseWsHandle<WsResponse<Message>>(this) {
                            @Override
                            public void onNext(WsResponse<Message> responseMessage) {

                                // Error code 26 is checked before super.onNext, so BaseWsHandle's
                                // handling is skipped and only the alert shows. The in-memory
                                // details keep the edits, but the cache is not written.
                                if (responseMessage.errors != null && responseMessage.errors.size() > 0 && responseMessage.errors.get(0).code == 26) {
                                    showAlertForPionerPayment();
                                    loading(false);
                                    return;
                                }

                                super.onNext(responseMessage);
                                // An empty errors list counts as success: the edited details are
                                // written to the cache and a non-empty server message is shown as
                                // a toast.
                                if (responseMessage.errors != null && responseMessage.errors.size() == 0) {
                                    if (mAccountDetails != null) {
                                        AccountDetailsCache.getInstance(PaymentInformationActivity.this).put("account_details", mAccountDetails);
                                    }
                                    if (!TextUtils.isEmpty(responseMessage.data.message)) {
                                        ToastInterval.showToast(PaymentInformationActivity.this, responseMessage.data.message);
                                    }                                }
                                // Reached for every other response, including ones with errors, so
                                // the button comes back after any reply.
                                loading(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // Network or parsing failures also bring the save button back, so
                                // the user can try again.
                                loading(false);
                            }
                        })
        );
    }

    /**
     * Swaps the save button and the progress bar. Both branches check mPbLoading, so a call made
     * before initViews does nothing.
     */
    private void loading( boolean isVisible) {
        if (isVisible) {
            if (this.mPbLoading != null) {
                mBtnSave.setVisibility(View.GONE);
                this.mPbLoading.setVisibility(View.VISIBLE);
            }
        } else if (this.mPbLoading != null) {
            this.mPbLoading.setVisibility(View.GONE);
            mBtnSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the payment title with an up arrow; a press on that arrow reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupActionBar() {
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.payment));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
