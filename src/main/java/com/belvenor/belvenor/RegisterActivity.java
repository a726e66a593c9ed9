/*
 * Registers a new account by mobile number and SMS code, then signs the user in. sendMessage keeps
 * the trimmed number in code, posts a signed code request and starts a 30-second resend countdown.
 * judgeEdit then validates the form, registerOper posts it, and on success login posts that number
 * with the password. All three requests share one POST executor and one parameter map, and each
 * clears the map first.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.EncryptUtil;
import com.belvenor.util.RegexUtils;
import com.belvenor.util.Sp;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity {
	private ImageButton backButton;
	private TextView backTextView;
	private View backView;//返回
	/**
	 * Created in setValues as a POST with an Accept: application/json header; each request only
	 * swaps its URL and parameters.
	 */
	private HttpTaskExecuter httpTaskExecuter;
	private final Map<String, Object> map=new HashMap<String, Object>();
	/**
	 * Trimmed number captured when a code is requested. judgeEdit and login send this value as
	 * identifier, not the field's current text, so registering needs sendMessage to have run
	 * first.
	 */
	private String code;
	private TextView click;//获取验证码
	private Button register;//注册
	private TextView loginTextView;//用户登录
	private EditText mobileCode,password,password_,yanzhengma;
	private MyCount myCount;
	private String TAG="RegisterActivity";
	@Override
	public int getContentView() {
		return R.layout.activity_register;
	}

	@Override
	public void findViews() {
		initViews();
	}

	@Override
	public void setValues() {
		httpTaskExecuter=new HttpTaskExecuter(this, "", -1);
        httpTaskExecuter.setHttpMethod(HttpMethod.POST);
        Map<String, Object> headerMap=new HashMap<String, Object>();
        headerMap.put("Accept", "application/json");
        httpTaskExecuter.setHeader(headerMap);
	}
	
	private void initViews() {
		backView= (View) findViewById(R.id.back);
		backButton=(ImageButton)backView.findViewById(R.id.back_btn_back);
		backTextView=(TextView)backView.findViewById(R.id.back_text_back);
		TextView texttTextView=(TextView)backView.findViewById(R.id.textfor);
		texttTextView.setText("新用户注册");
		backButton.setOnClickListener(this);
		backTextView.setOnClickListener(this);
		mobileCode=(EditText)findViewById(R.id.input_shoujihao);
		password=(EditText)findViewById(R.id.input_mima);
		password_=(EditText)findViewById(R.id.input_mima_);
		yanzhengma=(EditText)findViewById(R.id.yanzhengma);
		click=(TextView)findViewById(R.id.click);
		click.setOnClickListener(this);
		// 30 000 ms countdown ticking every 1 000 ms; created once and restarted on each code
		// request.
		myCount=new MyCount(30000, 1000);
		register=(Button)findViewById(R.id.register);
		register.setOnClickListener(this);
		loginTextView=(TextView)findViewById(R.id.login);
		loginTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); //下划线 
		loginTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(RegisterActivity.this, Login.class);
				// This screen closes at once, so Login's result goes straight to our caller.
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click:
			sendMessage();
			break;
		case R.id.register:
			judgeEdit();
			break;
		case R.id.back_btn_back:
			finish();   
			break;
		case R.id.back_text_back:
			finish();
			break;
		default:
			break;
		}
	}

	/************************** 倒计时 *****************************/
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			click.setText("点击获取验证码");
			click.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down: 29 500 ms left shows 29.
			click.setText(millisUntilFinished / 1000 + "秒后点击重发");
		}
	}
		
		/**
		 * Signs in with code and the first password field. On success it stores TOKEN, IS_LOGIN
		 * and USER in Sp, sets result 111 and replaces this screen with InvitationCodeActivity. An
		 * error message from getStatus is toasted only when it is non-empty.
		 */
		public void login() {
			map.clear();
			map.put("identifier", code);
			map.put("secret", password.getText().toString());
			map.put("provider", "mobile");
			httpTaskExecuter.setUrl(URLs.getLoginURL());
			httpTaskExecuter.setNameValuePairs(map);
			showProgress("正在注册...");
			httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
				
				@Override
				public void getEndStatus(String string, boolean isNetTaskOk) {
					cancelProgress();
					Status status;
					try {
						status = httpTaskExecuter.getStatus(string);
						Sp.getInstance().save("TOKEN", status.getData().getToken().getToken());
						Sp.getInstance().save("IS_LOGIN", true);
						Sp.getInstance().save("USER", status.getData().getUser());
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						intent.setClass(RegisterActivity.this, InvitationCodeActivity.class);
						setResult(111);
						startActivity(intent);
						finish();
					} catch (ExceptionUtil e) {
						if(!e.getMessage().equals("")){
							Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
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
	 * 验证码获取
	 */
	private void sendMessage() {
		code=mobileCode.getText().toString();
		if (code!=null) {
			code=code.trim();
			// Only an 11-character value that also passes RegexUtils.checkMobile sends a request;
			// anything else gets the format toast.
			if (code.length()==11&&RegexUtils.checkMobile(code)) {
				map.clear();
				map.put("mobile",code);
			    int currentTime=(int) (System.currentTimeMillis()/1000);
			    map.put("epoch", currentTime+"");
			    map.put("psk_id", "v1");
			    SecureRandom rand=new SecureRandom();
			    int i=rand.nextInt();
			    map.put("rand", ""+i);
			    // Signature input joins the four parameters as name=value pairs in alphabetical
			    // name order with no separators, then appends URLs.getMessageAdd(). For example,
			    // epoch 1000, mobile m and rand 7 give "epoch=1000mobile=mpsk_id=v1rand=7"
			    // followed by that value.
			    String  STR="epoch="+currentTime+"mobile="+code+"psk_id="+"v1"+"rand="+i+URLs.getMessageAdd();
			    // The string goes through EncryptUtil.Encrypt with SHA-1, and that result through
			    // it twice more with SHA-256.
			    String sig=EncryptUtil.Encrypt(EncryptUtil.Encrypt(EncryptUtil.Encrypt(STR, "SHA-1"), "SHA-256"),"SHA-256");
			    map.put("sig", sig);
			    Log.i(TAG, "sig==="+sig);
			    //获取验证码
			    httpTaskExecuter.setUrl(URLs.sendMessage());
			    httpTaskExecuter.setNameValuePairs(map);
			    // The countdown and disabling below run right after the request is sent, not after
			    // its reply.
			    httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
					
					@Override
					public void getEndStatus(String string, boolean isNetTaskOk) {
						try {
							httpTaskExecuter.getStatus(string);
						} catch (ExceptionUtil e) {
							if(!e.getMessage().equals("")){
								Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
							// On a rejected reply the link is re-enabled at once, while the
							// running countdown keeps rewriting its text until onFinish.
							click.setEnabled(true);
							e.printStackTrace();
						}
					}
					
					@Override
					public void exception() {

					}
				});
			    //开始计时
			    myCount.start();
			    //点击按钮失效
				click.setEnabled(false);
			} else {
				Toast.makeText(this, "手机号码不符合规范", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this, "请输入您的手机号码", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 判断还没填写注册信息
	 */
	private void judgeEdit(){
		// All three checks run even after one fails, so each failing field shows its own toast;
		// only when all pass is "source" added and registerOper called. Two empty password fields
		// count as matching, and the SMS code must be one or more digits.
		boolean yes=true;
		map.clear();
		String mobileCodeString=mobileCode.getText().toString();
		// The current field text is checked but the stored code is sent; if no code was requested
		// yet, code is null and this check fails.
		if (code!=null&&RegexUtils.checkMobile(mobileCodeString)) {
			map.put("provider", "mobile");
			map.put("identifier", code);
		}else {
			yes=false;
			Toast.makeText(this, "手机号码不符合规范", Toast.LENGTH_SHORT).show();
		}
		String passwordString=password.getText().toString();
		String password_String=password_.getText().toString();
		if (password_String!=null&&passwordString!=null&&password_String.equals(passwordString)) {
			map.put("secret", password_String);
		}else {
			yes=false;
			Toast.makeText(this, "密码输入不一致", Toast.LENGTH_SHORT).show();
		}
		String yanzhengmaString=yanzhengma.getText().toString();
		if (yanzhengmaString!=null&&yanzhengmaString.matches("[0-9]+")) {
			map.put("sms_code", yanzhengmaString);
		}else {
			yes=false;
			Toast.makeText(this, "验证码输入不正确", Toast.LENGTH_SHORT).show();
		}
		if (yes) {
			Log.i(TAG, "registeroper");
			map.put("source", EncryptUtil.getChannelCode(RegisterActivity.this));
			registerOper();
		}
	}
	
	/**
	 * 注册操作
	 */
	private void registerOper(){
		// A success reply chains straight into login(), which clears the shared map before
		// refilling it.
		showProgress("正在注册...");
		httpTaskExecuter.setUrl(URLs.getRegisterURL());
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
			
			@Override
			public void getEndStatus(String string, boolean isNetTaskOk) {
				cancelProgress();
				try {
					httpTaskExecuter.getStatus(string);
					login();
				} catch (ExceptionUtil e) {
					if(!e.getMessage().equals("")){
						Toast.makeText(RegisterActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer touch this screen's views after it is
		// destroyed.
		myCount.cancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A 111 from a Login started with request 200 is passed on to this screen's own caller,
		// and this screen closes. The login link forwards Login's result instead.
		if (requestCode==200&&resultCode==111) {
			setResult(111);
			finish();
		}
	}

}
