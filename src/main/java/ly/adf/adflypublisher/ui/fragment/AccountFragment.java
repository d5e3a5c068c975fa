/*
 * Shows the account menu, where each tapped entry opens its own settings screen, and each time the
 * view is created it fetches the account details in the background. The request is signed with the
 * saved auth and bound to this fragment's lifecycle, and its subscription is kept in the base
 * class's composite subscription. A response with data is stored in the account details cache
 * under "account_details". Nothing on this screen reads that result, so the download only
 * refreshes the cache.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.cache.AccountDetailsCache;
import ly.adf.adflypublisher.model.AccountDetails;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.activity.AdsSettingsActivity;
import ly.adf.adflypublisher.ui.activity.ChangePasswordActivity;
import ly.adf.adflypublisher.ui.activity.CommunicationPreferencesActivity;
import ly.adf.adflypublisher.ui.activity.PaymentInformationActivity;
import ly.adf.adflypublisher.ui.activity.PersonalInformationActivity;

import rx.android.app.AppObservable;

public class AccountFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Builds the fragment with an empty arguments bundle, so getArguments() returns a bundle
     * rather than null once the fragment is attached.
     */
    public static AccountFragment newInstance() {
        Bundle args = new Bundle();

        AccountFragment fragment = new AccountFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable
    Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        // All five entries share this fragment as their click listener, and onClick tells them
        // apart by view id.
        view.findViewById(R.id.personal_info_tv).setOnClickListener(this);
        view.findViewById(R.id.change_password_tv).setOnClickListener(this);
        view.findViewById(R.id.payment_info_tv).setOnClickListener(this);
        view.findViewById(R.id.ads_settings_tv).setOnClickListener(this);
        view.findViewById(R.id.communication_preferences_tv).setOnClickListener(this);

        // The download starts on every view creation, so when the view is rebuilt, for example on
        // returning from the back stack, the details are fetched again.
        downloadProfile();

        return view;
    }

    @Override
    public void onClick(View view) {
        // Each known entry id opens its own activity with an explicit intent. A click from any
        // other view does nothing.
        switch (view.getId()) {
            case R.id.personal_info_tv:
                startActivity(new Intent(getContext(), PersonalInformationActivity.class));
                break;

            case R.id.change_password_tv:
                startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                break;

            case R.id.payment_info_tv:
                startActivity(new Intent(getContext(), PaymentInformationActivity.class));
                break;

            case R.id.ads_settings_tv:
                startActivity(new Intent(getContext(), AdsSettingsActivity.class));
                break;

            case R.id.communication_preferences_tv:
                startActivity(new Intent(getContext(), CommunicationPreferencesActivity.class));
                break;
        }
    }

    private void downloadProfile() {
        // The request parameters are built from no extra values plus the current auth held by the
        // application object.
        Map<String, String> params = Parameters.getHmac(null, AdflyApp.getInstance().getAuth());

        // bindFragment delivers results on the main thread, and only while the fragment is still
        // added.
        mCompositeSubscription.add(AppObservable.bindFragment(this,
                                                              RestClient.getApiService()
                                                                        .getAccountDetails(params))
                                                .subscribe(new BaseWsHandle<WsResponse<AccountDetails>>(
                                                        getContext()) {
                                                    @Override
                                                    public void onNext(
                                                            WsResponse<AccountDetails> response) {
                                                        super.onNext(response);
                                                        // Only a response that carries data overwrites the
                                                        // cached details, so an empty response keeps
                                                        // whatever was cached before.
                                                        if (response.data != null) {
                                                            AccountDetailsCache.getInstance(
                                                                    mApplication)
                                                                               .put("account_details", response.data);
                                                        }
                                                    }

                                                    // Errors get only the base handler's treatment, so
                                                    // nothing is cached and no local state changes.
                                                    @Override
                                                    public void onError(Throwable throwable) {
                                                        super.onError(throwable);
                                                    }
                                                })
        );
    }
}
