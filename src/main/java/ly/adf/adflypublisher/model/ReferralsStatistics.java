/*
 * Generic Gson envelope for a referral list of element type T, plus the grand totals. Because of
 * type erasure, Gson needs a TypeToken naming the concrete T, or the elements parse as maps. The
 * boxed totals stay null when their keys are absent.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReferralsStatistics<T> {

    public ArrayList<T> referrals;

    @SerializedName("grandTotalReferralsCount")
    public Integer grandTotalReferralsCount;

    @SerializedName("grandTotalPopadReferralsCommission")
    public Float grandTotalPopadReferralsCommission;

    @SerializedName("grandTotalAdvertiserReferralsCommission")
    public Float grandTotalAdvertiserReferralsCommission;

    @SerializedName("grandTotalPublisherReferralsCommission")
    public Float grandTotalPublisherReferralsCommission;
}
