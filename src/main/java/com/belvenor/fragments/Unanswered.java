/*
 * Shows a pull-to-refresh list of questions loaded page by page over HTTP, with an empty-state
 * text and a login check before a question's answers open. setValues builds the request executor,
 * getData and getDatas send the shared parameter map, and the callback either replaces or extends
 * the list depending on offset. Pulling down reloads from offset 0, and pulling up asks for the
 * page that starts at the current list size. Broadcasts of Type.test reach operate, which rewrites
 * the subject and grade filters and reloads from the start; onCreate registers for them and
 * onDestroy unregisters.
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

public class Unanswered extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, OperateInterface {
	/**
	 * Shared with the adapter and changed only in place, followed by notifyDataSetChanged.
	 */
	private final List<Question> list = new ArrayList<Question>();
	private TextView emptyTextView;
	private PullToRefreshListView listView;
	/**
	 * Start index of the next page: 0 makes the response replace the list, and any other value
	 * appends to it.
	 */
	private int offset = 0;
	private QuestionListAdapter adapter;
	private HttpTaskExecuter httpTaskExecuter;
	private PopupWindow imagePopupWindow;
	/**
	 * Query parameters reused by every request: reward, offset, and the subject[] and grade[]
	 * filters that operate sets.
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();

	@Override
	public int getContentView() {
		return R.layout.fragment_answered;
	}

	/**
	 * 指定初始化方法（http请求URL，请求方式，请求参数）
	 */
	@Override
	public void setValues() {
		// setValues must run before getDatas, which uses this executor; offset is still 0 here.
		httpTaskExecuter = new HttpTaskExecuter(getActivity(), "/unanswer", offset);
		httpTaskExecuter.setUrl(URLs.getQuestionsByGroupId(0));
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		map.put("reward", 10);
	}

	@Override
	public void findViews() {
		initViews();
	}

	private void initViews() {
		// The root view must be focusable and focused to receive key events, so that BACK reaches
		// the listener below.
		mView.setFocusableInTouchMode(true);
		mView.requestFocus();
		mView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {

					Log.i("answered", "onKey Back listener is working!!!");
					// BACK is consumed only while the image popup is open; otherwise false lets
					// normal back handling go on.
					if (imagePopupWindow.isShowing()) {
						imagePopupWindow.dismiss();
						handled = true;
					}
				}
				return handled;
			}
		});
		emptyTextView = (TextView) findViewById(R.id.emptytext);
		imagePopupWindow = new PopupWindow(getActivity());
		adapter = new QuestionListAdapter(list, getActivity(), imagePopupWindow, false);
		listView = (PullToRefreshListView) findViewById(R.id.listView1);
		listView.setAdapter(adapter);
		// BOTH turns on pull-down, which reloads, and pull-up, which fetches the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean isLogin = Sp.getInstance().getBoolean("IS_LOGIN");
				if (isLogin) {
					Intent intent = new Intent();

					// The code treats the first row as a header, so position 1 maps to
					// list.get(0).
					Log.i("question_", list.get(position - 1).toString());
					intent.putExtra("question", list.get(position - 1));
					intent.setClass(getActivity(), AnswerListActivity.class);
					startActivity(intent);
				} else {
					// A user who is not logged in gets unLogin instead of the answers screen.
					unLogin.show();
				}

			}
		});
	}

	@Override
	public void getData() {
		// The first load, pull-down and filter changes show progress; pull-up calls getDatas
		// directly and shows none.
		showProgress("正在获取数据...");
		getDatas();
	}

	public void getDatas() {
		// The current offset is written into the map each time so that the request asks for the
		// right page.
		map.put("offset", offset);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String resultContent, boolean fromNetwork) {
				cancelProgress();
				// At offset 0 the old rows are dropped before the new ones are added, so a reload
				// does not duplicate them.
				if (offset == 0) {
					list.clear();

				}
				if (fromNetwork) {
					// The pull indicator is stopped only for results that came from the network.
					listView.onRefreshComplete();
				}
				try {
					Status status = httpTaskExecuter.getStatus(resultContent);
					list.addAll(status.getData().getQuestions());
					adapter.notifyDataSetChanged();
					if (list.size() == 0) {
						emptyTextView.setVisibility(View.VISIBLE);
					} else {
						emptyTextView.setVisibility(View.INVISIBLE);
					}
				} catch (ExceptionUtil e) {
					String message = e.getMessage();
					// An empty message shows no toast and is only logged.
					if (!message.equals("")) {
						ToastUtil.makeToast(message);
					}
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
				// On failure the list stays as it was; only the indicator and the progress stop.
				listView.onRefreshComplete();
				cancelProgress();
			}

		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		offset = 0;
		httpTaskExecuter.setOffset(offset);
		getData();

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For example, with 20 rows shown, offset becomes 20 and the response is appended after
		// them.
		offset = list.size();
		httpTaskExecuter.setOffset(offset);
		getDatas();

	}

	@Override
	public void operate(Type type, String subject, String grade) {
		switch (type) {
		case test:
			Log.i("answered", "收到广播啦。。。subject" + subject + "grade" + grade);
			// For example, subject "" with grade "3" sends grade[]=3 and drops subject[]; a grade
			// of "-1" clears the grade filter.
			if (subject.equals("") && grade.equals("-1")) {
				map.remove("grade[]");
				map.remove("subject[]");
			} else if (subject.equals("") && (!grade.equals("-1"))) {
				map.put("grade[]", grade);
				map.remove("subject[]");
			} else if ((!subject.equals("")) && grade.equals("-1")) {
				map.put("subject[]", subject);
				map.remove("grade[]");
			} else {
				map.put("subject[]", subject);
				map.put("grade[]", grade);
			}

			// A changed filter starts again from the first page, so the list is replaced.
			offset = 0;
			httpTaskExecuter.setOffset(offset);
			getData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Leaving the listener list stops broadcasts from reaching a destroyed fragment.
		BroadCaseUtil.getBroadCaseUtils().interfaces.remove(this);
	}
}
