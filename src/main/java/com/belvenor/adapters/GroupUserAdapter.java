/*
 * Binds a list of GroupUser entries to rows, showing each member's nickname and avatar plus a
 * delete button, and drawing entries that have a null user and one of two sentinel ids as add or
 * more buttons. Delete-button visibility comes from one shared isFocuse value, which callers
 * change with setFocuse and which is applied on each bind. Pressing a member's delete button goes
 * through MyListener. It either reports through the handler that the entry cannot be removed, or
 * sends an HTTP DELETE and, once the response status parses, toasts and posts a success message to
 * the same handler.
 */
package com.belvenor.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.beans.GroupUser;
import com.belvenor.beans.User;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.belvenor.R;
import com.belvenor.util.ImageLoaderUtil;

import java.util.List;

public class GroupUserAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;

	private List<GroupUser> list;
	private Handler handler;
	/**
	 * Group whose membership the delete requests target; it is passed with the member id to
	 * URLs.getDeleteGroupUserUrl.
	 */
	private int group_id;
	/**
	 * Row kinds stored in GroupUserItem.tag: NORMALTAG (100) for member rows, OTHERTAG (101) for
	 * the add and more placeholders.
	 */
	public static final int NORMALTAG = 100;
	public static final int OTHERTAG = NORMALTAG + 1;

	/**
	 * Sentinel ids, checked only when an entry has no User; a GroupUser carrying one of these ids
	 * stands for the add or more button instead of a member.
	 */
	public static final int ADDTYPE = -20;
	public static final int MORETYPE = -40;
	/**
	 * Holds a View visibility constant, starting as View.INVISIBLE, that is copied onto every
	 * member row's delete button, so one value toggles delete mode for the whole list.
	 */
	private int isFocuse;

	@Override
	public int getCount() {

		return list.size();
	}

	/**
	 * Without a handler, delete clicks do nothing until setHandler supplies one, because
	 * MyListener checks for null first.
	 */
	public GroupUserAdapter(Context con, List<GroupUser> list, int group) {
		this.context = con;
		group_id = group;
		this.list = list;

		initTheAdapter();
	}

	public GroupUserAdapter(Context con, List<GroupUser> list, int group,
			Handler handler) {
		this.context = con;
		this.group_id = group;
		this.list = list;
		this.handler = handler;

		initTheAdapter();
	}

	private void initTheAdapter() {
		inflater = LayoutInflater.from(context);
		isFocuse = View.INVISIBLE;
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE; rows already on screen keep their old button state
	 * until they are bound again.
	 */
	public void setFocuse(int focuse) {
		isFocuse = focuse;
	}

	public int getFocuse() {

		return isFocuse;
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are just positions, so they do not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		final GroupUserItem userItem;
		if (v == null) {
			v = inflater.inflate(R.layout.group_number_item, null);
			userItem = new GroupUserItem();
			userItem.headImage = (ImageView) v
					.findViewById(R.id.group_number_head);
			userItem.nickName = (TextView) v
					.findViewById(R.id.group_number_nickname);
			userItem.deleteImage = (ImageView) v
					.findViewById(R.id.btn_delete_groupnumber);
			// Applied at inflation and again on every member bind; placeholder rows override it
			// with INVISIBLE.
			userItem.deleteImage.setVisibility(isFocuse);
			v.setTag(userItem);
		} else {
			userItem = (GroupUserItem) v.getTag();
		}

		final GroupUser data = list.get(position);
		User user = data.getUser();
		// The user check comes first, so an entry with a User is always a member row even if its
		// id equals a sentinel.
		if (user != null) {
			userItem.tag = NORMALTAG;
			String nickname = user.getNickname();
			String imageurl = user.getAvatar_url();
			userItem.nickName.setText(nickname);
			userItem.nickName.setVisibility(View.VISIBLE);
			userItem.deleteImage.setVisibility(isFocuse);
			ImageLoaderUtil.getInstance().displayImage(imageurl,
					userItem.headImage, ImageLoaderUtil.getDisplayImageOptions());
			// A new listener per bind ties the button to the entry now at this position, since the
			// row view may be reused for another entry.
			userItem.deleteImage.setOnClickListener(new MyListener(data));

		} else if (data.getId() == ADDTYPE) { // add button
			userItem.tag = OTHERTAG;
			userItem.nickName.setVisibility(View.INVISIBLE);
			userItem.headImage.setImageResource(R.drawable.btn_addperson);
			userItem.deleteImage.setVisibility(View.INVISIBLE);

		} else if (data.getId() == MORETYPE) {// more button
			userItem.tag = OTHERTAG;
			userItem.nickName.setVisibility(View.INVISIBLE);
			userItem.headImage.setImageResource(R.drawable.btn_more);
			userItem.deleteImage.setVisibility(View.INVISIBLE);
		} else {
			userItem.tag = NORMALTAG;
			userItem.deleteImage.setOnClickListener(new MyListener(data));
		}

		return v;
	}

	public class GroupUserItem {
		private ImageView headImage;
		private TextView nickName;
		private ImageView deleteImage;
		private int tag;

		public ImageView getDeleteImage() {

			return deleteImage;
		}

		public int getTag() {

			return tag;
		}
	}

	/**
	 * Captures the GroupUser at bind time so the click acts on that entry.
	 */
	private class MyListener implements View.OnClickListener {

		GroupUser groupuser;

		public MyListener(GroupUser user) {
			this.groupuser = user;

		}

		@Override
		public void onClick(View v) {
			// Clicks are ignored while no handler is set, since both outcomes report through it.
			if (handler != null) {

				// Permission value 2 blocks removal: instead of a request, a what=2 message
				// carries a fixed text for the handler to show.
				if (groupuser.getPermission() == 2) {
					Message message = handler.obtainMessage();
					message.what = 2;
					message.obj = "组长不可删除，可选择解散该组";
					handler.sendMessage(message);

				} else {

					String url = URLs.getDeleteGroupUserUrl(group_id,
							groupuser.getId());
					// Each click builds its own executer; the final local lets the callback reach
					// its getStatus parser.
					final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(
							context, "", -1);

					httpTaskExecuter.setUrl(url);
					httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
					httpTaskExecuter.setHttpMethod(HttpMethod.DELETE);

					httpTaskExecuter
							.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

								@Override
								public void getEndStatus(String result,
										boolean fromNetwork) {
									try {

										Log.i("http", "deletegroupuser" + result);
										// If getStatus throws ExceptionUtil, neither the success
										// toast nor what=1 follows, and the exception message is
										// toasted when it is non-empty.
										httpTaskExecuter.getStatus(result);
										if (context != null) {

											Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
													.show();
										}

										// what=1 reports a completed removal; it is sent whether
										// or not context is null.
										Message message = handler
												.obtainMessage();
										message.what = 1;
										handler.sendMessage(message);
									} catch (ExceptionUtil e) {

										// Empty exception messages are not toasted; the stack
										// trace is printed in either case.
										if (!e.getMessage().equals("")) {

											if (context != null) {
												Toast.makeText(context,
														e.getMessage(), Toast.LENGTH_SHORT)
														.show();
											}
										}
										e.printStackTrace();

									}

								}

								@Override
								public void exception() {

								}
							});
				}

			}

		}
	}

	/**
	 * Lets a handler be attached after construction; listeners read the field at click time, so
	 * rows already bound pick it up.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
