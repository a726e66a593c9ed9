/*
 * Lets a user submit an invite code, then shows a newbie-task prompt. Empty input skips the
 * request and shows the prompt at once. Other input is posted as "code" under a progress
 * indicator, and the prompt appears only if the server accepts it; a failure shows the server's
 * message when it is not empty. The prompt's buttons open FirstPageActivity or NewWorkActivity
 * (with a "type" extra of true), and both finish this screen.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenor.customviews.MyDialog;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.HttpTaskExecuter.HttpTaskEnd;
import com.belvenor.network.URLs;
import com.belvenor.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class InvitationCodeActivity extends BaseActivity {

	private Button btn_invitate;
	private EditText invitateInput;
	private MyDialog myDialog;
	private View newUserView;
	private Button cancelButton;
	private Button okButton;
	private TextView textView;

	@Override
	public int getContentView() {

		return R.layout.activity_invitation_code;
	}

	@Override
	public void findViews() {
		invitateInput = (EditText) findViewById(R.id.invitationcode);
		btn_invitate = (Button) findViewById(R.id.btn_sendinvitecode);
		// The prompt is built here because setListener attaches handlers to its two buttons.
		initDialog();

	}

	// 初始化新手任务提示框
	private void initDialog() {
		// The shared unlogindialog layout is reused, with its text and button labels replaced for
		// the newbie-task prompt.
		newUserView = LayoutInflater.from(this).inflate(R.layout.unlogindialog,
				null);
		cancelButton = (Button) newUserView.findViewById(R.id.button1);
		okButton = (Button) newUserView.findViewById(R.id.button2);
		textView = (TextView) newUserView.findViewById(R.id.textView2);
		textView.setText("做新手任务，赢取150鸟蛋！！");
		cancelButton.setText("稍后做");
		okButton.setText("去看看");
		myDialog = new MyDialog(this, R.style.MyDialog, newUserView);
	}

	@Override
	public void setListener() {
		btn_invitate.setOnClickListener(this);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(InvitationCodeActivity.this, FirstPageActivity.class);
				startActivity(intent);
				finish();
				
			}
		});
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("type", true);
				intent.setClass(InvitationCodeActivity.this, NewWorkActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sendinvitecode:
			sendInviteCode();
			break;

		default:
			break;
		}

	}

	// 发送邀请码
	public void sendInviteCode() {

		// Only an exactly empty string skips the request; input made of spaces is still sent as a
		// code.
		if (invitateInput.getText().toString().equals("")) {
			myDialog.show();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("code", invitateInput.getText().toString());
			final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(this,
					"", -1);
			httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
			httpTaskExecuter.setHttpMethod(HttpMethod.POST);
			httpTaskExecuter.setNameValuePairs(map);
			httpTaskExecuter.setUrl(URLs.getInputInviteCode());
			showProgress("正在提交");
			httpTaskExecuter.doConnectOper(new HttpTaskEnd() {
				@Override
				public void getEndStatus(String string, boolean flag) {
					// The progress indicator is closed first in both callbacks, so it is dismissed
					// whether the request succeeds, fails to parse or throws.
					cancelProgress();
					try {
						// The parsed status is discarded; the call is made only so that a failure
						// raises ExceptionUtil before the prompt is shown.
						httpTaskExecuter.getStatus(string);
						myDialog.show();
					} catch (ExceptionUtil exceptionUtil) {
						if (!exceptionUtil.getMessage().equals("")) {
							ToastUtil.makeToast(exceptionUtil.getMessage());
						}
						exceptionUtil.printStackTrace();
					}

				}

				@Override
				public void exception() {
					cancelProgress();
				}
			});
		}

	}
}
