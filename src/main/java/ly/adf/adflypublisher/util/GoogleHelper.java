package ly.adf.adflypublisher.util;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;

import ly.adf.adflypublisher.R;

/**
 * Helper class for some Google sign in stuff
 */
public class GoogleHelper {

	private static final String TAG = "GoogleHelper";

	/**
	 * Get the google sign in client.
	 */
	public static GoogleSignInClient getGoogleSignInClient(Activity context) {

		// requestIdToken makes sign-in return an ID token issued for this server client id, along
		// with the account id and email.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(context.getResources().getString(R.string.goolge_server_client_id))
				.requestId()
				.requestEmail()
				.build();

		return GoogleSignIn.getClient(context, gso);
	}

	/**
	 * Set the text of the google sign in button.
	 *
	 * @param signInButton the sign in button
	 * @param buttonText       the text to show
	 */
	public static void setGoogleButtonText(SignInButton signInButton, String buttonText) {
		// The first child of the button is its text view
		try {
			((TextView) signInButton.getChildAt(0)).setText(buttonText);
		} catch (Exception ex) {
			// A layout whose first child is missing or not a TextView lands here. The button keeps
			// its default text and nothing is thrown.
			Log.e(TAG, ex.getMessage(), ex);
		}
	}
}
