/*
 * Signs the user in with a mobile number or email and a password, or with a SinaWeibo or QZone
 * account through ShareSDK. The password path runs onClick's checks, then beginLogin, which fills
 * the shared request map, then login(), which posts it to the login URL. The social path runs
 * through authorize, and then either straight to ssoLogin or, after the platform's callbacks are
 * relayed through UIHandler to handleMessage, to ssoLogin, which posts the account details to the
 * register URL. Both paths share one POST executor and one parameter map. Each path stores the
 * token, the user and a login flag in Sp, then closes with result 111.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.EncryptUtil;
import com.belvenor.util.RegexUtils;
import com.belvenor.util.Sp;
import com.belvenor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class Login extends BaseActivity implements Handler.Callback,
		PlatformActionListener {

	private EditText user, password;
	private Button btnLogin, btnRegister;
	private View btnWeiBo, btnQQ;
	private TextView btnWm;
	private String TAG = "Login";
	// 放置请求参数
	private final Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Stays empty: a login sends no files.
	 */
	private final Map<String, Object> fileMap = new HashMap<String, Object>();
	/**
	 * The single POST executor used by login() and ssoLogin; each request sets its own URL and
	 * parameters on it, so whichever ran last decides its state.
	 */
	private HttpTaskExecuter httpTaskExecuter;
	/**
	 * Sent as a what-code by authorize when the platform already holds a stored user id.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;

	@Override
	public int getContentView() {
		return R.layout.activity_login;
	}

	@Override
	public void findViews() {
		user = (EditText) findViewById(R.id.input_user);
		password = (EditText) findViewById(R.id.input_pwd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnWm = (TextView) findViewById(R.id.btn_wj_pwd);
		// 给忘记密码加下划线
		btnWm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnRegister = (Button) findViewById(R.id.btn_register);
		btnWeiBo = findViewById(R.id.btn_weibo);
		btnQQ = findViewById(R.id.btn_qq);

	}

	@Override
	public void setListener() {
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		btnWm.setOnClickListener(this);
		btnWeiBo.setOnClickListener(this);
		btnQQ.setOnClickListener(this);
	}

	@Override
	public void setValues() {
		// ShareSDK is initialised here and again in onClick before each social login, so either
		// button finds the SDK ready.
		ShareSDK.initSDK(this);
		httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHttpMethod(HttpMethod.POST);
		// Every request from this screen carries the same header map, fixed once here.
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 333 is the request code used for RegisterActivity. A 111 result means the user ended
		// signed in, by registering or through a Login that the register screen's login link
		// opened, so 111 is passed on to our caller and this screen closes.
		if (requestCode == 333 && resultCode == 111) {
			this.setResult(111);
			this.finish();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btn_login:
			// Text equal to the field's prompt string counts as empty, and the field is cleared so
			// the user can type. The username is checked before the password, so only the first
			// problem is toasted.
			if (user.getText().toString() == null
					|| user.getText().toString().equals("手机号/邮箱")
					|| user.getText().toString().equals("")) {
				user.setText("");
				Toast.makeText(Login.this, "用户名不能为空", Toast.LENGTH_LONG).show();
			} else if (password.getText().toString() == null
					|| password.getText().toString().equals("")
					|| password.getText().toString().equals("输入密码")) {
				password.setText("");
				Toast.makeText(Login.this, "密码不能为空", Toast.LENGTH_LONG).show();
			} else {
				// Whether the name is a mobile number or an email is decided in beginLogin, not
				// here.
				beginLogin();

			}
			break;
		case R.id.btn_wj_pwd:
			// 找回密码页面
			Intent find = new Intent();
			find.setClass(Login.this, FindBackPassworldActivity.class);
			startActivity(find);
			break;
		case R.id.btn_weibo:
			ShareSDK.initSDK(Login.this);
			authorize(new SinaWeibo(this));
			break;
		case R.id.btn_qq:
			Log.i(TAG, "qq监听到了。。。。");
			ShareSDK.initSDK(Login.this);
			// QZone is looked up by name; if the lookup gives null, authorize returns without
			// doing anything.
			authorize(ShareSDK.getPlatform("QZone"));
			break;
		case R.id.btn_register:
			// 注册页面
			Intent intent = new Intent();
			intent.setClass(Login.this, RegisterActivity.class);
			// The request code 333 is matched in onActivityResult, which passes a 111 result on.
			startActivityForResult(intent, 333);
			break;

		}
	}

	@SuppressLint("CommitPrefEdits")
	private void redirectToMain() {
		Intent intent = new Intent();
		intent.setClass(Login.this, FirstPageActivity.class);
		this.setResult(111);
		startActivity(intent);
		this.finish();
	}

	/**
	 * The mobile check runs first, so a string that passes both checks is sent as "mobile". A name
	 * that passes neither check gets a toast and no request.
	 */
	private void beginLogin() {
		String userNameString = user.getText().toString();
		// Clearing the map drops keys such as gender or avatar_url left by an earlier social
		// login, which would otherwise be posted too.
		map.clear();
		if (RegexUtils.checkMobile(userNameString)) {
			map.put("identifier", user.getText().toString());
			map.put("secret", password.getText().toString());
			map.put("provider", "mobile");
			login();
		} else if (RegexUtils.checkEmail(userNameString)) {
			map.put("identifier", user.getText().toString());
			map.put("secret", password.getText().toString());
			map.put("provider", "email");
			login();
		} else {
			ToastUtil.makeToast("您输入的用户名不符合规范");
		}

	}

	/**
	 * 手机、邮箱登陆接口
	 */
	public void login() {
		Log.i(TAG, "ß" + map.get("mobile"));
		Log.i(TAG, "ß" + map.get("password"));
		// The URL is set on every call because ssoLogin points the shared executor at the register
		// URL.
		httpTaskExecuter.setUrl(URLs.getLoginURL());
		httpTaskExecuter.setNameValuePairs(map);
		// The progress shown here is dismissed in both callbacks, on a reply and on an exception.
		showProgress("正在登录,请稍后...");
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean fromNetwork) {
				cancelProgress();
				try {
					// A reply the server marks as failed surfaces as ExceptionUtil; its message is
					// toasted only when it is non-empty, and the user stays on this screen.
					Status status = httpTaskExecuter.getStatus(string);
					// 成功获取Token
					Sp.getInstance().save("TOKEN",
							status.getData().getToken().getToken());
					Sp.getInstance().save("USER", status.getData().getUser());
					// The token, user and login flag are all saved before redirectToMain closes
					// the screen.
					Sp.getInstance().save("IS_LOGIN", true);
					redirectToMain();
				} catch (ExceptionUtil e) {
					if (!e.getMessage().equals("")) {
						Toast.makeText(Login.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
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
	 * sso 授权
	 * 
	 * @param plat
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			return;
		}
		// When the platform is already authorised and has a stored user id, the SDK's own screens
		// are skipped and the cached credentials are used straight away.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, Login.this);
				login(plat, userId, null);
				return;

			}
		}
		// Otherwise SSO is enabled and showUser(null) starts the platform flow; its outcome comes
		// back through onComplete, onError or onCancel.
		this.showProgress("正在页面跳转...");
		plat.SSOSetting(true);
		plat.setPlatformActionListener(this);
		plat.showUser(null);
	}

	/**
	 * The platform's stored user id is sent as the identifier and its token as the secret.
	 */
	public void ssoLogin(Platform plat) {
		String identifier = plat.getDb().getUserId();
		String secret = plat.getDb().getToken();
		String provider = plat.getName();
		String gender = plat.getDb().getUserGender();
		String avatar_url = plat.getDb().getUserIcon().replace("/30", "/100");
		Log.i("avatar_url", "===" + avatar_url);
		String nickname = plat.getDb().getUserName();
		// The name "SinaWeibo" maps to "weibo"; any other platform name, QZone included, maps to
		// "qq_connect".
		if (provider.equals("SinaWeibo")) {
			provider = "weibo";
		} else {
			provider = "qq_connect";
		}
		// "m" becomes "1" and any other non-null value becomes "2"; a null gender stays null and
		// is put in the map as null.
		if (gender != null) {
			if (gender.equals("m")) {
				gender = "1";
			} else {
				gender = "2";
			}
		}
		map.clear();
		map.put("identifier", identifier);
		map.put("secret", secret);
		map.put("provider", provider);
		map.put("gender", gender);
		map.put("avatar_url", avatar_url);
		map.put("nickname", nickname);
		Log.i(TAG, "provider==" + provider);
		map.put("source", EncryptUtil.getChannelCode(this));
		// Social accounts are posted to the register URL rather than the login URL, and the reply
		// is read for a token in the same way.
		httpTaskExecuter.setUrl(URLs.getRegisterURL());
		httpTaskExecuter.setNameValuePairs(map);
		// The empty file map stays set on the shared executor for later requests as well.
		httpTaskExecuter.setFileValuePairs(fileMap);
		this.showProgress("正在登录...");
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean fromNetwork) {
				cancelProgress();
				try {
					Status status = httpTaskExecuter.getStatus(string);
					// 成功获取Token
					Sp.getInstance().save("TOKEN",
							status.getData().getToken().getToken());
					Sp.getInstance().save("IS_LOGIN", true);
					Sp.getInstance().save("USER", status.getData().getUser());
					// Once the token is stored, the SDK's cached authorisations are removed, so
					// the next tap on a social button goes through the full authorize flow.
					clearAccount();
					// On the first login for this account the invitation-code screen opens instead
					// of the main page, with the same 111 result.
					if (status.getData().getToken().isIs_first()) {
						Intent intent = new Intent();
						intent.setClass(Login.this,
								InvitationCodeActivity.class);
						setResult(111);
						startActivity(intent);
						finish();
					} else {
						redirectToMain();
					}

				} catch (ExceptionUtil e) {
					if (!e.getMessage().equals("")) {
						Toast.makeText(Login.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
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
	 * Only accounts that the SDK reports as valid are removed.
	 */
	private void clearAccount() {
		Platform qzone = ShareSDK.getPlatform(this, QZone.NAME);
		Platform sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (sina.isValid()) {
			sina.removeAccount();
		}
		if (qzone.isValid()) {
			qzone.removeAccount();
		}
	}

	private void login(final Platform plat, String userId,
			HashMap<String, Object> userInfo) {
		// All the work goes through ssoLogin, which reads the user id from the platform's db again
		// rather than using userId.
		ssoLogin(plat);
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat.getName();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// The SDK callbacks are relayed through UIHandler to handleMessage, with arg1 set to 1, 2
		// or 3 for complete, error or cancel, arg2 set to the action and obj set to the platform.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);

	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = platform;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		String text;
		Platform plat = (Platform) msg.obj;
		// On success the progress is left showing for ssoLogin's request to replace and dismiss;
		// on failure or cancel it is dismissed here.
		this.showProgress("页面跳转...");
		switch (msg.arg1) {
		// 成功
		case 1:
			text = plat.getName() + "授权成功";
			ssoLogin(plat);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			break;
		// 失败
		case 2:
			text = plat.getName() + "授权失败";
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			this.cancelProgress();
			break;
		// 取消
		case 3:
			text = plat.getName() + "授权取消";
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			this.cancelProgress();
			break;
		}
		return false;
	}
}
