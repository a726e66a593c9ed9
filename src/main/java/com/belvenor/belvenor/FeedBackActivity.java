/*
 * Lets a user post text feedback and browse a paged list of answered questions in a
 * pull-to-refresh list. setValues builds one reusable POST executor and the list adapter, so it
 * must run before any send click or refresh. Sending posts the typed content through that POST
 * executor. getData builds a fresh GET request each time, driven by the shared offset field.
 * Pull-down resets offset to 0 and replaces the list. Pull-up sets offset to the current item
 * count and appends the next page. The questions list is shared with the adapter and changed in
 * place.
 */
package com.belvenor.belvenor;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvenor.adapters.FeedBackAdapter;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

	private View parentView, backView;
	private ImageButton backButton;
	private TextView backTextView, textFor;
	private TextView btnSend;
	private EditText content;
	/**
	 * Request body for the POST executor; only the "content" key is set, and it is overwritten on
	 * each send.
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();
	private PullToRefreshListView listView;
	private FeedBackAdapter adapter;
	/**
	 * Same list instance handed to the adapter in setValues, so it is cleared and extended in
	 * place rather than reassigned.
	 */
	private List<Question> questions = new ArrayList<Question>();
	private HttpTaskExecuter httpTaskExecuter;
	/**
	 * Used in both the post URL and the list URL, so both requests target the same group.
	 */
	private final int GROUP_ID = 2;
	/**
	 * Start index of the next page request; 0 marks a fresh load that replaces the list.
	 */
	private int offset = 0;
	/**
	 * Reused across list requests; "offset" is overwritten each time, and "answered" is always
	 * true.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();

	@Override
	public int getContentView() {
		return R.layout.activity_fankui;
	}

	@Override
	public void findViews() {
		parentView = findViewById(R.id.parent_view);
		backView = findViewById(R.id.back);
		backButton = (ImageButton) backView.findViewById(R.id.back_btn_back);
		backTextView = (TextView) backView.findViewById(R.id.back_text_back);
		textFor = (TextView) backView.findViewById(R.id.textfor);
		textFor.setText("听你说^_^");
		btnSend = (TextView) findViewById(R.id.btn_send);
		content = (EditText) findViewById(R.id.fankui_content);
		listView = (PullToRefreshListView) findViewById(R.id.listView);

	}

	@Override
	public void setListener() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty input never reaches the network; it only shows a toast.
				if (content.getText().toString() != null
						&& !content.getText().toString().equals("")) {

					map.put("content", content.getText().toString());

					showProgress("正在努力提交...");
					// Reuses the single executor built in setValues, so that method must have run
					// before a send.
					httpTaskExecuter.setNameValuePairs(map);
					httpTaskExecuter
							.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

								@Override
								public void getEndStatus(String s, boolean flag) {
									cancelProgress();
									try {
										// getStatus signals a failed result by throwing
										// ExceptionUtil; a message that equals "" is dropped
										// without a toast.
										httpTaskExecuter.getStatus(s);
									} catch (ExceptionUtil e) {
										// A refused post keeps the typed feedback.
										if (!e.getMessage().equals("")) {
											ToastUtil.makeToast(e.getMessage());
										}
										return;
									}
									Toast.makeText(FeedBackActivity.this.getBaseContext(),
											"感谢您的反馈,我们会继续努力的！",
											Toast.LENGTH_SHORT).show();
									// Runs only after a successful post: it clears the input, then
									// toggles the soft keyboard with HIDE_NOT_ALWAYS.
									content.setText("");
									((InputMethodManager) (FeedBackActivity.this
											.getSystemService(Context.INPUT_METHOD_SERVICE)))
											.toggleSoftInput(
													0,
													InputMethodManager.HIDE_NOT_ALWAYS);

								}

								@Override
								public void exception() {
									// Clears only the progress dialog, leaving the typed text in
									// place.
									cancelProgress();
								}
							});

				} else {
					Toast.makeText(FeedBackActivity.this.getBaseContext(),
							"内容不能为空", Toast.LENGTH_SHORT).show();
				}

			}
		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// With offset at 0, getData's callback clears the list before adding the results,
				// so a pull-down replaces the list.
				offset = 0;
				showProgress("正在加载数据");
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Appends after the loaded items; with 20 questions shown, the next request asks
				// for offset 20.
				offset = questions.size();
				getData();

			}
		});

		/**
		 * 输入框获得焦点时加大文本框
		 */
		content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Log.i("hasFocus", "true");
					ViewGroup.LayoutParams para=content.getLayoutParams();
					// LayoutParams heights are pixels, so the box grows to 412 px while focused
					// and shrinks back to 82 px otherwise.
					para.height=412;
					content.setLayoutParams(para);
				}else {
					Log.i("hasFocus", "false");
					ViewGroup.LayoutParams para=content.getLayoutParams();
					para.height=82;
					content.setLayoutParams(para);
				}
			}
		});

		/**
		 *  触摸页面其他区域时让EditText失去焦点
		 */
		parentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Making the parent focusable lets requestFocus take focus from the EditText,
				// which fires the focus listener that shrinks it.
				parentView.setFocusable(true);
				parentView.setFocusableInTouchMode(true);
				parentView.requestFocus();
				// Returning false leaves the touch unconsumed, so child views still handle it.
				return false;
			}
		});

	}

	@Override
	public void setValues() {
		httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHttpMethod(HttpMethod.POST);
		httpTaskExecuter.setUrl(URLs.getAskQuestion(GROUP_ID + ""));
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());

		adapter = new FeedBackAdapter(this, questions);
		listView.setAdapter(adapter);

	}

	@Override
	public void getData() {
		// A new executor per call, unlike the shared POST one, so the offset passed here matches
		// this request.
		final HttpTaskExecuter taskExecuter = new HttpTaskExecuter(this,
				"/feedback/text", offset);
		taskExecuter.setHttpMethod(HttpMethod.GET);
		taskExecuter.setHeader(HeadMapUtils.getHeadMap());
		taskExecuter.setUrl(URLs.getQuestionsByGroupId(GROUP_ID));

		params.put("offset", offset);
		params.put("answered", true);
		taskExecuter.setNameValuePairs(params);

		taskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String s, boolean flag) {

				cancelProgress();
				// The refresh indicator is stopped here only when flag is true; the exception path
				// always stops it.
				if (flag) {
					listView.onRefreshComplete();
				}

				try {
					Status status = taskExecuter.getStatus(s);

					// Reads the offset field when the response arrives, so 0 replaces the list and
					// any other value appends to it.
					if (offset == 0) {
						questions.clear();
					}
					questions.addAll(status.getData().getQuestions());
					adapter.notifyDataSetChanged();
				} catch (ExceptionUtil e) {
					if (!e.getMessage().equals("")) {
						ToastUtil.makeToast(e.getMessage());
					}
				}

			}

			@Override
			public void exception() {

				cancelProgress();
				listView.onRefreshComplete();

			}
		});
	}

}
