/*
 * Shows one group's details, passed in as a serialized Group, and lets an admin edit its tags,
 * introduction, password, privacy and avatar, while members can share or quit and the admin can
 * dissolve the group. onCreate fills group, is_admin, isJoin and the tag strings before delegating
 * to super.onCreate, and the view, value and data hooks then read those fields. The is_save flag
 * is the shared edit-mode switch: the save button, the avatar chooser, the privacy checkbox, the
 * leave dialog and the update callback all branch on it. One HttpTaskExecuter is reused for
 * loading members, saving and dissolving by resetting its URL and method each time. An avatar goes
 * from gallery or camera through the crop activity into a file at tempPathString, which
 * updateGroupInfo uploads and deleteFileByName removes before the screen closes.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustom;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belvenor.adapters.GroupUserAdapter;
import com.belvenor.adapters.GroupUserAdapter.GroupUserItem;
import com.belvenor.beans.Group;
import com.belvenor.beans.GroupUser;
import com.belvenor.beans.Status;
import com.belvenor.customviews.MyDialog;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.HttpTaskExecuter.HttpTaskEnd;
import com.belvenor.network.URLs;
import com.belvenor.util.FileUtil;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.TimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class GroupNumberActivity extends BaseActivity
{
	private TextView back_text;
	private ImageButton back_btn;
	private ImageView save_image;
	/**
	 * Request codes let onActivityResult tell apart the three results it handles: a gallery pick,
	 * a camera capture and the finished crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 101;
	private static final int CAMERA_REQUEST_CODE = 102;
	private static final int RESULT_REQUEST_CODE = 103;
	private ImageView head_img;
	private TextView time_text;
	private TextView title_text;
	private TextView leader_text;
	private TextView id_text;
	private TextView pw_text;
	private EditText pw_edit;
	private TextView intro_text;
	private EditText intro_edit;
	private CheckBox private_box;
	private EditText tags_edit;
	private ImageView isZuZhang;
	private TextView quitGroup;
	/**
	 * The group being shown is edited in place: editTags writes tags, introduction and privacy
	 * back into it, and its id builds every request URL and the share link.
	 */
	private Group group;
	private View dishand_btn;
	private View share_btn;
	/**
	 * The five dialogs are all built once in initDialog and only shown or dismissed afterwards.
	 */
	private MyDialog dialogDis;
	private MyDialog dialogRemind;
	private MyDialog dialogSave;
	private MyDialog dialogHead;
	private View dialogOk;
	private View dialogCancel;
	private View dialogItem1;
	private View dialogItem2;
	private View dialogView;
	private View dialogSaveView;
	private View dialogHeadView;
	private View dialoghead1;
	private View dialoghead2;
	private TextView shareTextView;
	private TextView remindText;
	private List<TextView> labels;
	private GridView userGrid;
	private GroupUserAdapter groupAdapter;
	/**
	 * True while edit mode is open. The update callback also reads it to choose between finishing
	 * the screen and staying with a toast.
	 */
	private boolean is_save;
	/**
	 * Local privacy state. It changes only through the checkbox while editing and is sent as "1"
	 * or "0" by updateGroupInfo.
	 */
	private boolean is_private;
	private boolean is_admin;
	/**
	 * Final and shared with GroupUserAdapter, so initGroupUserList refills this same list and then
	 * notifies the adapter instead of replacing it.
	 */
	private final List<GroupUser> userList = new ArrayList<GroupUser>();
	private HttpTaskExecuter httpTaskExecuter;
	private DisplayImageOptions options;
	/**
	 * Path of the avatar file for the current edit. A new timestamped path is chosen each time
	 * gallery or camera is picked; upload and deletion both check that the file exists first.
	 */
	private String tempPathString = "";
	/**
	 * Comma-joined tags, at most three, with no trailing comma. newTags seeds the tag editor and
	 * is the value sent to the server; oldTags follows it after each commit.
	 */
	private String newTags;
	private String oldTags;
	/**
	 * Whether the current user belongs to the group. It hides the dissolve/quit button and blocks
	 * sharing.
	 */
	private boolean isJoin = false;
	private MyDialog quitGroupDialog;

	public void onCreate(Bundle savedInstanceState)
	{

		// The extras must carry "GroupInfo"; every later step reads group without checking it for
		// null.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		group = (Group) bundle.getSerializable("GroupInfo");
		is_private = group.isIs_private();
		isJoin = group.isIs_joined();
		oldTags = "";
		newTags = "";

		// Joins the first three tags with commas and no trailing comma. For tags [a, b, c, d]: i=0
		// adds "a,", i=1 adds "b,", i=2 adds "c" (because i == 2), giving "a,b,c". For [a, b], i=1
		// is the last index, giving "a,b".
		for (int i = 0; i < group.getTags().size() && i < 3; i++) {
			if (i == group.getTags().size() - 1 || i == 2) {
				oldTags += group.getTags().get(i);
				newTags += group.getTags().get(i);
			} else {
				oldTags += group.getTags().get(i) + ",";
				newTags += group.getTags().get(i) + ",";
			}

		}
		// Bundle.getBoolean returns false when the key is absent, so a missing flag opens the
		// screen as a non-admin.
		is_admin = bundle.getBoolean("is_admin");
		// Called only after the fields above are set, since the view and value setup reads them.
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView()
	{
		return R.layout.activity_group_number;
	}

	@Override
	public void findViews()
	{
		initViews();
		initDialog();
	}

	/**
	 * This handler is given to GroupUserAdapter in initData. Code 1 reloads the member list, code
	 * 2 shows a reminder that the group leader cannot be removed, and code 3 carries a string in
	 * obj and shows a save-failure reminder.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 1:
				initGroupUserList();
				break;
			case 2:
				remindText.setText("组长不可被移除出该小组");
				dialogRemind.show();
				break;
			case 3:
				String groupInfo = (String) msg.obj;
				if (groupInfo == "") {
					remindText.setText("小组信息保存失败，请重试！！！");
					dialogRemind.show();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void setListener()
	{
		gridViewAddUserClick();
	}

	@Override
	public void setValues()
	{
		// The screen always opens in view mode.
		is_save = false;

		httpTaskExecuter = new HttpTaskExecuter(GroupNumberActivity.this, "",
				-1);
		// updateGroupInfo and deleteGroup reconfigure the same instance, so initGroupUserList sets
		// the members URL and GET again. The header set here stays in place for all of them.
		httpTaskExecuter.setUrl(URLs.getUsersByGroupId(group.getId()));
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		initData();
	}

	@Override
	public void getData()
	{

		// Same reload that handler message 1 triggers.
		initGroupUserList();
	}

	/**
	 * Binds views, applies role-based visibility, and wires listeners for back, the edit/save
	 * toggle, the live tag preview, privacy, dissolve/quit, share, avatar and password copy.
	 */
	private void initViews()
	{
		userGrid = (GridView) findViewById(R.id.group_users);
		back_text = (TextView) findViewById(R.id.btn_back_word);
		back_btn = (ImageButton) findViewById(R.id.btn_back);
		save_image = (ImageView) findViewById(R.id.btn_save);
		time_text = (TextView) findViewById(R.id.group_time);
		title_text = (TextView) findViewById(R.id.group_title);
		leader_text = (TextView) findViewById(R.id.group_zuzhang);
		id_text = (TextView) findViewById(R.id.group_bianhao);
		pw_text = (TextView) findViewById(R.id.group_password);
		pw_edit = (EditText) findViewById(R.id.group_password_edite);
		intro_text = (TextView) findViewById(R.id.group_introduction);
		intro_edit = (EditText) findViewById(R.id.group_introduction_edite);
		head_img = (ImageView) findViewById(R.id.icon_head);
		tags_edit = (EditText) findViewById(R.id.group_tag_edit);

		// Labels keep layout order label1..label5. The live preview fills indexes 0 to 2, and
		// setLabelView can fill all five.
		labels = new ArrayList<TextView>();
		labels.add((TextView) this.findViewById(R.id.label1));
		labels.add((TextView) this.findViewById(R.id.label2));
		labels.add((TextView) this.findViewById(R.id.label3));
		labels.add((TextView) this.findViewById(R.id.label4));
		labels.add((TextView) this.findViewById(R.id.label5));
		isZuZhang = (ImageView) this.findViewById(R.id.group_zhang);
		quitGroup = (TextView) this.findViewById(R.id.quitgroup);
		// Non-admins lose the leader icon and the edit button, and the bottom button reads "quit
		// group". Without the edit button, is_save can never become true for them.
		if (!is_admin) {
			isZuZhang.setVisibility(View.INVISIBLE);
			quitGroup.setText("退 出 小 组");
			save_image.setVisibility(View.INVISIBLE);
		} else {
			is_save = false;
		}
		dishand_btn = this.findViewById(R.id.btn_jiesan);
		if (isJoin == false) {
			dishand_btn.setVisibility(View.INVISIBLE);
		}
		shareTextView = (TextView) this.findViewById(R.id.textshare);
		share_btn = this.findViewById(R.id.btn_share);
		private_box = (CheckBox) findViewById(R.id.private_box);

		// Only the private case sets a background here. The close drawable is applied only by the
		// checkbox listener.
		is_private = group.isIs_private();
		if (is_private) {
			private_box.setBackground(getResources().getDrawable(R.drawable.open));

		}

		back_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				quiteActivity();

			}
		});
		back_text.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				quiteActivity();

			}
		});
		// Toggles edit mode. In view mode it swaps the password and introduction text for editors,
		// seeds the tag editor with newTags and opens the keyboard. In edit mode it clears is_save
		// before editTags and updateGroupInfo, so the update callback shows a toast and the screen
		// stays open.
		save_image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (is_save) {
					is_save = false;
					editTags();
					updateGroupInfo();

				} else {
					pw_text.setVisibility(View.GONE);
					pw_edit.setVisibility(View.VISIBLE);

					intro_text.setVisibility(View.GONE);
					tags_edit.setVisibility(View.VISIBLE);
					tags_edit.setText(newTags);
					save_image.setImageResource(R.drawable.selector_save);
					intro_edit.setText(group.getIntroduction());
					intro_edit.setVisibility(View.VISIBLE);
					tags_edit.setFocusable(true);
					tags_edit.setFocusableInTouchMode(true);
					tags_edit.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Opens the soft keyboard for the tag field that just took focus.
					inputManager.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);

					is_save = true;
				}
			}
		});
		tags_edit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3)
			{
				// Rebuilds the tag preview on every change. Full-width commas count as separators.
				// A piece longer than four characters gets an error and no label. Valid pieces
				// fill labels in order up to three; the third sets a "tags full" notice and any
				// later valid piece sets a "fewer than four tags" error. Example: "ab，cdefg,hi"
				// shows "ab" in label 0, flags "cdefg", and shows "hi" in label 1.
				int i = 0;
				int count = 0;
				for (i = 0; i < 5; i++) {
					labels.get(i).setVisibility(View.INVISIBLE);
				}
				String tagString = arg0.toString().replaceAll("，", ",");

				if (tagString.contains(",")) {

					// String.split drops trailing empty pieces, so "ab," previews as the single
					// tag "ab".
					String[] tags = tagString.split(",");

					for (i = 0; i < tags.length; i++) {

						if (tags[i].length() > 4) {
							ForegroundColorSpan fgcspan = new ForegroundColorSpan(
									getResources().getColor(R.color.blue));
							String error = "标签字数小于5";
							SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
									error);
							ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
							tags_edit.setError(ssbuilder);
						} else {
							if (count >= 3) {
								ForegroundColorSpan fgcspan = new ForegroundColorSpan(
										getResources().getColor(R.color.blue));
								String error = "标签个数小于4";
								SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
										error);
								ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
								tags_edit.setError(ssbuilder);

							} else {

								TextView myTag = labels.get(count);
								myTag.setText(tags[i]);
								myTag.setVisibility(View.VISIBLE);
								count++;
								if (count == 3) {
									ForegroundColorSpan fgcspan = new ForegroundColorSpan(
											getResources().getColor(R.color.blue));
									String error = "标签个数已满";
									SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
											error);
									ssbuilder.setSpan(fgcspan, 0, error
											.length(), 0);
									tags_edit.setError(ssbuilder);
								}

							}

						}

					}
				} else {
					// Without a comma the whole text is one tag: it is flagged if longer than four
					// characters, hidden if empty, and otherwise shown in label 0.
					if (tagString.length() > 4) {
						ForegroundColorSpan fgcspan = new ForegroundColorSpan(
								getResources().getColor(R.color.blue));
						String error = "标签字数小于5";
						SpannableStringBuilder ssbuilder = new SpannableStringBuilder(
								error);
						ssbuilder.setSpan(fgcspan, 0, error.length(), 0);
						tags_edit.setError(ssbuilder);

					} else {
						TextView myTag = labels.get(0);
						if (tagString.equals("")) {
							myTag.setVisibility(View.INVISIBLE);
						} else {

							myTag.setText(tagString);
							myTag.setVisibility(View.VISIBLE);
							count++;

						}
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3)
			{

			}

			@Override
			public void afterTextChanged(Editable arg0)
			{

			}

		});
		// The privacy state and its background change only while editing. Outside edit mode this
		// listener leaves is_private as it was.
		private_box.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			@SuppressLint("NewApi")
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				if (is_save) {

					if (arg1) {
						private_box.setBackground(getResources().getDrawable(
								R.drawable.open));
					} else {
						private_box.setBackground(getResources().getDrawable(
								R.drawable.close));
					}
					is_private = arg1;
				}

			}
		});
		// Admins get the dissolve confirmation and others get the quit confirmation. The button is
		// already hidden for non-members.
		dishand_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				if (is_admin) {
					dialogDis.show();
				} else {
					quitGroupDialog.show();
				}
			}
		});
		share_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Non-members get a toast asking them to join before sharing.
				if (!isJoin) {
					Toast.makeText(GroupNumberActivity.this, "先加入到小组后再分享给小伙伴们哦~", Toast.LENGTH_SHORT).show();
				} else {
					showShare();
				}

			}
		});
		head_img.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The avatar source dialog opens only in edit mode.
				if (is_save) {
					dialogHead.show();
				}
			}
		});
		pw_text.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// While editing, pw_text is GONE and pw_edit takes its place, so copying happens
				// only in view mode.
				if (!is_save) {
					if (is_private && is_admin) {
						// Only the admin copies the password, as pw_text shows it after any edit.
						// Others see the group id here and copy nothing.
						ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cm.setPrimaryClip(ClipData.newPlainText("data",
								pw_text.getText().toString()));
						Toast.makeText(GroupNumberActivity.this, "小组密码已复制到剪切板", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

		});
	}

	/**
	 * Commits the editors into group and back to view mode without contacting the server. Tags are
	 * split on ASCII or full-width commas, limited to three, and each is cut to four characters.
	 * For example, "hello，ab,cd,ef" becomes ["hell", "ab", "cd"] with newTags "hell,ab,cd". Unlike
	 * the live preview, overlong tags are truncated rather than dropped.
	 */
	public void editTags()
	{

		String tagString = tags_edit.getText().toString().replaceAll("，", ",");

		String[] inTags = tagString.split(",");
		List<String> lTags = new ArrayList<String>();
		newTags = "";
		for (int i = 0; i < inTags.length && i < 3; i++) {
			int lastIndex = Math.min(4, inTags[i].length());

			lTags.add(inTags[i].substring(0, lastIndex));

			if (i == 2 || i == inTags.length - 1) {
				newTags += inTags[i].substring(0, lastIndex);
			} else {
				newTags += inTags[i].substring(0, lastIndex) + ",";
			}

		}
		group.setTags(lTags);

		setLabelView();
		// Leaves is_save false. The leave-dialog save sets it back to true after this call so that
		// the update callback closes the screen.
		is_save = false;
		save_image.setImageResource(R.drawable.selector_xiugai);
		intro_text.setText(intro_edit.getText());
		group.setIntroduction(intro_edit.getText().toString());
		intro_edit.setVisibility(View.GONE);
		intro_text.setVisibility(View.VISIBLE);
		group.setIs_private(is_private);
		oldTags = newTags;
		tags_edit.setVisibility(View.GONE);

		// pw_text takes the edited password, so a later copy picks up the new value.
		pw_text.setText(pw_edit.getText().toString());
		pw_text.setVisibility(View.VISIBLE);
		pw_edit.setVisibility(View.GONE);
	}

	/**
	 * Sends the committed edits as a PUT with form fields tag, is_private, password and
	 * introduction. The cropped avatar is attached under "avatar" only when its file exists. The
	 * shared executor is re-pointed here and keeps the header set in setValues.
	 */
	private void updateGroupInfo()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, Object> filaMap = new HashMap<String, Object>();
		String isIntimate;
		if (is_private) {
			isIntimate = "1";
		} else {
			isIntimate = "0";
		}
		map.put("tag", newTags);
		map.put("is_private", isIntimate);
		String password = pw_edit.getText().toString();
		// When the password editor is empty, it is refilled from pw_text and that text is sent in
		// its place.
		if (password == null || password.equals("")) {
			pw_edit.setText(pw_text.getText());
			map.put("password", pw_text.getText().toString());
		} else {
			map.put("password", password);
		}
		String intro = intro_edit.getText().toString();
		if (intro == null || intro.equals("")) {
			map.put("introduction", "");
		} else {
			map.put("introduction", intro);
		}
		File file = new File(tempPathString);
		if (file.exists()) {
			filaMap.put("avatar", tempPathString);
		}

		httpTaskExecuter.setUrl(URLs.getUpdateGroupInfo(group.getId()));
		httpTaskExecuter.setHttpMethod(HttpMethod.PUT);
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.setFileValuePairs(filaMap);
		showProgress("正在更新...");
		httpTaskExecuter.doConnectOper(new HttpTaskEnd()
		{

			@Override
			public void getEndStatus(String result, boolean isOk)
			{

				cancelProgress();
				try
				{
					// An ExceptionUtil from the status check skips both branches below. A
					// non-empty message is shown as a toast and the screen stays open.
					httpTaskExecuter.getStatus(result);
					// The leave dialog's save sets is_save again before sending, so it finishes
					// here. The save button clears it, so that save shows the toast and stays.
					if (is_save)
					{
						is_save = false;

						deleteFileByName();
						finish();
					} else
					{
						is_save = false;
						Toast.makeText(GroupNumberActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						// After an in-place save, listeners registered with BroadCaseUtil under
						// Type.update are notified.
						BroadCaseUtil.getBroadCaseUtils().broadcase(
								Type.update, "", "");
					}
				} catch (ExceptionUtil e)
				{
					if (!e.getMessage().equals("")) {
						Toast.makeText(GroupNumberActivity.this,
								e.getMessage(), Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();

				}

			}

			@Override
			public void exception()
			{
				// A transport failure only clears the progress indicator; no message is shown.
				cancelProgress();
			}
		});

	}

	/**
	 * Builds the reminder, quit, save-before-leaving, dissolve and avatar-source dialogs, each
	 * with its own inflated layout and button handlers.
	 */
	private void initDialog()
	{

		View remindView = LayoutInflater.from(this).inflate(
				R.layout.dialog_remind, null);
		remindText = (TextView) remindView.findViewById(R.id.remind_text);
		dialogRemind = new MyDialog(this, R.style.MyDialog, remindView);
		Window window = dialogRemind.getWindow();
		window.setGravity(Gravity.CENTER);
		remindView.findViewById(R.id.btn_normal_ok).setOnClickListener(
				new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialogRemind.dismiss();
					}
				});

		View quitgroupView = LayoutInflater.from(this).inflate(
				R.layout.dialog_join_group_normal, null);
		((TextView) quitgroupView.findViewById(R.id.textView1)).setText("退出小组吗？");
		quitGroupDialog = new MyDialog(this, R.style.MyDialog, quitgroupView);
		View quitCancel = quitgroupView.findViewById(R.id.btn_normal_cancel);
		View quitOk = quitgroupView.findViewById(R.id.btn_normal_ok);
		quitCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				quitGroupDialog.dismiss();
			}
		});
		quitOk.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Quitting uses its own executor with its own header, so the shared executor's URL
				// and method are left as they are. This local variable shadows the field.
				final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(
						GroupNumberActivity.this, "", -1);
				httpTaskExecuter.setHttpMethod(HttpMethod.DELETE);
				httpTaskExecuter.setUrl(URLs.getQuitGroup(group.getId() + ""));
				httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
				httpTaskExecuter.doConnectOper(new HttpTaskEnd()
				{

					@Override
					public void getEndStatus(String result, boolean isOk)
					{
						quitGroupDialog.dismiss();
						try
						{
							// On success the Type.mine listeners are notified and the screen
							// closes with result code 200. On failure the dialog just closes.
							httpTaskExecuter.getStatus(result);
							BroadCaseUtil.getBroadCaseUtils().broadcase(
									Type.mine, "", "");

							deleteFileByName();
							setResult(200);
							finish();
						} catch (ExceptionUtil e)
						{

							quitGroupDialog.dismiss();
							e.printStackTrace();

						}

					}

					@Override
					public void exception()
					{

					}
				});
			}
		});

		dialogSaveView = LayoutInflater.from(this).inflate(
				R.layout.dialog_update_userinfoxml, null);
		dialogSave = new MyDialog(this, R.style.MyDialog, dialogSaveView);
		window = dialogSave.getWindow();
		window.setGravity(Gravity.CENTER);
		dialogItem1 = dialogSaveView.findViewById(R.id.btn_normal_ok);
		dialogItem2 = dialogSaveView.findViewById(R.id.btn_normal_cancel);
		((TextView) dialogSaveView.findViewById(R.id.textView1)).setText("退出前是否保存？");
		// "Save before leaving?" yes: editTags clears is_save and the next line sets it again, so
		// the update callback deletes the temp file and finishes.
		dialogItem1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialogSave.dismiss();
				editTags();
				is_save = true;
				updateGroupInfo();
			}
		});
		// "No" throws away the edits and any cropped avatar file and closes without any request.
		dialogItem2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialogSave.dismiss();
				deleteFileByName();
				finish();
			}
		});

		dialogView = LayoutInflater.from(this)
				.inflate(R.layout.dialog_jiesan, null);
		dialogDis = new MyDialog(this, R.style.MyDialog, dialogView);
		dialogOk = dialogView.findViewById(R.id.dialog_ok);
		dialogCancel = dialogView.findViewById(R.id.dialog_cancel);
		dialogOk.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialogDis.dismiss();
				deleteGroup();
			}
		});
		dialogCancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialogDis.dismiss();
			}
		});

		dialogHeadView = LayoutInflater.from(this).inflate(
				R.layout.dialog_select_head, null);
		dialogHead = new MyDialog(this, R.style.MyDialog, dialogHeadView);
		dialoghead1 = dialogHeadView.findViewById(R.id.select_pic_1);
		dialoghead2 = dialogHeadView.findViewById(R.id.select_pic_2);
		// Gallery choice: a fresh temp path is picked and the result goes to cropImage through
		// onActivityResult.
		dialoghead1.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialogHead.dismiss();
				tempPathString = FileUtil.getFileUtil().getAbsolutePath()
						+ "/" + System.currentTimeMillis() + ".png";
				Intent intent = new Intent();
				// 跳转图片目录
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);

				startActivityForResult(intent, IMAGE_REQUEST_CODE);
			}
		});
		dialoghead2.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialogHead.dismiss();
				// Camera choice: the full-size photo is written to this path through EXTRA_OUTPUT.
				// Later, getImageToView overwrites the same file with the cropped 320 by 320 PNG.
				tempPathString = FileUtil.getFileUtil().getAbsolutePath()
						+ "/" + System.currentTimeMillis() + ".png";
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// 拍照结果存入临时文件
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
						.fromFile(new File(tempPathString)));
				startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
			}
		});
	}

	/**
	 * Dissolves the group through the shared executor with DELETE. On success it notifies
	 * Type.mine, sets result 200, removes the temp avatar and finishes; on failure a non-empty
	 * message is toasted.
	 */
	public void deleteGroup()
	{
		showProgress("正在删除...");
		httpTaskExecuter.setUrl(URLs.getDeletGroup(group.getId() + ""));
		httpTaskExecuter.setHttpMethod(HttpMethod.DELETE);
		httpTaskExecuter.doConnectOper(new HttpTaskEnd()
		{

			@Override
			public void getEndStatus(String result, boolean isOk)
			{
				cancelProgress();
				try
				{
					httpTaskExecuter.getStatus(result);

					BroadCaseUtil.getBroadCaseUtils()
							.broadcase(Type.mine, "", "");
					setResult(200);

					deleteFileByName();
					finish();

				} catch (ExceptionUtil e)
				{
					if (!e.getMessage().equals("")) {
						Toast.makeText(GroupNumberActivity.this,
								e.getMessage(), Toast.LENGTH_SHORT).show();
					}

					e.printStackTrace();

				}

			}

			@Override
			public void exception()
			{
				cancelProgress();
			}
		});
	}

	/**
	 * Attaches the adapter, which gets userList, the group id and the handler, and fills the
	 * header fields from group. Admins see the password in both the text and the editor, while
	 * others see the group id under a "group code" label.
	 */
	@SuppressLint("NewApi")
	private void initData()
	{

		groupAdapter = new GroupUserAdapter(GroupNumberActivity.this, userList,
				group.getId(), handler);
		userGrid.setAdapter(groupAdapter);
		userGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ImageLoaderUtil.getInstance().displayImage(group.getAvatar_url(),
				head_img,ImageLoaderUtil.getDisplayImageOptions());
		String created_at = group.getCreated_at();
		time_text.setText(TimeUtil.getCreateTime(created_at));
		title_text.setText(group.getTitle());

		// With no admin user the official-group label is shown. With an admin but no nickname, a
		// fixed default name is used.
		if (group.getAdmin_user() != null) {
			if (group.getAdmin_user().getNickname() != null) {
				leader_text.setText("小组长：" + group.getAdmin_user().getNickname());
			} else {
				leader_text.setText("小组长：闻题鸟");
			}

		} else {
			leader_text.setText("闻题鸟官方组");
		}
		if (is_admin) {
			id_text.setText("小组密码：");
			pw_text.setText(group.getPassword());
			pw_edit.setText(group.getPassword());
		} else {
			id_text.setText("小组编码：");
			pw_text.setText(group.getId() + "");
		}

		if (group.getIntroduction() == null
				|| group.getIntroduction().equals("")) {
			// An empty introduction shows a placeholder in the text view and leaves the editor
			// empty with no hint.
			intro_text.setText("小组还没有简介哟...");
			intro_edit.setHint("");
		} else {
			intro_text.setText(group.getIntroduction());
			intro_edit.setText(group.getIntroduction());
		}

		// is_save is still false here, so if the change listener fires it leaves is_private and
		// the background alone.
		private_box.setChecked(group.isIs_private());

		setLabelView();

	}

	/**
	 * Hides all five labels and then shows up to five tags from group. After editTags there are at
	 * most three.
	 */
	private void setLabelView()
	{
		for (int i = 0; i < labels.size(); i++) {
			labels.get(i).setVisibility(View.GONE);
		}
		for (int i = 0; i < group.getTags().size() && i < 5; i++) {
			labels.get(i).setText(group.getTags().get(i));
			labels.get(i).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads members through the shared executor with GET. Fewer than 8 members are shown in full.
	 * With 8 or more, only the first 7 are shown, followed by a marker entry: 10 members give 7
	 * plus the marker, and exactly 8 also give 7 plus the marker. So the grid never has more than
	 * 8 cells.
	 */
	private void initGroupUserList()
	{
		httpTaskExecuter.setUrl(URLs.getUsersByGroupId(group.getId()));
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.doConnectOper(new HttpTaskEnd()
		{
			@Override
			public void exception()
			{

			}

			@Override
			public void getEndStatus(String result, boolean isSuccess)
			{
				try
				{
					Status s = httpTaskExecuter.getStatus(result);
					// The list is cleared only after the status check passes, so a failed load
					// keeps the previous members.
					userList.clear();
					List<GroupUser> groupUsers = s.getData().getGroup_users();
					if (groupUsers.size() < 8) {
						userList.addAll(groupUsers);
					} else {
						for (int i = 0; i < 7; i++) {
							userList.add(groupUsers.get(i));
						}
						// id -40 marks the "more members" entry
						GroupUser user = new GroupUser();
						user.setId(GroupUserAdapter.MORETYPE);
						userList.add(user);
					}
					groupAdapter.notifyDataSetChanged();
				} catch (ExceptionUtil e)
				{
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * A tap while delete mode is on only turns delete mode off. Otherwise, tapping the marker
	 * entry opens the full member list with the same "is_admin" and "GroupInfo" extras this screen
	 * reads. Taps on members or on an ADDTYPE entry do nothing here.
	 */
	private void gridViewAddUserClick()
	{
		userGrid.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3)
			{
				if (groupAdapter.getFocuse() == View.VISIBLE) {
					groupAdapter.setFocuse(View.INVISIBLE);
					changeDeleteView();
				} else {
					GroupUser user = userList.get(postion);
					if (user.getId() != GroupUserAdapter.ADDTYPE) {
						if (user.getId() == GroupUserAdapter.MORETYPE) {
							Intent intent = new Intent();
              Bundle bundle=new Bundle();
              bundle.putBoolean("is_admin", is_admin);
              bundle.putSerializable("GroupInfo", group);
              intent.setClass(GroupNumberActivity.this, GroupUserListActivity.class);
              intent.putExtras(bundle);
							startActivity(intent);
						}
					}

				}
			}
		});
		// Only admins can toggle delete mode, and only from a regular member cell. Returning true
		// consumes the long press, so the click handler does not also run.
		userGrid.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3)
			{
				if (is_admin) {
					GroupUser user = userList.get(postion);
					if (user.getId() != GroupUserAdapter.ADDTYPE && user.getId() != GroupUserAdapter.MORETYPE) {
						if (groupAdapter.getFocuse() == View.INVISIBLE) {
							groupAdapter.setFocuse(View.VISIBLE);
						} else {
							groupAdapter.setFocuse(View.INVISIBLE);
						}
						changeDeleteView();
					}
				} else {
					Toast.makeText(getBaseContext(), "您不是此小组组长，不具备此操作权限",
							Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}

	/**
	 * Only cells currently attached to the grid are updated, read through their GroupUserItem
	 * tags. Only NORMALTAG cells show or hide a delete icon.
	 */
	private void changeDeleteView()
	{
		for (int i = 0; i < userGrid.getChildCount(); i++) {
			View itemView = userGrid.getChildAt(i);
			GroupUserItem gUserItem = (GroupUserItem) itemView.getTag();
			if (gUserItem.getTag() == GroupUserAdapter.NORMALTAG) {
				gUserItem.getDeleteImage().setVisibility(
						groupAdapter.getFocuse());

			}

		}
	}

	/**
	 * Both the back button and the hardware back key come here. In edit mode the user is asked to
	 * save; otherwise the temp avatar is removed and the screen closes.
	 */
	private void quiteActivity()
	{
		if (is_save) {
			dialogSave.show();
		} else {
			deleteFileByName();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quiteActivity();
			// Returning true consumes the back key, so the default finish does not run alongside
			// the save prompt.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds a OnekeyShare panel for the group page at the share base URL plus
	 * "/groups/<id>.html". The group title is the text, and the avatar is the image, or a default
	 * image when the avatar URL is empty.
	 */
	public void showShare()
	{
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo,getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("这里有个十分有趣的小组，你造吗？");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(URLs.getShareUrl() + "/groups/" + group.getId() + ".html");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(group.getTitle());
		oks.setUrl(URLs.getShareUrl() + "/groups/" + group.getId() + ".html");
		if (!group.getAvatar_url().equals("")) {
			oks.setImageUrl(group.getAvatar_url());
		} else {
			oks.setImageUrl("http://img.app.example/imgs/default_avatar.png");
		}

		oks.setShareContentCustomizeCallback(new ShareContentCustom("这里有个十分有趣的小组，你造吗？"
				+ URLs.getShareUrl() + "/groups/" + group.getId() + ".html"));

		// site是分享内容的来源
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");
		oks.setSilent(false);
		oks.show(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so tempPathString may point to a file that was never
		// written.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case IMAGE_REQUEST_CODE:
				Uri imageUri = data.getData();
				cropImage(imageUri);
				break;
			// 如果是调用相机拍照时
			case CAMERA_REQUEST_CODE:
				File temp = new File(tempPathString);
				if (temp.exists()) {
					try
					{
						// The photo file is first inserted into MediaStore, and the content URI it
						// returns is what gets cropped. A missing file is caught as
						// FileNotFoundException.
						Uri u = Uri.parse(MediaStore.Images.Media
								.insertImage(getContentResolver(), temp
										.getAbsolutePath(), null, null));
						cropImage(u);
					} catch (FileNotFoundException e)
					{
						e.printStackTrace();
					}

				}
				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void cropImage(Uri uri)
	{
		// Asks an external crop activity for a 1:1 crop scaled to 320 by 320 and returned inline
		// as a "data" bitmap. The result comes back under RESULT_REQUEST_CODE.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是裁剪框宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data)
	{
		Bundle extras = data.getExtras();

		if (extras != null) {
			// PNG is lossless, so the quality argument of 90 has no effect. The file written here
			// is the one updateGroupInfo uploads.
			Bitmap photo = extras.getParcelable("data");
			// 保存图片
			File f = new File(tempPathString);
			try
			{
				FileOutputStream out = new FileOutputStream(f);
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
				out.close();
				// 在view中显示图片
				Bitmap afbitmap = createFramedPhoto(photo, 200f);
				head_img.setImageBitmap(afbitmap);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void deleteFileByName()
	{
		// Called on every path that closes this screen, so a cropped avatar never outlives it.
		File delFile = new File(tempPathString);
		if (delFile.exists()) {
			delFile.delete();
		}
	}

	/**
	 * 创建圆角矩形图片
	 * 
	 * @param image
	 *            原始Bitmap图片
	 * 
	 * @param outerRadiusRat
	 *            圆角大小
	 * 
	 * @return 加框的图片
	 */
	public Bitmap createFramedPhoto(Bitmap image, float outerRadiusRat)
	{
		// Draws a rounded rectangle into a new 320 by 320 bitmap, then draws the image inside a
		// layer saved with an SRC_IN paint. When the layer is restored, the image is kept only
		// where the rectangle was drawn, which gives rounded corners. The red colour only supplies
		// opaque pixels, and the image is stretched to 320 by 320 whatever its size.
		Drawable imageDrawable = new BitmapDrawable(image);

		// 创建一个指定宽度和高度的Bitmap
		Bitmap output = Bitmap.createBitmap(320, 320, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF outerRect = new RectF(0, 0, 320, 320);
		// 创建一个画笔，抗锯齿
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 设置一个颜色值
		paint.setColor(Color.RED);
		// 绘制一个圆角矩形,传递一个paint画笔
		canvas.drawRoundRect(outerRect, outerRadiusRat, outerRadiusRat, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 绘制图片

		imageDrawable.setBounds(0, 0, 320, 320);

		canvas.saveLayer(outerRect, paint, Canvas.ALL_SAVE_FLAG);
		imageDrawable.draw(canvas);
		canvas.restore();

		return output;
	}
}
