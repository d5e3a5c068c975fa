/*
 * A response warning holding a numeric code and a message, with known code constants.
 */
package ly.adf.adflypublisher.rest.model;

public class Warning {

    public static final int WRN_API_DOWNTIME_SCHEDULED = 1;
    public static final int WRN_ENDPOINT_WILL_BE_REMOVED = 2;
    public static final int WRN_OTHER = 3;

    public int code;
    public String msg;

}
