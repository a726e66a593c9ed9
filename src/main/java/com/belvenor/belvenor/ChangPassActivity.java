/*
 * Changes the user's password. Old, new and confirm fields are read on submit. When the new and
 * confirm values match, they are posted to the change-password URL with a progress dialog shown.
 * Otherwise the confirm field shows an inline error. Success shows a toast and closes the screen.
 */
package com.belvenor.belvenor;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ChangPassActivity extends BaseActivity{

	private View  include;
	private ImageButton back_btn;
	private TextView back_text;
	private EditText oldEditText,newEditText,new_eEditText;
	private Button changeButton;
	/**
	 * Reused across submits. Both keys are overwritten each time, so no stale values remain.
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();
	private HttpTaskExecuter httpTaskExecuter;
	@Override
	public int getContentView() {
		return R.layout.activity_chang_pass;
	}

	@Override
	public void findViews() {
		include = findViewById(R.id.include);
		back_btn = (ImageButton) include.findViewById(R.id.back_btn_back);
		back_text = (TextView) include.findViewById(R.id.back_text_back);
		((TextView)include.findViewById(R.id.textfor)).setText("修改密码");
		oldEditText = (EditText) findViewById(R.id.input_old);
		newEditText = (EditText) findViewById(R.id.input_new);
		new_eEditText = (EditText) findViewById(R.id.input_new_);
		changeButton = (Button) findViewById(R.id.button1);
	}

	@Override
	public void setListener() {
		changeButton.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		back_text.setOnClickListener(this);
	}

	@Override
	public void setValues() {
		// URL, header and POST method are set once here, so every submit sends the same header
		// captured at setup.
		httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setHttpMethod(HttpMethod.POST);
		httpTaskExecuter.setUrl(URLs.getChangePass());
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.button1:
			String oldString = oldEditText.getText().toString();
			String newString = newEditText.getText().toString();
			String new_String = new_eEditText.getText().toString();
			// Only new and confirm are compared. The old password is sent as typed, and two empty
			// new values count as matching.
			if(new_String.equals(newString)){
				showProgress("正在努力提交操作...");
				map.put("old_password", oldString);
				map.put("new_password", new_String);
				httpTaskExecuter.setNameValuePairs(map);
				httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

					@Override
					public void getEndStatus(String content, boolean result) {
						cancelProgress();
						try {
							// getStatus throwing ExceptionUtil is the failure path. Returning
							// normally means the change succeeded.
							httpTaskExecuter.getStatus(content);
							ToastUtil.makeToast("密码修改成功");
							finish();
						} catch (ExceptionUtil e) {
							if(!e.getMessage().equals("")){
								Toast.makeText(ChangPassActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
							}
							e.printStackTrace();
						}
					}
					@Override
					public void exception() {
						cancelProgress();
					}
				});
			}else{
				// The error text is colored blue by a span across its full length, 0 to 5
				// characters for this message.
				ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
				String error = "密码不一致";
				SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
				ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
				new_eEditText.setError(ssbuilder);
			}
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

}
