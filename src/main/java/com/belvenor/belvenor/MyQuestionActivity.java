/*
 * Lists questions from URLs.getMyQuestion("current") in a pull-to-refresh view that pages by
 * offset. A single HttpTaskExecuter, created in setValues, is reused for every fetch, and the
 * adapter built in initViews shares the list field that the response callback fills, so both must
 * exist before getDatas runs. A pull down restarts at offset 0 and replaces the rows, while a pull
 * up continues from the current row count and appends. Selecting a row opens AnswerListActivity
 * with that Question.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvenor.adapters.QuestionListAdapter;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyQuestionActivity extends BaseActivity {
	private PullToRefreshListView listView;
	/**
	 * Shared with the adapter by reference; the callbacks clear and refill it rather than replace
	 * it, which keeps the adapter showing current rows.
	 */
	private List<Question> list = new ArrayList<Question>();
	private View backinclude;
	private ImageButton btn_back;
	private TextView text_back;
	private TextView textfor;
	private QuestionListAdapter adapter;
	private PopupWindow popupWindow;
	private HttpTaskExecuter httpTaskExecuter;
	/**
	 * Paging position sent to the server as "offset"; 0 asks for the first page.
	 */
	private int offset = 0;
	private final Map<String, Object> map = new HashMap<String, Object>();
	private TextView emptytTextView;

	@Override
	public int getContentView() {
		return R.layout.activity_myquesiton;
	}

	@Override
	public void findViews() {
		initViews();
	}

	@Override
	public void setValues() {
		httpTaskExecuter = new HttpTaskExecuter(MyQuestionActivity.this,
				"/myquestions", offset);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getMyQuestion("current"));
	}

	@Override
	public void getData() {
		getDatas();
	}

	private void getDatas() {
		// The map is reused, so each request overwrites the previous offset value.
		map.put("offset", offset);
		httpTaskExecuter.setNameValuePairs(map);
		showProgress("正在努力获取数据");
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String result, boolean isRefresh) {
				cancelProgress();
				// Only requests the executor marks as refreshes close the pull indicator here.
				if (isRefresh)
					listView.onRefreshComplete();
				try {
					Status status = httpTaskExecuter.getStatus(result);
					// Example: with 15 rows shown, a pull up requests offset 15 and adds the reply
					// below them, while a pull down sets offset 0 and clears the 15 rows first.
					if (offset == 0)
						list.clear();
					list.addAll(status.getData().getQuestions());
					adapter.notifyDataSetChanged();
					if (list.size() == 0) {
						emptytTextView.setVisibility(View.VISIBLE);
					} else {
						emptytTextView.setVisibility(View.INVISIBLE);
					}
				} catch (ExceptionUtil e) {
					String msg = e.getMessage();
					// An empty error message skips the toast; the stack trace is still logged.
					if (!msg.equals(""))
						Toast.makeText(MyQuestionActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
				// On failure the progress dialog and the pull indicator are closed. The list is
				// left unchanged.
				cancelProgress();
				listView.onRefreshComplete();
			}
		});
	}

	private void initViews() {
		backinclude = findViewById(R.id.back);
		btn_back = (ImageButton) backinclude.findViewById(R.id.back_btn_back);
		text_back = (TextView) backinclude.findViewById(R.id.back_text_back);
		textfor = (TextView) backinclude.findViewById(R.id.textfor);
		textfor.setText("我的问题本");
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
		emptytTextView = (TextView) findViewById(R.id.emptytext);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		popupWindow = new PopupWindow(MyQuestionActivity.this);
		adapter = new QuestionListAdapter(list, MyQuestionActivity.this,
				popupWindow, false);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					offset = 0;
					httpTaskExecuter.setOffset(offset);
				getDatas();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					// Continues after the rows already loaded, e.g. 8 rows give offset 8.
					offset = list.size();
					httpTaskExecuter.setOffset(offset);
				getDatas();
			}
		});
		listView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent();
					// 将t实现Serializable	T必须实现序列化
						intent.putExtra("question", (Serializable)list.get(arg2 - 1));
						intent.setClass(MyQuestionActivity.this, AnswerListActivity.class);
						startActivity(intent);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_back:
			judgeIsFinish();
			break;
		case R.id.back_text_back:
			judgeIsFinish();
			break;
		}
	}

	/**
	 * A back press with a popup open only dismisses it; the activity finishes on a press with no
	 * popup showing.
	 */
	public void judgeIsFinish() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			finish();
		}
	}
}
