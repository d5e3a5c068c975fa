/*
 * A dialog that lets the user pick one short-URL domain from the local database. onCreateDialog
 * builds the list on an empty mDomains shared with the adapter, then loadDomainsFromDb fills it
 * off the main thread. A tap comes back through the Communicator method onItemClick, which passes
 * the chosen ShortDomain to the optional Callbacks and closes the dialog. Every query subscription
 * is also held in a CompositeSubscription, and onDestroy cancels them all.
 */
package ly.adf.adflypublisher.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.db.DbDataHelper;
import ly.adf.adflypublisher.model.ShortDomain;
import ly.adf.adflypublisher.ui.adapter.ShortUrlAdapter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ChooseShrinkDomainDialog extends DialogFragment implements ShortUrlAdapter.Communicator {

    /** Interface for callback from this dialog; */
    public interface Callbacks {

        /** Call when url domain was selected; */
        void onItemClick(ShortDomain domain);
    }

    public static final String TAG = "ChooseShrinkDomainDialog";

    private Callbacks mCallbacks;

    private CompositeSubscription mCompositeSubscription;
    /**
     * The most recent database subscription. It is also stored in mCompositeSubscription.
     */
    private Subscription mLastDbSubscription;

    private ShortUrlAdapter mAdapter;

    private ArrayList<ShortDomain> mDomains;

    /**
     * The arguments bundle is empty because the dialog takes no parameters.
     */
    public static ChooseShrinkDomainDialog newInstance() {
        Bundle args = new Bundle();

        ChooseShrinkDomainDialog fragment = new ChooseShrinkDomainDialog();
        fragment.setArguments(args);

        return fragment;
    }

    public ChooseShrinkDomainDialog() {
        mLastDbSubscription = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // No parent is given because the AlertDialog places the view itself through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_shrink_domain, null);

        // Created before loadDomainsFromDb(), which adds its subscription to it. It is released in
        // onDestroy().
        mCompositeSubscription = new CompositeSubscription();

        // Setup RecyclerView with Adapter;
        RecyclerView rvDomains = (RecyclerView) view.findViewById(R.id.domain_list_rv);
        // The adapter shares this same list, so filling it and then calling notifyDataSetChanged
        // updates the rows.
        mDomains = new ArrayList<>();
        mAdapter = new ShortUrlAdapter(mDomains, this);
        rvDomains.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvDomains.setAdapter(mAdapter);

        builder.setView(view);

        loadDomainsFromDb();

        return builder.create();
    }

    /**
     * Load domains from DB;
     */
    private void loadDomainsFromDb() {
        // Builds the query text for the short_url_domains table. That table name is also passed to
        // createQuery below.
        String domainsQuery = DbDataHelper.getQuery("short_url_domains", null, null, null, null, null);

        if (mLastDbSubscription != null && mLastDbSubscription.isUnsubscribed()) {
            mLastDbSubscription.unsubscribe();
        }
        // The query runs on the io scheduler and its rows are mapped to ShortDomain objects by
        // MAP_SHORT_DOMAINS. Results are delivered on the main thread, so the list and adapter are
        // only touched on the UI thread.
        mLastDbSubscription = AdflyApp.getInstance().getDb()
                .createQuery("short_url_domains", domainsQuery)
                .map(DbDataHelper.MAP_SHORT_DOMAINS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(domains -> {
                    Timber.v("------- URLs from DB ");
                    mDomains.clear();
                    mDomains.addAll(domains);
                    mAdapter.notifyDataSetChanged();
                    // Unsubscribes after handling a result, so only the first list delivered is
                    // applied.
                    mLastDbSubscription.unsubscribe();
                });

        // Added so that onDestroy also cancels the query if no result has arrived yet.
        mCompositeSubscription.add(mLastDbSubscription);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, no pending query result can reach mDomains or the adapter.
        mCompositeSubscription.unsubscribe();
    }

    public void setCallbacks(Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    public void onItemClick(View v, int position) {
        // Callbacks are optional. The dialog closes on every tap either way.
        if (mCallbacks != null)
            mCallbacks.onItemClick(mAdapter.getItemByPosition(position));

        dismiss();
    }
}
