/*
 * Collects an email address, checks it with RegisterActivity.isValidEmail, and sends it to the
 * forgot-password web service. A send starts from either the send button or the Enter key and goes
 * through processSend. processSend uses the progress bar's visibility to block overlapping
 * requests. A response with data shows its message in an info dialog, and that dialog's button
 * clears the field and closes the screen.
 */
package ly.adf.adflypublisher.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.model.Message;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.dialog.InfoDialog;

import rx.android.app.AppObservable;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatEditText mEtEmail;
    private ProgressBar mPbLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // ActionBar
        initToolbar();
        // The title and Up arrow are set only when the toolbar yields an action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.forgot_password));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        init();

        AdflyApp.trackScreen("Forgot Password");
    }

    private void init() {
        findViewById(R.id.send).setOnClickListener(this);

        mEtEmail = (AppCompatEditText) findViewById(R.id.email);
        mPbLoading = (ProgressBar) findViewById(R.id.progress);

        // Listen for Enter key press for ease of use
        mEtEmail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching only ACTION_DOWN keeps one Enter press (down plus up) from sending
                // twice. Returning true consumes the key, so the field receives no newline.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    processSend();
                    return true;
                }
                return false;
            }
        });

        hideSoftKeyboard();
    }

    /**
     * Process the send operation, call for the ws
     */
    private void processSend() {
        // checkData runs first, so an invalid address still shows its toast while a request is
        // pending.
        if (checkData() && mPbLoading.getVisibility() != View.VISIBLE) {

            // Show Loading
            mPbLoading.setVisibility(View.VISIBLE);

            // Email
            final String email = mEtEmail.getText().toString();

            // WS
            mCompositeSubscription.add(AppObservable.bindActivity(this,
                    RestClient.getApiService().forgotPassword(email))
                    .subscribe(new BaseWsHandle<WsResponse<Message>>(this) {
                        @Override
                        public void onNext(WsResponse<Message> messageWsResponse) {
                            super.onNext(messageWsResponse);
                            // Only the dialog's button ends the screen. If data is null, no dialog
                            // appears and the user stays on the form with loading hidden.
                            if (messageWsResponse.data != null) {
                                // Passes null as the first argument, so only the server message is
                                // supplied.
                                final InfoDialog infoDialog = InfoDialog.newInstance(null, messageWsResponse.data.message);
                                infoDialog.show(getSupportFragmentManager(), "Info");
                                infoDialog.setDelegate(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Clear the Edit Text
                                        mEtEmail.setText("");
                                        //Finish current activity
                                        finish();
                                    }
                                });
                            }
                            // Hide Loading
                            mPbLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Hide Loading
                            mPbLoading.setVisibility(View.GONE);
                        }
                    }));
        }
    }

    private boolean checkData() {
        // On an invalid address, shows a short toast and returns false, and the caller sends
        // nothing.
        if (!RegisterActivity.isValidEmail(mEtEmail.getText().toString())) {
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send:
                processSend();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes the activity directly and returns true to mark the item handled.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
