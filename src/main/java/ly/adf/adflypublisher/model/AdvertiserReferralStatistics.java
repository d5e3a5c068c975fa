/*
 * Model of one advertiser referral row that is never changed after creation: it is filled by the
 * constructor or by Gson and read only through getters. Several JSON keys differ from the field
 * names, so the SerializedName values decide parsing.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class AdvertiserReferralStatistics {

    private Long id;

    @SerializedName("user_id")
    private Integer userId;

    private String date;
    private Double amount;
    private String status;

    @SerializedName("referer_url")
    private String referredUrl;

    private Boolean banned;

    /**
     * The annotation, not the field name, decides the key, so Gson reads this value from
     * "comission".
     */
    @SerializedName("comission")
    private Double commission;

    /**
     * Has no annotation, so Gson reads it only from a key spelled exactly isFinished.
     */
    private Boolean isFinished;

    public AdvertiserReferralStatistics(Long id, Integer userId, String date, Double amount, String status, String referredUrl, Boolean banned, Double commission, Boolean isFinished) {
        this.id = id;
        this.userId = userId;
        this.date = date;
        this.amount = amount;
        this.status = status;
        this.referredUrl = referredUrl;
        this.banned = banned;
        this.commission = commission;
        this.isFinished = isFinished;
    }

    public Long getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public Double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getReferredUrl() {
        return referredUrl;
    }

    public Boolean getBanned() {
        return banned;
    }

    public Double getCommission() {
        return commission;
    }

    /**
     * The getter is named getFinished and returns the boxed value, which may be null.
     */
    public Boolean getFinished() {
        return isFinished;
    }
}
