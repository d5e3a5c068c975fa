package ly.adf.adflypublisher.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hmac {
	private static final String HMAC_SHA256 = "HmacSHA256";
	protected static final char[] hexArray = "0123456789abcdef".toCharArray();

	/**
	 * @param data      a string to HMAC as input
	 * @param key       the secure hmac key
	 * @param algorithm the hmac algorithm
	 * @return raw byte representation of hmac
	 */
	public static byte[] hmac(String data, String key, String algorithm) {
		// Returns null on any caught failure instead of throwing, so callers must check for null.
		// A null key or data throws NullPointerException, which is not caught.
		final Key signingKey;
		try {
			// Key and data are both encoded as UTF-8, so the same strings give the same bytes on
			// every device.
			signingKey = new SecretKeySpec(key.getBytes("UTF-8"), algorithm);
			final Mac mac = Mac.getInstance(signingKey.getAlgorithm());
			mac.init(signingKey);
			return mac.doFinal(data.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param data a string to HMAC as input
	 * @param key  the secure hmac key
	 * @return base64 string of a sha256 hmac
	 */
	public static String hmacSHA256Base64(String data, String key) {
		final byte[] result = hmac(data, key, HMAC_SHA256);
		if (result != null)
			return base64Encode(result);
		else
			return null;
	}

	/**
	 * @param data a string to HMAC as input
	 * @param key  the secure hmac key
	 * @return hexadecimal string of a sha256 hmac
	 */
	public static String hmacSHA256Hex(String data, String key) {
		final byte[] result = hmac(data, key, HMAC_SHA256);
		if (result != null)
			return hexEncode(result);
		else
			return null;
	}

	/**
	 * @param data raw bytes as input
	 * @return base64 encoded string
	 */
	public static String base64Encode(byte[] data) {
		// NO_WRAP keeps the output on one line. A 32-byte SHA-256 result gives 44 characters.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * @param data raw bytes as input
	 * @return hexadecimal representation of the bytes
	 */
	public static String hexEncode(byte[] data) {
		// Two characters per byte, so a 32-byte SHA-256 result gives 64 hex characters.
		final char[] hexChars = new char[data.length * 2];
		for (int j = 0; j < data.length; j++) {
			// Masking turns a negative byte into 0..255, e.g. byte -1 becomes 255 and is written
			// "ff".
			int v = data[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
}
