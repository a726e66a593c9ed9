/*
 * Base class for the app's screens, on top of BaseActivityEx. On each create it builds a
 * not-logged-in dialog whose two buttons open the register or login screen. It keeps one lazily
 * built progress dialog that subclasses show and cancel around network work. It also reports
 * resume and pause to the Umeng MobclickAgent analytics agent.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.belvenor.customviews.CustomProgressDialog;
import com.belvenor.customviews.MyDialog;
import com.belvenor.libs.activity.ex.BaseActivityEx;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * @Description: 所有Activity的父类
 */
public abstract class BaseActivity extends BaseActivityEx implements View.OnClickListener{
	protected CustomProgressDialog mProgress;
	private Button registerButton,loginButton;
	private View unloginView;
	/**
	 * Built in onCreate and left hidden; subclasses show it, and this class dismisses it after
	 * either button is handled.
	 */
	public MyDialog unLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUnLoginWindow();
	}

	private void initUnLoginWindow() {
		// Inflated with no parent, so the view is owned only by the dialog built below.
		unloginView = LayoutInflater.from(this).inflate(R.layout.unlogindialog, null);
		registerButton = (Button) unloginView.findViewById(R.id.button1);
		loginButton = (Button) unloginView.findViewById(R.id.button2);
		// Because the listener is this, clicks on these buttons reach whatever onClick a subclass
		// overrides. Only this class's version opens the register or login screen.
		registerButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		unLogin = new MyDialog(this, R.style.MyDialog, unloginView);
	}
	/**
	 * The dialog is created on the first call and reused afterwards. A null or empty message
	 * leaves the text from the previous call in place.
	 */
	protected void showProgress(String message){
		if (mProgress == null) {
			mProgress = CustomProgressDialog.createDialog(this);
			mProgress.setCanceledOnTouchOutside(false);
		}
		if(mProgress != null){
			mProgress.show();
		}
		if(message != null && message.length() > 0){
			mProgress.setMessage(message);
		}
	}
	/**
	 * Does nothing if showProgress was never called.
	 */
	protected void cancelProgress(){
		if(mProgress != null){
			mProgress.dismiss();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			Intent registerIntent = new Intent();
			registerIntent.setClass(this, RegisterActivity.class);
			startActivity(registerIntent);
			unLogin.dismiss();
			break;
		case R.id.button2:
			Intent loginIntent = new Intent();
			loginIntent.setClass(this, Login.class);
			startActivity(loginIntent);
			unLogin.dismiss();
			break;

		default:
			break;
		}
	}
}
