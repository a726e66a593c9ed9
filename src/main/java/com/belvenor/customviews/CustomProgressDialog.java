/*
 * Builds a themed loading dialog through createDialog, which sets the layout and the animation
 * background. onStart then runs that animation each time the dialog is shown, and setMessage
 * changes the text and returns the dialog for chaining.
 */
package com.belvenor.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.belvenor.R;

/**
 * Loading dialog: a turning image and a message.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.findViewById(R.id.loadingImageView).setBackgroundResource(R.anim.progress_round);
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Started here rather than in createDialog so it runs on every show; a background that is
		// not an AnimationDrawable stays still.
		Drawable background = ((ImageView) findViewById(R.id.loadingImageView)).getBackground();
		if (background instanceof AnimationDrawable) {
			((AnimationDrawable) background).start();
		}
	}

	/**
	 * Call only on a dialog from createDialog; without its layout the text view lookup finds
	 * nothing.
	 */
	public CustomProgressDialog setMessage(String message) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(message);
		return this;
	}
}
