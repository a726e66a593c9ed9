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
	 * The signed-in user stored in Sp, or null.
	 */
	public static User getUser() {
		return (User) Sp.getInstance().getSerializable(Sp.SpTag.USER);
	}
}
