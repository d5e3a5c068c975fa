/*
 * One pending withdrawal request: its id, date string, status text and owning user id.
 */
package ly.adf.adflypublisher.model;

public class WithdrawPendingRequest {

    public long id;
    public String date;
    public String status;
    public long userId;
}
