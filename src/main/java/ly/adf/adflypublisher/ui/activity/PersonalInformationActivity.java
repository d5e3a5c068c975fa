/*
 * Shows the account's personal details as an editable form and sends changes to the server. On
 * creation the views are bound, the country list is read asynchronously from the local database
 * into the spinner, and the account details are read synchronously from the disk cache to fill the
 * form. Saving copies the form into a parameter map, mirrors it into the cached AccountDetails
 * object and posts the map. On success that object is written back to the cache and the form is
 * refilled from it. The progress bar's visibility serves as the in-flight flag that blocks a
 * second save.
 */
package ly.adf.adflypublisher.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.crittercism.app.Crittercism;

import java.util.ArrayList;
import java.util.HashMap;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.cache.AccountDetailsCache;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.AccountCountry;
import ly.adf.adflypublisher.model.AccountDetails;
import ly.adf.adflypublisher.model.Message;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.adapter.CountriesDropDownSpinnerAdapter;
import ly.adf.adflypublisher.ui.widget.ToastInterval;
import ly.adf.adflypublisher.util.SimpleDiskCache;
import ly.adf.adflypublisher.util.ValidateTypes;

import rx.Subscription;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class PersonalInformationActivity extends BaseActivity {

    private AppCompatEditText mRealName;
    private AppCompatEditText mAddressLine1;
    private AppCompatEditText mAddressLine2;
    private AppCompatEditText mStateOrCounty;
    private AppCompatEditText mCityOrTown;
    private AppCompatEditText mZipCodeOrPostCode;
    private AppCompatSpinner mCountrySpinner;
    private AppCompatEditText mTelephone;
    private AppCompatEditText mUsername;
    private AppCompatEditText mCompanyName;
    private AppCompatEditText mVatNumber;
    private AppCompatRadioButton mPersonalAccount;
    private AppCompatRadioButton mBusinessAccount;
    private ProgressBar mPbLoading;
    private ScrollView mScrollView;
    private ImageView mBtnSave;
    /** {@link AccountCountry} - ref variable */
    private AccountCountry mAccountCountry;
    private CountriesDropDownSpinnerAdapter mAdapter;
    /**
     * Subscription to the country query; it ends itself after the first list arrives and is also
     * registered with mCompositeSubscription.
     */
    private Subscription mLastDbSubscription = null;
    /**
     * Details read from the disk cache, or null if none were cached; the save path edits this
     * object in place before the request and writes it back to the cache only on success.
     */
    private AccountDetails mAccountDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_information);
        setupActionBar();

        findViews();

        // Runs after findViews because populateView writes into the bound views. The country rows
        // started in findViews are delivered on the main thread through observeOn, so they arrive
        // only after onCreate returns, by which time mAccountDetails already holds any cached
        // details for the preselection.
        getAccountPersonalInformation();

    }

    private void findViews() {
        mRealName = (AppCompatEditText) findViewById(R.id.real_name_et);
        mAddressLine1 = (AppCompatEditText) findViewById(R.id.address_line1_et);
        mAddressLine2 = (AppCompatEditText) findViewById(R.id.address_line2_et);
        mStateOrCounty = (AppCompatEditText) findViewById(R.id.state_or_country_et);
        mCityOrTown = (AppCompatEditText) findViewById(R.id.city_or_town_et);
        mZipCodeOrPostCode = (AppCompatEditText) findViewById(R.id.zipcode_or_postcode_et);
        mCountrySpinner = (AppCompatSpinner) findViewById(R.id.county_spinner);
        mTelephone = (AppCompatEditText) findViewById(R.id.telephone_et);
        mUsername = (AppCompatEditText) findViewById(R.id.username_et);
        mCompanyName = (AppCompatEditText) findViewById(R.id.company_name_et);
        mVatNumber = (AppCompatEditText) findViewById(R.id.vat_number_et);
        mPbLoading = (ProgressBar) findViewById(R.id.progress);
        mScrollView = (ScrollView) findViewById(R.id.scrollGroup);
        mBtnSave = (ImageView) findViewById(R.id.iv_save);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible progress bar means a save request is still running (loading(true)
                // shows it), so taps during that time are ignored rather than sending a second
                // update.
                if (mPbLoading.getVisibility() != View.VISIBLE) {
                    hideSoftKeyboardFromFocus();
                    saveAccountDetails();
                }
            }
        });

        // Starts with an empty list; loadCountriesFromDb fills it once the query returns.
        mAdapter = new CountriesDropDownSpinnerAdapter(this, android.R.layout.simple_spinner_item,
                                                                android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(mAdapter);

        loadCountriesFromDb();

        mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mAccountCountry = mAdapter.getItemByPosition(position);
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        mPersonalAccount = (AppCompatRadioButton) findViewById(R.id.personal_account_rb);
        mBusinessAccount = (AppCompatRadioButton) findViewById(R.id.business_account_rb);
    }

    /**
     * This method will load all countries links from our DB and after that will
     * add them into spinner
     */
    private void loadCountriesFromDb() {
        // Query text for the account_countries table, built by DbDataHelper with every other
        // argument null.
        String query = DbDataHelper.getQuery("account_countries", null, null, null, null, null);

        if(mLastDbSubscription != null) {
            if(mLastDbSubscription.isUnsubscribed()) {
                mLastDbSubscription.unsubscribe();
            }
        }

        // The query runs on the io scheduler, its rows are mapped to AccountCountry items, and the
        // result is handed to the main thread, where the adapter and spinner may be touched.
        mLastDbSubscription = mApplication.getDb().createQuery("account_countries", query)
                .map(DbDataHelper.MAP_ACCOUNT_COUNTRIES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(countries -> {
                    Timber.v("------- URLs from DB ");
                    mAdapter.clear();
                    mAdapter.addAll(countries);
                    mAdapter.notifyDataSetChanged();
                    // Preselects the country that matches the stored country code, else the first.
                    mCountrySpinner.setSelection(mAdapter.getCountryPossition(mAccountDetails != null ? mAccountDetails.countryCode : null));
                    // Ends the subscription after the first list, so only that list is used and no
                    // later emission clears the adapter or resets the user's country choice.
                    mLastDbSubscription.unsubscribe();
                });
        // Tracked with the save request in mCompositeSubscription.
        mCompositeSubscription.add(mLastDbSubscription);
    }

    /**
     * Fills the form from mAccountDetails and does nothing when it is null. Called after the cache
     * read and again after a successful save, when the object already holds the submitted values.
     */
    private void populateView() {
        if (mAccountDetails != null) {
            // Any other account type leaves the company and VAT fields as they were.
            if (mAccountDetails.accountType == AccountDetails.BUSINESS_ACCOUNT) {
                showAdditional(true);
                mCompanyName.setText(mAccountDetails.companyName);
                mVatNumber.setText(mAccountDetails.vat);
            } else if (mAccountDetails.accountType == AccountDetails.PERSONAL_ACCOUNT) {
                showAdditional(false);
            }
            mRealName.setText(ValidateTypes.validateString(mAccountDetails.fullName));
            mAddressLine1.setText(ValidateTypes.validateString(mAccountDetails.address1));
            mAddressLine2.setText(ValidateTypes.validateString(mAccountDetails.address2));
            mStateOrCounty.setText(ValidateTypes.validateString(mAccountDetails.county));
            mCityOrTown.setText(ValidateTypes.validateString(mAccountDetails.city));
            mZipCodeOrPostCode.setText(ValidateTypes.validateString(mAccountDetails.postcode));
            mTelephone.setText(ValidateTypes.validateString(mAccountDetails.telephone));
            mUsername.setText(ValidateTypes.validateString(mAccountDetails.username));

            // Radio state is set before the listener below is attached, so this programmatic check
            // does not trigger the scroll to the bottom.
            if (mAccountDetails.accountType == AccountDetails.PERSONAL_ACCOUNT) {
                mPersonalAccount.setChecked(true);
                showAdditional(false);
            } else if (mAccountDetails.accountType == AccountDetails.BUSINESS_ACCOUNT) {
                mBusinessAccount.setChecked(true);
                showAdditional(true);
            }

            // Only the business button has a listener: its checked state alone shows or hides the
            // company and VAT fields, and the scroll brings them into view. Each call of
            // populateView replaces this listener.
            mBusinessAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showAdditional(isChecked);
                    mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }


    /**
     * GONE rather than INVISIBLE, so hidden fields take no space in the layout.
     */
    private void showAdditional(boolean visible) {
        if (visible) {
            mCompanyName.setVisibility(View.VISIBLE);
            mVatNumber.setVisibility(View.VISIBLE);
        } else {
            mCompanyName.setVisibility(View.GONE);
            mVatNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every field, builds the request map, mirrors the values into mAccountDetails and posts
     * the update; the save button stays hidden behind the progress bar until onNext or onError
     * runs.
     */
    private void saveAccountDetails() {
        loading(true);
        String realName = mRealName.getText().toString();
        String addressLine1 = mAddressLine1.getText().toString();
        String addressLine2 = mAddressLine2.getText().toString();
        String state = mStateOrCounty.getText().toString();
        String city = mCityOrTown.getText().toString();
        String postcode = mZipCodeOrPostCode.getText().toString();
        // Before the country list has loaded no country is chosen, and the server asks for one.
        String countryCode = mCountrySpinner.getSelectedItem() != null ? ((AccountCountry) mCountrySpinner.getSelectedItem()).countryCode : "";
        String telephone = mTelephone.getText().toString();
        String companyName = mCompanyName.getText().toString();
        String vat = mVatNumber.getText().toString();
        String username = mUsername.getText().toString();
        // Anything other than the personal button being checked, including neither button checked,
        // counts as a business account.
        int accountType = mPersonalAccount.isChecked() ? AccountDetails.PERSONAL_ACCOUNT : AccountDetails.BUSINESS_ACCOUNT;

        HashMap<String, String> map = new HashMap<>();
        map.put("full_name", realName);
        map.put("address1", addressLine1);
        map.put("address2", addressLine2);
        map.put("country_code", countryCode);
        map.put("city", city);
        map.put("postcode", postcode);
        map.put("county", state);
        map.put("telephone", telephone);
        // Company name and VAT are sent and stored only for business accounts; for a personal
        // account the object keeps whatever company and VAT values it had.
        if (accountType == AccountDetails.BUSINESS_ACCOUNT) {
            map.put("company_name", companyName);
            map.put("vat", vat);
            // update local data for case we have to setView
            if (mAccountDetails != null) {
                mAccountDetails.companyName = companyName;
                mAccountDetails.vat = vat;
            }
        }
        map.put("username", username);
        map.put("account_type", String.valueOf(accountType));


        // update local data for case we have to setView; without cached details only the request
        // is sent
        if (mAccountDetails != null) {
            // These writes happen before the server answers, so after a failed request the
            // in-memory object already holds the edited values, though the cache is written only
            // in onNext.
            mAccountDetails.fullName = realName;
            mAccountDetails.address1 = addressLine1;
            mAccountDetails.address2 = addressLine2;
            mAccountDetails.countryCode = countryCode;
            mAccountDetails.city = city;
            mAccountDetails.postcode = postcode;
            mAccountDetails.county = state;
            mAccountDetails.telephone = telephone;
            mAccountDetails.username = username;
            mAccountDetails.accountType = accountType;
        }

        // The map and the account's auth value go through Parameters.getHmac to form the request
        // argument; the call is bound to this activity and handled by a BaseWsHandle subclass.
        mCompositeSubscription.add(AppObservable.bindActivity(this, RestClient.getApiService().updateAccountDetails(Parameters.getHmac(map, mApplication.getAuth())))
                .subscribe(new BaseWsHandle<WsResponse<Message>>(this) {
                    @Override
                    public void onNext(WsResponse<Message> wsResponse) {
                        // The base handler runs first; then the edited object is cached, the form
                        // is refilled from it, the save button comes back, and any non-empty
                        // server message is shown as a toast.
                        super.onNext(wsResponse);

                        saveAccountPersonalInformation();

                        populateView();

                        loading(false);
                        if (!TextUtils.isEmpty(wsResponse.data.message)) {
                            ToastInterval.showToast(PersonalInformationActivity.this, wsResponse.data.message);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // On failure only the save button comes back; populateView is not called,
                        // so the form keeps the user's input.
                        loading(false);
                    }
                }));
    }

    /**
     * Which objects we need to save to cache
     */
    private void saveAccountPersonalInformation() {
        // Stores the current mAccountDetails under the account_details key that
        // getAccountPersonalInformation reads back.
        AccountDetailsCache.getInstance(mApplication).put("account_details", mAccountDetails);
    }

    private void getAccountPersonalInformation() {
        // Any exception from the cache read is reported to Crittercism and printed, leaving
        // objectEntry null; then, as when nothing is cached, mAccountDetails stays null and the
        // form stays empty.
        SimpleDiskCache.ObjectEntry objectEntry = null;
        try {
            objectEntry = AccountDetailsCache.getInstance(mApplication).get("account_details", AccountDetails.class);
        } catch (Exception e) {
            Crittercism.logHandledException(e);
            e.printStackTrace();
        }

        if( objectEntry != null && objectEntry.getObject() != null  ) {
            Timber.v("----- load from CACHEEE");
            mAccountDetails = (AccountDetails) objectEntry.getObject();
            populateView();
        }


    }


    private void setupActionBar() {
        // initToolbar runs before getSupportActionBar is read, since the title and up button are
        // set on its result.
        initToolbar();
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setTitle(getString(R.string.personal));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }


    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Swaps the save button for the progress bar and back; the save click checks the progress
     * bar's visibility to tell whether a request is running.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow behaves like the back button; the item is still passed on to the
        // superclass.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
