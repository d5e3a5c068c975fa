/*
 * Shows the signed-in user's name and avatar, a language list and a logout button. The profile is
 * read from ProfileCache and shown at once. It is fetched again when nothing is cached or the
 * entry is older than an hour, and a reply with data is shown and written back under the same
 * "profile" key. Language rows come from two parallel string arrays, each row tagged with its
 * code, and a tap stores that code and may restart the activity. Logout asks for confirmation
 * first, then starts the login screen in a fresh task.
 */
package ly.adf.adflypublisher.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crittercism.app.Crittercism;
import com.squareup.picasso.Picasso;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.cache.AnnouncementsCache;
import ly.adf.adflypublisher.cache.ProfileCache;
import ly.adf.adflypublisher.model.Profile;
import ly.adf.adflypublisher.prefs.AppPrefs;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.dialog.InfoDialog;
import ly.adf.adflypublisher.ui.widget.CheckableTextView;
import ly.adf.adflypublisher.util.LanguageUtil;
import ly.adf.adflypublisher.util.SimpleDiskCache;

import rx.android.app.AppObservable;

import timber.log.Timber;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled from the cache and possibly replaced later by server data; populateViews does nothing
     * while it is null.
     */
    private Profile mProfile;
    private AppCompatTextView mTvName;
    private AppCompatButton mBtnLogOut;
    private ImageView mIvAvatar;
    private LinearLayout mLanguagesContainer;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        init(view);
        SimpleDiskCache.ObjectEntry profileEntry = null;
        try {
            // Uses the same "profile" key that loadProfile writes, so a successful fetch serves
            // the next view creation from cache.
            profileEntry = ProfileCache.getInstance(mApplication).get("profile", Profile.class);
        } catch (Exception e) {
            Crittercism.logHandledException(e);
            e.printStackTrace();
        }


        // A cached profile is shown even if stale; a later server reply overwrites these views.
        if (profileEntry != null && profileEntry.getObject() != null) {
            Timber.v("----- load from CACHEEE");
            mProfile = (Profile) profileEntry.getObject();
            populateViews();
        }

        // refresh from the server when there is no cached profile or it is older than an hour
        if (profileEntry == null || AnnouncementsCache.isOlderThan(profileEntry, 1000L * 60 * 60)) {
            Timber.v("----- load from WS");
            // An entry that exists, holds a null object and is under an hour old triggers neither
            // populateViews nor a request.
            loadProfile();
        }

        return view;
    }

    // ---------------------------------------------------
    // Views
    // ---------------------------------------------------

    private void init(View view) {
        // Runs before the profile is read, so the language list is built whether or not a profile
        // exists.
        mIvAvatar = (ImageView) view.findViewById(R.id.image);
        mTvName = (AppCompatTextView) view.findViewById(R.id.name);
        mBtnLogOut = (AppCompatButton) view.findViewById(R.id.logout);
        mLanguagesContainer = (LinearLayout) view.findViewById(R.id.container_languages);
        mBtnLogOut.setOnClickListener(this);

        populateLanguages();
    }

    private void populateLanguages() {
        // Names and codes pair by index: entry i of languages is labelled with code i of
        // language_codes.
        String[] languages = getResources().getStringArray(R.array.languages);
        String[] languageCodes = getResources().getStringArray(R.array.language_codes);

        if (languages.length != languageCodes.length) {
            // names and codes don't match up
            return;
        }

        // The row whose code equals the stored code is checked; if none matches, no row is
        // checked.
        String nowLanguageCode = AppPrefs.getLanguageCodeSafe(getActivity());

        // Clearing first means a second call rebuilds the list instead of adding duplicate rows.
        mLanguagesContainer.removeAllViews();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < languages.length; i++) {
            // Inflated without attaching so it gets the container's layout params; it is added
            // explicitly below.
            CheckableTextView row = (CheckableTextView) inflater.inflate(
                    R.layout.view_language_row, mLanguagesContainer, false);
            row.setText(languages[i]);
            // The code stored as the tag is read back as a String by mOnLanguageClick.
            row.setTag(languageCodes[i]);
            if (nowLanguageCode.equals(languageCodes[i])) {
                row.setChecked(true);
            }
            row.setOnClickListener(mOnLanguageClick);
            mLanguagesContainer.addView(row);
        }
    }

    /**
     * Shared by every language row. The chosen code is always saved, but locale data is cleared
     * and the activity restarted only when changeLocaleIfNeeded returns true; the rows' checked
     * state is not updated here.
     */
    private View.OnClickListener mOnLanguageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String languageCode = (String) v.getTag();
            AppPrefs.setLanguageCode(getActivity(), languageCode);
            if (LanguageUtil.changeLocaleIfNeeded(getActivity())) {
                mApplication.clearLocaleSpecificData();
                LanguageUtil.restartActivity(getActivity());
            }
        }
    };

    private void populateViews() {
        // Picasso shows the placeholder drawable while the avatar loads.
        if (mProfile != null) {
            mTvName.setText(mProfile.username);
            Picasso.with(getActivity()).load(mProfile.avatar).placeholder(R.drawable.ic_avatar_placeholder).into(mIvAvatar);
        }
    }

    // ---------------------------------------------------
    // Requests
    // ---------------------------------------------------
    private void loadProfile() {
        // The request is signed with an HMAC from null parameters and the app auth, and its
        // subscription is tracked in mCompositeSubscription.
        mCompositeSubscription.add(AppObservable.bindFragment(this,
                RestClient.getApiService().profile(Parameters.getHmac(null, mApplication.getAuth()))).
                subscribe(new BaseWsHandle<WsResponse<Profile>>(getActivity()) {
                    @Override
                    public void onNext(WsResponse<Profile> response) {
                        super.onNext(response);
                        if (response != null && response.data != null) {
                            mProfile = response.data;
                            populateViews();
                            try {
                                // Written after populateViews, so a failed cache write, which is
                                // only logged, never blocks the display.
                                ProfileCache.getInstance(mApplication.getApplicationContext()).put("profile", response.data);
                            } catch (Exception e) {
                                Crittercism.logHandledException(e);
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only BaseWsHandle reacts; any cached profile already shown
                        // stays on screen.
                        super.onError(e);
                    }

                }));
    }


    // ---------------------------------------------------
    // Callbacks
    // ---------------------------------------------------

    @Override
    public void onClick(View v) {
        // Logout is the only view registered with this listener.
        if (v.getId() == R.id.logout) {
            InfoDialog infoDialog = InfoDialog.newInstance(getString(R.string.logout_confirm), null, getString(R.string.ok), getString(R.string.cancel));
            infoDialog.show(this.getActivity().getSupportFragmentManager(), "confirm");
            // Setting the delegate right after show() works because the dialog is displayed only
            // after this handler returns, before any button can be pressed.
            infoDialog.setDelegate(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any other button leaves the user signed in.
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        mApplication.logout();
                        Intent intent = new Intent(getActivity(), mApplication.getLoginClass());
                        // NEW_TASK with CLEAR_TASK drops the existing task, so Back cannot return
                        // to screens from the logged-out session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
        }
    }
}
