/*
 * Shows groups in a grid with name, member count, introduction and avatar, and lets a logged-in
 * user join a group not yet joined. The constructor builds two join dialogs once, one with a
 * password field for private groups and one without, and every cell shares them. Tapping a cell's
 * join button stores that group's id and privacy in adapter fields and opens the matching dialog.
 * That dialog's OK calls joinGroup, which posts to the join URL using those fields and broadcasts
 * an update when the request ends. A user who is not logged in is sent to the Login activity
 * instead.
 */
package com.belvenor.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.beans.Group;
import com.belvenor.customviews.MyDialog;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.belvenor.Login;
import com.belvenor.belvenor.R;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.Sp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridViewGroupAdapter extends BaseAdapter {

	private Context context;
	private List<Group> list;
	private LayoutInflater inflater;
	private MyDialog secreteDialog, normalDialog;
	private View dialogView, okView, cancleView, normalView,
			nomalokView, nomalcancleView,secretView;
	private EditText group_mima;
	/**
	 * isprivate and groupId are set by the most recently tapped join button and read later by
	 * joinGroup, so they always describe the group whose dialog was opened last.
	 */
	private boolean isprivate;
	private int groupId;
	private String password = "";

	public GridViewGroupAdapter(Context context, List<Group> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Must run after inflater is set, because initDialog inflates both dialog layouts with it.
		initDialog();
	}

	private void initDialog() {
		dialogView = inflater.inflate(R.layout.dialog_join_group_secret, null);
		okView = dialogView.findViewById(R.id.btn_secret_ok);
		cancleView = dialogView.findViewById(R.id.btn_secret_cancel);
		secretView = dialogView.findViewById(R.id.secretview);
		group_mima = (EditText) dialogView.findViewById(R.id.group_bianma);
		// joinGroup runs before dismiss and reads the password typed into group_mima at that
		// moment.
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				joinGroup();
				secreteDialog.dismiss();
			}
		});
		cancleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				secreteDialog.dismiss();
			}
		});
		secreteDialog = new MyDialog(context, R.style.MyDialog, dialogView);
		normalView = inflater.inflate(R.layout.dialog_join_group_normal, null);
		nomalokView = normalView.findViewById(R.id.btn_normal_ok);
		nomalokView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				joinGroup();
				normalDialog.dismiss();
			}
		});
		nomalcancleView = normalView.findViewById(R.id.btn_normal_cancel);
		// Cancelling the plain dialog also broadcasts a search event with empty arguments, while
		// the password dialog's cancel only dismisses.
		nomalcancleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BroadCaseUtil.getBroadCaseUtils().broadcase(Type.search, "", "");
				normalDialog.dismiss();
			}
		});
		normalDialog = new MyDialog(context, R.style.MyDialog, normalView);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder myHolder;
		if (convertView == null) {
			myHolder = new MyHolder();
			convertView = inflater.inflate(R.layout.gridview_item, null);
			myHolder.headIcon = (ImageView) convertView.findViewById(R.id.headicon);
			myHolder.groupName = (TextView) convertView.findViewById(R.id.nickname);
			myHolder.count = (TextView) convertView.findViewById(R.id.textView1);
			myHolder.content = (TextView) convertView.findViewById(R.id.content);
			myHolder.joinbtn = (ImageButton) convertView.findViewById(R.id.joinbtn);
			myHolder.view = convertView.findViewById(R.id.headview);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		final Group group = list.get(position);
		myHolder.groupName.setText(group.getTitle());
		myHolder.content.setText(group.getIntroduction());
		// The member count is followed by a fixed suffix; a users_count of 12 shows as "12人".
		myHolder.count.setText(group.getUsers_count() + "人");
		String avatar_url = group.getAvatar_url();
		// A load starts only for a non-empty address; otherwise the head icon is left as it is.
		if (avatar_url != null && !avatar_url.equals("")) {
			ImageLoaderUtil.getInstance().displayImage(
					avatar_url, myHolder.headIcon,
					ImageLoaderUtil.getDisplayImageOptions());
		}
		// The headview background is cast to GradientDrawable. On every bind it is reset to white
		// and the name to black, so a recycled cell doesn't keep a preloaded group's colors.
		GradientDrawable myGrad = (GradientDrawable) myHolder.view
				.getBackground();
		myGrad.setColor(Color.WHITE);
		myHolder.groupName.setTextColor(Color.BLACK);
		boolean is_preload = group.isIs_preload();
		if (is_preload) {
			myHolder.groupName.setTextColor(Color.WHITE);
			// Preloaded groups get white text on a background tinted from their color field,
			// stored without a leading '#'; "FF8800" becomes "#FF8800". Color.parseColor throws
			// IllegalArgumentException for a malformed value.
			String color = group.getColor();
			if (color != null) {
				System.out.println("====color" + color);
				myGrad.setColor(Color.parseColor("#" + color));
			}
		}

		// The button starts hidden and is shown only for groups not joined yet. Its listener is
		// replaced on each such bind, so it always refers to this cell's current group.
		myHolder.joinbtn.setVisibility(View.INVISIBLE);
		Log.i("gridView", "isprivate" + isprivate);
		if (!group.isIs_joined()) {
			myHolder.joinbtn.setVisibility(View.VISIBLE);
			final MyHolder viewHolder = myHolder;
			myHolder.joinbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login state is read from the IS_LOGIN flag in Sp at tap time, not when the
					// cell is bound.
					if (Sp.getInstance().getBoolean("IS_LOGIN")) {
						groupId = group.getId();
						isprivate = group.isIs_private();
						if (isprivate) {
							// The one password dialog is shared by all groups, so its field is
							// cleared before each show.
							group_mima.setText("");
							secreteDialog.show();
						} else {
							normalDialog.show();
						}
						// The button is hidden as soon as a dialog opens, whatever the dialog's
						// outcome; it shows again only if the cell is rebound for a group still
						// not joined.
						viewHolder.joinbtn.setVisibility(View.INVISIBLE);
					} else {
						Intent intent = new Intent();
						intent.setClass(context, Login.class);
						context.startActivity(intent);
					}
				}
			});
		}
		return convertView;
	}

	class MyHolder {
		private ImageView headIcon;
		private TextView groupName, count, content;
		private ImageButton joinbtn;
		private View view;
	}

	/**
	 * Posts a join request for groupId. A private group sends the text typed in the password
	 * dialog and a public one sends an empty password; the put below is unconditional, so the
	 * password key is always present.
	 */
	private void joinGroup() {
		// 执行加入群操作
		if (isprivate) {
			password = group_mima.getText().toString();
		} else {
			password = "";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		if (!password.equals("")) {
			map.put("password", password);
		}
		final HttpTaskExecuter httpTask = new HttpTaskExecuter(context, "", -1);
		map.put("password", password);
		httpTask.setUrl(URLs.getJoinGroupUrl(groupId));
		httpTask.setHttpMethod(HttpMethod.POST);
		httpTask.setHeader(HeadMapUtils.getHeadMap());
		httpTask.setNameValuePairs(map);
		httpTask.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String src, boolean canShow) {
				// An update is broadcast before the status is parsed and also from exception(), so
				// listeners refresh whether the join succeeded or failed.
				BroadCaseUtil.getBroadCaseUtils().broadcase(Type.update, "", "");
				try {
					httpTask.getStatus(src);
					Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
				} catch (ExceptionUtil e) {
					// An empty error message shows no toast; the trace is printed either way.
					if (!e.getMessage().equals("")) {
						Toast.makeText(context, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
				BroadCaseUtil.getBroadCaseUtils().broadcase(Type.update, "", "");
			}
		});
	}
}
