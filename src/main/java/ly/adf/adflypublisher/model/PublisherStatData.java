/*
 * One day's publisher figures: date, day number, views, earnings and unique visitors.
 */
package ly.adf.adflypublisher.model;

import java.util.Date;

public class PublisherStatData {

    public Date date;
    public int day;
    public long views;
    public double earnings;
    public long uniques;
}
