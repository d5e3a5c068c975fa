/*
 * Signs a user in with email and password or with a Google account, then loads the profile through
 * a chain built by LoginHelper. init creates loginHelper, the auth-to-profile mapping and the
 * shared result handler, so it must run first in onCreate. Both login paths pass their auth
 * response through mLoginProfileMap and into the same mWsHandle. Users who are already
 * authenticated are sent on by checkAuthenticatedAndRedirect, and the screen is not tracked for
 * them. The progress bar doubles as the in-flight flag for password logins.
 */
package ly.adf.adflypublisher.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.model.Auth;
import ly.adf.adflypublisher.model.Profile;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.util.GoogleHelper;
import ly.adf.adflypublisher.util.LoginHelper;

import rx.Observable;
import rx.android.app.AppObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getCanonicalName();
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult. The same code is
     * also given to getLoginFunc.
     */
    private static final int RC_SIGN_IN = 56323;
    /**
     * Static, so the toast throttle is shared by every instance of this screen in the process.
     */
    private static long sLastToastTime;

    private AppCompatEditText mEtEmail;
    private AppCompatEditText mEtPassword;
    private ProgressBar mPbLoading;

    /**
     * Built once in init. It maps the auth response to a profile request.
     */
    private Func1<WsResponse<Auth>, Observable<WsResponse<Profile>>> mLoginProfileMap = null;
    /**
     * A single handler instance that both password and Google logins subscribe.
     */
    private BaseWsHandle<WsResponse<Profile>> mWsHandle = null;
    private GoogleSignInClient mGoogleSignInClient;
    private LoginHelper loginHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        init();

        // Needs loginHelper, so it must come after init.
        loginHelper.checkAuthenticatedAndRedirect();
        if (!mApplication.isAuthenticated()) {
            // the Login screen is not tracked when the user is already authenticated
            AdflyApp.trackScreen("Login");
        }
    }


    private void init() {
        final SignInButton signInButton = (SignInButton) findViewById(R.id.google_sign_in_button);
        GoogleHelper.setGoogleButtonText(signInButton, getResources().getString(R.string.google_signin));
        signInButton.setOnClickListener(this);

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);

        mEtEmail = (AppCompatEditText) findViewById(R.id.email);
        mEtPassword = (AppCompatEditText) findViewById(R.id.password);
        mPbLoading = (ProgressBar) findViewById(R.id.progress);

        // Listen for Enter key press for ease of use
        mEtPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN triggers a login, so one Enter press sends a single request.
                // Consuming the key keeps it out of the password field.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    processLogin();
                    return true;
                }
                return false;
            }
        });

        hideSoftKeyboard();


        // This client is shared with loginHelper, which starts the sign-in intent.
        mGoogleSignInClient = GoogleHelper.getGoogleSignInClient(this);

        loginHelper = new LoginHelper(this, mApplication, mGoogleSignInClient, mPbLoading);

        // Define common map from Login Response to Profile Response
        mLoginProfileMap = loginHelper.getLoginFunc(RC_SIGN_IN);

        mWsHandle = loginHelper.getWsLoginHandle();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                processLogin();
                break;
            case R.id.forgot_password:
                startSingleActivity(ForgotPasswordActivity.class);
                break;
            case R.id.register:
                startSingleActivity(RegisterActivity.class);
                break;
            case R.id.google_sign_in_button:
                googleSignIn();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // Results with any other request code are left to the superclass.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not succeed. That case only logs
                // the status code and sends no request.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                String idToken = account.getIdToken();


                // The terms flag is sent to the service as 1 when accepted and 0 otherwise.
                mCompositeSubscription.add(AppObservable.bindActivity(this,
                        RestClient.getApiService().authGoogle(idToken, loginHelper.isTermsAccepted() ? 1 : 0))
                        .flatMap(mLoginProfileMap)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(mWsHandle));


            } catch (ApiException e) {
                Log.w(TAG, "googleSignInResult:failed code=" + e.getStatusCode());
            }
        }
    }


    private void googleSignIn() {
        loginHelper.startGoogleSignInIntent(RC_SIGN_IN);
    }

    /**
     * @return true if e-mail and password are not empty
     */
    private boolean hasRequiredData() {
        // Only checks that the fields are non-empty. No email format check happens on this screen.
        if (TextUtils.isEmpty(mEtEmail.getText().toString())
                || TextUtils.isEmpty(mEtPassword.getText().toString()))
            return false;

        return true;
    }

    /**
     * Process the login operation, call for the ws
     */
    private void processLogin() {
        // If the fields are filled but a request is pending, neither branch runs and the tap is
        // ignored.
        if (hasRequiredData() && mPbLoading.getVisibility() != View.VISIBLE) {

            // Show Loading
            mPbLoading.setVisibility(View.VISIBLE);

            // Email and Password
            final String email = mEtEmail.getText().toString();
            final String password = mEtPassword.getText().toString();

            // WS
            mCompositeSubscription.add(AppObservable.bindActivity(this,
                    RestClient.getApiService().auth(email, password))
                    .flatMap(mLoginProfileMap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mWsHandle));
        } else if (!hasRequiredData()) {
            // Shows the missing-data toast at most once per 3000 ms. For example, after a toast at
            // 10000 ms, a tap at 11500 ms (1500 elapsed) is silent but one at 13000 ms shows it
            // again.
            if ((System.currentTimeMillis() - sLastToastTime) >= 3000) {
                sLastToastTime = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.enter_email_and_password), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
