package ly.adf.adflypublisher.ui.misc;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Axis labels for large values: 1500 gives "1.5k", 2000000 gives "2m", 3000000000 gives "3b";
 * below 1000 the value is shown as it is, with at most two decimals.
 */
public class MyLargeValueFormatter implements ValueFormatter {

    private static final String[] SUFFIXES = {"", "k", "m", "b", "t"};

    private final DecimalFormat mFormat =
            new DecimalFormat("#0.##", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    public String getFormattedValue(float value) {
        double abs = Math.abs(value);
        int index = 0;
        while (abs >= 1000 && index < SUFFIXES.length - 1) {
            abs /= 1000;
            index++;
        }
        if (index > 0) {
            // One decimal with a suffix, e.g. "1.5k"; ".0" is dropped.
            abs = Math.round(abs * 10) / 10d;
        }
        String text = mFormat.format(abs) + SUFFIXES[index];
        return value < 0 ? "-" + text : text;
    }
}
