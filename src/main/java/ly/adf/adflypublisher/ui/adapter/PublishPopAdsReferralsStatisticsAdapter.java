/*
 * Shows a table of referral statistics in a RecyclerView, one row per referral with its join date,
 * referral id, earnings and commission. The adapter works directly on the list handed to its
 * constructor, and addAll refills that same list and redraws every row. The nested
 * SimpleDividerItemDecoration is attached separately to the RecyclerView and paints a horizontal
 * divider drawable under every child currently on screen.
 */
package ly.adf.adflypublisher.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.model.PublishPopAdsReferralStatistics;
import ly.adf.adflypublisher.model.ReferralsStatistics;
import ly.adf.adflypublisher.util.Utils;

public class PublishPopAdsReferralsStatisticsAdapter extends RecyclerView.Adapter<PublishPopAdsReferralsStatisticsAdapter.PublishStatisticsViewHolder> {

    /**
     * The caller's own list object, not a copy, so addAll also changes the list the caller holds.
     * getItemCount tolerates null here, but addAll and onBindViewHolder need a non-null list.
     */
    private ArrayList<PublishPopAdsReferralStatistics> mData;

    public PublishPopAdsReferralsStatisticsAdapter(ArrayList<PublishPopAdsReferralStatistics> list) {
        mData = list;
    }

    /**
     * Clears before adding, so the rows become exactly referralsStatistics.referrals. An empty
     * referrals list leaves an empty table, and notifyDataSetChanged then rebinds every visible
     * row.
     */
    public void addAll(ReferralsStatistics referralsStatistics) {
        mData.clear();
        mData.addAll(referralsStatistics.referrals);
        notifyDataSetChanged();
    }

    @Override
    public PublishStatisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_publish_pop_ads_statistics, parent, false);
        return new PublishStatisticsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PublishStatisticsViewHolder holder, int position) {
        PublishPopAdsReferralStatistics data = mData.get(position);

        // Every field has a placeholder for null: "0" for date and id, "$0.00" for money. Each
        // branch always sets text, so a recycled row never keeps its previous item's values.
        holder.mJoinDate.setText((data.getDate() != null) ? data.getDate() : "0");
        holder.mReferralId.setText((data.getId() != null) ? data.getId().toString() : "0");
        // Earnings and commission are turned into doubles and formatted by the same Utils call, so
        // both columns look alike.
        holder.mEarned.setText((data.getEarnings() != null) ? Utils.numberDolarFiveDigitsCommaDefaultTreeSignZero(data.getEarnings().doubleValue()) : "$0.00");
        holder.mCommission.setText((data.getCommission() != null) ? Utils.numberDolarFiveDigitsCommaDefaultTreeSignZero(data.getCommission().doubleValue()) : "$0.00");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Looks up the four text views once per inflated row so binding only sets text.
     */
    class PublishStatisticsViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView mJoinDate;
        AppCompatTextView mReferralId;
        AppCompatTextView mEarned;
        AppCompatTextView mCommission;

        public PublishStatisticsViewHolder(View itemView) {
            super(itemView);

            mJoinDate = (AppCompatTextView) itemView.findViewById(R.id.join_date_tv);
            mReferralId = (AppCompatTextView) itemView.findViewById(R.id.referral_id_tv);
            mEarned = (AppCompatTextView) itemView.findViewById(R.id.earnet_tv);
            mCommission = (AppCompatTextView) itemView.findViewById(R.id.commission_tv);
        }
    }

    /**
     * Static, so it can be created with only a Context and no adapter instance.
     */
    public static class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.divider_horizontal_gray);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The divider spans the parent's width inside its left and right padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Loops over attached child views only, not over all adapter items, so each pass draws
            // just the visible dividers.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts below the child's bottom margin and is as tall as the
                // drawable. For example, child bottom 120, margin 4 and intrinsic height 2 give a
                // divider from y 124 to 126.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }
}
