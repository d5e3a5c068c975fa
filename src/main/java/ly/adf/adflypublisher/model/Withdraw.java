/*
 * Gson model of the withdrawal data: the earnings breakdown, request state, payment settings, the
 * next payment time and the instant-pay eligibility checks. Nested static classes receive the
 * nested JSON objects, and missing primitives default to 0 or false.
 */
package ly.adf.adflypublisher.model;

import com.google.gson.annotations.SerializedName;

public class Withdraw {

    public Withdrawal withdrawal;

    public boolean withdrawRequested;

    public String paymentProcessor;

    public String paymentEmail;

    public long paymentDayTs;

    /**
     * Arrives as text, while InstantPayEligible.cashoutLimitAmount holds the limit as a number.
     */
    public String cashoutLimit;

    public String day;

    public boolean instantPayEnabled;

    @SerializedName("totalSecUntil")
    public long totalSecUntil;

    public InstantPayEligible instantPayEligible;

    /**
     * Each flag is one eligibility condition; instantPayEligible carries the overall answer as
     * received, and nothing here combines the other flags.
     */
    public static class InstantPayEligible {

        public boolean detailsNotChanged;

        public boolean accountSet;

        public boolean oneMonthRegistered;

        public boolean cashoutLimitReached;

        public double cashoutLimitAmount;

        public boolean oneMonthlyPayment;

        public boolean instantPayEligible;
    }

    /**
     * Earnings breakdown behind a withdrawal; every amount is a double that is 0 when its key is
     * absent.
     */
    public static class Withdrawal {

        @SerializedName("totalWORef")
        public double totalWORef;

        public double refPop;

        public double refAdv;

        public double refPub;

        public double withdrawn;

        public double banned;

        public double ref;

        public double popup;

        public double bonus;

        public long totalViews;

        public double revenue;

        public double total;
    }

    public static class LastMonth {

        public double amountRefAdv;

        public double amountRefPub;

        public String month;

        public double total;
    }

}
