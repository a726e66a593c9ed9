/*
 * Composes either an answer to a Question or a new question in a Group, made of text, up to two
 * cropped photos and one voice recording, then posts them as a POST request with file attachments.
 * The intent's "type" extra picks the mode and its "id" extra carries the Question or Group.
 * setValues derives a per-item folder where image1.png, image2.png and radio/radio.mp3 are
 * written. Photos pass through CameraActivity and then CropImage; imageNum and filename carry the
 * slot and target path between the two results. One shared confirmation dialog removes an
 * attachment, and the delete field tells it which one.
 */
package com.belvenor.belvenor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.camera.CropImage;
import com.belvenor.beans.Group;
import com.belvenor.beans.Question;
import com.belvenor.customviews.MyDialog;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.FileUtil;
import com.belvenor.util.ShowImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputActivity extends BaseActivity {
	// 回答或提问
	private String type;
	// 导航
	private ImageButton btn_back;
	private TextView text_back;
	private TextView textFor;
	private View include;
	private View parentView;
	// 图片区
	private View imageask1, imageask2;
	private ImageView imageView1, imageView2;
	private ImageView deleteImageView1, deleteImageView2;
	/**
	 * An empty string means the slot has no photo; otherwise it holds the saved crop's path, which
	 * is both shown and uploaded.
	 */
	private String image1String = "", image2String = "";

	// 录音
	private View radioView;
	private ImageView radioImageView;
	/**
	 * Empty until a recording is kept with the ok button; then it holds the recording's path.
	 */
	private String radioString = "";

	// 文字内容
	private EditText content;
	private String contentString;

	// 提交
	private View submit;

	// 文件工具
	private final FileUtil fileUtil = FileUtil.getFileUtil();
	// 页面
	private TextView inputTextView;
	// 根目标
	private File fileRoot;
	// 是回答
	private Question question;
	// 当前图片序号
	private int imageNum;
	/**
	 * Selects what the confirmation dialog removes: 1 and 2 are the photo slots, and any other
	 * value removes the recording.
	 */
	private int delete;
	// 随后选择或者拍照
	private int CAPTURE_IMAGE_CODE = 100;
	private int CROP_IMAGE_CODE = 200;
	/**
	 * Set by takePhoto and read again when the camera and crop results return, so it must still
	 * name the current slot's file.
	 */
	private String filename;
	private HttpTaskExecuter httpTaskExecuter;
	// 录音
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer;// 播放音乐
	/**
	 * True once a recording has been stopped and kept; it switches a tap on the radio view between
	 * playing and recording.
	 */
	private boolean audioFlag = false;
	private MyDialog radioDialog, deleteDialog;
	private View radioDialogView;
	private Button radiocancleButton, radiookButton;
	// delete
	private ImageView radiodelete;
	//delete
	private View deleteView;
	private View cancel, ok;
	private TextView text;

	private Group group;

	private String TAG = "input";

	/**
	 * Both maps are reused for every submit and cleared before they are filled.
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();
	private final Map<String, Object> fileMap = new HashMap<String, Object>();
	private PopupWindow imagePopupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// type must be present, since a missing extra makes equals throw; any value other than
		// "answer" is treated as group mode.
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		if (type.equals("answer")) {
			question = (Question) intent.getSerializableExtra("id");
		} else {
			group = (Group) intent.getSerializableExtra("id");
		}

		// type, question and group are set before super.onCreate; setValues and onClick
		// dereference them.
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_input;
	}

	@Override
	public void findViews() {
		parentView = findViewById(R.id.parentview);
		include = findViewById(R.id.include);
		btn_back = (ImageButton) include.findViewById(R.id.back_btn_back);
		text_back = (TextView) include.findViewById(R.id.back_text_back);
		textFor = (TextView) include.findViewById(R.id.textfor);
		imageask1 = findViewById(R.id.imageask1);
		imageask2 = findViewById(R.id.imageask2);
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView2 = (ImageView) findViewById(R.id.image2);
		radioView = findViewById(R.id.radio);
		radioImageView = (ImageView) findViewById(R.id.imageView1);
		deleteImageView1 = (ImageView) findViewById(R.id.deleteimage1);
		deleteImageView2 = (ImageView) findViewById(R.id.deleteimage2);
		radiodelete = (ImageView) findViewById(R.id.radiodelete);
		content = (EditText) findViewById(R.id.content);
		submit = findViewById(R.id.submit);
		inputTextView = (TextView) findViewById(R.id.inputtext);
		initDialog();
	}

	@Override
	public void setListener() {
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
		imageask1.setOnClickListener(this);
		imageask2.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		radioView.setOnClickListener(this);
		radiodelete.setOnClickListener(this);
		deleteImageView1.setOnClickListener(this);
		deleteImageView2.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	/**
	 * Builds both dialogs once; their buttons act on the shared fields and do not rebuild any
	 * views.
	 */
	private void initDialog() {
		deleteView = LayoutInflater.from(this).inflate(
				R.layout.dialog_join_group_normal, null);
		cancel = deleteView.findViewById(R.id.btn_normal_cancel);
		ok = deleteView.findViewById(R.id.btn_normal_ok);
		text = (TextView) deleteView.findViewById(R.id.textView1);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				// The photo delete buttons set delete to 1 or 2, and the recording delete button
				// sets it to 0.
				if(delete == 1) {
					File file = new File(fileRoot.getAbsolutePath() + "/image1.png");
					if (file.exists()) {
						file.delete();
					}
					deleteImageView1.setVisibility(View.INVISIBLE);
					image1String = "";
					imageView1.setImageResource(R.drawable.camera);
					delete = 0;
				} else if(delete == 2) {
					File file = new File(fileRoot.getAbsolutePath() + "/image2.png");
					if (file.exists()) {
						file.delete();
					}
					deleteImageView2.setVisibility(View.INVISIBLE);
					image2String = "";
					imageView2.setImageResource(R.drawable.camera);
					delete = 0;
				}else {
					File file = new File(radioString);
					if (file.exists()) {
						file.delete();
					}
					radiodelete.setVisibility(View.INVISIBLE);
					radioString = "";
					audioFlag=false;
					radioImageView.setImageResource(R.drawable.radio_n);
				}
			}
		});
		deleteDialog = new MyDialog(InputActivity.this, R.style.MyDialog,
				deleteView);

		// 语音对话框
		radioDialogView = LayoutInflater.from(InputActivity.this).inflate(
				R.layout.radiolayout, null);
		radioGifView = (ImageView) radioDialogView.findViewById(R.id.radio_gif);
		radioGifView.setBackgroundResource(R.anim.animation_gif);
		AnimationDrawable animationDrawable = (AnimationDrawable) radioGifView
				.getBackground();
		// The animation is started once here, at setup, not each time the dialog is shown.
		animationDrawable.start();
		radiocancleButton = (Button) radioDialogView
				.findViewById(R.id.radiocancle);
		radiookButton = (Button) radioDialogView.findViewById(R.id.radiook);
		radioDialog = new MyDialog(InputActivity.this, R.style.MyDialog,
				radioDialogView);
		// 点击别的地方不消散
		radioDialog.setCanceledOnTouchOutside(false);
		// Every showing creates a fresh recorder through startRadio, so each recording replaces
		// radio.mp3.
		radioDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				startRadio();
			}
		});
		// 消散后
		radioDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Only a recording kept by the ok button switches the icon; a cancelled
						// one leaves it unchanged.
						if (audioFlag) {
							radioImageView.setImageResource(R.drawable.radio_h);
						}
					}
				});
		// Back cancels the dialog; the recorder is then stopped and released as by the cancel
		// button.
		radioDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				radiocancleButton.performClick();
			}
		});

		radiocancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		// audioFlag becomes true only if stop succeeds; radioString then points at the same path
		// that startRadio wrote.
		radiookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
					radioString = fileRoot.getAbsolutePath() + "/radio/radio.mp3";
					radiodelete.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// 录音中
	private ImageView radioGifView;

	/**
	 * The MediaRecorder setters run in the order its state machine requires: source, then output
	 * format, then file, then encoder. prepare and start follow them.
	 */
	private void startRadio() {
		mRecorder = new MediaRecorder();

		// 设置音频录入源
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

		// 设置录制的音频格式
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

		// The radio subfolder is created on demand, because setOutputFile needs its parent
		// directory to exist.
		File file = new File(fileRoot.getAbsolutePath() + "/radio");
		if (!file.exists()) {
			file.mkdirs();
		}
		// 设置录制的音频文件保存的路径地址
		String mFileName = file.getAbsolutePath() + "/radio.mp3";
		mRecorder.setOutputFile(mFileName);

		// 设置音频编码
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			// 准备录制
			mRecorder.prepare();
			// 开始录制
			mRecorder.start();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (IOException e) {
			audioFlag = false;
			e.printStackTrace();
		}
	}

	/**
	 * Removes each entry listed directly under fileRoot. It is called only after a successful
	 * post.
	 */
	private void deleteFiles() {
		File[] files = fileRoot.listFiles();
		for (int l = 0; l < files.length; l++) {
			files[l].delete();
		}
	}

	/**
	 * fileRoot is derived from the item: for example, question id 42 gives <FileUtil
	 * path>/question42, and group id 7 gives <FileUtil path>/group7.
	 */
	@Override
	public void setValues() {
		imagePopupWindow = new PopupWindow(this);
		if (type.equals("answer")) {
			fileRoot = new File(fileUtil.getAbsolutePath() + "/question"
					+ question.getId());
		} else {// group
			fileRoot = new File(fileUtil.getAbsolutePath() + "/group"
					+ group.getId());
		}
		if (!fileRoot.exists()) {
			fileRoot.mkdirs();
		}

		if (!type.equals("answer")) {
			inputTextView.setText("发布问题");
		} else {
			inputTextView.setText("发布答案");
			content.setHint("这道题目是这酱紫解决的～");
		}
		// The executor is built once with an empty URL; the real URL, chosen by type, is set below
		// and reused by every submit.
		httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHttpMethod(HttpMethod.POST);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		// 回答
		if (type.equals("answer")) {
			httpTaskExecuter.setUrl(URLs.getInputAnswer(question.getId()));
		} else {
			// 问问题
			httpTaskExecuter.setUrl(URLs.getAskQuestion(group.getId() + ""));
		}
	}

	@Override
	public void onClick(View v) {
		// For each slot, the frame and the image view behave alike: an existing photo opens in the
		// popup, otherwise capture starts for that slot.
		switch (v.getId()) {
		case R.id.imageask1:
			if (!image1String.equals("")) {
				ShowImageView.showImage(this, imagePopupWindow, parentView,
						image1String, true);
			} else {
				imageNum = 1;
				takePhoto();
			}
			break;
		case R.id.image1:
			if (!image1String.equals("")) {
				ShowImageView.showImage(this, imagePopupWindow, parentView,
						image1String, true);
			} else {
				imageNum = 1;
				takePhoto();
			}
			break;
		case R.id.deleteimage1:
			delete=1;
			text.setText("删除这张图片吗？");
			deleteDialog.show();
			break;
		case R.id.imageask2:
			if (!image2String.equals("")) {
				ShowImageView.showImage(this, imagePopupWindow, parentView,
						image2String, true);
			} else {
				imageNum = 2;
				takePhoto();
			}
			break;
		case R.id.image2:
			if (!image2String.equals("")) {
				ShowImageView.showImage(this, imagePopupWindow, parentView,
						image2String, true);
			} else {
				imageNum = 2;
				takePhoto();
			}
			break;
		case R.id.deleteimage2:
			delete=2;
			text.setText("删除这张图片吗？");
			deleteDialog.show();
			break;
		// A kept recording is played; otherwise the recording dialog opens, and its show listener
		// starts the recorder.
		case R.id.radio:// radio
			Log.i("radio", "监听到了～～audioFlag==" + audioFlag);
			if (audioFlag) {
				// 播放
				playRadio();
			} else {
				// 录音
				radioDialog.show();
			}
			break;
		case R.id.radiodelete:// radio delete
			delete = 0;
			text.setText("删除这段录音吗？");
			deleteDialog.show();
			break;
		case R.id.submit:
			inputOper();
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

	/**
	 * Submit is refused only when the text and all three attachments are empty; otherwise
	 * everything is sent.
	 */
	private void inputOper() {
		contentString = content.getText().toString();

		if ((contentString == null | contentString.equals(""))
				&& image1String.equals("") && image2String.equals("")
				&& radioString.equals("")) {
			Toast.makeText(this, "请输入文字或者图片，更或者说句话吧~", Toast.LENGTH_SHORT)
					.show();
		} else {
			showProgress("正在提交...");
			map.clear();
			map.put("content", contentString);
			httpTaskExecuter.setNameValuePairs(map);
			// All three paths go under "attachments[]" in a fixed order (photo 1, photo 2,
			// recording), empty strings included.
			List<String> list = new ArrayList<String>();
			list.add(image1String);
			list.add(image2String);
			list.add(radioString);
			fileMap.clear();
			fileMap.put("attachments[]", list);
			httpTaskExecuter.setFileValuePairs(fileMap);
			httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

				@Override
				public void getEndStatus(String result, boolean flag) {
					cancelProgress();
					try {
						// Everything below runs only when getStatus returns without throwing
						// ExceptionUtil. It clears the saved files, returns result 111 and opens
						// the item's list page.
						httpTaskExecuter.getStatus(result);
						deleteFiles();
						Intent intent = new Intent();
						if (type.equals("answer")) {
							intent.setClass(InputActivity.this,
									AnswerListActivity.class);
							intent.putExtra("question", question);
						} else {
							intent.setClass(InputActivity.this,
									GroupByIdActivity.class);
							intent.putExtra("group", group);
						}
						setResult(111);
						startActivity(intent);
						finish();
					} catch (ExceptionUtil e) {
						// An ExceptionUtil with an empty message shows no toast.
						if(!(e.getMessage().equals(""))) {
						Toast.makeText(InputActivity.this, e.getMessage(),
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
	}

	/**
	 * For example, imageNum 2 gives <fileRoot>/image2.png. That path goes to CameraActivity as
	 * EXTRA_OUTPUT and is remembered in filename for the crop step.
	 */
	public void takePhoto() {
		Intent ask = new Intent();
		ask.setClass(this, CameraActivity.class);
		filename = fileRoot.getAbsolutePath() + "/image" + imageNum + ".png";
		ask.putExtra(MediaStore.EXTRA_OUTPUT, filename);
		startActivityForResult(ask, CAPTURE_IMAGE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result codes 200 and 202 both continue to cropping with the returned Uri and
		// rotation (0 if absent); any other code drops the capture.
		if (requestCode == CAPTURE_IMAGE_CODE) {
			switch (resultCode) {
			case 200:
				cropImage(data.getData(), filename,
						data.getIntExtra("rotation", 0));
				break;
			case 202:
				cropImage(data.getData(), filename,
						data.getIntExtra("rotation", 0));
				break;
			default:
				break;
			}
		} else if (requestCode == CROP_IMAGE_CODE) {
			switch (resultCode) {
			// RESULT_OK means the crop was saved to filename.
			case RESULT_OK:
				// Any imageNum other than 1 fills the second slot.
				if (imageNum == 1) {
					image1String = filename;
					imageView1.setImageBitmap(BitmapFactory
							.decodeFile(filename));
					deleteImageView1.setVisibility(View.VISIBLE);
				} else {
					image2String = filename;
					imageView2.setImageBitmap(BitmapFactory
							.decodeFile(filename));
					deleteImageView2.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Requests a 100 by 100 crop of the given image, saved to filename through the "file" extra;
	 * the rotation from the camera is passed on unchanged.
	 */
	public void cropImage(Uri uri, String filename, int rotation) {
		Intent intent = new Intent();
		intent.setClass(this, CropImage.class);
		// 设置裁剪参数
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		intent.putExtra("file", filename);
		intent.putExtra("rotation", rotation);
		startActivityForResult(intent, CROP_IMAGE_CODE);
	}

	/**
	 * 播放录音
	 */
	private void playRadio() {
		// Each tap makes a new player; the completion listener resets and releases it when
		// playback ends. Setup exceptions are only logged, so the tap then does nothing.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(radioString); // 设置音源
			mPlayer.prepare();
			mPlayer.start(); // 播放
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { // 设置播放完成事件处理

						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.reset();
							mp.release();// 释放资源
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the image popup showing closes only the popup and returns false; otherwise the
		// screen finishes and the default handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击后退时
			if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
				imagePopupWindow.dismiss();
				return false;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
