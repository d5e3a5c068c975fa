/*
 * Fills a RecyclerView from a list it shares with the caller. addAll swaps that list's contents
 * for a newly loaded ReferralsStatistics result and redraws every row. Each bind turns one entry
 * into four texts, with a zero shown for any missing field.
 */
package ly.adf.adflypublisher.ui.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.model.AdvertiserReferralStatistics;
import ly.adf.adflypublisher.model.ReferralsStatistics;
import ly.adf.adflypublisher.util.Utils;

/**
 * RecyclerView adapter for the advertiser referral statistics rows: join date, referral id, amount
 * and commission. It uses the row layout of the pop-ads referral statistics.
 */
public class AdvertiserReferralsStatisticsAdapter extends RecyclerView.Adapter<AdvertiserReferralsStatisticsAdapter.AdvertiserStatisticsViewHolder> {

    private ArrayList<AdvertiserReferralStatistics> mData;

    public AdvertiserReferralsStatisticsAdapter(ArrayList<AdvertiserReferralStatistics> list) {
        // The caller's list is kept by reference, so addAll also changes the list the caller
        // holds.
        mData = list;
    }

    public void addAll(ReferralsStatistics<AdvertiserReferralStatistics> referralsStatistics) {
        // Clearing first means each load replaces the rows instead of adding to them. A null
        // referrals list leaves no rows at all.
        mData.clear();
        if (referralsStatistics.referrals != null) {
            mData.addAll(referralsStatistics.referrals);
        }
        // The whole list may have changed, so every row is redrawn rather than reporting single
        // inserts.
        notifyDataSetChanged();
    }

    @Override
    public AdvertiserStatisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The views are looked up by the ids that the pop-ads statistics row layout defines.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_item_publish_pop_ads_statistics, parent, false);
        return new AdvertiserStatisticsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdvertiserStatisticsViewHolder holder, int position) {
        AdvertiserReferralStatistics data = mData.get(position);

        // A missing date or id shows "0", and a missing amount or commission shows "$0.00".
        // Present amounts are formatted by Utils.
        holder.mJoinDate.setText((data.getDate() != null) ? data.getDate() : "0");
        holder.mReferralId.setText((data.getId() != null) ? data.getId().toString() : "0");
        holder.mEarned.setText((data.getAmount() != null) ? Utils.numberDolarFiveDigitsCommaDefaultTreeSignZero(data.getAmount()) : "$0.00");
        holder.mCommission.setText((data.getCommission() != null) ? Utils.numberDolarFiveDigitsCommaDefaultTreeSignZero(data.getCommission()) : "$0.00");
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return mData != null ? mData.size() : 0;
    }

    class AdvertiserStatisticsViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView mJoinDate;
        AppCompatTextView mReferralId;
        AppCompatTextView mEarned;
        AppCompatTextView mCommission;

        public AdvertiserStatisticsViewHolder(View itemView) {
            super(itemView);

            mJoinDate = (AppCompatTextView) itemView.findViewById(R.id.join_date_tv);
            mReferralId = (AppCompatTextView) itemView.findViewById(R.id.referral_id_tv);
            mEarned = (AppCompatTextView) itemView.findViewById(R.id.earnet_tv);
            mCommission = (AppCompatTextView) itemView.findViewById(R.id.commission_tv);
        }
    }
}
