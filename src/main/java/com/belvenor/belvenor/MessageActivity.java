/*
 * Lists the user's messages from the server, refetched each time the screen resumes. A confirm
 * dialog clears them all, and tapping a row marks it read and, for some payload types, fetches its
 * question and opens AnswerListActivity. The fetch and the clear share httpTaskExecuter, so each
 * one sets its own method and URL. The list field backs MessageAdapter; a reply from the server
 * replaces its contents, and a successful clear empties it.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.beans.Message;
import com.belvenor.beans.Payload;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.customviews.MyDialog;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	private final String TAG = "MessageActivity";
	private View backinclude;
	private ImageButton back_btn;
	private TextView back_text;
	private TextView textfor;
	private ListView listView;
	private MessageAdapter adapter;
	private final List<Message> list = new ArrayList<Message>();
	private ImageButton deleteButton;
	private TextView deleTextView;
	private MyDialog normalDialog;
	private View normalView;
	private View nomalokView;
	private View nomalcancleView;
	private HttpTaskExecuter httpTaskExecuter;
	private TextView emptyTextView;
	private int offset = 0;

	@Override
	public int getContentView() {

		return R.layout.activity_message;
	}

	@Override
	public void findViews() {

		initViews();
		initDialog();

	}

	@Override
	public void setValues() {
		// The shared executor for fetching and clearing messages; row clicks and question lookups
		// use their own executors so that they do not change its URL or method.
		httpTaskExecuter = new HttpTaskExecuter(this, "/mymessage", -1);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getMessage());

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetching on every resume means read flags set on the server show up after returning from
		// a question screen; the notify call shows the current list until the reply comes.
		getDatas();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 实例化Dialog
	 */
	private void initDialog() {
		// The dialog is built once and reused; its OK button leaves it open until the server
		// confirms the clear.
		normalView = LayoutInflater.from(this).inflate(
				R.layout.dialog_join_group_normal, null);
		nomalokView = normalView.findViewById(R.id.btn_normal_ok);
		((TextView) normalView.findViewById(R.id.textView1)).setText("清空消息吗？");
		nomalokView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 清空消息接口
				deletAllMessage();
			}
		});
		nomalcancleView = normalView.findViewById(R.id.btn_normal_cancel);
		nomalcancleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				normalDialog.dismiss();
			}
		});

		normalDialog = new MyDialog(this, R.style.MyDialog, normalView);

	}

	private void deletAllMessage() {
		httpTaskExecuter.setUrl(URLs.getMessageDeletedAll());
		// This leaves the shared executor on DELETE, which getDatas resets before the next fetch.
		httpTaskExecuter.setHttpMethod(HttpMethod.DELETE);
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean fromNetwork) {
				try {
					// The list is emptied, and the dialog closed, only when getStatus accepts the
					// reply; on a failed reply the message is toasted and the dialog stays open.
					Status status = httpTaskExecuter.getStatus(string);
					list.clear();
					adapter.notifyDataSetChanged();
					emptyTextView.setVisibility(View.VISIBLE);
					normalDialog.dismiss();

				} catch (ExceptionUtil e) {
					if (!e.getMessage().equals("")) {
						Toast.makeText(MessageActivity.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void exception() {

			}
		});

	}

	// 获取消息数据
	private void getDatas() {
		this.showProgress("正在获取消息...");
		// 清空消息后执行器指向删除接口，这里恢复为获取消息
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setUrl(URLs.getMessage());
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String string, boolean fromNetwork) {
				MessageActivity.this.cancelProgress();
				// fromNetwork is true for the server's reply (this executor reads no cache), so each
				// reply replaces the messages shown before it.
				if (fromNetwork)
					list.clear();

				try {
					Log.i("http", string);
					Status status = httpTaskExecuter.getStatus(string);
					// A reply with no data or no messages adds nothing, so the list can end up
					// empty and the empty label is shown.
					if (status.getData() != null
							&& status.getData().getMessages() != null) {
						list.addAll(status.getData().getMessages());
					}
					adapter.notifyDataSetChanged();
					if (list.size() == 0) {
						emptyTextView.setVisibility(View.VISIBLE);
					} else {
						// INVISIBLE rather than GONE keeps the label's space in the layout.
						emptyTextView.setVisibility(View.INVISIBLE);
					}
				} catch (ExceptionUtil e) {
					String msg = e.getMessage();
					if (!msg.equals("")) {
						Toast.makeText(MessageActivity.this, msg,
								Toast.LENGTH_SHORT).show();
					}
					e.printStackTrace();
				}

			}

			@Override
			public void exception() {
				MessageActivity.this.cancelProgress();
			}
		});

	}

	private void initViews() {
		backinclude = findViewById(R.id.back);
		back_btn = (ImageButton) backinclude.findViewById(R.id.back_btn_back);
		back_text = (TextView) backinclude.findViewById(R.id.back_text_back);
		back_btn.setOnClickListener(this);
		back_text.setOnClickListener(this);
		textfor = (TextView) backinclude.findViewById(R.id.textfor);
		textfor.setText("我的消息");
		listView = (ListView) findViewById(R.id.listView);
		emptyTextView = (TextView) findViewById(R.id.textView1);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete);
		deleTextView = (TextView) findViewById(R.id.text_delete);
		deleteButton.setOnClickListener(this);
		deleTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:

			normalDialog.show();
			break;
		case R.id.text_delete:
			normalDialog.show();
			break;
		case R.id.back_btn_back:
			finish();
			break;
		case R.id.back_text_back:
			finish();
			break;

		}
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position, not the Message; rows read the list field directly.
		 */
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View conversview, ViewGroup arg2) {
			MyHolder myHolder;
			if (conversview == null) {
				myHolder = new MyHolder();
				conversview = LayoutInflater.from(MessageActivity.this)
						.inflate(R.layout.message_item, null);
				myHolder.content = (TextView) conversview
						.findViewById(R.id.imageView2);
				myHolder.messageImageView = (ImageView) conversview
						.findViewById(R.id.imageView1);
				myHolder.createTime = (TextView) conversview
						.findViewById(R.id.textView1);

				conversview.setTag(myHolder);
			} else {
				myHolder = (MyHolder) conversview.getTag();
			}
			// 设置holder
			final Message message = list.get(arg0);
			final Payload payload = message.getPayload();
			myHolder.content.setText(message.getContent());
			// The unread look (blue text, unread icon) is applied first and then replaced for read
			// rows, because a recycled view still carries the previous row's look.
			boolean read = message.isIs_read();
			myHolder.content.setTextColor(getResources().getColor(R.color.blue));
			myHolder.messageImageView.setImageResource(R.drawable.myquesimage_n);
			if (read) {
				myHolder.messageImageView
						.setImageResource(R.drawable.myquesimage_h);
				myHolder.content.setTextColor(getResources().getColor(
						R.color.grey));
			}
			myHolder.createTime
					.setText(TimeUtil.getCreateTime(message.getCreated_at()));
			final String type = payload.getType();
			final MyHolder holder = myHolder;
			// Each bind sets a new listener tied to this row's position and message, replacing the
			// one from the view's earlier use.
			conversview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 修改消息状态为已读
					holder.messageImageView
							.setImageResource(R.drawable.myquesimage_h);
					// The Message is changed in place, so the row shows as read on its next bind;
					// only the icon changes at once, and the text colour keeps its unread look
					// until then.
					message.setIs_read(true);
					list.set(arg0, message);
					// 修改接口消息状态
					HttpTaskExecuter executer = new HttpTaskExecuter(
							MessageActivity.this, "", -1);
					executer.setHeader(HeadMapUtils.getHeadMap());
					executer.setUrl(URLs.getMessageCheckedById(message.getId()));
					executer.setHttpMethod(HttpMethod.POST);
					executer.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

						@Override
						public void getEndStatus(String string, boolean fromNetwork) {

						}

						@Override
						public void exception() {

						}
					});
					// 跳转页面获取问题
					if (type.equals("group_dismissed")) {
						Toast.makeText(MessageActivity.this, "组已经解散",
								Toast.LENGTH_SHORT).show();
					} else if (type.equals("answer_accepted")) {
						startAnswerList(payload.getQuestion_id());
					} else if (type.equals("question_answered")) {
						startAnswerList(payload.getQuestion_id());

					} else if (type.equals("charge_success")) {
						Toast.makeText(MessageActivity.this, "充值成功",
								Toast.LENGTH_SHORT).show();

					}

				}
			});
			return conversview;
		}

		/**
		 * Fetches the question by id and passes it to AnswerListActivity under the "question"
		 * extra; on a failed reply it only prints the stack trace, so nothing opens and the
		 * progress is already dismissed.
		 */
		private void startAnswerList(String id) {
			MessageActivity.this.showProgress("正在跳转页面");
			final HttpTaskExecuter questionExecuter = new HttpTaskExecuter(
					MessageActivity.this, "", -1);
			questionExecuter.setUrl(URLs.getQuestionById(id));
			questionExecuter.setHttpMethod(HttpMethod.GET);
			questionExecuter.setHeader(HeadMapUtils.getHeadMap());
			questionExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

				@Override
				public void getEndStatus(String string, boolean fromNetwork) {
					MessageActivity.this.cancelProgress();
					try {
						Status status = questionExecuter.getStatus(string);
						Question question = status.getData().getQuestion();
						// 跳转页面
						Intent intent = new Intent();
						intent.putExtra("question", question);
						intent.setClass(MessageActivity.this,
								AnswerListActivity.class);
						Log.i("http", "我要跳转了。。。");
						startActivity(intent);

					} catch (ExceptionUtil e) {
						e.printStackTrace();
					}
				}

				@Override
				public void exception() {
					MessageActivity.this.cancelProgress();
				}
			});

		}

		/**
		 * Holds a row's three views so that a recycled view needs no new findViewById lookups.
		 */
		class MyHolder {
			TextView content;
			ImageView messageImageView;
			TextView createTime;
		}
	}
}
