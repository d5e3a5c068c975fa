package ly.adf.adflypublisher.ui.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.bus.ScopedBus;

import rx.subscriptions.CompositeSubscription;

/**
 * Shared base of the screens' fragments: the application, the scoped bus tied to resume/pause, and
 * subscriptions cancelled on destroy, as BaseActivity does for activities.
 */
public class BaseFragment extends Fragment {

    private final ScopedBus mScopedBus = new ScopedBus();
    protected AdflyApp mApplication;
    /**
     * Subscriptions added by subclasses are cancelled in onDestroy. Once unsubscribed, RxJava
     * cancels anything added later straight away.
     */
    protected CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mApplication = (AdflyApp) context.getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between resume and pause, so bus events reach only visible fragments.
        mScopedBus.register(this);
        mScopedBus.resumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScopedBus.unregister(this);
        mScopedBus.paused();
    }

    @Override
    public void onDestroy() {
        // Cancelled before super.onDestroy so no callback arrives for a destroyed fragment.
        mCompositeSubscription.unsubscribe();
        super.onDestroy();
    }

    protected void hideSoftKeyboard() {
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
