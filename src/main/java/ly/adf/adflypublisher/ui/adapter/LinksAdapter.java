package ly.adf.adflypublisher.ui.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.app.AdflyApp;
import ly.adf.adflypublisher.model.Url;
import ly.adf.adflypublisher.util.CurrencyHelper;

/**
 * Rows of the links list: title, short link, target site, visits and earnings, and a menu of
 * actions (R.menu.link_row_menu). Taps on the short link and the site and the menu choices go to
 * the callbacks.
 */
public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.ViewHolder> {

    public interface LinksAdapterCallbacks {
        /**
         * @param view the tapped view, R.id.link or R.id.site
         */
        void onViewClicked(Url url, View view);

        void onMenuOption(Url url, MenuItem item);
    }

    /**
     * The caller's list, kept by reference: the caller changes it and then notifies.
     */
    private final List<Url> mItems;
    private final LinksAdapterCallbacks mCallbacks;
    private final AdflyApp mApplication;

    public LinksAdapter(List<Url> items, LinksAdapterCallbacks callbacks, AdflyApp application) {
        mItems = items;
        mCallbacks = callbacks;
        mApplication = application;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_link, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Url url = mItems.get(position);
        holder.mUrl = url;

        holder.mTitle.setText(url.title);
        holder.mTitle.setVisibility(TextUtils.isEmpty(url.title) ? View.GONE : View.VISIBLE);
        holder.mLink.setText(url.getShortUrl(mApplication.getAuth()));
        holder.mSite.setText(url.url);
        holder.mVisits.setText(holder.itemView.getContext().getString(R.string.views_value, url.visits));
        holder.mEarnings.setText(holder.itemView.getContext().getString(R.string.earnings_value,
                CurrencyHelper.formatCurrency5(url.earnings)));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatTextView mTitle;
        AppCompatTextView mLink;
        AppCompatTextView mSite;
        AppCompatTextView mVisits;
        AppCompatTextView mEarnings;
        View mMore;
        /**
         * The row's item, set on bind. Adapter positions would count the wrapper's headers.
         */
        Url mUrl;

        ViewHolder(View itemView) {
            super(itemView);

            mTitle = (AppCompatTextView) itemView.findViewById(R.id.title);
            mLink = (AppCompatTextView) itemView.findViewById(R.id.link);
            mSite = (AppCompatTextView) itemView.findViewById(R.id.site);
            mVisits = (AppCompatTextView) itemView.findViewById(R.id.visits);
            mEarnings = (AppCompatTextView) itemView.findViewById(R.id.earnings);
            mMore = itemView.findViewById(R.id.more);

            mLink.setOnClickListener(this);
            mSite.setOnClickListener(this);
            mMore.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mUrl == null || mCallbacks == null) return;

            if (v.getId() == R.id.more) {
                showMenu(v);
            } else {
                mCallbacks.onViewClicked(mUrl, v);
            }
        }

        private void showMenu(View anchor) {
            // The row's item is captured now, so a rebind while the menu is open does not change
            // which link the choice applies to.
            final Url url = mUrl;
            PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
            popup.inflate(R.menu.link_row_menu);
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mCallbacks.onMenuOption(url, item);
                    return true;
                }
            });
            popup.show();
        }
    }
}
