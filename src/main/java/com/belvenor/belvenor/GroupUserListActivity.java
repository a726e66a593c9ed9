/*
 * Shows a group's members in a grid and lets the group's admin switch a delete mode on and off.
 * The group and the is_admin flag come from the launching intent's extras. setValues builds the
 * request executer and the adapter, and both getData and handler message 1 reload the grid through
 * initGroupUserGridView. A long press on a normal member flips the adapter's focus value between
 * visible and invisible, changeDeleteView copies that value onto each shown item's delete image,
 * and a plain tap in delete mode leaves it.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.adapters.GroupUserAdapter;
import com.belvenor.beans.Group;
import com.belvenor.beans.GroupUser;
import com.belvenor.beans.Status;
import com.belvenor.customviews.MyDialog;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GroupUserListActivity extends BaseActivity {

	private Group group;

	private boolean is_admin;

	private ImageButton back_btn;
	private TextView back_text;

	private HttpTaskExecuter httpTaskExecuter;
	private GridView usersView;
	private GroupUserAdapter groupAdapter;
	private List<GroupUser> userList = new ArrayList<GroupUser>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras are read before super.onCreate, so group and is_admin are set before any code
		// reached from it runs.
		group = (Group) bundle.getSerializable("GroupInfo");
		is_admin = bundle.getBoolean("is_admin");

		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_group_users;
	}

	@Override
	public void findViews() {

		initViews();
		initDialog();

	}

	@Override
	public void getData() {
		initGroupUserGridView();
	}

	@Override
	public void setValues() {
		// Needs usersView from initViews; the adapter receives the shared userList and the
		// handler.
		httpTaskExecuter = new HttpTaskExecuter(this, "/groups/"
				+ group.getId() + "/users", -1);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getUsersByGroupId(group.getId()));
		groupAdapter = new GroupUserAdapter(this, userList, group.getId(),
				handler);
		usersView.setAdapter(groupAdapter);
	}

	private void initViews() {

		back_text = (TextView) findViewById(R.id.btn_back_word);
		back_btn = (ImageButton) findViewById(R.id.btn_back);
		usersView = (GridView) findViewById(R.id.group_users);
		usersView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViewAddUserClick();
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		back_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	/**
	 * Set by initDialog; handler message 2 uses them to show a fixed notice.
	 */
	private TextView remindText;
	private MyDialog dialogRemind;

	private void initDialog() {
		View remindView = LayoutInflater.from(this).inflate(
				R.layout.dialog_remind, null);
		remindText = ((TextView) remindView.findViewById(R.id.remind_text));
		dialogRemind = new MyDialog(this, R.style.MyDialog, remindView);

		remindView.findViewById(R.id.btn_normal_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogRemind.dismiss();
					}
				});
	}

	/**
	 * Handles messages sent through the handler given to the adapter: what 1 fetches the member
	 * list again, what 2 shows the remind dialog with its notice, and other values are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initGroupUserGridView();
				break;
			case 2:
				remindText.setText("组长不可被移除出该小组");
				dialogRemind.show();
				break;
			}
		}
	};

	private void initGroupUserGridView() {
		// Each reply replaces the whole list through clear and then addAll, so repeated reloads
		// never duplicate members. A refused reply shows its message in a toast and keeps the
		// previous list; exception() does nothing.
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String response, boolean success) {
				try {
					Status status = httpTaskExecuter.getStatus(response);
					userList.clear();
					userList.addAll(status.getData().getGroup_users());

					groupAdapter.notifyDataSetChanged();

				} catch (ExceptionUtil e) {
					Toast.makeText(GroupUserListActivity.this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			}

			@Override
			public void exception() {

			}

		});
	}

	private void gridViewAddUserClick() {

		usersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In delete mode any tap only leaves the mode and hides the delete images, instead
				// of acting on the item.
				if (groupAdapter.getFocuse() == View.VISIBLE) {

					groupAdapter.setFocuse(View.INVISIBLE);
					changeDeleteView();
				} else {
					GroupUser user = userList.get(position);

				}
			}
		});

		usersView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Only admins can toggle delete mode, and never from the add or more placeholder
				// items, which are told apart by their ids. Returning true consumes the long
				// press, so no click follows it.
				if (is_admin) {
					GroupUser item = userList.get(position);
					if (item.getId() != GroupUserAdapter.ADDTYPE && item.getId() != GroupUserAdapter.MORETYPE ) {
						if (groupAdapter.getFocuse() == View.VISIBLE) {
							groupAdapter.setFocuse(View.INVISIBLE);
						} else {
							groupAdapter.setFocuse(View.VISIBLE);
						}

						changeDeleteView();
					}
				}
				return true;
			}
		});
	}

	private void changeDeleteView() {
		// getChildCount covers only the item views currently laid out, each holding a
		// GroupUserItem as its tag. Only NORMALTAG items take the adapter's focus value on their
		// delete image.
		for (int i = 0; i < usersView.getChildCount(); i++) {

			View itemView = usersView.getChildAt(i);
			GroupUserAdapter.GroupUserItem groupItem = (GroupUserAdapter.GroupUserItem) itemView
					.getTag();
			if (groupItem.getTag() == GroupUserAdapter.NORMALTAG) {
				groupItem.getDeleteImage().setVisibility(
						groupAdapter.getFocuse());
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics library records time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
