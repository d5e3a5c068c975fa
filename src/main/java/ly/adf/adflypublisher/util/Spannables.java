package ly.adf.adflypublisher.util;

import android.content.ActivityNotFoundException;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class Spannables {
	public static void fixTextView(TextView textView) {
		// The cast requires the view's text to be a SpannableString; any other CharSequence type
		// throws ClassCastException.
		SpannableString spanText = (SpannableString) textView.getText();

		for (URLSpan urlSpan : spanText.getSpans(0, spanText.length(), URLSpan.class)) {
			int start = spanText.getSpanStart(urlSpan);
			int end = spanText.getSpanEnd(urlSpan);
			spanText.removeSpan(urlSpan);
			// The replacement covers the same range, so the link text and extent stay unchanged.
			spanText.setSpan(new DefensiveURLSpan(urlSpan.getURL()), start, end, 0);
		}
	}

	/**
	 * Returns a spannable  with  value containing a '.', starting at '.'
	 * example formatted_value = 100.23
	 * output =  "100"
	 * "\n"
	 * ".23"(smaller)
	 *
	 * @param formatted_value decimal value formatted locale
	 * @param sizeRatio       size ratio for the fraction part
	 * @return Spannable
	 */
	public static Spannable bottomFractionSpan(String formatted_value, float sizeRatio) {
		if (formatted_value == null || "".equals(formatted_value))
			return null;

		// split takes a regex, so the dot is escaped. Only the first two parts are used, so
		// "1.2.3" gives "1" and ".2".
		String[] parts = formatted_value.split("\\.");

		final String int_part = parts[0];
		String frac_part = "";
		// With no '.', the second line is empty, e.g. "100" gives "100\n".
		if (parts.length > 1) {
			frac_part = "." + parts[1];
		}

		Spannable span = new SpannableString(int_part + "\n" + frac_part);
		// The span starts after the newline. For "100.23" the text is "100\n.23", so characters 4
		// to 7 get sizeRatio.
		span.setSpan(new RelativeSizeSpan(sizeRatio), int_part.length() + 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Returns a spannable string based on the input string where part specified as substring is replaced with size
	 * example (text = "14 a day",  n = "a day",  ratio = 0.8)
	 * output =  "14"
	 * " "
	 * "a day"(smaller)
	 *
	 * @param text  base string
	 * @param n     substring of base string that will be resized
	 * @param ratio new size for the substring
	 * @return Spannable with string with new size for desired substring
	 */
	public static Spannable sizeSpan(String text, String n, float ratio) {
		Spannable span = new SpannableString(text);
		// Only the first occurrence of n is resized. If n is absent, indexOf gives -1 and the text
		// comes back unstyled.
		int start = text.indexOf(n);
		int end = start + n.length();
		if (start < 0 || end > span.length()) return span;
		span.setSpan(new RelativeSizeSpan(ratio), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Returns a spannable string based on the input string where part specified as substring is bolded
	 * example (text = "14 a day",  n = "a day")
	 * output =  "14"
	 * " "
	 * "<b>a day</b>"
	 *
	 * @param text base string
	 * @param n    substring of base string that will be bolded
	 * @return Spannable with string with bolded substring
	 */
	public static Spannable boldSpan(String text, String n) {
		Spannable span = new SpannableString(text);
		StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
		// Only the first occurrence of n is bolded. If n is absent, the text comes back unstyled.
		int start = text.indexOf(n);
		int end = start + n.length();
		if (start < 0 || end > span.length()) return span;
		span.setSpan(boldSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	/**
	 * Tapping a link that no app can open does nothing instead of throwing
	 * ActivityNotFoundException.
	 */
	public static class DefensiveURLSpan extends URLSpan {
		public DefensiveURLSpan(String url) {
			super(url);
		}

		@Override
		public void onClick(View view) {
			try {
				super.onClick(view);
			} catch (ActivityNotFoundException ignored) {
				// No app can open the link
			}
		}
	}
}
