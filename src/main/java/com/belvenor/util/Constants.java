package com.belvenor.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.belvenor.beans.User;

public class Constants {

	/** download address of the newest version, set when the server offers one */
	public static String url = "";

	public static String getCurrentVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Compares two versions part by part as numbers, so "1.9" is older than "1.10": below 0 when
	 * a is older than b, 0 when they are the same, above 0 when a is newer. A missing part, or
	 * one without leading digits, counts as 0.
	 */
	public static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(i < x.length ? number(x[i]) : 0, i < y.length ? number(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long number(String part) {
		long n = 0;
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
			n = n * 10 + (part.charAt(i) - '0');
		}
		return n;
	}

	/**
	 * The signed-in user stored in Sp, or null.
	 */
	public static User getUser() {
		return (User) Sp.getInstance().getSerializable(Sp.SpTag.USER);
	}
}
