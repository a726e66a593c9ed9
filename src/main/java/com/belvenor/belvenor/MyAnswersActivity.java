/*
 * Shows a paged, pull-to-refresh list of questions fetched with GET from
 * URLs.getMyAnswerQuestions("current"). setValues builds one HttpTaskExecuter that getDatas reuses
 * for every request, so it must run before any fetch, and initViews must already have built the
 * adapter that wraps the list field the callbacks fill. The offset field drives paging: pulling
 * down sets it to 0 so the reply replaces the rows, and pulling up sets it to the current row
 * count so the reply is appended. Tapping a row hands that Question to AnswerListActivity.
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

public class MyAnswersActivity extends BaseActivity{
	private PullToRefreshListView listView;
	/**
	 * The adapter holds this same list, so the callbacks change it in place and then notify; it is
	 * never reassigned.
	 */
	private final List<Question> list = new ArrayList<Question>();
	private View backinclude;
	private ImageButton btn_back;
	private TextView text_back;
	private TextView textfor;
	private QuestionListAdapter adapter;
	private PopupWindow popupWindow;
	private HttpTaskExecuter httpTaskExecuter;
	/**
	 * Number of rows already loaded, sent as the "offset" request parameter; 0 means a fresh first
	 * page.
	 */
	private int offset = 0;
	private final Map<String, Object> map = new HashMap<String, Object>();
	private TextView emptytTextView;
	@Override
	public int getContentView() {
		return R.layout.activity_myanswers;
	}

	@Override
	public void findViews() {
		initViews();
	}

	@Override
	public void setValues() {
		httpTaskExecuter = new HttpTaskExecuter(MyAnswersActivity.this,
				"/myansweres", offset);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getMyAnswerQuestions("current"));
	}

	@Override
	public void getData() {
		getDatas();
	}

	private void getDatas() {
		// The one shared map is overwritten on each call, so it only ever carries the latest
		// offset.
		map.put("offset", offset);
		httpTaskExecuter.setNameValuePairs(map);
		showProgress("正在努力获取数据");
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String result, boolean isRefresh) {
				cancelProgress();
				// The pull indicator is closed here only when the executor flags the request as a
				// refresh.
				if (isRefresh)
					listView.onRefreshComplete();
				try {
					Status status = httpTaskExecuter.getStatus(result);
					// Example: after a first page of 10 rows, pulling up sends offset 10 and the
					// reply is appended. Pulling down resets offset to 0, so the old rows are
					// dropped before the new page is added.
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
					// Errors with an empty message are only logged, not toasted.
					if (!msg.equals(""))
						Toast.makeText(MyAnswersActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
				// A failed request hides the progress dialog and closes the pull indicator. The
				// rows already shown stay as they are.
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
		textfor.setText("我的答题本");
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
		emptytTextView = (TextView) findViewById(R.id.emptytext);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		popupWindow = new PopupWindow(MyAnswersActivity.this);
		adapter = new QuestionListAdapter(list, MyAnswersActivity.this,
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
					// The next page starts after the rows already held; for example, 20 loaded
					// rows give offset 20.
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
						intent.setClass(MyAnswersActivity.this, AnswerListActivity.class);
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
	 * Back first closes an open popup, and only a press with no popup showing finishes the
	 * activity.
	 */
	public void judgeIsFinish() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			finish();
		}
	}
}
