/*
 * Base class for fragments, giving subclasses a not-logged-in dialog, a reusable progress dialog
 * and analytics reporting on resume and pause. onCreate builds the dialog, whose register and
 * login buttons are routed to this class's onClick; each opens its activity and then dismisses the
 * dialog. Subclasses call unLogin.show(), showProgress and cancelProgress.
 */
package com.belvenor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belvenor.customviews.CustomProgressDialog;
import com.belvenor.customviews.MyDialog;
import com.belvenor.libs.fragment.ex.FragmentEx;
import com.belvenor.belvenor.Login;
import com.belvenor.belvenor.R;
import com.belvenor.belvenor.RegisterActivity;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends FragmentEx implements View.OnClickListener {

	private View unloginView;

	private Button registerButton;

	private Button loginButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUnLoginWindow();
	}

	/**
	 * Runs from onCreate, so unLogin exists before subclasses use it in click handlers.
	 */
	private void initUnLoginWindow() {
		unloginView = LayoutInflater.from(getActivity()).inflate(
				R.layout.unlogindialog, null);
		registerButton = (Button) unloginView.findViewById(R.id.button1);
		loginButton = (Button) unloginView.findViewById(R.id.button2);
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		unLogin = new MyDialog(getActivity(), R.style.MyDialog, unloginView);
	}

	/**
	 * Public so subclasses can show it when an action needs a logged-in user.
	 */
	public MyDialog unLogin;
	private CustomProgressDialog mProgress;

	/**
	 * The dialog is created on the first call and reused afterwards; a null or empty msg keeps
	 * whatever message the dialog already shows.
	 */
	protected void showProgress(String msg) {
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(getActivity());
			mProgress.setCanceledOnTouchOutside(false);
		}
		mProgress.show();
		if (msg != null && msg.length() > 0) {
			mProgress.setMessage(msg);
		}
	}

	/**
	 * Does nothing if showProgress has never run, so callbacks may call it unconditionally.
	 */
	protected void cancelProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two dialog buttons register this listener here, so ids are matched against
		// their layout ids.
		switch (v.getId()) {
		case R.id.button1:
			Intent registerIntent = new Intent();
			registerIntent.setClass(getActivity(), RegisterActivity.class);
			startActivity(registerIntent);

			unLogin.dismiss();
			break;
		case R.id.button2:
			Intent loginIntent = new Intent();
			loginIntent.setClass(getActivity(), Login.class);
			startActivity(loginIntent);

			unLogin.dismiss();

		default:
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(getActivity());

	}
}
