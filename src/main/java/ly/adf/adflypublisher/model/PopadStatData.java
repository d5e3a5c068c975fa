/*
 * One day's pop-ad entry: its date, a day number and the amount earned.
 */
package ly.adf.adflypublisher.model;

import java.util.Date;

public class PopadStatData {

    public Date date;
    public int day;
    public double amount;
}
