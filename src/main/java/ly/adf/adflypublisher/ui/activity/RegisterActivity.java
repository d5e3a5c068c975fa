/*
 * Collects six account fields, checks only that the email is well-formed, and sends all six in one
 * register call to the API service. The request is bound to the activity and its subscription
 * joins the base activity's composite subscription. A progress bar shows while the call is in
 * flight and is hidden on both success and error. The register button and the Enter key on the
 * username field both lead to processRegister(), and the toolbar's up arrow closes the screen.
 */
package ly.adf.adflypublisher.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Patterns;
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

/**
 * Creates an account. The server checks the confirmations and the other fields; its message is
 * shown in a dialog that closes the screen.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Form fields, looked up once in init(); their text is read again on each send.
     */
    private AppCompatEditText mEtEmail;
    private AppCompatEditText mEtEmailConfirm;
    private AppCompatEditText mEtPassword;
    private AppCompatEditText mEtPasswordConfirm;
    private AppCompatEditText mEtName;
    private AppCompatEditText mEtUsername;
    private ProgressBar mPbLoading;

    /**
     * @return true if the text is a well-formed email address
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // ActionBar
        initToolbar();
        // The action bar can be null, so the title and up arrow are set only when there is one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.register));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Must run after setContentView(), since it looks up the views of that layout.
        init();

        AdflyApp.trackScreen("Register");
    }

    private void init() {
        // The button and the Enter key take the same path, so the in-flight check in
        // processRegister() guards both.
        findViewById(R.id.register).setOnClickListener(this);

        mEtEmail = (AppCompatEditText) findViewById(R.id.email);
        mEtEmailConfirm = (AppCompatEditText) findViewById(R.id.email_confirm);
        mEtPassword = (AppCompatEditText) findViewById(R.id.password);
        mEtPasswordConfirm = (AppCompatEditText) findViewById(R.id.password_confirm);
        mEtName = (AppCompatEditText) findViewById(R.id.name);
        mEtUsername = (AppCompatEditText) findViewById(R.id.username);
        mPbLoading = (ProgressBar) findViewById(R.id.progress);

        // Enter on the last field sends the form
        mEtUsername.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Enter sends, so one press does not send twice; returning
                // true consumes it, and any other key returns false so the field still handles
                // typing.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    processRegister();
                    return true;
                }
                return false;
            }
        });

        // Runs at the end of setup, once the fields are in place.
        hideSoftKeyboard();
    }

    /**
     * Process the register operation, call for the ws
     */
    private void processRegister() {
        // The visible progress bar doubles as the in-flight flag, so the button and Enter cannot
        // send twice.
        if (checkData() && mPbLoading.getVisibility() != View.VISIBLE) {

            // Show Loading
            mPbLoading.setVisibility(View.VISIBLE);

            // WS
            mCompositeSubscription.add(AppObservable.bindActivity(this,
                    RestClient.getApiService().register(
                            mEtEmail.getText().toString(),
                            mEtEmailConfirm.getText().toString(),
                            mEtPassword.getText().toString(),
                            mEtPasswordConfirm.getText().toString(),
                            mEtName.getText().toString(),
                            mEtUsername.getText().toString()))
                    .subscribe(new BaseWsHandle<WsResponse<Message>>(this) {
                        @Override
                        public void onNext(WsResponse<Message> messageWsResponse) {
                            // The base handler runs first, so its handling of the response comes
                            // before the dialog.
                            super.onNext(messageWsResponse);
                            // Without data (the server refused the form) the screen stays open;
                            // the error was shown by the base handler.
                            if (messageWsResponse.data != null) {
                                final InfoDialog infoDialog = InfoDialog.newInstance(null, messageWsResponse.data.message);
                                // The dialog is shown before its delegate is set; this is fine
                                // because the delegate is only needed on a later click.
                                infoDialog.show(getSupportFragmentManager(), "Info");
                                // The screen closes only after the user clicks in the dialog.
                                infoDialog.setDelegate(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                            }
                            // Hide Loading
                            mPbLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The base handler deals with the error; the form stays filled so the
                            // user can send again.
                            super.onError(e);
                            // Hide Loading
                            mPbLoading.setVisibility(View.GONE);
                        }
                    }));
        }
    }

    private boolean checkData() {
        // The email is the only field checked here; empty or mismatched passwords and names go to
        // the server as typed.
        if (!isValidEmail(mEtEmail.getText().toString())) {
            // The application context keeps the toast from holding on to this activity.
            Toast.makeText(getApplicationContext(), getString(R.string.invalid_email_address), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        // Only the register button has this activity as its click listener.
        switch (view.getId()) {
            case R.id.register:
                processRegister();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow just closes the screen and returns to whatever screen opened it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
