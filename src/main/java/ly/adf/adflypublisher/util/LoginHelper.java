package ly.adf.adflypublisher.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crittercism.app.Crittercism;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.cache.ProfileCache;
import ly.adf.adflypublisher.model.Auth;
import ly.adf.adflypublisher.model.Profile;
import ly.adf.adflypublisher.rest.BaseWsHandle;
import ly.adf.adflypublisher.rest.Parameters;
import ly.adf.adflypublisher.rest.RestClient;
import ly.adf.adflypublisher.rest.model.WsResponse;
import ly.adf.adflypublisher.ui.activity.BaseActivity;

import rx.Observable;
import rx.functions.Func1;

/**
 * Helper class to deal with stuff that needs to be done when logging in
 */
public class LoginHelper {

	/**
	 * Set once OK is pressed and never reset, so the terms dialog appears at most once per helper.
	 */
	private boolean isTermsAccepted = false;
	private Activity activity;
	private AdflyApp application;
	private GoogleSignInClient googleClient;
	private ProgressBar progressBar;

	/**
	 * Constructor
	 */
	public LoginHelper(Activity activity, AdflyApp application, GoogleSignInClient googleClient, ProgressBar progressBar) {
		this.activity = activity;
		this.application = application;
		this.googleClient = googleClient;
		this.progressBar = progressBar;
	}

	/**
	 * Get the function to deal with the login
	 */
	public Func1<WsResponse<Auth>, Observable<WsResponse<Profile>>> getLoginFunc(int requestCode) {
		// Returns the profile request only when login gave a user id above zero. Every other path
		// returns null.
		return (WsResponse<Auth> wsResponse) -> {

			// Handle any errors in the response
			BaseWsHandle.processResponse(wsResponse, activity);

			// If some data was returned.
			if (wsResponse.data != null && wsResponse.data.userId > 0) {
				// The app's own auth is stored next, so the Google session is ended and the next
				// Google sign-in starts fresh.
				googleClient.signOut();

				// Save the auth info.
				application.setAuth(wsResponse.data);

				// Attempt to get profile.
				// The profile response is handled by the handle from getWsLoginHandle
				return RestClient.getApiService().profile(Parameters.getHmac(null, wsResponse.data));
			} else {
				// if the terms and conditions weren't accepted (error code 32)
				if (wsResponse.errors != null && wsResponse.errors.size() == 1 && wsResponse.errors.get(0).code == ly.adf.adflypublisher.rest.model.Error.ERR_TERMS_MUST_BE_ACCEPTED_ERROR && isTermsAccepted() == false) {
					// Reached only for exactly one error with code 32 before the terms were
					// accepted. Any other failure takes the else branch.
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
					View dialogView = activity.getLayoutInflater().inflate(R.layout.dalog_google_signup_accept_terms, null);
					dialogBuilder.setView(dialogView);
					AlertDialog alertDialog = dialogBuilder.create();

					//If the dialog is cancelled, sign out
					alertDialog.setOnCancelListener(dialog -> googleClient.signOut());

					// Show the dialog
					alertDialog.show();

					// Set TOC link
					TextView textGoogleSignUpAcceptTerms = (TextView) dialogView.findViewById(R.id.textGoogleSignUpAcceptTerms);
					prepareTocTextView(textGoogleSignUpAcceptTerms);

					final Button okButton = (Button) dialogView.findViewById(R.id.buttonGoogleSignUpAcceptTermsOk);
					// OK restarts Google sign-in, and the result returns to the activity under
					// RC_SIGN_IN. The flag keeps this dialog from showing again on the retry.
					okButton.setOnClickListener((View v) -> {
						// Start google intent
						startGoogleSignInIntent(requestCode);

						// Toggle a flag to signal that the terms were accepted
						isTermsAccepted = true;

						// Close the dialog
						alertDialog.dismiss();
					});
				} else {
					// Any other failure only ends the Google session and stops the spinner.
					googleClient.signOut();
					progressBar.setVisibility(View.GONE);
				}
			}

			return null;
		};
	}

	/**
	 * Get whether the terms and conditions were accepted
	 */
	public boolean isTermsAccepted() {
		return isTermsAccepted;
	}

	/**
	 * Get the web service handle to deal with a successful login
	 */
	public BaseWsHandle<WsResponse<Profile>> getWsLoginHandle() {
		return new BaseWsHandle<WsResponse<Profile>>(activity) {
			@Override
			public void onNext(WsResponse<Profile> response) {

				super.onNext(response);

				if (response.data != null) {
					googleClient.signOut();

					try {
						ProfileCache profileCache = ProfileCache.getInstance(application.getApplicationContext());
						// Stored under the key "profile"; readers must use the same key. A cache
						// failure is reported and does not stop the redirect below.
						profileCache.put("profile", response.data);
					} catch (Exception ex) {
						Crittercism.logHandledException(ex);
						ex.printStackTrace();
					}
				}

				// Redirect if the user is now authenticated
				checkAuthenticatedAndRedirect();

				// Hide the progress bar
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable error) {
				// handle the web service errors
				super.onError(error);
				googleClient.signOut();

				// Redirect is still checked on error, since auth was already stored before the
				// profile request.
				checkAuthenticatedAndRedirect();

				// Hide the progress bar
				progressBar.setVisibility(View.GONE);
			}
		};
	}

	/**
	 * Redirect the user to another screen.
	 */
	public void checkAuthenticatedAndRedirect() {
		if (application.isAuthenticated()) {
			// A host that is not a BaseActivity is finished without starting the next screen.
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).startSingleActivity(application.getAfterLoginClass());
			}
			activity.finish();
		}
	}

	/**
	 * Format the toc text and make it link to the terms of service.
	 */
	public void prepareTocTextView(final TextView tocTextView) {
		final String toc = activity.getString(R.string.toc);
		tocTextView.setText(Html.fromHtml(toc));
		tocTextView.setOnClickListener((View v) -> {
			final Intent tosIntent = Utils.getBrowserIntent("https://adf.ly/terms");
			// With a null intent the tap has no effect.
			if (tosIntent != null) {
				activity.startActivity(tosIntent);
			}
		});
	}

	/**
	 * Start the google sign in intent.
	 */
	public void startGoogleSignInIntent(int requestCode) {
		Intent signInIntent = googleClient.getSignInIntent();
		activity.startActivityForResult(signInIntent, requestCode);
	}
}
