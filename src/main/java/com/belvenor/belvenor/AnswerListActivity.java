/*
 * Shows one question, passed in the launching intent under "question", above a pull-to-refresh
 * list of its finished answers, and lets the user answer, vote, accept an answer, rate, re-ask and
 * share. setValues derives isMe and is_teacher from the question and the stored "USER", installs
 * the adapter and builds the shared httpTaskExecuter. getData and the pull listeners then load
 * answer pages by offset into list, which AnswerList_itemAdapter renders. The re-ask, rating, vote
 * and accept requests all reuse that executor and the map field, and the type field decides what
 * the dialog's OK button posts. onStart registers the activity with BroadCaseUtil so operate can
 * reload the answers.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustom;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belvenor.beans.Answer;
import com.belvenor.beans.Attachment;
import com.belvenor.beans.Data;
import com.belvenor.beans.Point;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.customviews.Audiowidget;
import com.belvenor.customviews.CustomViewGroup;
import com.belvenor.customviews.MyDialog;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.OperateInterface;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.HttpTaskExecuter.HttpTaskEnd;
import com.belvenor.network.URLs;
import com.belvenor.util.ImageLoaderUtil;
import com.belvenor.util.ShowImageView;
import com.belvenor.util.Sp;
import com.belvenor.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnswerListActivity extends BaseActivity implements
		OperateInterface {

	private LayoutInflater inflater;
	private ImageView share;
	private PullToRefreshListView listView;
	private View headView;
	private Button inputAnswer;
	private RadioGroup pingCe;
	private ImageView btn_back;
	private TextView text_back;
	private RadioButton good;
	private RadioButton middle;
	private RadioButton lower;
	private TextView textFor;
	private RadioButton askAgain;
	private ImageView head;
	private TextView question_content;
	private TextView nickName;
	private TextView create_time;
	private TextView answer_count;
	private LinearLayout imagecontains;
	private CustomViewGroup customViewGroup;
	private String question_id;
	/**
	 * Answers on screen, in server order with unfinished ones dropped; the adapter, item clicks,
	 * rating and re-ask all index into it, and rating and comment requests always target
	 * list.get(0).
	 */
	private List<Answer> list = new ArrayList<Answer>();
	private AnswerList_itemAdapter adapter;
	private Question question = null;
	/**
	 * Shared executor built in setValues and reused for re-ask, rating, vote and accept posts;
	 * each caller resets its method, URL and parameters before connecting, while getAnswerDatas
	 * and getQuestion build their own.
	 */
	private HttpTaskExecuter httpTaskExecuter;
	private final String TAG = "ANSWER_LIST";
	/**
	 * Filled once by initHeadViews from the question's attachments: entries whose file_type is
	 * "image" go to images, every other type goes to radios.
	 */
	private final List<Attachment> images = new ArrayList<Attachment>();
	private final List<Attachment> radios = new ArrayList<Attachment>();
	private boolean isMe = false; // 是否是自己的问题
	private PopupWindow imagepopupWindow;
	/**
	 * Paging start sent with the answer request: 0 for a fresh load, or the current list size for
	 * a pull-up, e.g. 10 after the first ten answers.
	 */
	private int offset = 0;
	private Button reaskcancle, reaskok;
	private EditText reaskcontent;
	private TextView reasktype;
	private MyDialog reaskDialog;
	private View reaskView;
	/**
	 * Id of the accepted answer, 0 when none; the adapter compares it with each answer id as text,
	 * so 42 matches an answer whose id is "42".
	 */
	private int caiNaId;
	/**
	 * Ends up true only when the question has a teacher answer and isMe holds, because setValues
	 * clears it otherwise.
	 */
	private boolean is_teacher = false;
	/**
	 * Set to "content" by the re-ask button and to "comment" after a rating succeeds; reaskOper
	 * uses it to pick the URL and the success message.
	 */
	private String type = "";
	/**
	 * Request parameters shared by every request here; reaskOper, cepingOper and collectionOper
	 * clear it first, while getAnswerDatas only overwrites "offset".
	 */
	private final Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * store_url of the last head image drawn, or empty; showShare uses it as the share image and
	 * falls back to a fixed default URL when it is empty.
	 */
	private String imagePath="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The inflater and question are assigned before super.onCreate so they are in place for
		// any view setup the base class runs during creation; findViews and initHeadViews both
		// read them.
		inflater = LayoutInflater.from(this);
		question = (Question) getIntent().getSerializableExtra("question");
		super.onCreate(savedInstanceState);

	}

	@Override
	public int getContentView() {

		return R.layout.activity_answerlist;
	}

	@Override
	public void findViews() {
		share = (ImageView) findViewById(R.id.share);
		listView = (PullToRefreshListView) findViewById(R.id.answer_list);
		// The head view is added to the inner ListView before the adapter is set in setValues, and
		// initHeadViews fills it from the intent's question right away.
		headView = inflater.inflate(R.layout.answers_list_head, null);
		listView.setAdapter(null);
		listView.getRefreshableView().addHeaderView(headView);
		initHeadViews();
		inputAnswer = (Button) findViewById(R.id.answerlist_input);
		pingCe = (RadioGroup) findViewById(R.id.pingce);
		good = (RadioButton) findViewById(R.id.good);
		middle = (RadioButton) findViewById(R.id.middle);
		lower = (RadioButton) findViewById(R.id.lower);
		askAgain = (RadioButton) findViewById(R.id.askagain);
		include = findViewById(R.id.include);
		btn_back = (ImageView) include.findViewById(R.id.back_btn_back);
		text_back = (TextView) include.findViewById(R.id.back_text_back);
		textFor = (TextView) include.findViewById(R.id.textfor);
		initReAskDialog();
	}

	@Override
	public void setListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// This handler treats position 1 as the head view and answers as starting at
				// position 2, so position p maps to list.get(p - 2): tapping position 4 opens
				// answer 2 in CommentActivity together with isMe, the accepted id and is_teacher.
				Log.i(TAG, "====" + arg2);
				if (arg2 != 1) {
					Intent intent = new Intent();
					arg2 = arg2 - 2;
					Answer answer = list.get(arg2);
					intent.putExtra("answer", answer);
					intent.putExtra("isMe", isMe);
					intent.putExtra("accepted_id", caiNaId);
					intent.putExtra("is_teacher", is_teacher);
					intent.setClass(AnswerListActivity.this,
							CommentActivity.class);
					startActivity(intent);
				}

			}
		});
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// A pull-down restarts at offset 0 so getAnswerDatas replaces the list; a pull-up
				// passes the current size so the next page is appended.
				offset = 0;
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				offset = list.size();
				getData();
			}
		});
		share.setOnClickListener(this);
		good.setOnClickListener(this);
		middle.setOnClickListener(this);
		lower.setOnClickListener(this);
		inputAnswer.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
		askAgain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Marks the dialog as a re-ask so its OK posts to the question's re-ask URL. Only
				// a reask_count of 0 or 1 opens it, with a label for the first or second re-ask,
				// and an empty answer list blocks it with a toast instead.
				type = "content";
				if (question.getReask_count() < 2) {
					if (question.getReask_count() == 0) {
						reasktype.setText("第一次追问");
					}
					if (question.getReask_count() == 1) {
						reasktype.setText("第二次追问将扣20个鸟蛋");
					}
					if (list.size() == 0) {
						Toast.makeText(AnswerListActivity.this, "此时不能追问哦～",
								Toast.LENGTH_SHORT).show();
					} else {
						reaskDialog.show();
					}
				} else {
					Toast.makeText(AnswerListActivity.this, "您已用完追问次数",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void setValues() {
		// Ownership is decided by comparing the question author's id with the stored user's id.
		question_id = question.getId();
		String id = question.getUser().getId();
		caiNaId = question.getAccepted_answer_id();
		is_teacher = question.isHas_teacher_answer();
		Log.i(TAG, "caina id" + caiNaId);
		User user = (User) Sp.getInstance().getSerializable("USER");
		// isMe is true only when the question's author is the user stored under "USER" (none while
		// signed out).
		if (user != null && id.equals(user.getId())) {
			isMe = true;
		}

		Log.i(TAG, "------question_id---" + question_id);
		adapter = new AnswerList_itemAdapter();
		listView.setAdapter(adapter);
		// Rating controls replace the answer button only for the asker of a question with a
		// teacher answer; everyone else gets the answer button, and is_teacher is reset so the
		// adapter and initReAskView treat the question as having none.
		if (isMe && is_teacher) {
			pingCe.setVisibility(View.VISIBLE);
			inputAnswer.setVisibility(View.INVISIBLE);
		} else {
			pingCe.setVisibility(View.INVISIBLE);
			inputAnswer.setVisibility(View.VISIBLE);
			is_teacher = false;
		}
		textFor.setText("问题详情");
		imagepopupWindow = new PopupWindow(this);
		// The shared executor is built with an empty path and offset -1; getQuestion then fetches
		// the current question to refresh the head's text and answer count.
		httpTaskExecuter = new HttpTaskExecuter(this, "", -1);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		getQuestion();
	}

	@Override
	public void getData() {
		Log.i(TAG, "运行到了");
		// Shows a progress dialog that getAnswerDatas's callback cancels on either outcome.
		showProgress("正在加载数据...");
		getAnswerDatas();

	}

	private void getAnswerDatas() {
		map.put("offset", offset);
		// A fresh executor per page, given a per-question path and the current offset; the same
		// offset also goes to the server as the "offset" parameter.
		final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(this,
				"/question/" + question_id + "_answers.txt", offset);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setUrl(URLs.getAnswersByQuestionId(question_id));
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.doConnectOper(new HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean flag) {
				cancelProgress();
				Log.i(TAG, "string==" + string);
				// When the flag is true the pull-to-refresh indicator is closed here; exception()
				// closes it in every case.
				if (flag) {
					listView.onRefreshComplete();
				}
				try {
					System.out.println("========answerstrong" + string);
					Status status = httpTaskExecuter.getStatus(string);
					// Offset 0 is a fresh load, so the old answers are dropped before the new page
					// is added. A failed reply leaves the list as it was.
					if (offset == 0) {
						list.clear();
					}
					Data data = status.getData();
					// Only answers reporting isFinished are kept, so a page can add fewer rows
					// than the server returned.
					for (Answer answer : data.getAnswers()) {
						if (answer.isFinished()) {
							list.add(answer);
						}
					}
					initReAskView();
					if (list.size() == 0) {
						Toast.makeText(AnswerListActivity.this, "此问题目前还没有回答",
								Toast.LENGTH_SHORT).show();
					}
					// Pull-up stays off until the list holds at least ten answers: with 7 only
					// pull-down is offered, with 10 both directions are, and a pull-up then asks
					// from offset 10.
					if (list.size() < 10) {
						listView.setMode(Mode.PULL_DOWN_TO_REFRESH);
					} else {
						listView.setMode(Mode.BOTH);
					}
					adapter.notifyDataSetChanged();

				} catch (ExceptionUtil e) {
					// Server errors arrive as ExceptionUtil; a non-empty message is shown as a
					// toast and the list is left untouched.
					String message = e.getMessage();
					if (!message.equals("")) {
						Toast.makeText(AnswerListActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void exception() {
				cancelProgress();
				listView.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Adds this activity to BroadCaseUtil's listeners so a broadcast of Type.answer reaches
		// operate and reloads the answers.
		BroadCaseUtil.getBroadCaseUtils().interfaces.add(this);
	}

	public void initReAskView() {
		// Only the asker of a question with a teacher answer is affected; the first answer's
		// judgement decides whether the rating group is still offered (0) or hidden in favour of
		// the answer button.
		if (is_teacher && isMe && list.size() != 0) {
			if (list.get(0).getJudgement() == 0) { // 老师还没有表态
				Log.i(TAG, "1");
				pingCe.setVisibility(View.VISIBLE);
			} else { // 老师已经表态
				Log.i(TAG, "2");
				pingCe.setVisibility(View.GONE);
				inputAnswer.setVisibility(View.VISIBLE);
			}
		}
	}

	public void initReAskDialog() {
		// Builds the re-ask dialog once; the same dialog serves both re-asks and the comment after
		// a rating, with type and the reasktype label telling them apart.
		reaskView = LayoutInflater.from(this)
				.inflate(R.layout.reask_view, null);
		reasktype = (TextView) reaskView.findViewById(R.id.reasktype);
		reaskcontent = (EditText) reaskView.findViewById(R.id.reaskcontent);
		reaskcancle = (Button) reaskView.findViewById(R.id.reaskcancle);
		reaskok = (Button) reaskView.findViewById(R.id.reaskok);

		reaskDialog = new MyDialog(this, R.style.MyDialog, reaskView);
		reaskcancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (reaskDialog.isShowing()) {
					reaskDialog.dismiss();
				}
			}
		});
		reaskok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				reaskOper();
			}
		});
	}

	private void reaskOper() {
		String content = reaskcontent.getText().toString();
		// Empty input only shows a toast and leaves the dialog open; otherwise the dialog closes
		// before the request starts.
		if (content != null && !content.equals("")) {
			if (reaskDialog.isShowing()) {
				reaskDialog.dismiss();
			}
			// Clears parameters left by earlier requests, then reuses the shared executor as a
			// POST carrying only "content".
			map.clear();
			map.put("content", content);
			httpTaskExecuter.setHttpMethod(HttpMethod.POST);
			httpTaskExecuter.setNameValuePairs(map);
			if (type.equals("content")) {
				httpTaskExecuter.setUrl(URLs.addReAskContent(question_id));

			} else {
				// Anything other than a re-ask posts the text as a comment on the first answer,
				// which is the answer just rated.
				httpTaskExecuter.setUrl(URLs.getCommentsByAnswerId(list.get(0)
						.getId()));
			}
			showProgress("正在提交中");
			httpTaskExecuter.doConnectOper(new HttpTaskEnd() {

				@Override
				public void getEndStatus(String string, boolean flag) {
					cancelProgress();

					try {
						httpTaskExecuter.getStatus(string);
						// Success clears the input so the next dialog opens empty. The toast reads
						// reask_count before the refresh, so 0 selects the message for a first
						// re-ask; getQuestion then reloads the question so the next tap sees the
						// new count.
						reaskcontent.setText("");
						if (type.equals("content")) {
							if (question.getReask_count() == 0) {
								Toast.makeText(AnswerListActivity.this, "追问成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(AnswerListActivity.this,
										"追问成功,扣20鸟蛋", Toast.LENGTH_SHORT).show();
							}

							getQuestion();
						} else {
							Toast.makeText(AnswerListActivity.this, "发送成功",
									Toast.LENGTH_SHORT).show();
						}
					} catch (ExceptionUtil e) {

						// A failed post keeps the typed text and only logs the error.
						e.printStackTrace();
					}

				}

				@Override
				public void exception() {
					cancelProgress();
				}
			});
		} else {
			Toast.makeText(this, "请输入追问内容", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Fills the head view from the question received in the intent; it runs from findViews, before
	 * setValues starts any request.
	 */
	private void initHeadViews() {
		head = (ImageView) headView.findViewById(R.id.headicon);
		question_content = (TextView) headView.findViewById(R.id.content);
		nickName = (TextView) headView.findViewById(R.id.nickname);
		create_time = (TextView) headView.findViewById(R.id.createtime);
		answer_count = (TextView) headView.findViewById(R.id.answercount);
		imagecontains = (LinearLayout) headView.findViewById(R.id.container);
		customViewGroup = (CustomViewGroup) headView
				.findViewById(R.id.customviewgroup);
		// Each knowledge point becomes a tappable label in customViewGroup that opens
		// PointDetailActivity with the point's id.
		ArrayList<Point> points = question.getKnowledge_points();
		for (int i = 0; i < points.size(); i++) {
			final Point point = points.get(i);
			TextView textView = new TextView(this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);
			textView.setLayoutParams(params);
			textView.setText(point.getName());
			textView.setBackgroundResource(R.drawable.shape_yellow);
			textView.setPadding(5, 2, 5, 2);
			customViewGroup.addView(textView);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", point.getId());
					intent.setClass(AnswerListActivity.this,
							PointDetailActivity.class);
					startActivity(intent);
				}
			});
		}

		updateQuestion();
		String created_at = question.getCreated_at();
		if (created_at != null) {
			Log.i(TAG, "-----ceate---time" + created_at);
			String time = TimeUtil.getCreateTime(created_at);
			create_time.setText(time);
		}
		User user = question.getUser();
		if (user != null) {
			String nickname = user.getNickname();
			if (nickname != null) {
				nickName.setText(nickname);
			}
			String avatar_url = user.getAvatar_url();
			if (avatar_url != null && !avatar_url.equals("")) {
				ImageLoaderUtil.getInstance().displayImage(avatar_url, head,
						ImageLoaderUtil.getDisplayImageOptions());
			}
		}
		ArrayList<Attachment> attachments = question.getAttachments();
		// Without attachments the image container is hidden and images and radios stay empty;
		// otherwise they are split by file_type before updateImageRadios draws them.
		if (attachments == null || attachments.size() == 0) {
			imagecontains.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < attachments.size(); i++) {
				Attachment attachment = attachments.get(i);
				String file_type = attachment.getFile_type();
				if (file_type.equals("image")) {
					images.add(attachment);
				} else {
					radios.add(attachment);
				}
			}
			updateImageRadios();
		}
	}

	private void updateQuestion() {
		// Only non-null values overwrite the views, so a field missing from a refreshed question
		// leaves the earlier text in place.
		String content = question.getContent();
		if (content != null) {
			question_content.setText(content);
		}
		String answers_count = question.getAnswers_count();
		if (answers_count != null) {
			answer_count.setText(answers_count);
		}
	}

	private void updateImageRadios() {
		// The container is read as holding image slots at child indexes 0 and 1; only the first
		// two images are drawn, and each opens in imagepopupWindow when tapped.
		for (int i = 0; i < images.size(); i++) {
			if (i < 2) {
				final Attachment attachment = images.get(i);
				final ImageView imageView = (ImageView) imagecontains
						.getChildAt(i);
				final String store_url = attachment.getStore_url();
				imagePath = store_url;
				if (store_url != null) {
					ImageLoaderUtil.getInstance()
							.displayImage(store_url, imageView);
					imageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							ShowImageView.showImage(AnswerListActivity.this,
									imagepopupWindow, v, store_url, false);
						}
					});
					imageView.setVisibility(View.VISIBLE);
				}
			}
		}
		// Unused slots are hidden: with one image child 1 goes, with none both do.
		for (int i = images.size(); i < 2; i++) {
			((ImageView) imagecontains.getChildAt(i))
					.setVisibility(View.GONE);
		}

		// Only the first audio attachment is played through the head's Audiowidget.
		if (radios.size() != 0) {
			Audiowidget audiowidget = (Audiowidget) headView
					.findViewById(R.id.radio);
			audiowidget.setVisibility(View.VISIBLE);
			audiowidget.setFilePath(radios.get(0).getStore_url(), radios.get(0)
					.getId());
		}
	}

	@Override
	public void onClick(View view) {
		// The base handler runs first, then the clicked view's id picks the action.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.answerlist_input:
			// Answering needs the stored IS_LOGIN flag; without it unLogin is shown. The answer
			// screen is started with request code 300, which onActivityResult checks.
			if (!Sp.getInstance().getBoolean("IS_LOGIN")) {
				unLogin.show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("type", "answer");
				intent.putExtra("id", question);
				intent.setClass(this, InputActivity.class);
				startActivityForResult(intent, 300);
			}

			break;
		case R.id.good:
			// Ratings are sent as "3", "2" and "1" for good, middle and lower.
			cepingOper("3");
			break;
		case R.id.middle:
			cepingOper("2");
			break;
		case R.id.lower:
			cepingOper("1");
			break;
		case R.id.share:
			showShare();
			break;
		case R.id.back_btn_back:
			back();
			break;
		case R.id.back_text_back:
			back();
			break;
		default:
			break;
		}
	}

	public void cepingOper(String judge) {
		// Rates the first answer; with no answers only a toast appears. The shared executor's
		// offset is set to -1, the value it was built with.
		if (list.size() == 0) {
			Toast.makeText(this, "还不能测评哦～", Toast.LENGTH_SHORT).show();
		} else {
			showProgress("正在发送...");
			map.clear();
			map.put("judge", judge);
			map.put("answer_id", list.get(0).getId());
			httpTaskExecuter.setHttpMethod(HttpMethod.POST);
			httpTaskExecuter.setUrl(URLs.getCePingUrl(list.get(0).getId()));
			httpTaskExecuter.setNameValuePairs(map);
			httpTaskExecuter.setOffset(-1);
			httpTaskExecuter.doConnectOper(new HttpTaskEnd() {

				@Override
				public void getEndStatus(String string, boolean flag) {
					cancelProgress();
					try {
						// After the rating is accepted, type switches to "comment" and the dialog
						// opens with a new label, so its OK posts a comment to that answer; the
						// rating group is hidden.
						httpTaskExecuter.getStatus(string);
						reasktype.setText("给老师说句话吧～");
						type = "comment";
						pingCe.setVisibility(View.INVISIBLE);
						reaskDialog.show();
					} catch (ExceptionUtil e) {
						if (!e.getMessage().equals("")) {
							Toast.makeText(AnswerListActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
						e.printStackTrace();
					}
				}

				@Override
				public void exception() {
					cancelProgress();
				}
			});
		}
	}

	// 获取当前问题
	public void getQuestion() {
		// Uses its own executor so the shared one's method, URL and parameters are not disturbed.
		// The fetched question replaces the field, but only its content and answer count are
		// redrawn; head images and points keep their first values, and errors leave everything as
		// it was.
		final HttpTaskExecuter questionExecuter = new HttpTaskExecuter(this,
				"", -1);
		questionExecuter.setUrl(URLs.getQuestionById(question_id));
		questionExecuter.setHttpMethod(HttpMethod.GET);
		questionExecuter.setHeader(HeadMapUtils.getHeadMap());
		questionExecuter.doConnectOper(new HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean flag) {
				try {
					Status status = questionExecuter.getStatus(string);
					Data data = status.getData();
					question = data.getQuestion();
					updateQuestion();

				} catch (ExceptionUtil e) {

					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
			}
		});
	}

	// 返回事件
	private void back() {

		// Both back controls and the back key end here, which only finishes the activity.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first closes an open image popup and returns false without finishing;
		// otherwise the activity finishes and the key still reaches the base handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (imagepopupWindow != null && imagepopupWindow.isShowing()) {
				imagepopupWindow.dismiss();
				return false;
			} else {
				back();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showShare() {
		// Shares the question through OnekeyShare: title and text from the question, and the same
		// page link for titleUrl, url and custom content, built as getShareUrl() + "/questions/" +
		// id + ".html", so question 17 links to .../questions/17.html.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.logo,
				getString(R.string.app_name));
		// title标题
		oks.setTitle("我分享了一个超级腻害的问题和回答～");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(URLs.getShareUrl() + "/questions/" + question_id+".html");
		// text是分享文本
		oks.setText(question.getContent());
		oks.setUrl(URLs.getShareUrl() + "/questions/" + question_id+".html");
		// 有问题图片时分享该图片，否则分享默认图片
		if(!imagePath.equals("")){
			oks.setImageUrl(imagePath);
		}else{
			oks.setImageUrl("http://img.app.example/imgs/default_avatar.png");
		}
		
		oks.setShareContentCustomizeCallback(new ShareContentCustom("我分享了一个超级腻害的问题和回答～"+URLs.getShareUrl() + "/questions/" + question_id+".html"));
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.setSilent(false);

		oks.show(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 111 from the answer screen (request 300) closes this screen too; any other
		// result keeps it open.
		if (requestCode == 300 && resultCode == 111) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 发送点赞、取消点赞或采纳请求
	public void collectionOper(String url, boolean flag) {
		// Posts a vote, an unvote or an acceptance through the shared executor with no callback,
		// so the result is never checked and the caller has already updated the screen. flag false
		// adds "unvote": true to the otherwise empty parameters.
		map.clear();
		if (!flag) {
			map.put("unvote", true);
		}
		httpTaskExecuter.setNameValuePairs(map);
		httpTaskExecuter.setUrl(url);
		httpTaskExecuter.setHttpMethod(HttpMethod.POST);
		httpTaskExecuter.doConnectOper(null);
	}

	/**
	 * Renders each answer row, reading list and the activity's isMe, is_teacher and caiNaId, so
	 * rows change whenever those fields change and notifyDataSetChanged runs.
	 */
	public class AnswerList_itemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			MyHolder holder = null;
			// Row views are recycled: the child views are looked up once and kept in a MyHolder
			// stored as the view's tag, and the values below are written again on each call.
			if (view == null) {
				holder = new MyHolder();
				view = inflater.inflate(R.layout.answer_item, null);
				holder.headImage = (ImageView) view.findViewById(R.id.headicon);
				holder.nickName = (TextView) view.findViewById(R.id.nickname);
				holder.creattime = (TextView) view.findViewById(R.id.createtime);
				holder.agreeCount = (TextView) view.findViewById(R.id.textView2);
				holder.commentCount = (TextView) view
						.findViewById(R.id.comment_count);
				holder.content = (TextView) view.findViewById(R.id.content);
				holder.radios = (Audiowidget) view.findViewById(R.id.radio);
				holder.answerAgree = (ImageView) view.findViewById(R.id.imageView1);
				holder.caiNa = (TextView) view.findViewById(R.id.textView3);
				holder.imageslayout = (LinearLayout) view.findViewById(R.id.container);
				holder.xueshenImageView = (ImageView) view.findViewById(R.id.xueshen);
				holder.xueshenTextView = (TextView) view.findViewById(R.id.xueshentext);
				holder.addNiaoDan=(TextView)view.findViewById(R.id.addniaodan);
				holder.schoolName=(TextView)view.findViewById(R.id.schoolname);
				view.setTag(holder);
			} else {
				holder = (MyHolder) view.getTag();
			}
			final Answer data = list.get(position);
			final String id = data.getId();
			User user = data.getUser();
			if (user != null) {
				String nickname = user.getNickname();
				String imageurl = user.getAvatar_url();
				
				holder.nickName.setText(nickname);
				ImageLoaderUtil.getInstance().displayImage(imageurl,
						holder.headImage,
						ImageLoaderUtil.getDisplayImageOptions());
				holder.schoolName.setText(user.getSchool());
			}
			holder.content.setText(data.getContent()+"  "+data.getConclussion());
			holder.commentCount.setText(data.getComments_count() + "");
			holder.agreeCount.setText(data.getVote_up_count() + "");
			if (data.isIs_voted()) {
				holder.answerAgree.setImageDrawable(getResources().getDrawable(
						R.drawable.agree_h));
			} else {
				holder.answerAgree.setImageDrawable(getResources().getDrawable(
						R.drawable.agree_n));
			}
			// The holder is copied into a final local so the click listeners can reach this row's
			// views.
			final MyHolder capturedHolder = holder;
			holder.answerAgree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Voting updates the answer and the row at once, before the request: a voted
					// answer with 5 votes drops to 4 and sends an unvote, an unvoted one goes to 6
					// and sends a vote.
					if (data.isIs_voted()) {
						// 移除赞
						capturedHolder.answerAgree
								.setImageResource(R.drawable.agree_n);
						int count = data.getVote_up_count();
						count--;
						data.setVote_up_count(count);
						capturedHolder.agreeCount.setText(count + "");
						data.setIs_voted(false);
						list.set(position, data);
						String urlString = URLs.getVotes(data.getId());
						collectionOper(urlString, false);
					} else {
						// 赞
						capturedHolder.answerAgree.setImageDrawable(getResources().getDrawable(R.drawable.agree_h));
						Integer count = data.getVote_up_count();
						count = count + 1;
						data.setVote_up_count(count);
						capturedHolder.agreeCount.setText(count + "");
						data.setIs_voted(true);
						list.set(position, data);
						String urlString = URLs.getVotes(data.getId());
						collectionOper(urlString, true);
					}
				}
			});
			String createTime = TimeUtil.getCreateTime(data.getCreated_at());
			holder.creattime.setText(createTime);
			// Non-image attachments overwrite urlradio and idString in turn, so the last one is
			// the one played; images are collected for the two image slots.
			ArrayList<Attachment> attachments = data.getList();
			ArrayList<Attachment> images = new ArrayList<Attachment>();
			String urlradio = "";
			String idString = "";
			for (int i = 0; i < attachments.size(); i++) {
				Attachment attachment = attachments.get(i);
				if (attachment.getFile_type().equals("image")) {
					images.add(attachment);
				} else {
					urlradio = attachment.getStore_url();
					idString = attachment.getId();
				}
			}
			int i;
			// Draws at most two images, stopping at index 2 even if more are attached; the loop
			// after it hides the slots not used.
			for (i = 0; i < images.size() && i != 2; i++) {
				Attachment attachment = images.get(i);
				ImageView imageView = (ImageView) holder.imageslayout
						.getChildAt(i);
				imageView.setVisibility(View.VISIBLE);
				ImageLoaderUtil.getInstance().displayImage(
						attachment.getStore_url(), imageView);
				final String imageUrl = attachment.getStore_url();
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ShowImageView.showImage(AnswerListActivity.this,
								imagepopupWindow, arg0, imageUrl, false);
					}
				});
			}
			for (i = images.size(); i < 2; i++) {
				ImageView imageView = (ImageView) holder.imageslayout
						.getChildAt(i);
				imageView.setVisibility(View.GONE);
			}

			if (!urlradio.equals("")) {
				holder.radios.setVisibility(View.VISIBLE);
				holder.radios.setFilePath(urlradio, idString);
			} else {
				holder.radios.setVisibility(View.GONE);
			}
			// Accept controls are hidden when the asker's question has a teacher answer.
			if (is_teacher) {
				holder.caiNa.setVisibility(View.INVISIBLE);
				holder.addNiaoDan.setVisibility(View.INVISIBLE);
			}
			// With no accepted answer, only the asker gets an accept button; accepting another
			// user's answer stores its id in caiNaId, posts the acceptance and redraws, so every
			// row then goes through the accepted branch.
			if (caiNaId == 0) {
				if (!isMe) {
					holder.caiNa.setVisibility(View.INVISIBLE);
					holder.addNiaoDan.setVisibility(View.INVISIBLE);
				} else {
					holder.caiNa.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Answer answer = list.get(position);
							User answerUser = answer.getUser();
							User meUser = (User) Sp.getInstance()
									.getSerializable("USER");
							// The stored user is compared with the answer's author, and accepting
							// one's own answer is refused with a toast.
							if (meUser.getId().equals(answerUser.getId())) {
								Toast.makeText(AnswerListActivity.this,
										"自己不能采纳自己的回答哦～", Toast.LENGTH_SHORT).show();
							} else {
								capturedHolder.caiNa.setText("已采纳");
								capturedHolder.caiNa
										.setBackgroundResource(R.drawable.caina_h);
								capturedHolder.addNiaoDan.setVisibility(View.GONE);
								Log.i("Answerlistadater", data.getId());
								// The answer id is parsed as an int, e.g. "42" becomes 42,
								// matching how the accepted branch compares "" + caiNaId.
								caiNaId = Integer.parseInt(data.getId());
								Log.i("Answerlistadater", "caiNaId" + caiNaId);
								String urlString = URLs.getCaiNa(data.getId());
								collectionOper(urlString, true);
								capturedHolder.caiNa.setEnabled(false);
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			} else {
				// Once an answer is accepted, only its row shows the accepted label and the others
				// hide the accept controls.
				if (id.equals("" + caiNaId)) {
					holder.caiNa.setText("已采纳");
					holder.caiNa.setVisibility(View.VISIBLE);
					holder.caiNa.setBackgroundResource(R.drawable.caina_h);
					holder.addNiaoDan.setVisibility(View.GONE);
				} else {
					holder.caiNa.setVisibility(View.INVISIBLE);
					holder.addNiaoDan.setVisibility(View.INVISIBLE);
				}
			}
			// Answers from a teacher get the xueshen colour and the xueshen icon and text; others
			// get grey1 and hidden markers.
			if (data.isIs_from_teacher()) {
				holder.nickName.setTextColor(getResources().getColor(
						R.color.xueshen));
				holder.xueshenImageView.setVisibility(View.VISIBLE);
				holder.xueshenTextView.setVisibility(View.VISIBLE);
			} else {
				holder.nickName.setTextColor(getResources().getColor(
						R.color.grey1));
				holder.xueshenImageView.setVisibility(View.INVISIBLE);
				holder.xueshenTextView.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		/**
		 * Caches one row's child views so getView does not search the layout on each reuse.
		 */
		class MyHolder {

			private Audiowidget radios;
			private ImageView headImage;
			private TextView nickName;
			private TextView creattime;
			private TextView agreeCount;
			private TextView commentCount;
			private TextView content;
			private ImageView answerAgree;
			private TextView caiNa;
			private TextView addNiaoDan;
			private LinearLayout imageslayout;
			private ImageView xueshenImageView;
			private TextView xueshenTextView;
			private TextView schoolName;

		}
	}
	/**
	 * The included title bar holding the back controls and the title text.
	 */
	private View include;
	@Override
	public void operate(Type type, String subject, String grade) {
		// Broadcasts arrive here after onStart's registration; subject and grade are not read and
		// every type except answer is ignored.
		switch (type) {
		case answer:
			// Reloads from the first page, which replaces the list, so pages loaded by a pull-up
			// are not appended a second time.
			offset = 0;
			getAnswerDatas();
			break;

		default:
			break;
		}
	}

}
