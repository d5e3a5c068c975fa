/*
 * Model of one pop-ad publisher referral, set once through the constructor or by Gson and exposed
 * only through getters. The keys "referer_url" and "comission" are mapped by annotation, so the
 * server's spelling, not the field names, controls parsing.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class PublishPopAdsReferralStatistics {

    private Long id;
    private Double earnings;
    private String date;

    @SerializedName("referer_url")
    private String referredUrl;

    @SerializedName("comission")
    private Double commission;

    private Boolean banned;

    /**
     * The arguments are positional and several share a type (two Strings, two Doubles), so
     * swapping them still compiles; referedUrl is stored in referredUrl.
     */
    public PublishPopAdsReferralStatistics(Long id, Double earnings, String date, String referedUrl, Double commission, Boolean banned) {
        this.id = id;
        this.earnings = earnings;
        this.date = date;
        this.referredUrl = referedUrl;
        this.commission = commission;
        this.banned = banned;
    }

    public Long getId() {
        return id;
    }

    public Double getEarnings() {
        return earnings;
    }

    public String getDate() {
        return date;
    }

    public String getReferredUrl() {
        return referredUrl;
    }

    public Double getCommission() {
        return commission;
    }

    public Boolean getBanned() {
        return banned;
    }
}
