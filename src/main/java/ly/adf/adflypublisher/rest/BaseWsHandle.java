/*
 * Base RxJava Observer for web-service calls that turns network failures and server-reported
 * errors into short Toast messages. The time of the last toast is static, so all handlers share
 * one limit of at most one toast per three seconds. The Context is held through a weak reference,
 * and when it has been collected, messages are silently skipped.
 */
package ly.adf.adflypublisher.rest;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.rest.model.WsResponse;

import retrofit.RetrofitError;

import rx.Observer;

public class BaseWsHandle<T> implements Observer<T> {

    private static final long TOAST_INTERVAL_MILLIS = 3000;
    /**
     * Shared by every instance and starts at 0, so the first message after launch is always shown.
     */
    private static long sLastToastTime;
    /**
     * A weak reference does not keep the Context from being garbage-collected while a request is
     * still pending.
     */
    private WeakReference<Context> mCtx;

    public BaseWsHandle(Context ctx) {
        mCtx = new WeakReference<Context>(ctx);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Only network failures produce a toast; HTTP and conversion errors pass through silently.
        if (e instanceof RetrofitError) {
            if (((RetrofitError) e).getKind() == RetrofitError.Kind.NETWORK) {
                if (mCtx.get() != null) {
                    showMessageIfIntervalOk(mCtx.get(), mCtx.get().getText(R.string.network_error));
                }
            }
        }
    }

    @Override
    public void onNext(T response) {
        // Values that are not a WsResponse are ignored, and a collected Context arrives as null,
        // which showMessageIfIntervalOk skips.
        if (response instanceof WsResponse) {
            processResponse((WsResponse)response, mCtx.get());
        }
    }

    public static void processResponse(WsResponse wsResponse, final Context ctx) {
        if (wsResponse.errors != null && wsResponse.errors.size() > 0) {
            // Only the first error's message is shown, even when the response carries several.
            final String msg = ((ly.adf.adflypublisher.rest.model.Error) wsResponse.errors.get(0)).msg;
            showMessageIfIntervalOk(ctx, msg);
        }
    }

    public static void showMessageIfIntervalOk(Context context, CharSequence text) {
        if (context != null) {
            // Example: last toast at 10000 ms, a call at 12500 ms is dropped (2500 < 3000), and a
            // call at 13000 ms is shown and resets the time.
            if (System.currentTimeMillis() - sLastToastTime >= TOAST_INTERVAL_MILLIS) {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                sLastToastTime = System.currentTimeMillis();
            }
        }
    }

}
