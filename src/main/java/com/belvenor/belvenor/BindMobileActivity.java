/*
 * Binds a phone number or an email, picked by the "type" intent extra. In phone mode the user
 * requests an SMS code through a signed request, and a 30-second countdown locks the resend
 * control. Submitting checks the fields locally and posts them to the bind URL. Both requests go
 * through one shared HttpTaskExecuter, so each call sets its own URL and parameters first. A
 * successful bind shows a toast, broadcasts a user event and closes the screen.
 */
package com.belvenor.belvenor;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.OperateInterface;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.EncryptUtil;
import com.belvenor.util.RegexUtils;
import com.belvenor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 绑定手机
 */
public class BindMobileActivity extends BaseActivity implements OperateInterface{

	private ImageButton btn_back;
	private TextView text_back;
	private TextView textFor;
	/**
	 * Reused for every bind attempt. It is cleared before each validation so keys from an earlier
	 * try never leak in.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private EditText mobileCode,yanzhengma;
	private TextView getYanZheng;
	private Button compete;
	private View backView;
	private EditText password,password_sure;
	private HttpTaskExecuter httpTaskExecuter;
	private MyCount myCount;
	private String mobile;
	/**
	 * "email" selects email binding; any other value means phone binding.
	 */
	private String type;
	private View yzmView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate runs. findViews, setValues and onClick all call type.equals,
		// so it must already be set.
		type = getIntent().getStringExtra("type");
		super.onCreate(savedInstanceState);
	}
	@Override
	public int getContentView() {
		return R.layout.activity_bind_mobile;
	}

	@Override
	public void findViews() {
		backView = findViewById(R.id.back);
		btn_back = (ImageButton) backView.findViewById(R.id.back_btn_back);
		text_back = (TextView) backView.findViewById(R.id.back_text_back);
		textFor = (TextView) backView.findViewById(R.id.textfor);
		mobileCode = (EditText) findViewById(R.id.editText);
		yanzhengma = (EditText) findViewById(R.id.textView12);
		getYanZheng = (TextView) findViewById(R.id.textView13);
		compete = (Button) findViewById(R.id.button4);
		password = (EditText) findViewById(R.id.inputpassword);
		password_sure = (EditText) findViewById(R.id.inputpassword_ok);
		yzmView = findViewById(R.id.yzmview);

		// Email mode hides the whole code row, so no SMS code is ever asked for.
		if(type.equals("email")){
			yzmView.setVisibility(View.GONE);
			mobileCode.setHint("请正确输入绑定的邮箱");
			textFor.setText("邮箱绑定");
		}
	}

	@Override
	public void setValues() {
		if(type.equals("email")){
			textFor.setText("绑定邮箱");
		}else{
			textFor.setText("手机号码绑定");
		}
		// 30000 ms total in 1000 ms ticks gives about 30 onTick calls before onFinish.
		myCount = new MyCount(30000, 1000);
		// Created with an empty URL. registerOper and sendMessage each set the URL before
		// connecting.
		httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHttpMethod(HttpMethod.POST);
	}

	@Override
	public void setListener() {
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
		getYanZheng.setOnClickListener(this);
		compete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_back:
			finish();
			break;
		case R.id.back_text_back:
			finish();
			break;
		case R.id.textView13:
			sendMessage();
			break;
		case R.id.button4:
			if(type.equals("email")){
				bindEmailOper();
			}else{
				bindMobileOper();
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Every check runs even after one fails, so the user sees a toast for each problem at once.
	 * The request is sent only when all checks pass.
	 */
	private void bindEmailOper() {
		boolean valid = true;
		map.clear();
		String emailString = mobileCode.getText().toString();
		emailString = emailString.trim();
		// The address is trimmed before the regex check, so padding spaces do not make it fail.
		if( emailString != null && RegexUtils.checkEmail(emailString)){
			map.put("email", emailString);
		}else{
			valid = false;
			Toast.makeText(this, "邮箱地址不符合规范", Toast.LENGTH_SHORT).show();
		}

		String passwordString = password.getText().toString();
		String password_String = password_sure.getText().toString();
		// Only equality is checked, so two empty password fields count as matching.
		if( password_String != null && passwordString != null && password_String.equals(passwordString)){
			map.put("password", password_String);
		}else{
			valid = false;
			Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
		}
		if(valid){
			registerOper();
		}
	}
	/**
	 * Same flow as bindEmailOper, plus a check that the SMS code is one or more digits only.
	 */
	private void bindMobileOper(){
		boolean valid = true;
		map.clear();
		String mobileString = mobileCode.getText().toString();
		mobileString = mobileString.trim();
		if( mobileString != null && RegexUtils.checkMobile(mobileString)){
			map.put("mobile", mobileString);
		}else{
			valid = false;
			Toast.makeText(this, "手机号码不符合规范", Toast.LENGTH_SHORT).show();
		}

		String passwordString = password.getText().toString();
		String password_String = password_sure.getText().toString();
		if( password_String != null && passwordString != null && password_String.equals(passwordString)){
			map.put("password", password_String);
		}else{
			valid = false;
			Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
		}
		String yanzhengmaString = yanzhengma.getText().toString();
		if(yanzhengmaString != null && yanzhengmaString.matches("[0-9]+")){
			map.put("code", yanzhengmaString);
		}else{
			valid = false;
			Toast.makeText(this, "验证码输入不正确", Toast.LENGTH_SHORT).show();
		}
		if(valid){
			registerOper();
		}
	}
	/**
	 * Picks the email or phone bind URL from type and sends whatever validated fields are in map.
	 * The header is set here for each bind request.
	 */
	private void registerOper() {
		showProgress("正在绑定...");
		if(type.equals("email")){
			httpTaskExecuter.setUrl(URLs.getBindEmail());
		}else{
			httpTaskExecuter.setUrl(URLs.getBindMobile());
		}
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String content, boolean result) {
				cancelProgress();
				try {
					// getStatus is used as the success test: if it returns without throwing
					// ExceptionUtil, the bind counts as done.
					httpTaskExecuter.getStatus(content);
					ToastUtil.makeToast("已绑定");
					BroadCaseUtil.getBroadCaseUtils().broadcase(Type.user, "", "");
					finish();
				} catch (ExceptionUtil e) {
					// An empty error message shows no toast; only the stack trace is printed.
					if(!e.getMessage().equals("")){
						Toast.makeText(BindMobileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			}
			@Override
			public void exception() {
				cancelProgress();
			}
		});
	}
	/**
	 * Sends an SMS code request for the typed number. It runs only when the trimmed text has
	 * exactly 11 characters and passes the mobile regex.
	 */
	private void sendMessage(){
		mobile = mobileCode.getText().toString();
		if( mobile != null){
			mobile = mobile.trim();
			if( mobile.length() == 11
					&& RegexUtils.checkMobile(mobile)){
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("mobile", mobile);
				// epoch is in whole seconds and rand is any int, so it may be negative. Both are
				// sent as strings and are also part of the signed text.
				int time = (int) (System.currentTimeMillis()/1000);
				map.put("epoch", ""+time);
				map.put("psk_id", "v1");
				Random rand = new Random();
				int randInt = rand.nextInt();
				map.put("rand", ""+randInt);
				// The text to sign joins the fields as key=value pairs in alphabetical key order
				// with no separators, then appends URLs.getMessageAdd().
				String signedText = "epoch="+time+"mobile="+mobile+"psk_id=v1rand="+randInt+URLs.getMessageAdd();
				// The signature is hashed three times, each pass over the previous result: SHA-1
				// first, then SHA-256 twice.
				String sig = EncryptUtil.Encrypt(EncryptUtil.Encrypt(EncryptUtil.Encrypt(signedText, "SHA-1"), "SHA-256"), "SHA-256");
				map.put("sig", sig);
				httpTaskExecuter.setUrl(URLs.sendMessage());
				httpTaskExecuter.setNameValuePairs(map);
				httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

					@Override
					public void getEndStatus(String content, boolean result) {
						try {
							httpTaskExecuter.getStatus(content);
						} catch (ExceptionUtil e) {
							// A server-side error unlocks the resend control at once, but the
							// countdown keeps running and changing its label.
							if(!e.getMessage().equals("")){
								Toast.makeText(BindMobileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
							getYanZheng.setEnabled(true);
							e.printStackTrace();
						}
					}

					@Override
					public void exception() {
					}
				});
				// The countdown starts as soon as the request is sent, not when the reply arrives.
				myCount.start();
				getYanZheng.setEnabled(false);

			}else{
				Toast.makeText(this, "手机号码不符合规范", Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
		}
	}
	public class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getYanZheng.setText("点击获取验证码");
			getYanZheng.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division floors the seconds, e.g. 29500 ms left shows 29.
			getYanZheng.setText( millisUntilFinished / 1000 + "秒后点击重发");
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Registers this screen as a broadcast listener on every start.
		BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the listener and cancels the countdown, so its ticks stop updating this screen's
		// views.
		BroadCaseUtil.getBroadCaseUtils().interfaces.remove(this);
		myCount.cancel();
	}
	@Override
	public void operate(Type type, String flag, String result) {

	}
}
