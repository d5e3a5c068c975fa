/*
 * Binds each announcement of a caller-owned list to a row of rv_item_announcement, showing title
 * and date as plain text and the description as HTML. Each holder looks up its three text views
 * once and makes the description's links tappable, so binding only sets text.
 */
package ly.adf.adflypublisher.ui.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.model.Announcement;

/**
 * Rows of the announcements list: title, date and text.
 */
public class AnnouncementsAdapter extends RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder> {

    /**
     * The caller's list, kept by reference: the caller changes it and then notifies.
     */
    private final List<Announcement> mItems;

    public AnnouncementsAdapter(List<Announcement> items) {
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_item_announcement, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is an index into the caller's list, which must match what the adapter was
        // last told.
        Announcement announcement = mItems.get(position);

        // A null title or date shows as empty text.
        holder.mTitle.setText(announcement.title);
        holder.mDate.setText(announcement.date);
        // The text may carry HTML markup (links, line breaks).
        holder.mDescription.setText(TextUtils.isEmpty(announcement.description)
                ? "" : Html.fromHtml(announcement.description));
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows; the list itself must not be null.
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView mTitle;
        AppCompatTextView mDate;
        AppCompatTextView mDescription;

        ViewHolder(View itemView) {
            super(itemView);

            mTitle = (AppCompatTextView) itemView.findViewById(R.id.title);
            mDate = (AppCompatTextView) itemView.findViewById(R.id.date);
            mDescription = (AppCompatTextView) itemView.findViewById(R.id.description);
            // Without this movement method, the links that Html.fromHtml() builds would show but
            // not react to taps.
            mDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
