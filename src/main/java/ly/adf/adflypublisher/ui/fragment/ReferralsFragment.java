/*
 * Shows the publisher's referral link and referral totals, and collects a date range and a
 * banned-referrals choice before opening the referral statistics screen. onCreateView wires the
 * views and fills the link from a cached profile when one exists. It then requests the referral
 * totals from the web service on every view creation, whether or not the cache was hit. Both date
 * pickers report through onDateSet, which routes each date by the tag given when its dialog was
 * opened. performGoAction needs both dates set and passes them, formatted, with the switch state
 * as intent extras.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.crittercism.app.Crittercism;

import java.util.Date;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.cache.ProfileCache;
import ly.adf.adflypublisher.model.AccountTotalReferrals;
import ly.adf.adflypublisher.model.Profile;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.activity.ReferralStatisticsActivity;
import ly.adf.adflypublisher.ui.dialog.DateDialog;
import ly.adf.adflypublisher.ui.dialog.MonthYearDialog;
import ly.adf.adflypublisher.ui.widget.ToastInterval;
import ly.adf.adflypublisher.util.DateHelper;
import ly.adf.adflypublisher.util.SimpleDiskCache;
import ly.adf.adflypublisher.util.Utils;

import rx.android.app.AppObservable;

import timber.log.Timber;

public class ReferralsFragment extends BaseFragment implements View.OnClickListener, DateDialog.DialogDateCallbacks {
    public static final String TAG = ReferralsFragment.class.getSimpleName();
    /**
     * Tags identifying which date picker a selected date belongs to
     */
    private final static String TAG_FROM_DATE = "from_date";
    private final static String TAG_TO_DATE = "to_date";
    private AppCompatTextView mReferralLinkTv;
    private AppCompatTextView mFromDate;
    private AppCompatTextView mToDate;
    private AppCompatTextView mTotalReferrals;
    private AppCompatTextView mTotalErnedByReferrals;
    /**
     * Both dates stay null until picked, and performGoAction refuses to continue while either is
     * null.
     */
    private Date fromDateValue;
    private Date toDateValue;
    /**
     * Set only from the cache; when nothing is cached it stays null and initViews is never called,
     * so the link view keeps its layout text.
     */
    private Profile mProfile;
    /**
     * Starts false as the Java default and changes only through the switch listener.
     */
    private boolean includeBannedReferrals;

    /**
     * The fragment gets an empty arguments bundle, so getArguments() returns that bundle rather
     * than null.
     */
    public static ReferralsFragment newInstance() {
        Bundle bundle = new Bundle();
        ReferralsFragment fragment = new ReferralsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referrals, container, false);
        mReferralLinkTv = (AppCompatTextView) view.findViewById(R.id.referral_link_tv);
        mFromDate = (AppCompatTextView) view.findViewById(R.id.pick_from_date_tv);
        mToDate = (AppCompatTextView) view.findViewById(R.id.pick_to_date_tv);
        mTotalReferrals = (AppCompatTextView) view.findViewById(R.id.tv_total_referrals);
        mTotalErnedByReferrals = (AppCompatTextView) view.findViewById(R.id.tv_total_earned_referrals);
        SwitchCompat switcher = (SwitchCompat) view.findViewById(R.id.banned_referrals_switch);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                includeBannedReferrals = isChecked;
            }
        });
        view.findViewById(R.id.go_btn).setOnClickListener(this);
        mReferralLinkTv.setOnClickListener(this);
        mFromDate.setOnClickListener(this);
        mToDate.setOnClickListener(this);
        // A cache read failure is logged and swallowed, leaving profileEntry null so only the link
        // setup is skipped.
        SimpleDiskCache.ObjectEntry profileEntry = null;
        try {
            profileEntry = ProfileCache.getInstance(mApplication).get("profile", Profile.class);
        } catch (Exception e) {
            Crittercism.logHandledException(e);
            e.printStackTrace();
        }
        if (profileEntry != null && profileEntry.getObject() != null) {
            Timber.v("----- load from CACHEEE");
            mProfile = (Profile) profileEntry.getObject();
            initViews();
        }
        getReferralsInfo();
        return view;
    }


    /**
     * Signs the request with an HMAC built from null parameters and the app's auth, and registers
     * the subscription in mCompositeSubscription bound to this fragment.
     */
    private void getReferralsInfo() {
        mCompositeSubscription.add(
                AppObservable.bindFragment(
                        this,
                        RestClient.getApiService().getAccountTotalReferrals(
                                Parameters.getHmac(null, AdflyApp.getInstance().getAuth()))).subscribe(
                        new BaseWsHandle<WsResponse<AccountTotalReferrals>>(getActivity()) {
                            @Override
                            public void onNext(WsResponse<AccountTotalReferrals> response) {
                                super.onNext(response);
                                if (response.data != null) {
                                    // Appends to the label's current text, e.g. a label reading
                                    // "Referrals:" with count 12 becomes "Referrals: 12"; the
                                    // label starts from layout text because each onCreateView
                                    // inflates a new view.
                                    mTotalReferrals.setText(mTotalReferrals.getText() + " " + response.data.count);
                                    // An exact zero replaces the whole label text with "$0.00"
                                    // instead of appending; any other total is appended in the
                                    // Utils dollar format.
                                    if (response.data.commission.total == 0f) {
                                        mTotalErnedByReferrals.setText("$0.00");
                                    } else {
                                        mTotalErnedByReferrals.setText(mTotalErnedByReferrals.getText() + " " + Utils.numberDolarFiveDigitsComma(response.data.commission.total));
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                                // Errors go only to BaseWsHandle, so both labels keep their layout
                                // text.
                                super.onError(e);
                            }
                        }));
    }

    /**
     * dateType becomes the dialog's tag, which comes back to onDateSet to tell the two pickers
     * apart; any failure while showing is logged and swallowed.
     */
    private void showDateDialog(String dateType) {
        try {
            DateDialog dialog = DateDialog.newInstance(null, dateType);
            dialog.setDelegate(this);
            dialog.show(getActivity().getSupportFragmentManager(), MonthYearDialog.TAG);
        } catch (Exception e) {
            Crittercism.logHandledException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onDateSet(Date date, Object tag) {
        // tag must be non-null here; a tag matching neither constant is ignored, and a null date
        // keeps the previous value.
        if (tag.equals(TAG_FROM_DATE)) {
            if (date != null) {
                fromDateValue = date;
                // The same DateHelper format is used for the extras in performGoAction, so what is
                // shown is what gets sent.
                mFromDate.setText(DateHelper.dateToSqlDate(date));
            }
        } else if (tag.equals(TAG_TO_DATE)) {
            if (date != null) {
                toDateValue = date;
                mToDate.setText(DateHelper.dateToSqlDate(date));
            }
        }
    }

    private void initViews() {
        // Formats the profile id into the referals_link string resource.
        mReferralLinkTv.setText(getString(R.string.referals_link, mProfile.id));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pick_from_date_tv:
                showDateDialog(TAG_FROM_DATE);
                break;
            case R.id.pick_to_date_tv:
                showDateDialog(TAG_TO_DATE);
                break;
            case R.id.referral_link_tv:
                // Copies whatever text the link view holds, which is the layout's text if no
                // profile was cached.
                Utils.copyToClipboard("url", mReferralLinkTv.getText().toString(), getContext());
                ToastInterval.showToast(getContext(), getString(R.string.copy_to_clipboard));
                break;
            case R.id.go_btn:
                performGoAction();
                break;
            // Clicks from any other view are ignored.
            default:
        }
    }

    public void performGoAction() {
        // Only the presence of both dates is checked here.
        if (this.fromDateValue == null || this.toDateValue == null) {
            ToastInterval.showToast(getContext(), getString(R.string.invalid_dates));
            return;
        }
        Bundle bundle = new Bundle();
        // The dates travel as strings under fromDate and toDate, with the switch state under
        // includeBanned.
        bundle.putString("fromDate", DateHelper.dateToSqlDate(this.fromDateValue));
        bundle.putString("toDate", DateHelper.dateToSqlDate(this.toDateValue));
        bundle.putBoolean("includeBanned", this.includeBannedReferrals);
        Intent intent = new Intent(getContext(), ReferralStatisticsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
