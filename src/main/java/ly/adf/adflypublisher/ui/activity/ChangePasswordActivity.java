/*
 * Screen for changing the account password. The save button is ignored while the progress bar
 * shows; otherwise it hides the keyboard and calls sendNewPassword. That method checks locally
 * that the new and confirmation fields match before sending the old, new and confirmation values
 * in an HMAC-signed update request. The server's message is toasted only when the response has an
 * empty errors list, and the loading state is cleared on every outcome, including a local
 * mismatch. The request subscription goes into the base class's CompositeSubscription, so it is
 * released on destroy.
 */
package ly.adf.adflypublisher.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.HashMap;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.model.Message;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.widget.ToastInterval;

import rx.android.app.AppObservable;

public class ChangePasswordActivity extends BaseActivity {

    private ProgressBar mPbLoading;
    private ImageView mBtnSave;
    private AppCompatEditText mOldPassword, mNewPassword, mConfirmNewPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mOldPassword = (AppCompatEditText) findViewById(R.id.old_password_et);
        mNewPassword = (AppCompatEditText) findViewById(R.id.new_password_et);
        mConfirmNewPassword = (AppCompatEditText) findViewById(R.id.confirm_new_password_et);

        mPbLoading = (ProgressBar) findViewById(R.id.progress);
        mBtnSave = (ImageView) findViewById(R.id.iv_save);
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar shows only while a request is pending, so this guard prevents
                // duplicate submissions.
                if (mPbLoading.getVisibility() != View.VISIBLE) {
                    hideSoftKeyboardFromFocus();
                    sendNewPassword();
                }
            }
        });

        setupActionBar();

    }

    private void sendNewPassword() {
        // Loading starts before validation, so the mismatch branch has to clear it again.
        loading(true);

        String oldPass = mOldPassword.getText().toString();
        String newPass = mNewPassword.getText().toString();
        String confirmPass = mConfirmNewPassword.getText().toString();

        // Only equality is checked locally, and empty passwords still pass; for example, new
        // "abc1" with confirmation "abc2" takes the else branch and nothing is sent.
        if (newPass.equals(confirmPass)) {

            HashMap<String, String> params = new HashMap<>();
            // The keys password, password1 and password2 carry the old, new and confirmation
            // values.
            params.put("password", oldPass);
            params.put("password1", newPass);
            params.put("password2", confirmPass);

            mCompositeSubscription.add(AppObservable.bindActivity(this, RestClient.getApiService()
                    .updatePassword(Parameters.getHmac(params, mApplication.getAuth())))
                    .subscribe(new BaseWsHandle<WsResponse<Message>>(this) {

                        @Override
                        public void onNext(WsResponse<Message> response) {
                            super.onNext(response);
                            // Success means a non-null, empty errors list; any other response just
                            // ends the loading state.
                            if (response.errors != null && response.errors.size() == 0) {
                                if (!TextUtils.isEmpty(response.data.message)) {
                                    ToastInterval.showToast(ChangePasswordActivity.this, response.data.message);
                                }
                            }
                            loading(false);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Clearing loading on error brings the save button back, so the user
                            // can retry.
                            loading(false);
                        }

                    }));
        } else {
            ToastInterval.showToast(this,"Password do not match");
            loading(false);
        }

    }

    private void setupActionBar() {
        initToolbar();
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.password));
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
