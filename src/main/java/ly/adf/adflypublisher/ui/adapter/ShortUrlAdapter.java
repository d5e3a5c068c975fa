/*
 * Lists short-URL domains in a RecyclerView, one text view per row showing the domain name. A tap
 * on that text is passed to the Communicator together with the row's adapter position. The
 * listener can then call getItemByPosition to map the position back to the ShortDomain. The
 * adapter reads the caller's list directly, so callers change that list and then notify the
 * adapter.
 */
package ly.adf.adflypublisher.ui.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.model.ShortDomain;

public class ShortUrlAdapter extends RecyclerView.Adapter<ShortUrlAdapter.ViewHolder> {

    /**
     * Interface that is needed to handle ItemClick in activities and fragments;
     */
    public interface Communicator {

        void onItemClick(View v, int position);
    }

    /**
     * The initial empty list is always replaced by the constructor argument.
     */
    private ArrayList<ShortDomain> mItems = new ArrayList<>();

    private Communicator mCommunicator;

    public ShortUrlAdapter(ArrayList<ShortDomain> items, Communicator communicator) {
        mCommunicator = communicator;
        mItems = items;
    }

    /**
     * Uses ArrayList.get, so a position outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public ShortDomain getItemByPosition(int position) {
        return mItems.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_shorten_domain, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShortDomain receivedDomain = mItems.get(position);
        holder.tvUrl.setText(receivedDomain.domainName);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        AppCompatTextView tvUrl;

        ViewHolder(View itemView) {
            super(itemView);

            tvUrl = (AppCompatTextView) itemView.findViewById(R.id.tv_domain);
            // Only the text view is clickable, not the whole row.
            tvUrl.setOnClickListener(this);
        }

        /**
         * Call when view is clicked;
         */
        @Override
        public void onClick(View v) {
            // With no Communicator set, taps are ignored. The current adapter position is passed
            // exactly as getAdapterPosition returns it.
            if (mCommunicator != null) mCommunicator.onItemClick(v, getAdapterPosition());
        }
    }
}
