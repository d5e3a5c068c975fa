/*
 * Gson model of one month of pop-ad earnings: the month totals, a list of per-day amounts and a
 * sync timestamp.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PopadStat {

    public String month;

    @SerializedName("totalAmount")
    public double totalAmount;

    @SerializedName("grandTotalAmount")
    public double grandTotalAmount;

    public ArrayList<PopadStatData> data;

    public long syncDate;
}
