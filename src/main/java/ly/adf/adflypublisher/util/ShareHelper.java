package ly.adf.adflypublisher.util;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

    /**
     * Offers text to the apps that can send plain text, through the system chooser.
     */
    public static void invoke(Activity activity, String text) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(sendIntent, null));
    }
}
