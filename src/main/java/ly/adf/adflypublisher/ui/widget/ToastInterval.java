package ly.adf.adflypublisher.ui.widget;

import android.content.Context;

import ly.adf.adflypublisher.rest.BaseWsHandle;

/**
 * Short toast that shares its rate limit with the web service error toasts: a message within
 * the interval of the last one is dropped.
 */
public class ToastInterval {

    public static void showToast(Context context, CharSequence text) {
        BaseWsHandle.showMessageIfIntervalOk(context, text);
    }
}
