/*
 * Gson model that splits a referral commission into total, publisher, advertiser and pop-ad parts,
 * each a float that is 0 when its key is absent.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class Commission {

    @SerializedName("total")
    public float total;

    @SerializedName("publishers")
    public float publishers;

    @SerializedName("advertisers")
    public float adveriser;

    @SerializedName("popads")
    public float popads;
}
