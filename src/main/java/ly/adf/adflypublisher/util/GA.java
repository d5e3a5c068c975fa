/*
 * Holds the screen names as string constants, one for each screen, all prefixed SN_.
 */
package ly.adf.adflypublisher.util;

public class GA {
	// screen names
	public static final String SN_LOGIN = "Login";
	public static final String SN_STATISTICS = "Statistics";
	public static final String SN_ANNOUNCEMENTS = "Announcements";
	public static final String SN_LINKS = "Links";
	/**
	 * Some values contain spaces, so they read as display-style labels rather than identifiers.
	 */
	public static final String SN_LINK_STATISTICS = "Link Statistics";
	public static final String SN_OVERVIEW = "Overview";
	public static final String SN_SETTINGS = "Settings";
	public static final String SN_WITHDRAW = "Withdraw";
	public static final String SN_REGISTER = "Register";
	public static final String SN_FORGOT_PASSWORD = "Forgot Password";
}
