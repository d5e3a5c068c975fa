package ly.adf.adflypublisher.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows fixed header views before its items and footer views
 * after them. Every header and footer has a view type of its own. Callers that change the wrapped
 * adapter's data call notifyChange().
 */
public class Bookends<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header i has the view type HEADER_VIEW_TYPE + i, footer i FOOTER_VIEW_TYPE + i; both ranges
     * lie far below the types of the wrapped adapter, which are usually 0 or small.
     */
    private static final int HEADER_VIEW_TYPE = Integer.MIN_VALUE;
    private static final int FOOTER_VIEW_TYPE = Integer.MIN_VALUE / 2;

    private final T mBase;
    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();

    public Bookends(T base) {
        mBase = base;
    }

    public void addHeader(View view) {
        mHeaders.add(view);
        notifyItemInserted(mHeaders.size() - 1);
    }

    public void addFooter(View view) {
        mFooters.add(view);
        notifyItemInserted(getItemCount() - 1);
    }

    /**
     * Redraws everything; for callers that changed the wrapped adapter's data directly.
     */
    public void notifyChange() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mHeaders.size() + mBase.getItemCount() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = mHeaders.size();
        if (position < headers) {
            return HEADER_VIEW_TYPE + position;
        }
        int baseCount = mBase.getItemCount();
        if (position < headers + baseCount) {
            return mBase.getItemViewType(position - headers);
        }
        return FOOTER_VIEW_TYPE + position - headers - baseCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= HEADER_VIEW_TYPE && viewType < HEADER_VIEW_TYPE + mHeaders.size()) {
            return new BookendHolder(mHeaders.get(viewType - HEADER_VIEW_TYPE));
        }
        if (viewType >= FOOTER_VIEW_TYPE && viewType < FOOTER_VIEW_TYPE + mFooters.size()) {
            return new BookendHolder(mFooters.get(viewType - FOOTER_VIEW_TYPE));
        }
        return mBase.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = mHeaders.size();
        // Headers and footers are fixed views: nothing to bind.
        if (position >= headers && position < headers + mBase.getItemCount()) {
            mBase.onBindViewHolder(holder, position - headers);
        }
    }

    private static class BookendHolder extends RecyclerView.ViewHolder {
        BookendHolder(View itemView) {
            super(itemView);
        }
    }
}
