/*
 * Lets the signed-in user view and edit their profile and avatar, and sends the changes to the
 * server. setValues loads the stored User from Sp under "USER", or an empty User if none is
 * stored, fills the views, and sets up one HttpTaskExecuter for PUT requests to the update URL
 * plus the user id. Text edits, the gender dialog and the avatar flow (gallery pick or camera
 * capture, then crop) write into map or fileMap, set flag and show btnOk. btnOk opens a confirm
 * dialog: confirming calls updateUserInfo, which saves the returned user, broadcasts ACTION and
 * refreshes the views. Cancelling reloads the stored user and discards the edits. The screen also
 * handles logout, and between onStart and onDestroy it is listed in BroadCaseUtil so that operate
 * can start an update.
 */
package com.belvenor.belvenor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.customviews.MyDialog;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.OperateInterface;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.FileUtil;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.Sp;
import com.belvenor.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Home extends BaseActivity implements OperateInterface {

	private String TAG = "Home";
	private ImageView btnBack;
	private ImageView iconHead;
	private EditText nickname;
	private TextView gender;
	private EditText address;
	private EditText introduction;
	private EditText schoolName;
	private EditText className;

	private View dialogGenderMale;
	private View dialogGenderFemale;
	private MyDialog dialogGender;
	private View dialogGenderView;

	
	private View btnExitCancel;
	private View btnExitTrue;
	private View dialogView;
	/**
	 * Action of the broadcast sent after each successful update.
	 */
	public final static String ACTION = "com.belvenor.tibitd.mainactivity.ui";
	/**
	 * The gallery (1) and camera (2) requests both lead to a crop request (3), whose result
	 * becomes the new avatar.
	 */
	private final static int IMAGE_REQUEST_CODE = 1;
	private final static int CAMERA_REQUEST_CODE = 2;
	private final static int RESULT_REQUEST_CODE = 3;
	/**
	 * Set from the "flag" intent extra; when true, back opens FirstPageActivity before this screen
	 * finishes.
	 */
	private boolean type;

	private View parentView;
	/**
	 * File that holds the avatar being edited. Each gallery or camera choice gives it a new
	 * timestamped path, and initUserData deletes the file.
	 */
	private String tempPath = "";
	/**
	 * Set by every edit path; confirming sends the request only while it is true.
	 */
	private boolean flag = false;
	private User user;

	private View dialogHeadImage;
	private View dialogHeadCamera;
	private View bindEmail;
	private View bindMobile;
	private TextView emailTextView;
	private TextView mobileTextView;
	private ImageView email_jiaru;
	private ImageView mobile_jiaru;
	private View exit_view;
	private HttpTaskExecuter httpTaskExecuter;
	/**
	 * Pending text and gender changes, keyed by field name. A later edit to the same field
	 * overwrites the earlier value.
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Holds at most one entry, "avatar" mapped to tempPath, because it is cleared before each put.
	 */
	private final Map<String, Object> fileMap = new HashMap<String, Object>();
	private TextView nianzuan;
	private TextView jingyan;
	private TextView joincode;
	private MyDialog dialogHead;
	private View dialogHeadView;
	private View btnOk;
	private MyDialog dialogOk;
	private View dialogOkView;
	private View dialogOkTrue;
	private View dialogOkFalse;
	private MyDialog exitDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so type is set before anything that call triggers.
		type = getIntent().getBooleanExtra("flag", false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_home;
	}

	public void findViews() {
		initView();
	}

	@Override
	public void setValues() {
		// A missing stored user becomes an empty User, so the code below never works on a null
		// user.
		user = (User) Sp.getInstance().getSerializable("USER");
		if (user == null) {
			user = new User();
		}
		// The user id is appended to the update URL, and this one executer is reused for every
		// update from this screen.
		String url = URLs.getUpdateUserInfoURL() + user.getId();

		httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHttpMethod(HttpMethod.PUT);
		httpTaskExecuter.setUrl(url);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		initUserData();
		nianzuan.setText("鸟蛋  " + user.getCoin());
		jingyan.setText("经验值  " + user.getPoint());
		joincode.setText("邀请码  "+ user.getInvite_code());
		// Comes last so that TextWatchers fired by initUserData's setText calls cannot leave the
		// button showing before a real edit.
		btnOk.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		iconHead = (ImageView) findViewById(R.id.icon_head);
		nickname = (EditText) findViewById(R.id.nickname);
		gender = (TextView) findViewById(R.id.gender);
		address = (EditText) findViewById(R.id.address);
		introduction = (EditText) findViewById(R.id.introduction);
		schoolName = (EditText) findViewById(R.id.schoolname);
		className = (EditText) findViewById(R.id.classname);

		emailTextView = (TextView) findViewById(R.id.email);
		mobileTextView = (TextView) findViewById(R.id.mobilecode);

		email_jiaru = (ImageView) findViewById(R.id.email_jinru);
		mobile_jiaru = (ImageView) findViewById(R.id.mobile_jinru);

		bindEmail = findViewById(R.id.bindemail);
		bindMobile = findViewById(R.id.bindmobile);
		exit_view = findViewById(R.id.view_exit);

		nianzuan = (TextView) findViewById(R.id.niaozuan);
		jingyan = (TextView) findViewById(R.id.jingyan);
		joincode = (TextView) findViewById(R.id.joincode);

		// The three dialogs are inflated once here and reused; their buttons must exist before
		// setListener attaches listeners.
		dialogHeadView = LayoutInflater.from(this).inflate(R.layout.dialog_select_head, null);
		dialogHead = new MyDialog(this, R.style.MyDialog, dialogHeadView);
		dialogHeadImage = dialogHeadView.findViewById(R.id.select_pic_1);
		dialogHeadCamera = dialogHeadView.findViewById(R.id.select_pic_2);

		dialogGenderView = LayoutInflater.from(this).inflate(R.layout.dialog_select_gender, null);
		dialogGender = new MyDialog(this, R.style.MyDialog, dialogGenderView);
		dialogGenderMale = dialogGenderView.findViewById(R.id.select_gender_male);
		dialogGenderFemale = dialogGenderView.findViewById(R.id.select_gender_female);

		parentView = findViewById(R.id.parentview);

		btnOk = findViewById(R.id.btn_ok);

		dialogOkView = LayoutInflater.from(this).inflate(R.layout.dialog_update_userinfoxml, null);
		dialogOk = new MyDialog(this, R.style.MyDialog, dialogOkView);
		dialogOkTrue = dialogOkView.findViewById(R.id.btn_normal_ok);
		dialogOkFalse = dialogOkView.findViewById(R.id.btn_normal_cancel);
		initExitDialog();
	}

	/**
	 * Deletes the last avatar file first. Gender text changes only for 1 (male) or 2 (female), and
	 * other values leave it as it was. A verified email or mobile shows the value and can no
	 * longer be clicked to bind.
	 */
	private void initUserData() {
		File file = new File(tempPath);
		if (file.exists()) {
			file.delete();//删除图片
		}
		if (user != null) {
			// An empty avatar URL shows the built-in head icon instead of loading from the
			// network.
			if (user.getAvatar_url().equals("")) {
				iconHead.setImageResource(R.drawable.icon_head);
			} else {
				ImageLoaderUtil.getInstance().displayImage(user.getAvatar_url(), iconHead);
				Log.i("halvard", "更新后＝＝＝" + tempPath);
				Log.i("halvard", "网络更新后＝＝＝" + user.getAvatar_url());
			}
			if (user.getGender() == 1) {
				gender.setText("男");
			} else if (user.getGender() == 2) {
				gender.setText("女");
			}
			nickname.setText(user.getNickname());
			address.setText(user.getLocation());
			introduction.setText(user.getIntroduction());
			schoolName.setText(user.getSchool());
			className.setText(user.getGrade());
			if (user.isHas_auth_email()) {
				emailTextView.setText(user.getEmail());
				bindEmail.setClickable(false);
				email_jiaru.setVisibility(View.INVISIBLE);
			}
			if (user.isHas_auth_mobile()) {
				mobileTextView.setText(user.getMobile());
				bindMobile.setClickable(false);
				mobile_jiaru.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setListener() {
		iconHead.setOnClickListener(this);
		gender.setOnClickListener(this);
		dialogHeadImage.setOnClickListener(this);
		dialogHeadCamera.setOnClickListener(this);
		dialogGenderMale.setOnClickListener(this);
		dialogGenderFemale.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		dialogOkFalse.setOnClickListener(this);
		dialogOkTrue.setOnClickListener(this);
		exit_view.setOnClickListener(this);
		btnExitCancel.setOnClickListener(this);
		btnExitTrue.setOnClickListener(this);
		bindEmail.setOnClickListener(this);
		bindMobile.setOnClickListener(this);

		// Tapping the background closes the soft keyboard.
		parentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		nickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				String nicknameText = arg0.toString();
				// Only a hint: an 8-character nickname shows the error, but afterTextChanged still
				// records it in map.
				if (nicknameText.length() > 7) {
					ForegroundColorSpan fgcspan = new ForegroundColorSpan(getResources().getColor(R.color.blue));
					String error = "昵称长度小于7个字";
					SpannableStringBuilder ssbuilder = new SpannableStringBuilder(error);
					ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
					nickname.setError(ssbuilder);
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			// Every watcher follows this pattern: any change marks the profile as edited, shows
			// btnOk and stores the field's full current text under its key.
			public void afterTextChanged(Editable arg0) {
				flag = true;
				btnOk.setVisibility(View.VISIBLE);
				map.put("nickname", nickname.getText().toString());
			}
		});
		address.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void afterTextChanged(Editable arg0) {
				flag = true;
				btnOk.setVisibility(View.VISIBLE);
				map.put("location", address.getText().toString());
			}
		});
		introduction.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			public void afterTextChanged(Editable arg0) {
				flag = true;
				btnOk.setVisibility(View.VISIBLE);
				map.put("introduction", introduction.getText().toString());
			}
		});
		schoolName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				flag = true;
				btnOk.setVisibility(View.VISIBLE);
				map.put("school", schoolName.getText().toString());
			}
		});
		className.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				flag = true;
				btnOk.setVisibility(View.VISIBLE);
				map.put("grade", className.getText().toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:

			// When type is true, back goes to FirstPageActivity instead of only closing.
			if (type) {
				Intent firstIntent = new Intent();
				firstIntent.setClass(this, FirstPageActivity.class);
				startActivity(firstIntent);
				finish();
			} else
				finish();
			break;
		case R.id.icon_head:
			dialogHead.show();
			break;
		case R.id.select_pic_1:
			if (dialogHead.isShowing()) {
				dialogHead.cancel();
			}
			// A fresh path in FileUtil's directory. getImageToView later writes the cropped avatar
			// here.
			tempPath = FileUtil.getFileUtil().getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
			Log.i("halvard", "temp_path=oncreate===" + tempPath);
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, IMAGE_REQUEST_CODE);
			break;
		case R.id.select_pic_2:
			if (dialogHead.isShowing()) {
				dialogHead.cancel();
			}
			tempPath = FileUtil.getFileUtil().getAbsolutePath() + "/" + System.currentTimeMillis() + ".png";
			Log.i("halvard", "temp_path=oncreate===" + tempPath);
			Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full photo to tempPath, and onActivityResult reads it from
			// there rather than from the returned intent.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath)));
			startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			break;
		case R.id.gender:
			dialogGender.show();
			break;
		case R.id.select_gender_male:

			gender.setText("男");
			if (dialogGender.isShowing()) {
				dialogGender.cancel();
			}
			// A change is recorded only when the choice differs from the user's gender. The
			// in-memory user is updated at once, so choosing the same gender again adds nothing.
			if (user.getGender() != 1) {
				flag = true;
				user.setGender(1);
				btnOk.setVisibility(View.VISIBLE);
				map.put("gender", String.valueOf(1));
			}

			break;
		case R.id.select_gender_female:

			gender.setText("女");
			if (dialogGender.isShowing()) {
				dialogGender.cancel();
			}
			if (user.getGender() != 2) {
				flag = true;
				user.setGender(2);
				btnOk.setVisibility(View.VISIBLE);
				map.put("gender", String.valueOf(2));

			}
			break;
		// Email and mobile binding both open BindMobileActivity, told apart by the "type" extra.
		case R.id.bindemail:
			Intent emailIntent = new Intent();
			emailIntent.putExtra("type", "email");
			emailIntent.setClass(this, BindMobileActivity.class);
			startActivity(emailIntent);

			break;
		case R.id.bindmobile:
			Intent mobileIntent = new Intent();
			mobileIntent.putExtra("type", "mobile");
			mobileIntent.setClass(this, BindMobileActivity.class);
			startActivity(mobileIntent);
			break;
		case R.id.view_exit:
			exitDialog.show();
			break;

		case R.id.btn_ok:
			dialogOk.show();
			break;

		case R.id.cancel:
			if (exitDialog.isShowing()) {
				exitDialog.cancel();
			}
			break;
		case R.id.exit:
			if (exitDialog.isShowing()) {
				exitDialog.cancel();
			}
			// Logout clears the stored login state, user and token, and sets VERSION_UPDATE before
			// closing the screen.
			Sp.getInstance().save("IS_LOGIN", false);
			Sp.getInstance().save("USER", null);
			Sp.getInstance().save("VERSION_UPDATE", true);
			Sp.getInstance().save("TOKEN", "");
			finish();
			break;
		case R.id.btn_normal_cancel:
			// setValues reloads the stored user (undoing a picked gender) and refires the
			// TextWatchers. Clearing map and fileMap, resetting flag and hiding btnOk must come
			// after it, or the discarded edit would look pending again.
			if (dialogOk.isShowing()) {
				dialogOk.cancel();
				setValues();
				map.clear();
				fileMap.clear();
				flag = false;
				btnOk.setVisibility(View.GONE);
			}
			// Moves focus away from the edit fields after the dialog closes.
			parentView.requestFocus();
			parentView.requestFocusFromTouch();
			break;
		case R.id.btn_normal_ok:
			if (dialogOk.isShowing()) {
				dialogOk.cancel();
				// Confirming with nothing changed just closes the dialog.
				if (flag) {
					updateUserInfo();
				}
			}
			parentView.requestFocus();
			parentView.requestFocusFromTouch();
			break;
		default:
			break;
		}

	}

	/**
	 * Asks a crop activity for a square 160 by 160 image, returned inline in the result intent
	 * ("return-data"), under RESULT_REQUEST_CODE.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);// 1:1比率
		intent.putExtra("aspectY", 1);// 1:1比率
		intent.putExtra("outputX", 160);// 输出的分辨率
		intent.putExtra("outputY", 160);// 输出的分辨率
		intent.putExtra("circleCrop", "true");// 是否以圆圈的形式存在
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * save the picture data
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		// Takes the cropped bitmap from the "data" extra, shows it framed, and saves it as a PNG
		// at tempPath. A failed write only prints the stack trace, and fileMap still points at
		// tempPath.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			iconHead.setImageBitmap(createFramedPhoto(photo, 200f));
			File f = new File(tempPath);
			try (FileOutputStream out = new FileOutputStream(f)) {
				// PNG is lossless, so the quality value 90 has no effect.
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			flag = true;
			fileMap.clear();
			fileMap.put("avatar", tempPath);
			btnOk.setVisibility(View.VISIBLE);
			Log.i("halvard", "temp_path==" + tempPath);
		}
	}

	/**
	 * Draws a 320 by 320 rounded rectangle with corner radius outerRadiusRat, then draws the
	 * image, stretched to 320 by 320, into a layer using SRC_IN. When the layer is restored, only
	 * image pixels that fall inside the rectangle are kept, in the image's own colours, so the red
	 * fill only serves as a mask.
	 */
	public Bitmap createFramedPhoto(Bitmap image, float outerRadiusRat) {
		Drawable imageDrawable = new BitmapDrawable(image);

		Bitmap output = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		RectF outerRect = new RectF(0, 0, 320, 320);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		imageDrawable.setBounds(0, 0, 320, 320);

		canvas.saveLayer(outerRect, paint, Canvas.ALL_SAVE_FLAG);
		imageDrawable.draw(canvas);
		canvas.restore();

		return output;
	}

	/**
	 * 回调，获取图像的
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Otherwise each request code moves the avatar flow one
		// step on.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The picked gallery image goes straight to cropping.
				Uri uri = data.getData();
				cropImage(uri);
				break;
			case CAMERA_REQUEST_CODE:

				File file = new File(tempPath);
				System.out.println("===temppath" + tempPath);
				Log.i("halvard", "裁剪后＝＝" + tempPath);
				if (file.exists()) {
					try {
						// Adds the captured file to MediaStore and crops it through the content
						// URI that comes back.
						String url = MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), null, null);
						Uri u = Uri.parse(url);
						cropImage(u);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, "文件为空", Toast.LENGTH_LONG).show();
				}

				break;
			case RESULT_REQUEST_CODE:
				// The crop step needs the returned intent, because the bitmap arrives in its
				// extras.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}

	}

	/**
	 * Sends map as name-value pairs and fileMap as file parts through the shared executer. On
	 * success it replaces user with the server's copy, stores it, broadcasts ACTION and refreshes
	 * the views. An ExceptionUtil with a non-empty message is shown as a toast. A transport
	 * failure (exception) only hides the progress, so the pending edits stay for another try.
	 */
	private void updateUserInfo() {
		showProgress("正在更新...");
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.setFileValuePairs(fileMap);
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
			@Override
			public void getEndStatus(String response, boolean result) {
				cancelProgress();

				try {
					Status status = httpTaskExecuter.getStatus(response);
					user = status.getData().getUser();
					Sp.getInstance().save("USER", user);
					Intent intent = new Intent();
					intent.setAction(ACTION);
					Home.this.sendBroadcast(intent);

					ToastUtil.makeToast("更新成功！！");
					// initUserData refires the TextWatchers and deletes the uploaded avatar file.
					// Hiding btnOk and clearing map and fileMap must follow it, or the request
					// would be marked pending again.
					initUserData();
					btnOk.setVisibility(View.INVISIBLE);
					map.clear();
					fileMap.clear();
				} catch (ExceptionUtil e) {
					if (!e.getMessage().equals("")) {
						Toast.makeText(Home.this, e.getMessage(), Toast.LENGTH_SHORT).show();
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
	 * The exit dialog sits at the bottom of the window. This must run before setListener, which
	 * attaches to btnExitTrue and btnExitCancel.
	 */
	public void initExitDialog() {
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_exit, null);
		exitDialog = new MyDialog(this, R.style.MyDialog, dialogView);
		btnExitTrue = dialogView.findViewById(R.id.exit);
		btnExitCancel = dialogView.findViewById(R.id.cancel);
		Window dialogWindow = exitDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
	}

	@Override
	public void operate(Type type, String subject, String grade) {
		switch (type) {
		case user:
			updateUserInfo();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Adds this screen to BroadCaseUtil's interfaces so that operate can be called from there;
		// onDestroy removes it.
		BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadCaseUtil.getBroadCaseUtils().interfaces.remove(this);
	}
}
