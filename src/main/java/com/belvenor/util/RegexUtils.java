/*
 * Checks typed mobile numbers and email addresses against fixed patterns; a null input always
 * gives false.
 */
package com.belvenor.util;

import java.util.regex.Pattern;

public class RegexUtils {

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+$");

	/** an 11-digit mainland mobile number starting with 1 */
	public static boolean checkMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
