/*
 * Shows one group's question list under a header with its title, avatar, tags and admin badge, and
 * lets the user join the group. The Group passed in the intent supplies groupId and the private
 * flag; onResume fetches the group again and redraws the header through initViewsData. Questions
 * load in pages through one shared HttpTaskExecuter, and the offset field decides both what is
 * requested and whether the reply replaces or extends the list. Opening a question needs a login
 * and membership, and membership is read from the join button's visibility, which joinGroup hides
 * after a successful join.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvenor.adapters.QuestionListAdapter;
import com.belvenor.beans.Group;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.customviews.MyDialog;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.Sp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupByIdActivity extends BaseActivity {

	private ArrayList<Question> questions;
	private LinearLayout tagsLayout;
	private PopupWindow popupWindow;
	private PullToRefreshListView listView;
	private QuestionListAdapter adapter;
	private String TAG = "QuestionList";
	/**
	 * Index of the first question to request; 0 asks for a fresh first page that replaces the
	 * list, any other value equals the number of questions already shown.
	 */
	private int offset = 0;
	private View includeback;
	private ImageButton backbtn;
	private TextView backTextView;

	private ImageView head_icon;
	private TextView group_title, textFor;
	private boolean type;

	private LayoutInflater inflater;
	private View dialogView, okView, cancleView, secretView, normalView,
			nomalokView, nomalcancleView;

	/**
	 * Sent with the join request; it takes the dialog's text only for private groups and is empty
	 * otherwise.
	 */
	private String password = "";
	private Group group;
	private int groupId;
	private boolean isprivate;
	private EditText group_mima;
	private Button joinButton;
	private Button ask_btn;
	private RelativeLayout group_detail;
	private ImageView zhangImageView;
	private HttpTaskExecuter httpTaskExecuter;

	private boolean isLogin = false;
	/**
	 * Request parameters reused by every page load; each call to getDatas overwrites only the
	 * "offset" entry.
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();
	public MyDialog askDialog;
	private MyDialog secreteDialog;
	private MyDialog normalDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The group, its id and its privacy flag are read before super.onCreate runs, so they are
		// already set for any code reached from it.
		group = (Group) getIntent().getSerializableExtra("group");
		isprivate = group.isIs_private();
		groupId = group.getId();
		isLogin = Sp.getInstance().getBoolean("IS_LOGIN");
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView() {
		return R.layout.group_by_id;
	}

	@Override
	public void findViews() {
		initViews();
		initDialog();
	}

	@Override
	public void setValues() {
		// The offset passed here is 0, the field's value when this runs. getDatas passes later
		// changes to the executer.
		httpTaskExecuter = new HttpTaskExecuter(this, "/groups_id_/" + groupId
				+ "_questions.txt", offset);
		httpTaskExecuter.setUrl(URLs.getQuestionsByGroupId(groupId));
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap()); 
	}

	@Override
	public void getData() {
		showProgress("正在获取数据...");
		getDatas();
	}

	/**
	 * Builds both join dialogs once: the private one with a password field, the normal one with
	 * only confirm and cancel. Each confirm button calls joinGroup and then dismisses its dialog,
	 * and joinGroup reads group_mima, so the field must be inflated here before any join. It uses
	 * inflater, which initViews sets, so findViews has to call initViews first.
	 */
	private void initDialog() {
		dialogView = inflater.inflate(R.layout.dialog_join_group_secret, null);
		okView = dialogView.findViewById(R.id.btn_secret_ok);
		cancleView = dialogView.findViewById(R.id.btn_secret_cancel);
		secretView = dialogView.findViewById(R.id.secretview);
		group_mima = (EditText) dialogView.findViewById(R.id.group_bianma);
		okView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				joinGroup();

				secreteDialog.dismiss();
			}
		});
		cancleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				secreteDialog.dismiss();
			}
		});
		secreteDialog = new MyDialog(this, R.style.MyDialog, dialogView);
		normalView = inflater.inflate(R.layout.dialog_join_group_normal, null);
		nomalokView = normalView.findViewById(R.id.btn_normal_ok);
		nomalokView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				joinGroup();

				normalDialog.dismiss();
			}
		});
		nomalcancleView = normalView.findViewById(R.id.btn_normal_cancel);
		nomalcancleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				normalDialog.dismiss();
			}
		});
		normalDialog = new MyDialog(this, R.style.MyDialog, normalView);

	}

	/**
	 * Loads one page at the current offset. The callback reads offset again when the reply
	 * arrives, so a reply to a pull-down, which set offset to 0, clears the list before its items
	 * are added. Example: with 10 questions shown, a pull-up sends offset 10 and appends; a
	 * pull-down sends 0 and replaces them.
	 */
	private void getDatas() {
		map.put("offset", offset);
		httpTaskExecuter.setOffset(offset);
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String response, boolean success) {
				cancelProgress();
				if (success) {
					// The refresh spinner is stopped here only on success; exception() below stops
					// it too.
					listView.onRefreshComplete();
				}

				if (offset == 0) {
					questions.clear();
				}
				try {
					// getStatus throws ExceptionUtil on a refused reply, which skips the append
					// and the count checks below.
					Status status = httpTaskExecuter.getStatus(response);
					questions.addAll(status.getData().getQuestions());
					adapter.notifyDataSetChanged();

					if (questions.size() == 0) {
						Toast.makeText(GroupByIdActivity.this, "此小组目前没有任何问题哦～", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The total count is checked, not the page size: 7 questions in all
						// switches to pull-down only, so no further pages can be pulled, while 25
						// keeps the current mode.
						if (questions.size() < 10) {
							listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
						}
					}
				} catch (ExceptionUtil e) {
					if (!e.getMessage().equals("")) {
						Toast.makeText(GroupByIdActivity.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					// A refused first page leaves the list as cleared above.
					adapter.notifyDataSetChanged();
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
				cancelProgress();
				listView.onRefreshComplete();
			}
		});
	}

	/**
	 * The question list is created before the adapter that wraps it, so both share one ArrayList
	 * and notifyDataSetChanged reflects every later clear and addAll. initViewsData runs last
	 * because it needs joinButton, ask_btn, tagsLayout and the header views found here.
	 */
	private void initViews() {
		questions = new ArrayList<Question>();
		inflater = LayoutInflater.from(this);
		includeback = findViewById(R.id.back);
		backbtn = (ImageButton) includeback.findViewById(R.id.back_btn_back);
		backTextView = (TextView) includeback
				.findViewById(R.id.back_text_back);
		textFor = (TextView) includeback.findViewById(R.id.textfor);
		textFor.setText("小组内问题");
		backbtn.setOnClickListener(this);
		backTextView.setOnClickListener(this);

		joinButton = (Button) findViewById(R.id.join);
		listView = (PullToRefreshListView) findViewById(R.id.answer_all);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		popupWindow = new PopupWindow(this);
		adapter = new QuestionListAdapter(questions, GroupByIdActivity.this,
				popupWindow, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(TAG, "监听到了＝＝＝＝" + position);
				if (!isLogin) {
					unLogin.show();
				} else {
					// A visible join button means the user has not joined yet, so questions stay
					// closed until joinGroup hides it.
					if (joinButton.getVisibility() == View.VISIBLE) {
						Toast.makeText(GroupByIdActivity.this, "请先加入小组", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent();
						intent.setClass(GroupByIdActivity.this,
								AnswerListActivity.class);
						// One is subtracted because the pull-to-refresh list counts its header
						// row, so the first question arrives as position 1.
						intent.putExtra("question", questions.get(position - 1));
						startActivity(intent);
					}
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				offset = 0;
				getDatas();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				// The next page starts after the questions already held; with 20 loaded, offset
				// becomes 20.
				offset = questions.size();
				getDatas();
			}
		});
		head_icon = (ImageView) findViewById(R.id.groupbyid_icon_head);
		ImageLoaderUtil.getInstance().displayImage(group.getAvatar_url(),
				head_icon, ImageLoaderUtil.getDisplayImageOptions());
		group_title = (TextView) findViewById(R.id.groupbyid_title);
		group_detail = (RelativeLayout) findViewById(R.id.group_detail);
		zhangImageView = (ImageView) findViewById(R.id.icon_clock);
		User admin_user = group.getAdmin_user();
		// a group may have no admin user
		if (isLogin && admin_user != null) {
			// The stored USER is compared by id with the group's admin, and only a match shows the
			// admin badge.
			User meUser = (User) Sp.getInstance().getSerializable("USER");
			if (meUser.getId().equals(admin_user.getId())) {
				zhangImageView.setVisibility(View.VISIBLE);
			}
		}
		tagsLayout = (LinearLayout) findViewById(R.id.tags);
		group_detail.setOnClickListener(this);
		ask_btn = (Button) findViewById(R.id.askbtn);
		ask_btn.setOnClickListener(this);
		initViewsData();
	}

	/**
	 * Sends a POST join request carrying the password entry. It builds its own executer, separate
	 * from the paging one, with an empty path and offset -1.
	 */
	private void joinGroup() {
		if (isprivate) {
			password = group_mima.getText().toString();
		} else {
			password = "";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("password", password);
		final HttpTaskExecuter httpTask = new HttpTaskExecuter(this, "", -1);

		httpTask.setUrl(URLs.getJoinGroupUrl(groupId));
		httpTask.setHttpMethod(HttpMethod.POST);
		httpTask.setHeader(HeadMapUtils.getHeadMap());
		httpTask.setNameValuePairs(map);
		showProgress("正在发送...");
		httpTask.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String response, boolean success) {
				cancelProgress();

				// The update broadcast goes out on every reply, whether accepted or refused, and
				// also from exception().
				BroadCaseUtil.getBroadCaseUtils().broadcase(Type.update, "", "");

				try {
					// getStatus throws ExceptionUtil on a refused join, so the interface below
					// changes only on success.
					httpTask.getStatus(response);

					Toast.makeText(GroupByIdActivity.this, "加入成功",

					Toast.LENGTH_SHORT).show();

					// Hiding the join button is what lets the list's item click open questions;
					// setIs_joined keeps the group's flag in step for the next initViewsData.
					joinButton.setVisibility(View.INVISIBLE);
					ask_btn.setVisibility(View.VISIBLE);
					group.setIs_joined(true);

				} catch (ExceptionUtil e) {
					cancelProgress();
					if (!e.getMessage().equals("")) {
						Toast.makeText(GroupByIdActivity.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {

				BroadCaseUtil.getBroadCaseUtils().broadcase(Type.update, "", "");

				cancelProgress();

			}
		});
	}

	/**
	 * Draws the header from the current group. It runs once from initViews and again each time an
	 * onResume fetch replaces group. For a group the user has not joined, it shows the join
	 * button, which checks the login and then opens the private or normal dialog, and it hides the
	 * ask button. Title and avatar are applied only when they are non-null.
	 */
	protected void initViewsData() {
		type = group.isIs_joined();
		if (!type) {
			joinButton.setVisibility(View.VISIBLE);
			joinButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!isLogin) {
						unLogin.show();
					} else {
						type = true;
						if (isprivate) {
							secreteDialog.show();
						} else {
							normalDialog.show();
						}
					}

				}
			});

		}
		if (!type) {
			ask_btn.setVisibility(View.GONE);
		}

		String title = group.getTitle();
		if (title != null) {
			group_title.setText(title);
		}

		String avatar_url = group.getAvatar_url();
		if (avatar_url != null) {
			ImageLoaderUtil.getInstance().displayImage(avatar_url, head_icon,
					ImageLoaderUtil.getDisplayImageOptions());
		}

		List<String> tags = group.getTags();

		// Tag i fills the i-th child of tagsLayout, so the layout needs at least as many children
		// as there are tags. Empty tags hide their view, and so do the children past the last tag.
		for (int i = 0; i < tags.size(); i++) {

			TextView textView = (TextView) tagsLayout.getChildAt(i);
			textView.setText("" + tags.get(i));
			if (tags.get(i).equals("")) {

				textView.setVisibility(View.GONE);
			} else {
				textView.setVisibility(View.VISIBLE);
			}
		}
		for (int i = tags.size(); i < tagsLayout.getChildCount(); i++) {
			tagsLayout.getChildAt(i).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn_back:
			finish();
			break;
		case R.id.back_text_back:
			finish();
			break;
		case R.id.group_detail:

			// The is_admin flag is true only when both the stored user and the group's admin exist
			// and their ids match. GroupUserListActivity reads the same "GroupInfo" and "is_admin"
			// keys.
			Intent groupIntent = new Intent();
			Bundle bundle = new Bundle();
			User admin_user = group.getAdmin_user();
			User user = (User) Sp.getInstance().getSerializable("USER");
			if (admin_user == null || user == null) {
				bundle.putBoolean("is_admin", false);
			} else {
				if (admin_user.getId().equals(user.getId())) {
					bundle.putBoolean("is_admin", true);
				} else {
					bundle.putBoolean("is_admin", false);
				}
			}
			bundle.putSerializable("GroupInfo", group);
			groupIntent.setClass(GroupByIdActivity.this,
					GroupNumberActivity.class);
			groupIntent.putExtras(bundle);
			startActivityForResult(groupIntent, 300);

			break;
		case R.id.askbtn:
			Log.i(TAG, "监听到提问按钮了");
			Intent intent = new Intent();
			intent.putExtra("type", "group");
			intent.putExtra("id", group);
			intent.setClass(this, InputActivity.class);
			startActivityForResult(intent, 300);
			break;

		}
	}

	/**
	 * Fetches the group again on every resume, the first one included, so membership and header
	 * changes show here. A refused reply leaves the old group and header in place, and exception()
	 * does nothing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		final HttpTaskExecuter groupExecuter = new HttpTaskExecuter(this, "", -1);
		groupExecuter.setUrl(URLs.getMyGroupById(groupId));
		groupExecuter.setHttpMethod(HttpMethod.GET);
		groupExecuter.setHeader(HeadMapUtils.getHeadMap());
		groupExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String response, boolean success) {
				try {
					Log.i(TAG, "string" + response);
					Status status = groupExecuter.getStatus(response);
					group = status.getData().getGroup();
					initViewsData();
				} catch (ExceptionUtil e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes an open popup first and returns false without passing the key on; otherwise
		// the normal back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null
				&& popupWindow.isShowing()) {
			popupWindow.dismiss();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both screens started from here use request code 300; a result of 200 or 111 from either
		// closes this screen as well.
		if (requestCode == 300 && resultCode == 200) {
			finish();
		}
		if (requestCode == 300 && resultCode == 111) {
			finish();
		}
		
	}
}
