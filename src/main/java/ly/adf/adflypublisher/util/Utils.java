package ly.adf.adflypublisher.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    /**
     * @return an intent that opens url in a browser, or null when url is empty
     */
    public static Intent getBrowserIntent(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static void copyToClipboard(String label, String text, Context ctx) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * Dollar amount with thousands separators and five decimals, e.g. 1234.5 gives
     * "$1,234.50000". Separators are the US ones on every device, like CurrencyHelper's.
     */
    public static String numberDolarFiveDigitsComma(double amount) {
        DecimalFormat df = new DecimalFormat("#,##0.00000", DecimalFormatSymbols.getInstance(Locale.US));
        return CurrencyHelper.getCurrencySymbol() + df.format(amount);
    }

    /**
     * Like numberDolarFiveDigitsComma, but zero gives "$0.00".
     */
    public static String numberDolarFiveDigitsCommaDefaultTreeSignZero(double amount) {
        if (amount == 0) {
            return CurrencyHelper.formatCurrency2(0);
        }
        return numberDolarFiveDigitsComma(amount);
    }
}
