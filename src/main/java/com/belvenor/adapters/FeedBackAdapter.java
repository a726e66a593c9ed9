/*
 * Shows each Question in a row, together with the first answer fetched for it from the server.
 * getView fills the question's avatar, nickname, time and content directly, clears the answer
 * views, then starts a GET request for that question's answers with finished=true; the callback
 * fills the answer views from the first answer returned. MyHolder carries the id of the question
 * the row currently shows, so a response that arrives after the row was rebound is dropped. Each
 * getView call starts a new request, even for a position already shown.
 */
package com.belvenor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.beans.Answer;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.belvenor.R;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackAdapter extends BaseAdapter {

	private Context context;
	private List<Question> questions;
	private Answer answer;

	public FeedBackAdapter(Context context, List<Question> list) {
		this.context = context;
		this.questions = list;
	}

	@Override
	public int getCount() {
		return questions.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.feedback_item,
					null);
			myHolder.questionHeadIcon = (ImageView) convertView
					.findViewById(R.id.imageView5);
			myHolder.questionNickName = (TextView) convertView
					.findViewById(R.id.textView6);
			myHolder.questionTime = (TextView) convertView
					.findViewById(R.id.textView8);
			myHolder.questionContent = (TextView) convertView
					.findViewById(R.id.questioncontent);
			myHolder.answerHeadIcon = (ImageView) convertView
					.findViewById(R.id.imageView6);
			myHolder.answerNickName = (TextView) convertView
					.findViewById(R.id.textView9);
			myHolder.answerTime = (TextView) convertView.findViewById(R.id.textView10);
			myHolder.anserContent = (TextView) convertView
					.findViewById(R.id.answercontent);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyHolder) convertView.getTag();
		}

		// The question views are filled right away below, while the answer views are cleared here
		// and filled only when the request completes.
		final Question question = questions.get(position);
		// Recorded before the request starts, so the callback compares against the question this
		// row shows now; a later bind of the same row overwrites it.
		myHolder.questionId = question.getId();
		ImageLoaderUtil.getInstance().displayImage(null, myHolder.answerHeadIcon,
				ImageLoaderUtil.getDisplayImageOptions());
		myHolder.anserContent.setText("");
		myHolder.answerNickName.setText("");
		myHolder.answerTime.setText("");
		// A fresh list is made for each bind, so addAll in the callback starts from empty and
		// index 0 is the first answer of this response.
		final List<Answer> answers = new ArrayList<Answer>();
		// A new executor is made for each bind; the request address itself comes from setUrl
		// below.
		final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(context,
				"/question" + question.getId() + "/answer", 0);
		httpTaskExecuter.setUrl(URLs.getAnswersByQuestionId(question.getId()));
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		// The only request parameter is finished=true.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("finished", true);
		httpTaskExecuter.setNameValuePairs(map);
		// The callback writes into the holder captured here only while it still shows this question.
		final MyHolder viewHolder = myHolder;
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean flag) {
				try {
					// If getStatus throws ExceptionUtil, the catch below only prints the trace and
					// the answer views stay cleared.
					final Status state = httpTaskExecuter.getStatus(string);
					answers.addAll(state.getData().getAnswers());
					// A question without answers, or a row now bound to another question, keeps its
					// answer views as they are.
					if (answers.isEmpty() || !question.getId().equals(viewHolder.questionId)) {
						return;
					}
					// Only the first answer is shown; with three answers returned, answers.get(0)
					// fills the row and the other two are ignored.
					Answer answer = answers.get(0);
					ImageLoaderUtil.getInstance()
							.displayImage(
									answer.getUser().getAvatar_url(),
									viewHolder.answerHeadIcon,
									ImageLoaderUtil.getDisplayImageOptions());

					viewHolder.anserContent.setText(answer.getContent());
					viewHolder.answerNickName.setText(answer.getUser()
							.getNickname());
					// Formatted with the same TimeUtil.getCreateTime call used for the question's
					// time.
					viewHolder.answerTime.setText(TimeUtil.getCreateTime(answer
							.getCreated_at()));
				} catch (ExceptionUtil e) {
					e.printStackTrace();
				}
			}

			// A failed request does nothing, so the answer views stay empty.
			@Override
			public void exception() {
			}
		});

		// The question views do not depend on the request, so they are set right after it is
		// started.
		ImageLoaderUtil.getInstance().displayImage(
				question.getUser().getAvatar_url(),
				myHolder.questionHeadIcon,
				ImageLoaderUtil.getDisplayImageOptions());
		myHolder.questionNickName.setText(question.getUser().getNickname());
		myHolder.questionTime
				.setText(TimeUtil.getCreateTime(question.getCreated_at()));
		myHolder.questionContent.setText(question.getContent());
		return convertView;

	}

	/**
	 * Cached views for one row plus the id of the question it currently shows; getView rewrites
	 * questionId on every bind and the answer callback reads it.
	 */
	class MyHolder {
		ImageView questionHeadIcon, answerHeadIcon;
		TextView questionNickName, questionTime, questionContent,
				answerNickName, answerTime, anserContent;
		String questionId;
	}
}
