/*
 * Home screen activity that gates most actions behind a cached login flag and keeps a dropdown
 * user menu, a hot-message banner, a guide overlay and a version-update dialog in step with server
 * data. Views and popups are built in findViews and listeners are attached in setListener.
 * setValues shows the cached user fields on each resume, and getData fetches the current user and,
 * when flagged, the newest version. The user object and login flag are shared through the Sp
 * store: network callbacks save there and UI refreshes read back from it. Asking a question runs
 * camera, then crop, then the ask screen through request codes in onActivityResult, and a child
 * screen answering FINISHCODE with result 111 closes this one too.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImage;
import com.baidu.android.pushservice.PushManager;
import com.belvenor.beans.HotMessage;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.customviews.CircleImageView;
import com.belvenor.customviews.MyDialog;
import com.belvenor.customviews.VersionService;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.OperateInterface;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.Constants;
import com.belvenor.util.FileUtil;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.Sp;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds itself to the BroadCaseUtil interfaces list in onStart and removes itself in onDestroy, so
 * operate can be called from elsewhere to refresh the user info.
 */
public class FirstPageActivity extends BaseActivity implements
		OperateInterface {
	private String TAG = "FirstPageActivity";

	/**
	 * Used only by the long press on the ask button.
	 */
	private Vibrator mVibrator;

	private ImageView settings, message, gamehelp, giftImageView,
	messagetip, prizeCircle, askQuestion, settingsImageView, askImagView,
			askImageView, JoinGroupImageView, joingroupImageView, joinLianJiImageView,
			gerenXinXiImageView,signImageView;
			
	private RelativeLayout xuebaLayout, myanswers,myquesitions, setting, newUser, currentUser,
			xueyouquan;
	private View firstpage, popupWindowView, versionView, joingroupView,
			joinlianjiView, gerenxinxi, settingsView, askView,signView, qiandaoView;
	private CircleImageView headicon; // 头像
	private TextView nickName, niaozuan, qiandaoTextView;// 用户昵称
	private ImageView niaozuanImageView, userprofileImageView, qiandaoImageView;

	/**
	 * popupWindow is the user menu under the settings icon; joinGroup is a full-screen guide
	 * overlay whose content view is swapped by the handler according to type.
	 */
	private PopupWindow popupWindow,joinGroup,joinLianJi;

	/**
	 * 按两次返回键退出
	 */
	private long mLastBackTime = 0;
	/**
	 * Window in milliseconds for the second back press: presses 1.5 s apart exit, while presses
	 * 2.5 s apart only restart the timer.
	 */
	private int TIME_DIFF = 2000;

	private final FileUtil fileUtil = FileUtil.getFileUtil();

	/**
	 * Request codes for this activity's own camera and crop screens; they are compared with
	 * requestCode, never with the camera's result codes 200 and 202.
	 */
	private final int CAPTURE_IMAGE_CODE = 100, CROP_IMAGE_CODE = 200;
	private final UserReceiver userReceiver = new UserReceiver();
	/**
	 * Request code for every child screen that may ask this activity to close; a result of 111 for
	 * it finishes this activity in onActivityResult.
	 */
	private final int FINISHCODE = 333;
	/**
	 * Mirrors the IS_LOGIN value in Sp; it is read in onCreate and again in every setValues.
	 */
	private boolean is_login = false;
	private User user;// 当前用户
	private View versionCancelView, versionTrue;// 版本更新取消和确定按钮
	private MyDialog versionDialog;// 版本更新弹出框
	private TextView versionInfo, versionTitle;
	/**
	 * Stays empty until a version response carries a version field.
	 */
	private String versionCode = "";// 版本号
	/**
	 * Filled from the server's notes array by getNewVersion and shown line by line in versionInfo.
	 */
	private final List<String> notes = new ArrayList<String>();// 新版本信息
	/**
	 * Set by getHotMessage's callback and read only when handler message 1 fires.
	 */
	private HotMessage hotMessage;
	private PopupWindow notePopupWindow;
	private TextView noteTextView;
	private View noteView;
	/**
	 * Taken from the launching intent, -1 when absent. -1 selects the hot-message banner; any
	 * other value selects a guide overlay page.
	 */
	private int type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The login flag and type are read ahead of super.onCreate, so both already hold their
		// values during any setup it triggers; initPopWindows relies on type.
		is_login = Sp.getInstance().getBoolean("IS_LOGIN", false);
		Log.i(TAG, "is_login==" + is_login);
		if (is_login) {
			// Push registration happens only here and only for users already logged in at
			// creation.
			PushManager.startWork(getApplicationContext(),
                    0, 
                    "YOUR_BAIDU_PUSH_API_KEY");
			 
		}
		type = getIntent().getIntExtra("type", -1);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Does nothing when logged out. Otherwise it GETs the current user with the session headers,
	 * stores it in Sp under USER and redraws the menu from that stored copy. A response that
	 * getStatus rejects leaves the cached user and the view untouched, and network failures are
	 * ignored.
	 */
	private void getUserData() {
		if (is_login) {
			final HttpTaskExecuter userExecuter = new HttpTaskExecuter(this,
					"", -1);
			userExecuter.setUrl(URLs.getCurrent());
			userExecuter.setHttpMethod(HttpMethod.GET);
			userExecuter.setHeader(HeadMapUtils.getHeadMap());
			userExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
				@Override
				public void getEndStatus(String response, boolean result) {
					try {
						Status status = userExecuter.getStatus(response);
						user = status.getData().getUser();
						Log.i("user", "===" + response);
						Sp.getInstance().save("USER", user);// 保存当前用户
						updateUserInfo();
					} catch (ExceptionUtil e) {
						e.printStackTrace();
					}
				}

				@Override
				public void exception() {
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		// One handler for all registered views, chosen by id. Screens that need an account send
		// logged-out users to Login with FINISHCODE instead, so a Login that returns 111 also
		// closes this screen.
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.imageView1:// 提问
			askQuestion();
			break;
		case R.id.firstpage:
			// Tapping the page while the menu is open swaps the menu for the guide overlay,
			// anchored under the settings icon, with whatever content the handler last gave it.
			if (popupWindow!=null&&popupWindow.isShowing()) {
				popupWindow.dismiss();
				joinGroup.showAsDropDown(settings, 0, 0);
			}
			break;
		case R.id.settings_main:// 设置
			showPopupWindow();
			break;
		case R.id.gift:// 有奖大转盘
			if (is_login) {
				// The prize and message badges are hidden as soon as their screens open;
				// updateUserInfo can show them again.
				prizeCircle.setVisibility(View.INVISIBLE);
				intent = new Intent();
				intent.setClass(this, InvitationActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(this, Login.class);
				startActivityForResult(intent, FINISHCODE);
			}

			break;
		case R.id.message:// 跳转到消息界面
			if (is_login) {
				messagetip.setVisibility(View.INVISIBLE);
				intent = new Intent();
				intent.setClass(this, MessageActivity.class);
				messagetip.setVisibility(View.INVISIBLE);
				startActivity(intent);
			} else {
				intent = new Intent();
				intent.setClass(this, Login.class);
				startActivityForResult(intent, FINISHCODE);
			}

			break;
		case R.id.gamehelp:// 跳转到活动界面
			intent = new Intent();
			intent.setClass(this, HuoDongActivity.class);
			startActivity(intent);
			break;
		case R.id.xueba:// 数学学霸联级差
			intent = new Intent();
			intent.setClass(this, XBLJCActivity.class);
			startActivity(intent);
			break;
		case R.id.xueyou:// 高中学友圈
			intent = new Intent();
			intent.setClass(this, XueYouQuanActivity.class);
			startActivity(intent);
			break;
		case R.id.version_cancel:// 版本更新取消
			// Both dialog buttons clear VERSION_UPDATE, so getData skips the version check until
			// that flag is set true again.
			Sp.getInstance().save("VERSION_UPDATE", false);
			versionDialog.cancel();
			break;
		case R.id.version_ok:// 版本更新确定
			Sp.getInstance().save("VERSION_UPDATE", false);
			Intent serviceIntent = new Intent(this, VersionService.class);
			// getNewVersion stores the server's download address in the static Constants.url
			// before this dialog is shown.
			startService(serviceIntent);
			versionDialog.cancel();
			break;
		case R.id.myquestion: // 我的提问

			intent = new Intent();
			if (!is_login) {
				intent.setClass(this, Login.class);
				startActivityForResult(intent, FINISHCODE);
			} else {
				intent.setClass(this, MyQuestionActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.myanswer:// 我的回答
			intent = new Intent();

			if (!is_login) {
				intent.setClass(this, Login.class);
				startActivityForResult(intent, FINISHCODE);
			} else {
				intent.setClass(this, MyAnswersActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.qiandao: // 签到
			if (!is_login) {
				unLogin.show();
			} else {
				// Nothing happens if the cached user already signed in today; with no cached user yet
				// the server decides. The button switches to signed before the server answers; the
				// toast shows only once it accepts. On success, getData reloads the user, which
				// also refreshes has_signined_today_app.
				if (user == null || !user.isHas_signined_today_app()) {
					qiandaoTextView.setText("已签到");
					qiandaoImageView.setImageResource(R.drawable.qiandao_h);
					final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(
							this, "", -1);
					httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
					httpTaskExecuter.setHttpMethod(HttpMethod.POST);
					httpTaskExecuter.setUrl(URLs.signUrl());
					httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
						@Override
						public void getEndStatus(String response, boolean result) {
							try {
								// The return value is unused; the call serves only to throw
								// ExceptionUtil on a rejected response, and in that case the
								// button still shows signed.
								httpTaskExecuter.getStatus(response);
								Toast.makeText(FirstPageActivity.this, "已签到,您已获得60鸟蛋",
										Toast.LENGTH_SHORT).show();
								getData();
							} catch (ExceptionUtil e) {
								e.printStackTrace();
							}
						}

						@Override
						public void exception() {
						}
					});
				}
			}

			break;
		case R.id.newUser:// 用户新手任务
			if (is_login) {
				intent = new Intent();
				intent.setClass(this, NewWorkActivity.class);
				// Uses FINISHCODE even when logged in, so the task screen can close this one with
				// 111.
				startActivityForResult(intent, FINISHCODE);
			} else {
				intent = new Intent();
				intent.setClass(this, Login.class);
				startActivityForResult(intent, FINISHCODE);
			}
			break;
		case R.id.setting:// 设置
			intent = new Intent();
			intent.setClass(this, SettingsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Makes sure the question folder exists, then opens the camera screen with the path of
	 * image1.png in that folder as a plain string extra; every capture uses the same file name.
	 * The result returns to onActivityResult under CAPTURE_IMAGE_CODE.
	 */
	private void askQuestion() {
		if (is_login) {
			Intent intent = new Intent();
			intent.setClass(FirstPageActivity.this, CameraActivity.class);
			final File rootFile = new File(fileUtil.getAbsolutePath()
					+ "/question");
			if (!rootFile.exists())
				rootFile.mkdirs();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, rootFile.getAbsolutePath()
					+ "/image1.png");
			startActivityForResult(intent, CAPTURE_IMAGE_CODE);
		} else {
			Intent intent = new Intent();
			intent.setClass(FirstPageActivity.this, Login.class);
			startActivityForResult(intent, FINISHCODE);
		}
	}

	private void showPopupWindow() {
		// Toggles the menu: it opens 10 px right of and below the settings icon, or closes if
		// already showing.
		if (popupWindow != null && !popupWindow.isShowing()) {
			popupWindow.showAsDropDown(settings, 10, 10);
		} else if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	/**
	 * 主界面，按两次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays false when back only closes the menu.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open menu consumes the back press by closing, without starting the exit timer.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				long currentTime = new Date().getTime();
				// Example: a first press at 0 ms stores 0, and a second press at 1500 ms gives
				// 1500 < 2000, so the activity finishes; a second press at 2500 ms instead stores
				// 2500 and shows the toast again.
				if ((currentTime - mLastBackTime) < TIME_DIFF) {
					this.finish();
					flag = super.onKeyDown(keyCode, event);
				} else {
					mLastBackTime = currentTime;
					Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT)
							.show();
					// Returning true consumes the press so the activity stays open.
					flag = true;
				}
			}
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Built on every result, even ones unrelated to the camera, so the crop path below always
		// points into an existing folder.
		final File rootFile = new File(fileUtil.getAbsolutePath() + "/question");
		if (!rootFile.exists())
			rootFile.mkdirs();
		// Not exclusive with the branches below: a 111 result still continues, and since
		// FINISHCODE matches neither the camera nor the crop code, it ends in
		// super.onActivityResult.
		if (requestCode == FINISHCODE && resultCode == 111) {
			this.finish();
		}
		if (requestCode == CAPTURE_IMAGE_CODE) {
			switch (resultCode) {
			// The camera screen reports success as 200 or 202; both crop the returned image with
			// the rotation it reported, defaulting to 0.
			case 200:
				cropImage(data.getData(), rootFile.getAbsolutePath()
						+ "/image1.png",
						data.getIntExtra("rotation", 0));

				break;
			case 202:

				cropImage(data.getData(), rootFile.getAbsolutePath()
						+ "/image1.png",
						data.getIntExtra("rotation", 0));
				break;
			default:
				break;
			}
		} else if (requestCode == CROP_IMAGE_CODE) {
			switch (resultCode) {
			// After a successful crop the ask screen opens with type true; the long-press path
			// skips camera and crop and passes false instead.
			case RESULT_OK:

				Log.i(TAG, "运行到这里了");
				Intent intent = new Intent();
				intent.putExtra("type", true);
				intent.setClass(this, AskQuestionActivity.class);
				startActivityForResult(intent, FINISHCODE);
				break;
			default:
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts the bundled crop screen on the image with a 100 by 100 output. It asks for the data
	 * back and passes the target file name and rotation, and its result arrives under
	 * CROP_IMAGE_CODE.
	 */
	public void cropImage(Uri uri, String fileName, int rotation) {
		final Intent intent = new Intent();
		intent.setClass(this, CropImage.class);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 100); // crop框高宽
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("file", fileName);
		intent.putExtra("rotation", rotation);
		startActivityForResult(intent, CROP_IMAGE_CODE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
	}

	@Override
	public void operate(Type type, String subject, String grade) {

		// Only Type.user refreshes; subject and grade are ignored and other types do nothing.
		switch (type) {
		case user:
			updateUserInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Redraws from the Sp copy rather than the field, so it shows whatever was last saved. Each
	 * flag here only turns an indicator on: this method never resets the signed look, the message
	 * badge or the prize badge. The bird image is left as is for a coin count of 0 or below.
	 */
	public void updateUserInfo() {

		user = (User) Sp.getInstance().getSerializable("USER");
		if (user != null) {
			int coin = user.getCoin();
			nickName.setText(user.getNickname());
			niaozuan.setText("鸟蛋 " + coin);
			String avatar_url = user.getAvatar_url();
			ImageLoaderUtil.getInstance().displayImage(avatar_url, headicon);
			Log.i(TAG, "user state =====" + user.isHas_signined_today_app());
			if (user.isHas_signined_today_app()) {
				Log.i(TAG, "user state =====" + user.isHas_signined_today_app());
				qiandaoTextView.setText("已签到");
				qiandaoImageView.setImageResource(R.drawable.qiandao_h);
			}
			updateBird(coin);
			if (user.getMessages_count() > 0) {
				messagetip.setVisibility(View.VISIBLE);
			}
			if (user.isCan_draw_prize()) {
				prizeCircle.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Picks the ask-button bird from the coin bands [1,40), [40,100), [100,240), [240,400) and 400
	 * up. For example, 150 coins falls in the third band and gives selector_bird3.
	 */
	private void updateBird(int coin) {

		if (coin > 0 && coin < 40) {
			askQuestion.setImageResource(R.drawable.selector_bird1);
		} else if (coin >= 40 && coin < 100) {
			askQuestion.setImageResource(R.drawable.selector_bird2);
		} else if (coin >= 100 && coin < 240) {
			askQuestion.setImageResource(R.drawable.selector_bird3);
		} else if (coin >= 240 && coin < 400) {
			askQuestion.setImageResource(R.drawable.selector_bird4);
		} else if (coin >= 400) {
			askQuestion.setImageResource(R.drawable.selector_bird5);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered here so broadcasts with ACTION refresh the user info while this screen is
		// alive; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(ACTION);
		registerReceiver(userReceiver, filter);
		// setValues re-reads the login flag, so a login made in a child screen shows up on return.
		setValues();
		// A menu left open when another screen was launched is closed on return.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(userReceiver);
		BroadCaseUtil.getBroadCaseUtils().interfaces.remove(this);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_first_page;
	}

	@SuppressLint("InlinedApi")
	@Override
	public void findViews() {
		mVibrator = (Vibrator) getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);
		firstpage = findViewById(R.id.firstpage);
		settings = (ImageView) findViewById(R.id.settings_main);
		message = (ImageView) findViewById(R.id.message);
		gamehelp = (ImageView) findViewById(R.id.gamehelp);
		giftImageView = (ImageView) findViewById(R.id.gift);
		messagetip = (ImageView) findViewById(R.id.messagetip);
		prizeCircle = (ImageView) findViewById(R.id.prizetip);
		askQuestion = (ImageView) findViewById(R.id.imageView1);
		xuebaLayout = (RelativeLayout) findViewById(R.id.xueba);
		xueyouquan = (RelativeLayout) findViewById(R.id.xueyou);
		// The user menu holds the header, the sign-in row and the menu entries; every view below
		// is looked up in its inflated layout, not in the activity's layout.
		popupWindow = new PopupWindow(this);
		popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.popoupwindow_view, null);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(popupWindowView);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setTouchable(true);
		myanswers = (RelativeLayout) popupWindowView.findViewById(R.id.myanswer);
		myquesitions = (RelativeLayout) popupWindowView.findViewById(R.id.myquestion);
		setting = (RelativeLayout) popupWindowView.findViewById(R.id.setting);
		newUser = (RelativeLayout) popupWindowView.findViewById(R.id.newUser);
		currentUser = (RelativeLayout) popupWindowView
				.findViewById(R.id.currentuser);
		headicon = (CircleImageView) popupWindowView.findViewById(R.id.headicon);
		nickName = (TextView) popupWindowView.findViewById(R.id.nickname);
		niaozuan = (TextView) popupWindowView.findViewById(R.id.niaozuan);
		// This R.id.imageView1 is found inside the menu layout, so it is a different view from the
		// ask button found by the same id in the activity layout.
		niaozuanImageView = (ImageView) popupWindowView
				.findViewById(R.id.imageView1);
		qiandaoView = popupWindowView.findViewById(R.id.qiandao);
		qiandaoTextView = (TextView) popupWindowView
				.findViewById(R.id.qiandaotext);
		qiandaoImageView = (ImageView) popupWindowView
				.findViewById(R.id.qiandaoimage);
		// initPopWindows needs type, and its handler messages use popupWindow, settings and
		// firstpage, all of which are assigned above.
		initVersionUpdate();
		initPopWindows();
		initJoinGroup();
	}

	private void initJoinGroup() {
	}

	@Override
	public void setListener() {
		// A long press skips camera and crop: logged-in users feel a short vibration and go
		// straight to the ask screen with type false, while others go to Login. Returning true
		// keeps a click from following.
		askQuestion.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent();
				if (!is_login) {
					intent.setClass(FirstPageActivity.this, Login.class);
				} else {

					// The pattern waits 100 ms, buzzes 100 ms, pauses 100 ms and buzzes 50 ms;
					// repeat index -1 plays it once.
					mVibrator.vibrate(new long[] { 100, 100, 100, 50 }, -1);
					intent.putExtra("type", false);
					intent.setClass(FirstPageActivity.this,
							AskQuestionActivity.class);
				}
				startActivityForResult(intent,FINISHCODE );
				return true;
			}
		});
		askQuestion.setOnClickListener(this);
		settings.setOnClickListener(this);
		message.setOnClickListener(this);
		gamehelp.setOnClickListener(this);
		xuebaLayout.setOnClickListener(this);
		xueyouquan.setOnClickListener(this);
		askQuestion.setOnClickListener(this);
		firstpage.setOnClickListener(this);
		myanswers.setOnClickListener(this);
		myquesitions.setOnClickListener(this);
		setting.setOnClickListener(this);
		newUser.setOnClickListener(this);
		qiandaoView.setOnClickListener(this);
		versionTrue.setOnClickListener(this);
		versionCancelView.setOnClickListener(this);
		giftImageView.setOnClickListener(this);
	}

	@Override
	public void setValues() {
		Log.i(TAG, "setvalues==" + is_login);
		is_login = Sp.getInstance().getBoolean("IS_LOGIN");
		if (is_login) {
			user = (User) Sp.getInstance().getSerializable("USER");
			Log.i(TAG, "islogin==" + is_login);
			if (user != null) {
				Log.i(TAG, "user==" + user);
				ImageLoaderUtil.getInstance().displayImage(user.getAvatar_url(),
						headicon);
				String nickname = user.getNickname();
				Log.i(TAG, "nickname" + nickname);
				nickName.setText(user.getNickname());
				niaozuan.setText("鸟蛋 " + user.getCoin());
				currentUser.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(FirstPageActivity.this, Home.class);
						startActivity(intent);
					}
				});
				updateBird(user.getCoin());
			}
		} else {
			Log.i(TAG, "islogin==flase===" + is_login);
			nickName.setText("点击登录");
			niaozuan.setVisibility(View.INVISIBLE);
			niaozuanImageView.setVisibility(View.INVISIBLE);
			currentUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(FirstPageActivity.this, Login.class);
					startActivityForResult(intent, FINISHCODE);
				}
			});
		}
	}

	@Override
	public void getData() {
		getUserData();
		if (Sp.getInstance().getBoolean("VERSION_UPDATE")) {
			getNewVersion();
		}
	}

	/**
	 * Every broadcast it receives refreshes the user info from Sp; the message badge is shown only
	 * when the message extra equals "message".
	 */
	class UserReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("FirstPageActivity", "收到广播啦。。");
			updateUserInfo();
			String messageExtra = intent.getStringExtra("message");
			if (messageExtra != null && messageExtra.equals("message")) {
				messagetip.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Only broadcasts sent with this action string reach UserReceiver.
	 */
	public static final String ACTION = "com.belvenor.tibitd.mainactivity.ui";

	/**
	 * Starts the hot-message request, builds the banner popup and the guide overlay with its six
	 * possible pages, then schedules the first handler message. That is message 1 after 1000 ms
	 * when no type came with the intent, and message 3 after 500 ms otherwise. The banner shows
	 * after the delay whether or not the request has answered.
	 */
	public void initPopWindows() {
		getHotMessage();
		noteView = LayoutInflater.from(this).inflate(R.layout.noteview, null);
		noteTextView = (TextView) noteView.findViewById(R.id.notetextview);
		notePopupWindow = new PopupWindow(noteView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		notePopupWindow
				.setAnimationStyle(R.style.notePopuWindow);
		notePopupWindow.setBackgroundDrawable(null);
		notePopupWindow.setContentView(noteView);
		joingroupView = LayoutInflater.from(this).inflate(
				R.layout.popview_joingroup, null);

		joingroupImageView = (ImageView) joingroupView
				.findViewById(R.id.imageView);
		joingroupImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FirstPageActivity.this, XueYouQuanActivity.class);
				startActivity(intent);
				joinGroup.dismiss();
			}
		});
		joinlianjiView = LayoutInflater.from(this).inflate(
				R.layout.popview_joinlianji, null);
		joinLianJiImageView = (ImageView) joinlianjiView
				.findViewById(R.id.imageView);
		joinLianJiImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FirstPageActivity.this, XBLJCActivity.class);
				startActivity(intent);
				joinGroup.dismiss();
			}
		});
		askView = LayoutInflater.from(this).inflate(R.layout.popview_ask, null);
		askImageView = (ImageView) askView.findViewById(R.id.imageView);
		askImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				joinGroup.dismiss();
				askQuestion();
			}
		});
		settingsView  =LayoutInflater.from(this).inflate(R.layout.popview_joinsettings, null);
		settingsImageView = (ImageView) settingsView.findViewById(R.id.imageView);
		settingsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Goes through the handler's case 4, which closes this page, opens the menu and
				// may show a follow-up page.
				handler.sendEmptyMessage(4);
			}
		});
		
		gerenxinxi  =LayoutInflater.from(this).inflate(R.layout.popview_joinprofile, null);
		gerenXinXiImageView = (ImageView) gerenxinxi.findViewById(R.id.imageView);
		gerenXinXiImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FirstPageActivity.this, Home.class);
				startActivity(intent);
				joinGroup.dismiss();
			}
		});
		
		signView  =LayoutInflater.from(this).inflate(R.layout.popview_joinsign, null);
		signImageView = (ImageView) signView.findViewById(R.id.imageView);
		signImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sign page only closes itself; signing is done from the menu row.
				joinGroup.dismiss();
			}
		});
		joinGroup = new PopupWindow(this);
		joinGroup.setWidth(LayoutParams.MATCH_PARENT);
		joinGroup.setHeight(LayoutParams.MATCH_PARENT);
		joinGroup.setBackgroundDrawable(null);
		joinGroup.setTouchable(true);
		if (type==-1) {
			handler.sendEmptyMessageDelayed(1, 1000);
		}else {
			handler.sendEmptyMessageDelayed(3, 500);
		}
		
	}
	
	
	
	
	/**
	 * Drives the timed popups on the thread that created the activity. Message 1 fills and shows
	 * the banner and schedules 2, which hides it 3000 ms later. Message 3 picks the guide page for
	 * type and shows it centred on the page. Message 4 moves from the settings page to the open
	 * menu and, for type 1 or 0, on to the sign or profile page.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("notepop", "------");
				if (hotMessage != null) {
					noteTextView.setText(hotMessage.getContent());
				}
				//非空判断以及是否结束Activity的判断
				if (FirstPageActivity.this != null && !FirstPageActivity.this.isFinishing()) {
					//在控件下方弹出
					notePopupWindow.showAsDropDown(settings, 0,
							10);
				}
				handler.sendEmptyMessageDelayed(2, 3000);
				break;
			case 2:
				//非空判断以及是否结束Activity的判断
				if (FirstPageActivity.this != null && !FirstPageActivity.this.isFinishing()) {
					notePopupWindow.dismiss();
				}		
				break;
			case 3:
				// Types 0 and 1 both start on the settings page, and case 4 later tells them
				// apart. A type other than -1 and 0 to 4 shows the overlay with no page set here.
				if (type == 2){
					joinGroup.setContentView(joingroupView);
				}else if (type == 0) {
					joinGroup.setContentView(settingsView);
				}else if (type == 1) {
					joinGroup.setContentView(settingsView);
				}else if (type == 3) {
					joinGroup.setContentView(askView);
				}else if (type == 4) {
					joinGroup.setContentView(joinlianjiView);
				}
				joinGroup.showAtLocation(firstpage, Gravity.CENTER_VERTICAL, 0, 0);
				break;
			case 4:
				joinGroup.dismiss();
				popupWindow.showAsDropDown(settings, 10, 10);
				if(type == 1){
						joinGroup.setContentView(signView);
						joinGroup.showAtLocation(firstpage, Gravity.CENTER_VERTICAL, 0, 0);
				}else if (type == 0) {
						joinGroup.setContentView(gerenxinxi);
						joinGroup.showAtLocation(firstpage, Gravity.CENTER_VERTICAL, 0, 0);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Fetches the banner text without session headers and stores it in hotMessage. The banner
	 * reads it only when message 1 fires, so a reply that arrives later misses that showing.
	 */
	public void getHotMessage() {
		final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getHotMessage());
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
			@Override
			public void getEndStatus(String response, boolean result) {
				try {
					Status status = httpTaskExecuter.getStatus(response);
					hotMessage = status.getData().getHot_message();
					Log.i("note", hotMessage.getContent());
				} catch (ExceptionUtil exceptionUtil) {
					exceptionUtil.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		});
	}

	/**
	 * 初始化版本更新对话框
	 */
	public void initVersionUpdate() {
		// Builds the dialog once; getNewVersion fills its title and text and shows it, and onClick
		// closes it.
		versionView = LayoutInflater.from(this).inflate(
				R.layout.dialog_version_info, null);
		versionDialog = new MyDialog(this, R.style.MyDialog, versionView);
		versionTrue = versionView.findViewById(R.id.version_ok);
		versionCancelView = versionView.findViewById(R.id.version_cancel);
		versionInfo = (TextView) versionView.findViewById(R.id.version_info);
		versionTitle = (TextView) versionView.findViewById(R.id.title);
	}

	/**
	 * Only a body whose status string is "0" is read. It walks data.app_version.android for
	 * version, download_url and notes; a missing object at any level throws JSONException, which
	 * is logged.
	 */
	public synchronized void getNewVersion() {
		final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getUpdateService());
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
			@Override
			public void getEndStatus(String response, boolean result) {
				try {
					httpTaskExecuter.getStatus(response);
					JSONObject object = new JSONObject(response);
					if (object.has("status")) {
						if (object.getString("status").equals("0")) {
							JSONObject data = object.getJSONObject("data");
							JSONObject app_version = data
									.getJSONObject("app_version");
							JSONObject android = app_version
									.getJSONObject("android");
							if (android.has("version")) {
								versionCode = android.getString("version");
							}
							if (android.has("download_url")) {
								Constants.url = android
										.getString("download_url");
							}
							if (android.has("notes")) {
								JSONArray array = android.getJSONArray("notes");
								for (int i = 0; i < array.length(); i++) {
									notes.add(array.getString(i));
								}
							}
							// The dialog shows only when the installed version is older than the
							// server's, compared part by part as numbers.
							if (Constants.compareVersion(Constants.getCurrentVersion(FirstPageActivity.this),
									versionCode) < 0) {
								// Each note becomes one line appended to whatever versionInfo
								// already holds.
								for (int i = 0; i < notes.size(); i++) {
									versionInfo
											.setText(versionInfo.getText()
													.toString()
													+ notes.get(i) + "\n");
								}
								versionDialog.show();
								versionTitle.setText("最新版本" + versionCode);
							}
						}
					}
				} catch (ExceptionUtil e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		});

	}

}
