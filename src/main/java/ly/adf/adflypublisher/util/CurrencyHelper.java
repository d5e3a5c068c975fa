/*
 * Formats money amounts as text in three ways: with a locale's own currency format, with a given
 * currency's symbol before or after a two-decimal number, or with a fixed dollar sign prefixed to
 * shared US-locale patterns of five or two decimals.
 */
package ly.adf.adflypublisher.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CurrencyHelper {
	public static final int CURRENCY_SYMBOL_FRONT = 1;
	public static final int CURRENCY_SYMBOL_BACK = 2;
	public static final DecimalFormat DF_5;
	public static final DecimalFormat DF_2;

	static {
		// Locale.US keeps '.' as the decimal separator whatever the device locale is; for example,
		// 1.5 gives "1.50000" here.
		DF_5 = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DF_5.applyPattern("#0.00000");

		DF_2 = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		DF_2.applyPattern("#0.00");
	}

	public static String formatCurrency(final double amount, Locale locale) {
		return NumberFormat.getCurrencyInstance(locale).format(amount);
	}

	public static String formatCurrency(final double amount, Currency currency) {
		return formatCurrency(amount, currency, CURRENCY_SYMBOL_FRONT);
	}

	public static String formatCurrency(final double amount, Currency currency, int symbolPosition) {
		DecimalFormat df;

		// Any value other than CURRENCY_SYMBOL_FRONT, such as 0 or 2, puts the symbol after the
		// number.
		if (symbolPosition == CURRENCY_SYMBOL_FRONT)
			df = new DecimalFormat("\u00A4 #0.00");
		else
			df = new DecimalFormat("#0.00 \u00A4");

		df.setCurrency(currency);
		return df.format(amount);
	}

	public static String getCurrencySymbol(Locale locale) {
		return Currency.getInstance(locale).getSymbol();
	}

	public static String formatCurrency5(double amount) {
		// For example, 0.123456 gives "$0.12346".
		return getCurrencySymbol() + DF_5.format(amount);
	}

	public static String formatCurrency2(double amount) {
		return getCurrencySymbol() + DF_2.format(amount);
	}

	/**
	 * @return the $ sign as a string
	 */
	public static String getCurrencySymbol() {
		return "$";
	}
}
