/*
 * Monthly publisher statistics with a per-day list; the two helpers derive a month total and a
 * single day from that list.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PublisherStat {

    public String month;
    public long visitors;

    @SerializedName("avgCpm")
    public float avgCpm;

    public double earned;
    public ArrayList<PublisherStatData> data;

    public long syncDate;

    /**
     * Sums views, earnings and uniques over every day into a new PublisherStatData whose date and
     * day stay unset; for example, days of 10 and 5 views give 15. Null or empty data gives all
     * zeros.
     */
    public PublisherStatData getForAllDays() {
        PublisherStatData statData = new PublisherStatData();
        if (this.data != null) {
            for (PublisherStatData data : this.data) {
                statData.views += data.views;
                statData.earnings += data.earnings;
                statData.uniques += data.uniques;
            }
        }
        return statData;
    }

    /**
     * Linear search that returns the first entry whose day equals the argument, or null when data
     * is null or no entry matches.
     */
    public PublisherStatData getForDay(int day) {
        if (this.data != null) {
            for (PublisherStatData data : this.data) {
                if (data.day == day) {
                    return data;
                }
            }
        }
        return null;
    }
}
