/*
 * Shows a paged, pull-to-refresh list of questions fetched by GET, sending fixed parameters
 * solved=true and reward=50, the current offset, and optional grade[] and subject[] filters.
 * setValues configures the HttpTaskExecuter and the shared parameter map, and getDatas sends both
 * and merges the reply into the list behind the adapter. Pulling down resets the offset to 0 and
 * reloads behind a progress dialog. Pulling up sets the offset to the list size and appends the
 * next page. While the fragment lives, it is registered with BroadCaseUtil, and a broadcast of
 * type test replaces the filters and reloads from the first page.
 */
package com.belvenor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvenor.adapters.QuestionListAdapter;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.OperateInterface;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.belvenor.AnswerListActivity;
import com.belvenor.belvenor.R;
import com.belvenor.util.Sp;
import com.belvenor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Answered extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, OperateInterface {
	private PullToRefreshListView listView;

	/**
	 * Backing list shared with QuestionListAdapter, so changes show only after
	 * notifyDataSetChanged.
	 */
	private final List<Question> list = new ArrayList<Question>();

	private QuestionListAdapter adapter;
	private TextView emptyTextView;
	private int offset = 0;
	private PopupWindow imagePopupWindow;

	private HttpTaskExecuter httpTaskExecuter;

	@Override
	public int getContentView() {
		return R.layout.fragment_answered;
	}

	@Override
	public void findViews() {
		initViews();
	}

	@Override
	public void setValues() {
		// getDatas and the refresh handlers use httpTaskExecuter, so setValues must run before any
		// of them.
		httpTaskExecuter = new HttpTaskExecuter(getActivity(),
				"/answered", offset);

		httpTaskExecuter.setUrl(URLs.getQuestionsByGroupId(0));
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);

		// These entries stay in map for every request, because getDatas overwrites only "offset"
		// and operate touches only the filter keys.
		map.put("solved", true);
		map.put("reward", 50);
	}

	@Override
	public void getData() {
		showProgress("正在获取数据...");
		getDatas();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BroadCaseUtil.getBroadCaseUtils().interfaces.remove(this);

	}

	/**
	 * Request parameters shared by setValues, getDatas and operate; a field initializer, so it
	 * exists before any lifecycle callback.
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();

	private void initViews() {

		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		// Back key closes the image popup if it is showing
		mView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					Log.i("answered", "onKey Back listener is working!!!");
					if (imagePopupWindow.isShowing()) {
						imagePopupWindow.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		emptyTextView = (TextView) findViewById(R.id.emptytext);
		emptyTextView.setText("目前还没有任何问题，赶快去提问吧～");

		imagePopupWindow = new PopupWindow(getActivity());

		adapter = new QuestionListAdapter(list, getActivity(),
				imagePopupWindow, false);
		listView = (PullToRefreshListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only users with the IS_LOGIN flag open the answers screen; everyone else sees
				// the BaseFragment not-logged-in dialog.
				if (Sp.getInstance().getBoolean("IS_LOGIN")) {
					Intent intent = new Intent();
					// position is offset by the pull-to-refresh header
					intent.putExtra("question", list.get(position - 1));
					intent.setClass(getActivity(), AnswerListActivity.class);
					startActivity(intent);
				} else
					unLogin.show();
			}
		});
	}

	private void getDatas() {
		// The header map is fetched again on each request, so a header change after setValues is
		// picked up by the next load.
		map.put("offset", offset);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean fromNetwork) {
				cancelProgress();
				// Offset 0 means a fresh first page, so old items are dropped before the reply is
				// added; after a pull-up with 20 items loaded, offset is 20 and the reply is
				// appended.
				if (offset == 0)
					list.clear();
				// The refresh indicator is stopped here only when fromNetwork is true.
				if (fromNetwork)
					listView.onRefreshComplete();
				try {
					Status status = httpTaskExecuter.getStatus(string);
					list.addAll(status.getData().getQuestions());
					adapter.notifyDataSetChanged();
					// The empty hint reflects the merged list, so an empty later page leaves it
					// hidden while earlier items remain.
					if (list.size() == 0)
						emptyTextView.setVisibility(View.VISIBLE);
					else
						emptyTextView.setVisibility(View.INVISIBLE);
				} catch (ExceptionUtil e) {
					String message = e.getMessage();
					// An empty message produces no toast; the stack trace is printed either way.
					if (!message.equals(""))
						ToastUtil.makeToast(message);
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
				// On a transport failure, the dialog and refresh indicator stop but the list is
				// left unchanged.
				cancelProgress();
				listView.onRefreshComplete();
			}
		});

	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshToPullDown) {
		offset = 0;
		httpTaskExecuter.setOffset(offset);
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshToPullUp) {
		// With 20 questions shown, the next request asks for offset 20; calling getDatas directly
		// skips the progress dialog that pull-down shows.
		offset = list.size();
		httpTaskExecuter.setOffset(offset);
		getDatas();
	}

	@Override
	public void operate(Type type, String subject, String grade) {
		// Only the test broadcast is handled here; every other type is ignored.
		switch (type) {
		case test:
			Log.i("answered", "收到广播啦。。。" + "subject" + subject + "grade" + grade);
			// empty subject and grade "-1" mean no filter
			if (subject.equals("") && grade.equals("-1")) {
				map.remove("grade[]");
				map.remove("subject[]");
			} else if (subject.equals("") && !grade.equals("-1")) {
				map.put("grade[]", grade);
				map.remove("subject[]");
			} else if (!subject.equals("") && grade.equals("-1")) {
				map.put("subject[]", subject);
				map.remove("grade[]");
			} else {
				map.put("subject[]", subject);
				map.put("grade[]", grade);
			}
			// Any filter change restarts at offset 0, so the callback clears the old results
			// before adding the filtered ones.
			offset = 0;
			httpTaskExecuter.setOffset(offset);
			getData();
			break;
		default:
			break;
		}
	}
}
