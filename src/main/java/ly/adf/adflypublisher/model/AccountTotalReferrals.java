/*
 * Gson model of the referral totals: a commission breakdown and the referral count, which is 0 if
 * the key is absent.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class AccountTotalReferrals {

    @SerializedName("commission")
    public Commission commission;

    @SerializedName("count")
    public int count;
}
