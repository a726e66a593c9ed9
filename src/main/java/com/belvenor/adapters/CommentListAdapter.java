/*
 * Binds a list of Comment objects to rows that show the commenter's nickname and the comment text.
 * getView inflates comment_item only when no recycled row is passed in, caching its two TextViews
 * in a MyHolder kept as the view's tag; otherwise it reuses that holder. A null or empty nickname
 * or content is replaced by fixed fallback text.
 */
package com.belvenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvenor.beans.Comment;
import com.belvenor.beans.User;
import com.belvenor.belvenor.R;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> list;
	private LayoutInflater inflater;

	/**
	 * The list is kept by reference, so getCount and getView see whatever it holds when they are
	 * called.
	 */
	public CommentListAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.comment_item, null);
			myHolder.content = (TextView) convertView.findViewById(R.id.commentcontent);
			myHolder.nickName = (TextView) convertView.findViewById(R.id.commentnickname);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}
		// Every comment is expected to carry a non-null user, since its nickname is read without a
		// check.
		Comment comment = list.get(position);
		User user = comment.getUser();
		String nickname = user.getNickname();
		// Both branches call setText, so a recycled row never keeps the nickname or content of the
		// comment it showed before.
		if (nickname == null || nickname.equals("")) {
			myHolder.nickName.setText("闻题鸟");
		} else {
			myHolder.nickName.setText(nickname);
		}
		String content = comment.getContent();
		if (content == null || content.equals("")) {
			myHolder.content.setText("闻题鸟值得你的信赖，值得拥有！！");
		} else {
			myHolder.content.setText(content);
		}
		return convertView;
	}

	class MyHolder {
		TextView content;
		TextView nickName;
	}
}
