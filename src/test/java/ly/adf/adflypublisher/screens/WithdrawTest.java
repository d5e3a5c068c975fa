/*
 * Checks the withdraw screen against the data it is built from. It signs in, opens drawer entry 4
 * and waits for the pie chart to load. It then compares the chart, legend, payment details and
 * paid-out total with values worked out directly from the Store. Last, it requests a payment and
 * checks that both the button and the Store's user show it.
 */
package ly.adf.adflypublisher.screens;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Locale;

import apistub.Store;
import ly.adf.adflypublisher.AppTestCase;
import ly.adf.adflypublisher.R;
import ly.adf.adflypublisher.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class WithdrawTest extends AppTestCase {

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void chartLegendDetailsAndPaymentRequest() {
        signIn();
        MainActivity a = start(MainActivity.class);
        openFromDrawer(a, 4);
        PieChart chart = (PieChart) a.findViewById(R.id.chart);
        waitUntil(() -> chart.getData() != null);

        // Slices: links, pop ads, bonus, referrals of the open period, as the store has them.
        Store s = sApi.store();
        Store.User u = s.user(Store.DEMO_USER_ID);
        // This is the same boundary ApiStub.withdraw uses for the open period: if today is the
        // 15th of a month, start is the 1st of the month before, and earlier days count as paid
        // out.
        LocalDate start = s.today.withDayOfMonth(1).minusMonths(1);
        double ref = 0;
        // The final false leaves banned referrals out, matching the referral sum in
        // ApiStub.withdraw's balance.
        for (Store.Referral r : s.referralsOf(u, null, null, null, false)) ref += r.commission;
        double[] expected = {s.linkStats(u, d -> !d.date.isBefore(start)).earnings,
                s.popAmount(u, p -> !p.date.isBefore(start)), u.bonus, ref};
        LinearLayout legend = (LinearLayout) a.findViewById(R.id.container_legend);
        // The slice order is links, pop ads, bonus, referrals; the 0.001 tolerance absorbs the
        // five-decimal rounding the server applies to each amount.
        for (int i = 0; i < 4; i++) assertEquals(expected[i], chart.getData().getDataSetByIndex(0).getYVals().get(i).getVal(), 0.001);
        // Locale.US is set so the expected string keeps a dot decimal separator whatever the JVM
        // default locale is.
        assertEquals(String.format(Locale.US, "Referrals: $%.5f", ref), text(legend.getChildAt(3)));

        // A legend tap highlights its slice, a tap on another moves it, a second tap clears it.
        AppCompatCheckedTextView links = (AppCompatCheckedTextView) legend.getChildAt(0);
        AppCompatCheckedTextView popAds = (AppCompatCheckedTextView) legend.getChildAt(1);
        links.performClick();
        assertEquals(0, chart.getHighlighted()[0].getXIndex());
        popAds.performClick();
        assertEquals(1, chart.getHighlighted()[0].getXIndex());
        assertFalse(links.isChecked());
        popAds.performClick();
        assertNull(chart.getHighlighted());

        assertEquals("PayPal", text(a.findViewById(R.id.tv_payment_processor)));
        assertEquals(Store.DEMO_EMAIL, text(a.findViewById(R.id.tv_payment_email)));
        // These are the earnings before start, which ApiStub.withdraw reports as "withdrawn"; the
        // label shows them with two decimals.
        double paid = s.linkStats(u, d -> d.date.isBefore(start)).earnings + s.popAmount(u, p -> p.date.isBefore(start));
        assertEquals(String.format(Locale.US, "TOTAL PAID OUT: $%.2f", paid), text(a.findViewById(R.id.tv_total_paid_out)));

        // Request payment, confirm: the button turns into "payment requested", the server has it.
        Button request = (Button) a.findViewById(R.id.btn_request_payment);
        waitUntil(() -> request.isShown());
        request.performClick();
        waitUntil(() -> a.getSupportFragmentManager().findFragmentByTag("confirm") != null);
        ((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("confirm")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The disabled button is the sign that the request round trip finished, so the label and
        // the Store can be read after it.
        waitUntil(() -> !request.isEnabled());
        assertEquals("Payment requested", request.getText().toString());
        // The Store user object is read directly, so no second fetch is needed to see that the
        // server recorded the request.
        assertEquals("pending", u.pendingWithdraw.status);
    }
}
