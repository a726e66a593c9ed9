/*
 * Collects a question (text, up to two cropped photos and one voice recording) along with a grade
 * or subject choice and a reward, then posts it with its attachments through HttpTaskExecuter.
 * Photos go out to CameraActivity, its result is passed to CropImage, and the crop result fills
 * image1String or image2String depending on imageNum. Recordings are made while radioDialog is
 * showing and stored under the question/radio directory, with audioFlag and radioString tracking
 * whether one is kept. A single confirmation dialog removes a photo or the recording, chosen by
 * the delete field. Going back or a successful post clears the question directory through
 * deletFiles.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImage;
import com.belvenor.customviews.MyDialog;
import com.belvenor.libs.antistatic.spinnerwheel.AbstractWheel;
import com.belvenor.libs.antistatic.spinnerwheel.ArrayWheelAdapter;
import com.belvenor.libs.antistatic.spinnerwheel.OnWheelChangedListener;
import com.belvenor.libs.antistatic.spinnerwheel.WheelHorizontalView;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.JudgeIsHaveNet;
import com.belvenor.network.URLs;
import com.belvenor.util.Constants;
import com.belvenor.util.FileUtil;
import com.belvenor.util.ShowImageView;
import com.belvenor.util.SubjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskQuestionActivity extends BaseActivity {

	private ImageButton btn_back;
	private TextView text_back, textFor, niaozuancount, niaozuansolve, askwhotext;
	private View include;
	private RelativeLayout askQuestionButton, radio;
	private ImageView imageView1, imageView2, deleteImageView1, deleteImageView2, radioImageView, askwho, radiodelete;
	private final FileUtil fileUtil = FileUtil.getFileUtil();
	/**
	 * onActivityResult uses these request codes to route results: 100 for the camera screen and
	 * 200 for the crop screen. The camera's own result codes 200 and 202 are separate values
	 * checked inside the first branch.
	 */
	private int CAPTURE_IMAGE_CODE = 100;
	private int CROP_IMAGE_CODE = 200;
	private MediaRecorder mRecorder;
	private MediaPlayer mPlayer;
	private View radioView, deleteView, cancel, ok, imageask1, imageask2;
	private ImageView radioGifView;
	private Button radiocancleButton, radiookButton, selectOk, choseSubject;
	private MyDialog deleteDialog, radioDialog;
	private TextView text;
	/**
	 * delete tells the confirmation dialog what to remove: 1 is the first photo, 2 is the second,
	 * and any other value is the recording. imageNum (1 or 2) picks the slot that takePhoto writes
	 * and that the crop result fills. niaoDanValue is an index into strings and starts at 0, so
	 * the reward is "10" until the wheel moves.
	 */
	private int delete, imageNum, niaoDanValue;
	private String TAG = "AskQuestionActivity", filename;
	private EditText questionContent;
	/**
	 * type comes from the launching intent; when true, setValues preloads an existing image1.png
	 * into the first slot. audioFlag becomes true only after a recording was stopped successfully.
	 */
	private boolean type, audioFlag = false;
	private PopupWindow imagePopupWindow, popupWindow;
	private View parentView;
	/**
	 * The user's coin balance, loaded in setValues and compared against the selected reward.
	 */
	private int niaozuan = 0;
	/**
	 * Attachment paths use the empty string to mean "no attachment". The click handler and
	 * askQuestion test them with equals("").
	 */
	private String contentString = "", image1String = "", image2String = "",
			radioString = "";
	private HttpTaskExecuter httpTaskExecuter;
	/**
	 * Both maps are reused on every submit, so each call overwrites the same keys.
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();
	private final Map<String, Object> fileMap = new HashMap<String, Object>();
	private TextView[] nianji, xueke;
	public View popupwindowView;
	/**
	 * grade "-1" together with subject "" means nothing was picked. The selection popup overwrites
	 * these with codes from SubjectUtil.
	 */
	public String subjectString = "全部", gradeString = "全部", subject = "",
			grade = "-1";// 学科的String，年级的String

	/**
	 * The wheel's item index selects one of these values as the reward sent to the server.
	 */
	public String strings[] = { "10", "30", "50", "60", "80", "120", "160",
			"200" };// 赏金值

	public int i;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the flag is already set when setValues checks it.
		type = this.getIntent().getBooleanExtra("type", false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_askquestion;
	}

	@Override
	public void findViews() {
		// Shared with ShowImageView for full-size viewing of a picked photo; onKeyDown closes it
		// before anything else on back.
		imagePopupWindow = new PopupWindow(this);
		parentView = findViewById(R.id.parentview);
		include = findViewById(R.id.include);
		btn_back = (ImageButton) include.findViewById(R.id.back_btn_back);
		text_back = (TextView) include.findViewById(R.id.back_text_back);
		textFor = (TextView) include.findViewById(R.id.textfor);
		imageask1 = findViewById(R.id.imageask1);
		imageask2 = findViewById(R.id.imageask2);
		imageView1 = (ImageView) findViewById(R.id.image1);
		deleteImageView1 = (ImageView) findViewById(R.id.deleteimage1);
		deleteImageView2 = (ImageView) findViewById(R.id.deleteimage2);
		radiodelete = (ImageView) findViewById(R.id.radiodelete);
		imageView2 = (ImageView) findViewById(R.id.image2);
		radio = (RelativeLayout) findViewById(R.id.radio);
		radioImageView = (ImageView) findViewById(R.id.imageView1);
		questionContent = (EditText) findViewById(R.id.content);
		niaozuancount = (TextView) findViewById(R.id.niaozuancount);
		choseSubject = (Button) findViewById(R.id.chosesubject);
		niaozuansolve = (TextView) findViewById(R.id.niaozuansolve);
		askQuestionButton = (RelativeLayout) findViewById(R.id.submit);
		askwho = (ImageView) findViewById(R.id.aaa);
		askwhotext = (TextView) findViewById(R.id.who);
		initDialog();
		inintPopupWindow();
		WheelHorizontalView rewardWheel = (WheelHorizontalView) findViewById(R.id.hour_horizontal);
		ArrayWheelAdapter<String> rewardAdapter = new ArrayWheelAdapter<String>(
				this, strings);
		rewardAdapter.setItemResource(R.layout.wheel_text_centered);
		rewardAdapter.setItemTextResource(R.id.text);
		rewardWheel.setViewAdapter(rewardAdapter);
		// Each wheel change stores the index and recomputes whether the balance covers the reward.
		// Example: niaozuan 45 and newValue 2 gives strings[2] = "50"; 45 < 50, so the link is
		// shown and askQuestion will refuse to submit.
		rewardWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				Log.i("hello", "oldvalue" + oldValue + "newvalue" + newValue);
				niaoDanValue = newValue;
				if (niaozuan < Integer.parseInt(strings[newValue])) {
					niaozuansolve.setVisibility(View.VISIBLE);
				} else {
					niaozuansolve.setVisibility(View.INVISIBLE);
				}
				// Indices 0 and 1 (rewards 10 and 30) show one helper style, and every higher
				// reward shows the other. With plain comparisons on both sides, | gives the same
				// result as ||.
				if ((newValue == 1) | (newValue == 0)) {
					askwho.setImageResource(R.drawable.xueba_sjx);
					askwhotext.setText("同学互助");
					askwhotext.setTextColor(getResources().getColor(
							R.color.yellow1));
				} else {
					askwho.setImageResource(R.drawable.xueshen_sjx);
					askwhotext.setText("学神帮忙");
					askwhotext.setTextColor(getResources()
							.getColor( R.color.blue));
				}
			}

		});
	}

	@Override
	public void setListener() {
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
		radiodelete.setOnClickListener(this);
		deleteImageView1.setOnClickListener(this);
		deleteImageView2.setOnClickListener(this);
		radio.setOnClickListener(this);
		// This link's visibility is also the flag askQuestion reads to decide whether coins are
		// short.
		niaozuansolve.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(AskQuestionActivity.this, LowEggsActivity.class);
				startActivity(intent);
			}
		});
		askQuestionButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "监听到提问按钮");
				askQuestion();
			}
		});

		// Remaining clicks are routed through this activity's onClick switch by view id.
		choseSubject.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
	}

	@SuppressLint("InlinedApi")
	private void inintPopupWindow() {
		// Holds the grade and subject grid. It is focusable so it receives touches and back
		// itself. On dismissal the chooser button shows whatever gradeString and subjectString
		// hold at that moment.
		popupWindow = new PopupWindow(this);
		popupWindow
				.setBackgroundDrawable(getResources().getDrawable(R.color.black));
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupwindowView = LayoutInflater.from(this).inflate(
				R.layout.selectlevel, null);
		popupWindow.setContentView(popupwindowView);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Log.i(TAG, "年级是＝＝" + gradeString + "???" + "学科是＝＝＝"
						+ subjectString);
				choseSubject.setText(gradeString + "  " + subjectString);
			}
		});
		initPopupWindowView();
	}

	private void initPopupWindowView() {
		selectOk = (Button) popupwindowView.findViewById(R.id.selectok);
		selectOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		// Array sizes must match the item ids found below, because each index doubles as the tag
		// passed to SubjectUtil.
		nianji = new TextView[8];
		xueke = new TextView[11];
		nianji[0] = (TextView) popupwindowView.findViewById(R.id.allnianji);// 全部年级
		nianji[1] = (TextView) popupwindowView.findViewById(R.id.chuyi);// 初一
		nianji[2] = (TextView) popupwindowView.findViewById(R.id.chuer);// 初二
		nianji[3] = (TextView) popupwindowView.findViewById(R.id.chusan);// 初三
		nianji[4] = (TextView) popupwindowView.findViewById(R.id.gaoyi);// 高一
		nianji[5] = (TextView) popupwindowView.findViewById(R.id.gaoer);// 高二
		nianji[6] = (TextView) popupwindowView.findViewById(R.id.gaosan);// 高三
		nianji[7] = (TextView) popupwindowView.findViewById(R.id.xiaoxue);// 小学
		xueke[0] = (TextView) popupwindowView.findViewById(R.id.allxueke);// 全部学科
		xueke[1] = (TextView) popupwindowView.findViewById(R.id.shuxue);// 数学
		xueke[2] = (TextView) popupwindowView.findViewById(R.id.wuli);// 物理
		xueke[3] = (TextView) popupwindowView.findViewById(R.id.huaxue);// 化学
		xueke[4] = (TextView) popupwindowView.findViewById(R.id.shengwu);// 生物
		xueke[5] = (TextView) popupwindowView.findViewById(R.id.dili);// 地理
		xueke[6] = (TextView) popupwindowView.findViewById(R.id.yingyu);// 英语
		xueke[7] = (TextView) popupwindowView.findViewById(R.id.yuwen);// 语文
		xueke[8] = (TextView) popupwindowView.findViewById(R.id.lishi);// 历史
		xueke[9] = (TextView) popupwindowView.findViewById(R.id.zhengzhi);// 政治
		xueke[10] = (TextView) popupwindowView.findViewById(R.id.xuekeother);// 其他
		// Each item's tag is its array index. Clicking an enabled item highlights and disables it,
		// so a second click on the current choice does nothing. The refresh re-enables every other
		// item in the row, which keeps exactly one selected per row.
		for (int i = 0; i < nianji.length; i++) {
			nianji[i].setTag(i);
			nianji[i].setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					if (v.isEnabled()) {
						v.setBackground(getResources().getDrawable(
								R.drawable.xueke_item));
						v.setEnabled(false);
						refleshOtherNianJiView(tag);
					}
				}
			});
		}
		for (int i = 0; i < xueke.length; i++) {
			xueke[i].setTag(i);
			xueke[i].setOnClickListener(new OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					if (v.isEnabled()) {
						v.setBackground(getResources().getDrawable(
								R.drawable.xueke_item));
						v.setEnabled(false);
						refleshOtherXueKeView(tag);
					}
				}
			});
		}
	}

	@SuppressLint("NewApi")
	private void refleshOtherNianJiView(int tag) {
		// Stores both the code sent to the server and the text shown on the chooser button for the
		// chosen index, then resets the other items to the plain background.
		grade = SubjectUtil.getGradeCode(tag);
		gradeString = SubjectUtil.getGradeString(tag);
		for (int i = 0; i < nianji.length; i++) {
			if (i != tag) {
				nianji[i].setEnabled(true);
				nianji[i].setBackground(getResources().getDrawable(
						R.color.xueke));
			}
		}
	}

	private void refleshOtherXueKeView(int tag) {
		// Same as the grade row, but for subjects: code and label come from SubjectUtil by index.
		subject = SubjectUtil.getSubjectCode(tag);
		subjectString = SubjectUtil.getSubjectString(tag);
		for (int i = 0; i < xueke.length; i++) {
			if (i != tag) {
				xueke[i].setEnabled(true);
				xueke[i].setBackground(getResources().getDrawable(
						R.color.xueke));
			}
		}
	}

	/**
	 * Builds the shared delete-confirmation dialog and the recording dialog once; both are reused
	 * for the life of the activity.
	 */
	private void initDialog() {
		deleteView = LayoutInflater.from(this).inflate(
				R.layout.dialog_join_group_normal, null);
		cancel = deleteView.findViewById(R.id.btn_normal_cancel);
		ok = deleteView.findViewById(R.id.btn_normal_ok);
		text = (TextView) deleteView.findViewById(R.id.textView1);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteDialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				deleteDialog.dismiss();
				File file;
				// The branch follows delete, which the click handler sets just before showing the
				// dialog. Image branches delete the fixed file for that slot, clear the path and
				// restore the camera placeholder.
				if (delete == 1) {
					file = new File(fileUtil.getAbsolutePath()
							+ "/question/image1.png");
					if (file.exists()) {
						file.delete();
					}
					deleteImageView1.setVisibility(View.INVISIBLE);
					image1String = "";
					imageView1.setImageResource(R.drawable.camera);
					delete = 0;
				} else if (delete == 2) {
					file = new File(fileUtil.getAbsolutePath()
							+ "/question/image2.png");
					if (file.exists()) {
						file.delete();
					}
					deleteImageView2.setVisibility(View.INVISIBLE);
					image2String = "";
					imageView2.setImageResource(R.drawable.camera);
					delete = 0;
				} else {
					// Recording branch: deletes the kept recording and clears audioFlag so the
					// next tap on the recording area opens the dialog again instead of playing.
					file = new File(radioString);
					if (file.exists()) {
						file.delete();
					}
					radiodelete.setVisibility(View.INVISIBLE);
					radioString = "";
					audioFlag = false;
					radioImageView.setImageResource(R.drawable.radio_n);
				}

			}
		});
		deleteDialog = new MyDialog(this, R.style.MyDialog, deleteView);

		// 语音Dialog
		radioView = LayoutInflater.from(this).inflate(R.layout.radiolayout,
				null);
		radioGifView = (ImageView) radioView.findViewById(R.id.radio_gif);
		// The animation is started once here and keeps running for every later showing of the
		// dialog.
		radioGifView.setBackgroundResource(R.anim.animation_gif);
		AnimationDrawable animationDrawable = (AnimationDrawable) radioGifView
				.getBackground();
		animationDrawable.start();
		radiocancleButton = (Button) radioView.findViewById(R.id.radiocancle);
		radiookButton = (Button) radioView.findViewById(R.id.radiook);
		radioDialog = new MyDialog(this, R.style.MyDialog, radioView);
		radioDialog.setCanceledOnTouchOutside(false);
		// Recording starts each time the dialog appears. Both dialog buttons, and back, stop and
		// release the recorder.
		radioDialog.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				startRadio();
			}
		});
		radioDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface arg0) {
				if (audioFlag) {
					radioImageView.setImageResource(R.drawable.radio_h);
				}
			}
		});
		// Back cancels the dialog; the recorder is then stopped and released as by the cancel
		// button.
		radioDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				radiocancleButton.performClick();
			}
		});
		// Releases the recorder that startRadio created for this showing. The next showing creates
		// a new one, so release here must not be skipped.
		radiocancleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// stop throws when no audio was taken yet or the recorder never started.
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				mRecorder.release();
				radioDialog.dismiss();
				audioFlag = false;
				radioString = "";
			}
		});
		// audioFlag is set only when stop returns normally, and radioString is filled only in that
		// case. The dismiss listener then swaps the icon to radio_h when audioFlag is true.
		radiookButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					mRecorder.stop();
					audioFlag = true;
				} catch (RuntimeException e) {
					// stop throws when no audio was taken yet or the recorder never started: then
					// nothing is kept.
					e.printStackTrace();
				}
				mRecorder.release();
				radioDialog.dismiss();
				if (audioFlag) {
					radioString = fileUtil.getAbsolutePath()
							+ "/question/radio/radio.mp3";
					radiodelete.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Builds a fresh recorder on every showing. The calls follow MediaRecorder's required order:
	 * source, then format, then output file, then encoder, then prepare and start. The output is
	 * AMR-NB even though the file is named radio.mp3, and each new recording replaces the previous
	 * file.
	 */
	private void startRadio() {
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		File file = new File(fileUtil.getAbsolutePath() + "/question/radio");
		if (!file.exists()) {
			file.mkdirs();
		}
		String mFileName = file.getAbsolutePath() + "/radio.mp3";
		mRecorder.setOutputFile(mFileName);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		// If prepare or start fails, the recorder never starts; stop then throws in either dialog
		// button and is caught there.
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			audioFlag = false;
			e.printStackTrace();
		}

	}

	/**
	 * Removes files directly under question, then those under question/radio. In the first pass,
	 * the radio directory itself is only removed by File.delete when it is already empty.
	 * Otherwise the second pass empties it and the directory stays.
	 */
	private void deletFiles() {
		File fileRoot = new File(fileUtil.getAbsolutePath() + "/question");
		if (fileRoot.exists()) {
			File[] listFiles = fileRoot.listFiles();
			if (listFiles.length != 0) {
				for (int i = 0; i < listFiles.length; i++) {
					listFiles[i].delete();
				}
			}
		}
		File file = new File(fileUtil.getAbsolutePath() + "/question/radio");
		if (file.exists()) {
			File[] listFiles = file.listFiles();
			if (listFiles.length != 0) {
				for (int i = 0; i < listFiles.length; i++) {
					listFiles[i].delete();
				}
			}
		}
	}

	@Override
	public void setValues() {
		// The coin balance shown here is also the value the wheel listener compares rewards
		// against.
		niaozuan = Constants.getUser().getCoin();
		textFor.setText("问题详情页面");
		if (type) {
			// Only reached when the intent asked for it: a previously saved image1.png is shown in
			// the first slot. If it decodes to null, the slot stays empty.
			File rootFile = new File(fileUtil.getAbsolutePath() + "/question");
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			Bitmap bitmap = BitmapFactory.decodeFile(rootFile
					.getAbsolutePath() + "/image1.png");
			if (bitmap != null) {
				image1String = fileUtil.getAbsolutePath()
						+ "/question/image1.png";
				imageView1.setImageBitmap(bitmap);
				deleteImageView1.setVisibility(View.VISIBLE);
			}
		}

		niaozuancount.setText("" + niaozuan);
		// Before the wheel first moves, the link is shown when the balance is under 40. The wheel
		// listener later replaces this with a comparison against the selected reward.
		if (niaozuan < 40) {
			niaozuansolve.setVisibility(View.VISIBLE);
		}
		niaozuansolve.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		// One executor is configured here and reused by every submit; askQuestion only adds the
		// form fields and files.
		httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHttpMethod(HttpMethod.POST);
		httpTaskExecuter.setUrl(URLs.getAskQuestion("" + 0));
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View arg0) {
		// For each photo slot, an empty path starts capture for that slot and a filled path opens
		// the full view. The delete icons set delete and the prompt text before showing the shared
		// dialog.
		switch (arg0.getId()) {
		case R.id.imageask1:
			if (image1String.equals("")) {
				imageNum = 1;
				takePhoto();
			} else {
				ShowImageView.showImage(this, imagePopupWindow, parentView,
						image1String, true);
			}
			break;
		case R.id.image1:
			if (image1String.equals("")) {
				imageNum = 1;
				takePhoto();
			} else {
				ShowImageView.showImage(this, imagePopupWindow, parentView,
						image1String, true);
			}
			break;
		case R.id.deleteimage1:
			delete = 1;
			text.setText("删除这张图片吗？");
			deleteDialog.show();
			break;
		case R.id.imageask2:
			if (image2String.equals("")) {
				imageNum = 2;
				takePhoto();
			} else {
				ShowImageView.showImage(this, imagePopupWindow, parentView,
						image2String, true);
			}
			break;
		case R.id.image2:
			if (image2String.equals("")) {
				imageNum = 2;
				takePhoto();
			} else {
				ShowImageView.showImage(this, imagePopupWindow, parentView,
						image2String, true);
			}
			break;
		case R.id.deleteimage2:
			delete = 2;
			text.setText("删除这张图片吗？");
			deleteDialog.show();
			break;
		case R.id.radio:
			// With a kept recording, a tap plays it; otherwise it opens the dialog, whose show
			// listener starts recording.
			if (audioFlag) {
				playRadio();
			} else {
				radioDialog.show();
			}
			break;
		case R.id.radiodelete:
			delete = 0;
			text.setText("删除这段录音吗？");
			deleteDialog.show();
			break;
		case R.id.chosesubject:
			// Height is set to fill just before showing, and the popup is anchored below the
			// header include.
			popupWindow.setHeight(LayoutParams.FILL_PARENT);
			popupWindow.showAsDropDown(include);
			break;
		case R.id.back_btn_back:
			deletFiles();
			finish();
			break;
		case R.id.back_text_back:
			deletFiles();
			finish();
			break;
		default:
			break;
		}
	}

	private void playRadio() {
		// A new player is created per tap and released by its own completion listener after
		// playback ends.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(radioString);
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					arg0.reset();
					arg0.release();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void takePhoto() {
		Intent ask = new Intent();
		ask.setClass(this, CameraActivity.class);
		File rootFile = new File(fileUtil.getAbsolutePath() + "/question");
		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}
		// The path depends on imageNum; for example, imageNum 2 gives .../question/image2.png. It
		// is kept in filename so the crop request and the crop result use the same file.
		filename = rootFile.getAbsolutePath() + "/image" + imageNum + ".png";
		ask.putExtra(MediaStore.EXTRA_OUTPUT, filename);
		startActivityForResult(ask, CAPTURE_IMAGE_CODE);
	}

	private void askQuestion() {
		contentString = questionContent.getText().toString();
		// Rejected only when the text and all three attachment paths are empty; one attachment
		// alone is enough to continue.
		if ((contentString == null | contentString.equals(""))
				&& image1String.equals("") && image2String.equals("")
				&& radioString.equals("")) {
			Log.i(TAG, "图片语音描述弹出框");
			Toast.makeText(AskQuestionActivity.this,
					"请输入图片或者文字或者文字描述下您的问题吧～", Toast.LENGTH_SHORT)
					.show();
		} else if (grade.equals("-1") && subject.equals("")) {
			Log.i(TAG, "学科弹出框");
			Toast.makeText(AskQuestionActivity.this,
					"请选择一下问题的分类，方便小伙伴解答哦～", Toast.LENGTH_SHORT).show();
		} else if (niaozuansolve.getVisibility() == View.VISIBLE) {
			Toast.makeText(AskQuestionActivity.this, "鸟蛋数量不够，快去解决吧~",
					Toast.LENGTH_SHORT).show();
		} else {
			Log.i(TAG, "监听到提问按扭");

			if (!JudgeIsHaveNet
					.judgeIsHaveNet(AskQuestionActivity.this)) {
				Toast.makeText(AskQuestionActivity.this, "当前无网络连接",
						Toast.LENGTH_SHORT).show();
			} else {
				showProgress("正在努力提交问题...");
				// A default text is sent when the question consists only of attachments.
				if (contentString == null || contentString.equals("")) {
					contentString = "详细描述,学神出现的更快哟～～";
				}
				map.put("content", contentString);
				map.put("grade", grade);
				map.put("subject", subject);
				map.put("reward", strings[niaoDanValue]);
				httpTaskExecuter.setNameValuePairs(map);
				// Always three entries in a fixed order (image1, image2, radio); slots without an
				// attachment stay as empty strings in the list.
				List<String> list = new ArrayList<String>();
				list.add(image1String);
				list.add(image2String);
				list.add(radioString);
				fileMap.put("attachments[]", list);
				httpTaskExecuter.setFileValuePairs(fileMap);
				httpTaskExecuter
						.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

							@Override
							public void getEndStatus(String string,
									boolean isSucc) {
								cancelProgress();
								Log.i("askquestion", string);
								try {
									// getStatus throws ExceptionUtil for a failed response. Only
									// when it returns does the success path run: result 111, open
									// FirstPageActivity, delete the local files, finish.
									httpTaskExecuter.getStatus(string);
									Intent intent = new Intent();
									intent.setClass(AskQuestionActivity.this,
											FirstPageActivity.class);
									Toast.makeText(AskQuestionActivity.this,
											"问题发布成功!", Toast.LENGTH_SHORT).show();
									setResult(111);
									startActivity(intent);
									deletFiles();
									finish();
								} catch (ExceptionUtil e) {
									// An empty error message produces no toast; the stack trace is
									// still printed.
									if (!e.getMessage().equals("")) {
										Toast.makeText(AskQuestionActivity.this,
												e.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
									e.printStackTrace();
								}

							}

							@Override
							public void exception() {
								// A transport failure only hides the progress indicator, so the
								// form stays filled and can be submitted again.
								cancelProgress();
							}
						});
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result codes 200 and 202 are handled the same way: crop the returned uri into
		// filename, with rotation defaulting to 0 when the extra is absent. Any other code is
		// ignored.
		if (requestCode == CAPTURE_IMAGE_CODE) {
			switch (resultCode) {
			case 200:
				Uri uri = data.getData();
				cropImage(uri, filename, data.getIntExtra("rotation", 0));
				break;
			case 202:
				Log.i(TAG, "=======");
				System.out.println("======????");
				uri = data.getData();
				cropImage(uri, filename, data.getIntExtra("rotation", 0));
				break;
			default:
				break;
			}
		} else if (requestCode == CROP_IMAGE_CODE) {
			switch (resultCode) {
			// imageNum still holds the slot chosen before capture, so the cropped file at filename
			// fills that slot and shows its delete icon.
			case RESULT_OK:
				if (imageNum == 1) {
					image1String = fileUtil.getAbsolutePath()
							+ "/question/image1.png";
					imageView1.setImageBitmap(BitmapFactory.decodeFile(filename));
					deleteImageView1.setVisibility(View.VISIBLE);
				} else {
					image2String = fileUtil.getAbsolutePath()
							+ "/question/image2.png";
					imageView2.setImageBitmap(BitmapFactory.decodeFile(filename));
					deleteImageView2.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Asks CropImage for a 100 by 100 crop, passing the target path in "file" and the camera's
	 * rotation; the result returns under CROP_IMAGE_CODE.
	 */
	public void cropImage(Uri uri, String filename, int rotation) {
		Intent intent = new Intent();
		intent.setClass(this, CropImage.class);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("file", filename);
		intent.putExtra("rotation", rotation);
		startActivityForResult(intent, CROP_IMAGE_CODE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the full-size image popup and returns without calling the superclass,
		// so the activity stays open. Otherwise the question files are deleted and the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
				imagePopupWindow.dismiss();
				return false;
			} else {
				deletFiles();
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
