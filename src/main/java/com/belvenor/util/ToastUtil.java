/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.belvenor.util;

import android.widget.Toast;

import com.belvenor.belvenor.MyApplication;

public class ToastUtil {

	public static void makeToast(String msg) {
		Toast.makeText(MyApplication.ct(), msg, Toast.LENGTH_SHORT).show();
	}
}
