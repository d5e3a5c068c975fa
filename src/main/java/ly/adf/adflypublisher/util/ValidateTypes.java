package ly.adf.adflypublisher.util;

import android.text.TextUtils;

public class ValidateTypes {
	/**
	 * Convert null or empty strings into empty strings
	 */
	public static String validateString(String stringToValidate) {
		if (TextUtils.isEmpty(stringToValidate))
			return "";
		return stringToValidate;
	}

	/**
	 * Convert bool to string
	 */
	public static String convertBoolToString(Boolean toConvert) {
		// A null argument throws NullPointerException on unboxing, so pass it through
		// validateBoolean first.
		return toConvert ? "1" : "0";
	}

	/**
	 * Convert a null bool into false
	 */
	public static Boolean validateBoolean(Boolean toConvert) {
		return toConvert != null ? toConvert : false;
	}

}
