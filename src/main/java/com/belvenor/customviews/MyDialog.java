package com.belvenor.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * A Dialog in the given theme that shows the given view.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int themeResId, View content) {
		super(context, themeResId);
		setContentView(content);
	}
}
