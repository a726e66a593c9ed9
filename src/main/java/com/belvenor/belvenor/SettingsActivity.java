/*
 * Drives a settings screen whose rows open other activities, clear a local cache folder behind a
 * confirm dialog, and check the server for a newer Android release. Most rows, the title bar and
 * both dialogs send clicks to onClick, which rereads the login flag from Sp. For the password and
 * charge rows it sends logged-out users to RegisterActivity, and for the clear row it shows them a
 * toast. The version check reuses one HttpTaskExecuter built in setValues. Its callback parses the
 * JSON reply, stores the download address in Constants.url and fills notes, then shows
 * versionDialog when the server version is newer. Accepting that dialog starts VersionService,
 * which onDestroy stops.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.customviews.MyDialog;
import com.belvenor.customviews.VersionService;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.libs.utils.FileUtilex;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.Constants;
import com.belvenor.util.FileUtil;
import com.belvenor.util.Sp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseActivity {

	/**
	 * Rows of the settings list, except btnVersionTrue, which is the OK button inside versionView.
	 */
	private View btnAbout, btnClear,btnVersion,changePass,btnVersionTrue;

	/**
	 * Built once in setValues with a fixed URL and GET method, and reused by every version check,
	 * so setValues must run before the version row is tapped.
	 */
	private HttpTaskExecuter httpTaskExecuter;

	/**
	 * The confirm dialog for clearing the cache and its two buttons, all wired in initDialog.
	 */
	private View dialogView, dialogSecretCancel, dialogSecretOk;

	private MyDialog dialog;

	private TextView back_text;

	private ImageButton back_btn;

	private View backinclude;

	private TextView versionInfo, versionTitle,textfor;

	private MyDialog versionDialog;

	private View versionView;

	private View btnVersionCancelView;

	private View charge_card,mineView,againView;
	
	/**
	 * Server version from the last reply; if a later reply has no version key, the old value is
	 * kept and compared again.
	 */
	String versionCode = "";

	/**
	 * Release notes from the server; the callback appends to this list, and onClick replaces it
	 * before each check.
	 */
	List<String> notes = new ArrayList<String>();
	private  boolean is_login = false;
	private RelativeLayout yousay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, and again on each click, so a login made while this screen
		// stays open is seen by the password, charge and clear-cache buttons. The mine button
		// rereads the flag itself.
		is_login = Sp.getInstance().getBoolean("IS_LOGIN");
		super.onCreate(savedInstanceState);
	}
	@Override
	public int getContentView() {
		return R.layout.activity_settings;
	}

	@Override
	public void findViews() {
		initViews();
		initDialog();
	}

	@Override
	public void setListener() {
		// Only charge_card is wired here; the other rows get their listeners in initViews and
		// initDialog, so findViews must have run or charge_card is null.
		charge_card.setOnClickListener(this);
	}

	@Override
	public void setValues() {
		httpTaskExecuter = new HttpTaskExecuter(this, "",
				-1);
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getUpdateService());

	}

	/** 初始化界面控件和版本信息对话框 */
	private void initViews() {
		// backinclude is the title bar; its back button and back text both reach onClick, which
		// finishes the screen.
		backinclude = (View) findViewById(R.id.back);
		back_btn = (ImageButton) backinclude.findViewById(R.id.back_btn_back);
		back_text = (TextView) backinclude.findViewById(R.id.back_text_back);
		textfor = (TextView) backinclude.findViewById(R.id.textfor);
		textfor.setText("设置");
		back_btn.setOnClickListener(this);
		back_text.setOnClickListener(this);
		btnAbout = findViewById(R.id.btn_about);
		btnClear = findViewById(R.id.btn_clear);
		btnVersion = findViewById(R.id.btn_version);
		charge_card= findViewById(R.id.charge_card);
		againView = findViewById(R.id.btn_againniaozuan);
		yousay=(RelativeLayout) findViewById(R.id.yousay);
		// Opens LowEggsActivity whatever the login state, unlike the gated rows in onClick.
		againView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(SettingsActivity.this, LowEggsActivity.class);
				startActivity(intent);
			}
		});
		mineView=findViewById(R.id.btn_mine);
		mineView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				if(!Sp.getInstance().getBoolean("IS_LOGIN")){
					intent.setClass(SettingsActivity.this, RegisterActivity.class);
				}
				else{
					intent.setClass(SettingsActivity.this, Home.class);
				}
			
				startActivity(intent);
			}
		});
		changePass = findViewById(R.id.btn_changepassword);
		// Inflated with no parent and handed to MyDialog; its OK and cancel buttons share onClick
		// with the screen rows.
		versionView = LayoutInflater.from(this).inflate(
				R.layout.dialog_version_info, null);
		versionDialog = new MyDialog(this, R.style.MyDialog, versionView);
		btnVersionTrue = versionView.findViewById(R.id.version_ok);
		btnVersionCancelView = versionView.findViewById(R.id.version_cancel);
		versionInfo = (TextView) versionView
				.findViewById(R.id.version_info);
		versionTitle = (TextView) versionView.findViewById(R.id.title);
		btnAbout.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnVersion.setOnClickListener(this);
		changePass.setOnClickListener(this);
		btnVersionTrue.setOnClickListener(this);
		btnVersionCancelView.setOnClickListener(this);
		yousay.setOnClickListener(this);

	}

	/** 初始化清除缓存的确认dialog */
	private void initDialog() {
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_join_group_normal, null);
		dialog = new MyDialog(this, R.style.MyDialog, dialogView);
		dialogSecretCancel = dialogView.findViewById(R.id.btn_normal_cancel);
		dialogSecretOk = dialogView.findViewById(R.id.btn_normal_ok);
		TextView tv = (TextView) dialogView.findViewById(R.id.textView1);
		tv.setText("确定要清除本地缓存的图片和录音吗？");
		dialog.getWindow().setGravity(Gravity.CENTER);

		dialogSecretCancel.setOnClickListener(this);
		dialogSecretOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		is_login = Sp.getInstance().getBoolean("IS_LOGIN");
		switch (v.getId()) {
		case R.id.btn_changepassword:
			Intent changePassIntent = new Intent();
			if(!is_login){
				changePassIntent.setClass(this, RegisterActivity.class);
			}else{
				changePassIntent.setClass(this, ChangPassActivity.class);
			}
			startActivity(changePassIntent);
			break;
		case R.id.charge_card:
			Intent chargeIntent = new Intent();
			if(!is_login){
				chargeIntent.setClass(this, RegisterActivity.class);
			}else{
				chargeIntent.setClass(this, ChargeCardActivity.class);
			}
			startActivity(chargeIntent);

			break;
		case R.id.btn_about:
			Intent intent = new Intent();
			intent.setClass(this, About.class);
			startActivity(intent);

			break;
		case R.id.yousay:
			Intent feedBackIntent = new Intent();
			feedBackIntent.setClass(this, FeedBackActivity.class);
			startActivity(feedBackIntent);

			break;
		case R.id.btn_version:
			// A new list and blank text on each tap are needed because the callback appends to
			// notes and to versionInfo's current text; without this, a second check would show the
			// notes twice.
			notes = new ArrayList<String>();
			versionInfo.setText("");
			getNewVersion();
			break;
		case R.id.btn_clear:
			// Logged-out users get only a toast, and the confirm dialog is not shown to them.
			if(!is_login){
				Toast.makeText(SettingsActivity.this, "您还没登陆，赶快去登陆吧~",
						Toast.LENGTH_SHORT).show();
			}else{
				dialog.show();
			}
			break;
		case R.id.back_btn_back:
			finish();
			break;
		case R.id.back_text_back:
			finish();
			break;
		case R.id.btn_normal_cancel:
			dialog.dismiss();
			break;
		case R.id.btn_normal_ok:
			dialog.dismiss();
			// Empties the folder at FileUtil's absolute path; no return value is checked, so the
			// toast below follows whenever the call returns.
			FileUtilex.delOnlyFolderContained(FileUtil.getFileUtil()
					.getAbsolutePath());
			Toast.makeText(SettingsActivity.this, "已清除缓存",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.version_cancel:
			versionDialog.cancel();
			break;
		case R.id.version_ok:
			// Starts VersionService and closes the dialog; the same service is stopped in
			// onDestroy when the screen goes away.
			Intent service = new Intent(this, VersionService.class);
			startService(service);
			versionDialog.cancel();
			break;
		}
	}

	/**
	 * Shows a progress message and then sends the GET prepared in setValues. Each callback
	 * dismisses the progress first.
	 */
	public synchronized void getNewVersion() {
		showProgress("正在获取最新版本号...");
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String value, boolean flag) {
				cancelProgress();
				try {
					// The result is unused. If this throws ExceptionUtil, nothing below runs and
					// only the server's message, if any, is shown.
					httpTaskExecuter.getStatus(value);
					// Expected shape: status, then data.app_version.android holding version,
					// download_url and notes. A missing data, app_version or android object throws
					// JSONException, which is only logged.
					JSONObject jsonObject = new JSONObject(value);
					if (jsonObject.has("status")) {
						// Status "0" counts as success; any other status only toasts the installed
						// version.
						if (jsonObject.getString("status").equals("0")) {
							JSONObject data = jsonObject.getJSONObject("data");
							JSONObject app_version = data
									.getJSONObject("app_version");
							JSONObject android = app_version
									.getJSONObject("android");
							if (android.has("version")) {
								versionCode = android.getString("version");
							}
							if(android.has("download_url")){
								String url = android.getString("download_url");
								// Kept in the static Constants.url, so the value outlives this
								// activity.
								Constants.url = url;
								
							}
							if (android.has("notes")) {
								JSONArray jsonArray = android
										.getJSONArray("notes");
								for (int k = 0; k < jsonArray.length(); k++) {
									notes.add(jsonArray.getString(k));
								}
							}
							// The versions are compared part by part as numbers. The dialog opens
							// only when the current version is older than versionCode.
							if (Constants.compareVersion(Constants.getCurrentVersion(
									SettingsActivity.this), versionCode) < 0) {
								// Each note becomes its own line; for example, notes a and b give
								// the text a, newline, b, newline.
								for (int i = 0; i < notes.size(); i++) {
									versionInfo.setText(versionInfo.getText()
											.toString()
											+ notes.get(i) + "\n");
								}
								versionDialog.show();
								versionTitle.setText("最新版本" + versionCode);
							} else {
								Toast.makeText(
										SettingsActivity.this,
										"当前已经是最新版本"
												+ Constants
														.getCurrentVersion(SettingsActivity.this),
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(
									SettingsActivity.this,
									"当前版本"
											+ Constants
													.getCurrentVersion(SettingsActivity.this),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (ExceptionUtil e) {
					// An empty message skips the toast, and the exception is only logged.
					if (!e.getMessage().equals("")) {
						Toast.makeText(SettingsActivity.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				} catch (JSONException e) {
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
	public void onDestroy() {
		super.onDestroy();
		Intent stopIntent = new Intent(this , VersionService.class);
		stopService(stopIntent);
	}
}
