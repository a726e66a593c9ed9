/*
 * Drives the question features end to end through the app's screens: asking, browsing, answer
 * lists, answering, comments, my questions and answers, and photos and voice. Helpers post to the
 * server directly, fake the camera, crop and recorder results, and read list rows through the
 * adapters. Requests send the token currently in Sp, so the order of acc, use and teacher decides
 * who each request acts as. acc and teacher leave the new account signed in. reset runs before and
 * after each test to empty the broadcast listeners and clear the teacher setting.
 */
package com.belvenor.belvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.android.camera.CropImage;
import com.belvenor.AppTestBase;
import com.belvenor.adapters.FragmentAdapter;
import com.belvenor.beans.Answer;
import com.belvenor.beans.Attachment;
import com.belvenor.beans.Message;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.customviews.Audiowidget;
import com.belvenor.customviews.PopWindowView;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.stub.StubServer;
import com.belvenor.util.EncryptUtil;
import com.belvenor.util.FileUtil;
import com.belvenor.util.GsonUtils;
import com.belvenor.util.Sp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

/** The question jobs, run from their screens as the app joins them, against the stub server. */
public class QuestionJobsTest extends AppTestBase {

	@Before
	@After
	public void reset() {
		// Empties the listeners, so a broadcast in one test reaches only the screens started in
		// that test.
		BroadCaseUtil.getBroadCaseUtils().interfaces.clear();
		server.cfg.setProperty("teachers", "");
	}

	// ---- accounts and server state

	static final class Acc {
		final User user;
		final String token;

		/**
		 * Reads the TOKEN value in Sp when the object is built, so it has to be built right after
		 * that user signs in, as acc and teacher do.
		 */
		Acc(User user) {
			this.user = user;
			this.token = Sp.getInstance().getString("TOKEN");
		}
	}

	static Acc acc(String nick) {
		return new Acc(loginNewUser(nick));
	}

	static void use(Acc a) {
		Sp.getInstance().save("TOKEN", a.token);
		Sp.getInstance().save("USER", a.user);
		Sp.getInstance().save("IS_LOGIN", true);
	}

	/** A user registered by mobile, named a teacher in the server's settings. */
	static Acc teacher() {
		// Uses 139 plus eight digits: 10000000 plus a nanoTime remainder below 89999999 keeps the
		// number at eight digits.
		String mobile = "139" + (10000000 + System.nanoTime() % 89999999);
		long epoch = System.currentTimeMillis() / 1000;
		// Signs the send-code request. The fields are joined in name order with the
		// URLs.getMessageAdd() value appended, then hashed with SHA-1, then SHA-256, then SHA-256
		// again.
		String sig = "epoch=" + epoch + "mobile=" + mobile + "psk_id=v1rand=7" + URLs.getMessageAdd();
		sig = EncryptUtil.Encrypt(EncryptUtil.Encrypt(EncryptUtil.Encrypt(sig, "SHA-1"), "SHA-256"), "SHA-256");
		call(HttpMethod.POST, URLs.sendMessage(), params("mobile", mobile, "epoch", "" + epoch, "psk_id", "v1", "rand", "7", "sig", sig));
		// Registers by mobile with the code that the server has just recorded for this number.
		Status s = call(HttpMethod.POST, URLs.getRegisterURL(), params("provider", "mobile", "identifier", mobile,
				"secret", "pw", "sms_code", StubServer.lastSmsCode(mobile)));
		// Listing the mobile in the server's teachers setting makes this account a teacher; reset
		// empties the setting again.
		server.cfg.setProperty("teachers", mobile);
		// Saves the new token, so the requests that follow act as the teacher.
		Sp.getInstance().save("TOKEN", s.getData().getToken().getToken());
		return new Acc(s.getData().getUser());
	}

	/** A POST through the app's executer with its files sent as attachments[]. */
	static Status post(String url, Map<String, Object> params, String... files) {
		// The file paths go in a second params map as one list under attachments[]; with no files
		// the list is empty.
		return call(HttpMethod.POST, url, params, params("attachments[]", Arrays.asList(files)));
	}

	/**
	 * Asks in group 0 as whoever is signed in. Grade and subject are the server's codes as
	 * strings; for example, 12 and 9 are what the browse filter later selects.
	 */
	static Question ask(String content, String grade, String subject, int reward, String... files) {
		return post(URLs.getAskQuestion("0"), params("content", content, "grade", grade, "subject", subject, "reward", reward), files)
				.getData().getQuestion();
	}

	static void answer(Question q, String content) {
		post(URLs.getInputAnswer(q.getId()), params("content", content));
	}

	static Question question(String id) {
		return call(HttpMethod.GET, URLs.getQuestionById(id), null).getData().getQuestion();
	}

	static List<Answer> answers(String qid) {
		return call(HttpMethod.GET, URLs.getAnswersByQuestionId(qid), null).getData().getAnswers();
	}

	/**
	 * Returns the coins of whoever is signed in now, not of a given account.
	 */
	static int coin() {
		return call(HttpMethod.GET, URLs.getCurrent(), null).getData().getUser().getCoin();
	}

	/**
	 * Joins the signed-in user's message texts, one per line, so tests can search them with
	 * contains.
	 */
	static String messages() {
		StringBuilder b = new StringBuilder();
		for (Message m : call(HttpMethod.GET, URLs.getMessage(), null).getData().getMessages()) {
			b.append(m.getContent()).append('\n');
		}
		return b.toString();
	}

	/**
	 * Fetches the question from the server so the screen gets its current state, such as the
	 * accepted answer, then starts the answer list with it.
	 */
	static AnswerListActivity answerPage(String qid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnswerListActivity.class);
		return start(AnswerListActivity.class, intent.putExtra("question", question(qid)));
	}

	// ---- files, photos and views

	static String root() {
		return FileUtil.getFileUtil().getAbsolutePath();
	}

	/**
	 * Creates the parent folders first; any I/O error fails the test.
	 */
	static void writeFile(File f, byte[] data) {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Writes a blank 60 × 40 RGB PNG. The ask test shows that the saved crop comes out 100 × 100
	 * whatever the source size.
	 */
	static File png(File f) {
		f.getParentFile().mkdirs();
		try {
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return f;
	}

	/** Answers the camera request as CameraActivity does, then runs the crop screen the caller starts. */
	static void takePhoto(Activity caller) {
		Intent camera = nextStarted();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// Writes the picture at the output path that the camera intent asked for, then returns
		// result code 200 with the file's URI and a rotation of 90.
		File shot = png(new File(camera.getStringExtra("output")));
		shadowOf(caller).receiveResult(camera, 200, new Intent().setData(Uri.fromFile(shot)).putExtra("rotation", 90));
		Intent crop = nextStarted();
		assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
		// Runs the crop screen fully and hands its own result code and intent back to the caller,
		// so the caller handles real crop output.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		shadowOf(caller).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** Records a voice note: opens the record dialog, puts a file where the recorder writes, keeps it. */
	static void recordVoice(Activity a, String path) {
		a.findViewById(R.id.radio).performClick();
		// Idles so the dialog and the recorder started by the click exist before the file is
		// written.
		shadowOf(Looper.getMainLooper()).idle();
		// Puts a file at the recorder's output path, so keeping the recording finds one there.
		writeFile(new File(path), "voice".getBytes());
		inDialog(R.id.radiook).performClick();
	}

	/** A screen's own field, such as its recorder or its list executer. */
	static Object field(Object o, String name) {
		// Looks only in the object's own class. A field declared in a superclass is not found, and
		// the lookup fails the test.
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the record dialog, then closes it with back: the recorder must be released. */
	static void recordAndBack(Activity a) {
		a.findViewById(R.id.radio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MediaRecorder recorder = (MediaRecorder) field(a, "mRecorder");
		// The click has to start recording, and backing out of the dialog has to release the
		// recorder, not only stop it.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	/**
	 * Goes through every dialog shown so far and returns the view from the first one still
	 * showing, so a closed dialog with the same id cannot match.
	 */
	static View inDialog(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				return d.findViewById(id);
			}
		}
		throw new AssertionError("no open dialog holds the view");
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	static void type(View v, String s) {
		((TextView) v).setText(s);
	}

	/** Drags the reward wheel by the given number of items to the left. */
	static void turnWheel(View wheel, int items) {
		// The first item's width is the step. Dragging left from x = 400 by items × width moves
		// that many items; for example, width 80 and 2 items end at 240.
		float w = ((ViewGroup) wheel).getChildAt(0).getWidth();
		assertTrue(w > 0);
		// Down, move and up at 0, 10 and 20 ms form one drag at a fixed y.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 400 - items * w, 10, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 400 - items * w, 10, 0));
	}

	static View listRow(PullToRefreshListView v, int position) {
		ListView lv = v.getRefreshableView();
		// The position is in the adapter the ListView holds, so header views, if any, take the
		// first positions.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The rows the list's adapter shows, headers and footers left out. */
	static List<View> rows(PullToRefreshListView v) {
		ListView lv = v.getRefreshableView();
		ListAdapter a = lv.getAdapter();
		List<View> out = new ArrayList<View>();
		// Skips headers at the start and footers at the end, and a list with no adapter yet gives
		// no rows. For example, 1 header, 10 items and 1 footer give a count of 12 and positions 1
		// to 10.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(a.getView(i, null, lv));
		}
		return out;
	}

	static List<String> texts(PullToRefreshListView v, int id) {
		List<String> out = new ArrayList<String>();
		for (View row : rows(v)) {
			out.add(text(row, id));
		}
		return out;
	}

	/** Pulls the list as a user does: the refresh listener the code set, down or up. */
	@SuppressWarnings("unchecked")
	static void pull(PullToRefreshListView v, boolean up) {
		try {
			// The field is read from PullToRefreshBase, where it is declared, because field()
			// would look only in the view's own class.
			Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			f.setAccessible(true);
			PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
			// Up asks for the next page and down reloads from the start, as the tests' row counts
			// show.
			if (up) {
				l.onPullUpToRefresh(v);
			} else {
				l.onPullDownToRefresh(v);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int count(List<Attachment> atts, String type) {
		int n = 0;
		for (Attachment a : atts) {
			// Counts attachments whose type string equals the given one, such as image or audio.
			n += a.getFile_type().equals(type) ? 1 : 0;
		}
		return n;
	}

	// ---- 1. ask a question

	@Test
	public void askAQuestionWithTwoPhotosAVoiceAGradeSubjectAndAReward() {
		loginNewUser("asker");
		FirstPageActivity first = start(FirstPageActivity.class);
		// Tapping the bird opens the camera; takePhoto answers it and runs the crop.
		first.findViewById(R.id.imageView1).performClick();
		takePhoto(first);
		File photo1 = new File(root() + "/question/image1.png");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo1.getPath(), size);
		// The saved crop is 100 × 100 although the source is 60 × 40.
		assertEquals(100, size.outWidth);
		assertEquals(100, size.outHeight);
		Intent toAsk = nextStarted();
		// type true marks an ask that started from a photo; the long-press test expects false.
		assertTrue(toAsk.getBooleanExtra("type", false));
		AskQuestionActivity ask = start(AskQuestionActivity.class, toAsk);
		assertEquals(View.VISIBLE, ask.findViewById(R.id.deleteimage1).getVisibility());
		ask.findViewById(R.id.image2).performClick();
		takePhoto(ask);
		assertEquals(View.VISIBLE, ask.findViewById(R.id.deleteimage2).getVisibility());
		// Records once and backs out, then records again and keeps that one.
		recordAndBack(ask);
		recordVoice(ask, root() + "/question/radio/radio.mp3");
		assertEquals(View.VISIBLE, ask.findViewById(R.id.radiodelete).getVisibility());

		type(ask.findViewById(R.id.content), "三角形的内角和是多少");
		ask.findViewById(R.id.chosesubject).performClick();
		// Picks a grade and a subject in the popup, then confirms; the button then shows both.
		ask.popupwindowView.findViewById(R.id.chuer).performClick();
		ask.popupwindowView.findViewById(R.id.yuwen).performClick();
		ask.popupwindowView.findViewById(R.id.selectok).performClick();
		assertEquals("初二  语文", text(ask, R.id.chosesubject));
		// Moving two items along the wheel picks the 50-egg reward that the server later reports.
		turnWheel(ask.findViewById(R.id.hour_horizontal), 2);
		assertEquals("学神帮忙", text(ask, R.id.who));
		ask.findViewById(R.id.submit).performClick();
		waitUntil(ask::isFinishing);
		assertEquals("问题发布成功!", lastToast());
		// After posting, the screen finishes, reopens the main screen and deletes the local photo.
		assertEquals(FirstPageActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(photo1.exists());

		Question q = call(HttpMethod.GET, URLs.getMyQuestion("current"), null).getData().getQuestions().get(0);
		assertEquals("三角形的内角和是多少", q.getContent());
		assertEquals("初二", q.getGrade_str());
		assertEquals("语文", q.getSubject_str());
		assertEquals("50", q.getReward());
		assertEquals("0", q.getGroup_id());
		assertEquals(2, count(q.getAttachments(), "image"));
		assertEquals(1, count(q.getAttachments(), "audio"));
		// A new account's 100 eggs less the 50 reward leave 50.
		assertEquals(50, coin());
	}

	@Test
	public void aLongPressAsksWithoutTheCameraAndTheAskScreenRefusesWhatItMust() {
		loginNewUser("asker");
		FirstPageActivity first = start(FirstPageActivity.class);
		View bird = first.findViewById(R.id.imageView1);
		// Holding the press 50 ms past the long-press timeout on the looper clock makes it a long
		// press rather than a click.
		long t = SystemClock.uptimeMillis();
		bird.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
		bird.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent toAsk = nextStarted();
		assertEquals(AskQuestionActivity.class.getName(), toAsk.getComponent().getClassName());
		assertFalse(toAsk.getBooleanExtra("type", true));
		// Only the ask screen starts; no camera intent follows.
		assertNull(nextStarted());

		AskQuestionActivity ask = start(AskQuestionActivity.class, toAsk);
		View submit = ask.findViewById(R.id.submit);
		// The screen refuses in order: no content, then no category, then a reward above the
		// balance.
		submit.performClick();
		assertEquals("请输入图片或者文字或者文字描述下您的问题吧～", lastToast());
		type(ask.findViewById(R.id.content), "这道题怎么做");
		submit.performClick();
		assertEquals("请选择一下问题的分类，方便小伙伴解答哦～", lastToast());
		ask.findViewById(R.id.chosesubject).performClick();
		ask.popupwindowView.findViewById(R.id.shuxue).performClick();
		ask.popupwindowView.findViewById(R.id.selectok).performClick();
		// With only a subject chosen, the grade part shows the all-grades label.
		assertEquals("全部  数学 ", text(ask, R.id.chosesubject));
		// Seven items along asks for more eggs than the 100 a new account holds.
		turnWheel(ask.findViewById(R.id.hour_horizontal), 7);
		submit.performClick();
		assertEquals("鸟蛋数量不够，快去解决吧~", lastToast());
		ask.findViewById(R.id.niaozuansolve).performClick();
		assertEquals(LowEggsActivity.class.getName(), nextStarted().getComponent().getClassName());
		settle();
		// Nothing was posted and no eggs were spent.
		assertTrue(call(HttpMethod.GET, URLs.getMyQuestion("current"), null).getData().getQuestions().isEmpty());
		assertEquals(100, coin());
	}

	// ---- 2. browse questions

	@Test
	public void browseFiltersByGradeAndSubjectPullsDownToRefreshAndUpForTheNextPage() {
		Acc asker = acc("solved");
		// This question is answered by helper and accepted by its asker, so it belongs in the
		// solved tab.
		Question solved = ask("已解决的政治题", "12", "9", 50);
		acc("helper");
		answer(solved, "答案");
		use(asker);
		post(URLs.getCaiNa(answers(solved.getId()).get(0).getId()), params());
		// Asks eleven open questions in grade 12, subject 9, each from its own account, which is
		// one more than a page of 10. The question in another subject is asked last, so it tops
		// the unfiltered list.
		for (int i = 0; i < 11; i++) {
			loginNewUser("b" + i);
			ask("浏览题" + i, "12", "9", 10);
		}
		ask("别的科目", "12", "1", 10);
		acc("reader");
		XBLJCActivity x = start(XBLJCActivity.class);
		ViewPager pager = (ViewPager) x.findViewById(R.id.viewpager);
		FragmentAdapter pages = (FragmentAdapter) pager.getAdapter();
		PullToRefreshListView open = (PullToRefreshListView) pages.getItem(0).getView().findViewById(R.id.listView1);
		PullToRefreshListView done = (PullToRefreshListView) pages.getItem(1).getView().findViewById(R.id.listView1);
		// Unfiltered and newest first, the other-subject question is at index 0.
		waitUntil(() -> texts(open, R.id.content).indexOf("别的科目") == 0);

		x.findViewById(R.id.alltext).performClick();
		x.popupwindowView.findViewById(R.id.gaosan).performClick();
		x.popupwindowView.findViewById(R.id.zhengzhi).performClick();
		x.popupwindowView.findViewById(R.id.selectok).performClick();
		assertEquals("高三 政治", text(x, R.id.alltext));
		waitUntil(() -> texts(open, R.id.content).indexOf("浏览题10") == 0);
		// Filtered, the first page has ten rows, newest first, all tagged with the chosen grade
		// and subject.
		assertEquals(10, rows(open).size());
		for (String tag : texts(open, R.id.tags)) {
			assertEquals("高三 政治", tag);
		}
		// Pulling up adds the eleventh and oldest question; pulling down reloads a single page.
		pull(open, true);
		waitUntil(() -> rows(open).size() > 10);
		assertEquals("浏览题0", texts(open, R.id.content).get(10));
		pull(open, false);
		waitUntil(() -> rows(open).size() == 10);

		x.findViewById(R.id.radio2).performClick();
		assertEquals(1, pager.getCurrentItem());
		waitUntil(() -> texts(done, R.id.content).contains("已解决的政治题"));
		// The set removes repeats, so every solved row has to carry the one chosen tag.
		assertEquals(Arrays.asList("高三 政治"), new ArrayList<String>(new java.util.HashSet<String>(texts(done, R.id.tags))));

		// Position 0 is a header, so position 1 is the first data row, the newest question.
		open.getRefreshableView().performItemClick(listRow(open, 1), 1, 1);
		Question tapped = (Question) nextStarted().getSerializableExtra("question");
		assertEquals("浏览题10", tapped.getContent());
	}

	// ---- 3. a question with its answers

	@Test
	public void theAnswerListVotesUnvotesAcceptsSharesAndOpensAKnowledgePoint() {
		Acc asker = acc("asker");
		String qid = ask("勾股定理怎么证明", "9", "1", 30).getId();
		Acc first = acc("first");
		answer(question(qid), "用面积法");
		Acc second = acc("second");
		answer(question(qid), "用相似三角形");
		use(first);
		PullToRefreshListView list = (PullToRefreshListView) answerPage(qid).findViewById(R.id.answer_list);
		waitUntil(() -> rows(list).size() == 2);
		// For an answerer, the accept control on an answer row stays hidden.
		assertEquals(View.INVISIBLE, rows(list).get(1).findViewById(R.id.textView3).getVisibility());

		use(asker);
		AnswerListActivity page = answerPage(qid);
		PullToRefreshListView mine = (PullToRefreshListView) page.findViewById(R.id.answer_list);
		waitUntil(() -> rows(mine).size() == 2);
		// Vote, unvote, vote again: each tap changes the server's state, and the count ends at 1.
		View vote = rows(mine).get(0).findViewById(R.id.imageView1);
		vote.performClick();
		waitUntil(() -> answers(qid).get(0).isIs_voted());
		vote.performClick();
		waitUntil(() -> !answers(qid).get(0).isIs_voted());
		vote.performClick();
		waitUntil(() -> answers(qid).get(0).isIs_voted());
		assertEquals("1", text(rows(mine).get(0), R.id.textView2));

		// Accepting the second row marks it on screen at once and on the server. The int accepted
		// id is compared as text with the answer's string id.
		rows(mine).get(1).findViewById(R.id.textView3).performClick();
		assertEquals("已采纳", text(rows(mine).get(1), R.id.textView3));
		waitUntil(() -> question(qid).getAccepted_answer_id() != 0);
		assertEquals(answers(qid).get(1).getId(), "" + question(qid).getAccepted_answer_id());

		// Cleared so that the assertion sees this share and not one left by another test.
		Platform.lastShared = null;
		page.findViewById(R.id.share).performClick();
		assertEquals(URLs.getShareUrl() + "/questions/" + qid + ".html", Platform.lastShared.getTitleUrl());
		assertTrue(Platform.lastShared.getText().endsWith("/questions/" + qid + ".html"));

		// Position 1 holds the question head, whose knowledge-point views open a detail screen.
		ViewGroup points = (ViewGroup) listRow(mine, 1).findViewById(R.id.customviewgroup);
		assertEquals("勾股定理", text(points.getChildAt(0)));
		points.getChildAt(0).performClick();
		PointDetailActivity point = start(PointDetailActivity.class, nextStarted());
		waitUntil(() -> text(point, R.id.name).equals("勾股定理"));
		assertEquals("直角三角形两条直角边的平方和等于斜边的平方。", text(point, R.id.content));

		use(second);
		// The accepted answerer gets the 30 reward on top of 100, which makes 130, and a message
		// saying so.
		assertEquals(130, coin());
		assertTrue(messages().contains("获得30鸟蛋"));
	}

	@Test
	public void theAskerFollowsUpTwiceThenRatesTheTeachersAnswerAndLeavesANote() {
		Acc asker = acc("asker");
		String qid = ask("一元二次方程怎么解", "9", "1", 10).getId();
		// teacher() leaves the teacher signed in, so the answer that follows is the teacher's.
		teacher();
		answer(question(qid), "用求根公式");
		use(asker);
		AnswerListActivity page = answerPage(qid);
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.answer_list);
		waitUntil(() -> rows(list).size() == 1);
		// On a teacher's answer the asker sees the rating bar and no answer input.
		assertEquals(View.VISIBLE, page.findViewById(R.id.pingce).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.answerlist_input).getVisibility());

		// Two follow-ups are allowed: the first is free and the second costs 20. A third is
		// refused.
		String[] shown = { "第一次追问", "第二次追问将扣20个鸟蛋" };
		String[] done = { "追问成功", "追问成功,扣20鸟蛋" };
		for (int i = 0; i < 2; i++) {
			page.findViewById(R.id.askagain).performClick();
			assertEquals(shown[i], text(inDialog(R.id.reasktype)));
			String more = "追问" + i;
			type(inDialog(R.id.reaskcontent), more);
			inDialog(R.id.reaskok).performClick();
			waitUntil(() -> text(listRow(list, 1), R.id.content).endsWith("追问：" + more));
			assertEquals(done[i], lastToast());
		}
		page.findViewById(R.id.askagain).performClick();
		assertEquals("您已用完追问次数", lastToast());
		// 100 less the 10 reward less 20 for the second follow-up leaves 70.
		assertEquals(70, coin());

		// Rating good hides the rating bar and opens a note dialog. The answer ends with judgement
		// 3 and one comment.
		page.findViewById(R.id.good).performClick();
		waitUntil(() -> page.findViewById(R.id.pingce).getVisibility() == View.INVISIBLE);
		assertEquals("给老师说句话吧～", text(inDialog(R.id.reasktype)));
		type(inDialog(R.id.reaskcontent), "谢谢老师");
		inDialog(R.id.reaskok).performClick();
		waitUntil(() -> "发送成功".equals(lastToast()));
		Answer rated = answers(qid).get(0);
		assertEquals(3, rated.getJudgement());
		assertEquals(1, rated.getComments_count());
	}

	@Test
	public void aSignedOutReaderSeesTwoOfFourPhotosAndAReloadRepeatsNoAnswer() {
		acc("asker");
		File photo = png(new File(root() + "/up/four.png"));
		// Attaches the same file four times as four photos, then eleven answers, one more than a
		// page, follow.
		String qid = ask("四张图的题", "9", "1", 0, photo.getPath(), photo.getPath(), photo.getPath(), photo.getPath()).getId();
		acc("answerer");
		for (int i = 0; i < 11; i++) {
			answer(question(qid), "回答" + i);
		}
		// Signs out before opening, so the page is read with no token.
		Sp.getInstance().clearUser();
		PullToRefreshListView list = (PullToRefreshListView) answerPage(qid).findViewById(R.id.answer_list);
		ViewGroup photos = (ViewGroup) listRow(list, 1).findViewById(R.id.container);
		assertEquals(View.VISIBLE, photos.getChildAt(1).getVisibility());
		waitUntil(() -> rows(list).size() == 10);
		pull(list, true);
		waitUntil(() -> rows(list).size() == 11);
		// An answer broadcast makes the screen reload. The result has to be one page of ten
		// distinct answers, not the loaded rows with the page repeated.
		BroadCaseUtil.getBroadCaseUtils().broadcase(Type.answer, "", "");
		waitUntil(() -> rows(list).size() != 11);
		assertEquals(10, new HashSet<String>(texts(list, R.id.content)).size());
		assertEquals(10, rows(list).size());
	}

	// ---- 4. answer a question

	@Test
	public void anAnswerWithTextAPhotoAndAVoiceListsUnderTheQuestionAndTellsTheAsker() {
		Acc asker = acc("asker");
		String qid = ask("三角形内角和", "9", "1", 10).getId();
		acc("answerer");
		AnswerListActivity page = answerPage(qid);
		page.findViewById(R.id.answerlist_input).performClick();
		Intent toInput = nextStarted();
		InputActivity input = start(InputActivity.class, toInput);
		// The input screen keeps its files under question followed by the id with no separator;
		// for example, id 42 gives /question42.
		String dir = root() + "/question" + qid;
		input.findViewById(R.id.image1).performClick();
		takePhoto(input);
		input.findViewById(R.id.image2).performClick();
		takePhoto(input);
		assertTrue(new File(dir + "/image2.png").exists());
		// Deleting a photo asks first; OK removes the file and hides the delete mark.
		input.findViewById(R.id.deleteimage2).performClick();
		inDialog(R.id.btn_normal_ok).performClick();
		assertFalse(new File(dir + "/image2.png").exists());
		assertEquals(View.INVISIBLE, input.findViewById(R.id.deleteimage2).getVisibility());
		recordAndBack(input);
		recordVoice(input, dir + "/radio/radio.mp3");
		// Cancel keeps photo 1, while OK on the voice delete removes the recording, which is then
		// recorded again.
		input.findViewById(R.id.deleteimage1).performClick();
		inDialog(R.id.btn_normal_cancel).performClick();
		input.findViewById(R.id.radiodelete).performClick();
		inDialog(R.id.btn_normal_ok).performClick();
		assertTrue(new File(dir + "/image1.png").exists());
		assertFalse(new File(dir + "/radio/radio.mp3").exists());
		recordVoice(input, dir + "/radio/radio.mp3");
		type(input.findViewById(R.id.content), "内角和是180度");
		input.findViewById(R.id.submit).performClick();
		waitUntil(input::isFinishing);
		// The input screen returns result code 111. Handing that code to the answer page finishes
		// the page.
		assertEquals(111, shadowOf(input).getResultCode());

		AnswerListActivity shown = start(AnswerListActivity.class, nextStarted());
		PullToRefreshListView list = (PullToRefreshListView) shown.findViewById(R.id.answer_list);
		// The shown content has two spaces after the answer text.
		waitUntil(() -> texts(list, R.id.content).equals(Arrays.asList("内角和是180度  ")));
		Answer a = answers(qid).get(0);
		assertEquals(1, count(a.getList(), "image"));
		assertEquals(1, count(a.getList(), "audio"));
		shadowOf(page).receiveResult(toInput, 111, null);
		assertTrue(page.isFinishing());
		use(asker);
		assertTrue(messages().contains("「三角形内角和」有了新回答"));
	}

	@Test
	public void anEmptyAnswerIsRefusedAndTheAskerCannotAnswerTheirOwnQuestion() {
		acc("asker");
		String qid = ask("自己的问题", "9", "1", 0).getId();
		answerPage(qid).findViewById(R.id.answerlist_input).performClick();
		InputActivity input = start(InputActivity.class, nextStarted());
		input.findViewById(R.id.submit).performClick();
		assertEquals("请输入文字或者图片，更或者说句话吧~", lastToast());
		type(input.findViewById(R.id.content), "我自己答");
		input.findViewById(R.id.submit).performClick();
		// The server refuses an answer to one's own question; the screen stays open and no answer
		// is stored.
		waitUntil(() -> "不能回答自己的问题".equals(lastToast()));
		assertFalse(input.isFinishing());
		assertTrue(answers(qid).isEmpty());
	}

	// ---- 5. comments on an answer

	@Test
	public void commentsOnAnAnswerListAddVoteAndAccept() {
		Acc asker = acc("asker");
		String qid = ask("怎么配平化学方程式", "10", "3", 20).getId();
		Acc answerer = acc("answerer");
		answer(question(qid), "用得失电子守恒");
		String aid = answers(qid).get(0).getId();
		acc("commenter");
		post(URLs.getCommentsByAnswerId(aid), params("content", "写得好"));
		use(asker);
		PullToRefreshListView answersList = (PullToRefreshListView) answerPage(qid).findViewById(R.id.answer_list);
		waitUntil(() -> rows(answersList).size() == 1);
		// Position 1 holds the question head, so position 2 is the one answer row.
		answersList.getRefreshableView().performItemClick(listRow(answersList, 2), 2, 2);
		Intent toComments = nextStarted();
		assertTrue(toComments.getBooleanExtra("isMe", false));

		// Builds an answer owned by the asker by hand, to check that one cannot accept one's own
		// answer.
		Answer own = GsonUtils.getObejctFromJSON("{\"id\":\"" + aid + "\",\"user\":{\"id\":\"" + asker.user.getId()
				+ "\"},\"attachments\":[]}", Answer.class);
		CommentActivity mine = start(CommentActivity.class, new Intent(toComments).putExtra("answer", own));
		listRow((PullToRefreshListView) mine.findViewById(R.id.listView), 1).findViewById(R.id.textView3).performClick();
		assertEquals("自己不能采纳自己的回答哦～", lastToast());

		CommentActivity c = start(CommentActivity.class, toComments);
		PullToRefreshListView comments = (PullToRefreshListView) c.findViewById(R.id.listView);
		waitUntil(() -> texts(comments, R.id.commentcontent).equals(Arrays.asList("写得好")));
		View send = c.findViewById(R.id.commentbtn);
		send.performClick();
		assertEquals("请输入内容", lastToast());
		// The comment box sits in the same parent as the send button.
		type(((View) send.getParent()).findViewById(R.id.commentcontent), "谢谢");
		send.performClick();
		waitUntil(() -> texts(comments, R.id.commentcontent).equals(Arrays.asList("写得好", "谢谢")));
		View head = listRow(comments, 1);
		// The answer head at position 1 shows the comment count, the vote count and the accept
		// control.
		assertEquals("2", text(head, R.id.comment_count));
		head.findViewById(R.id.imageView1).performClick();
		assertEquals("1", text(head, R.id.textView2));
		waitUntil(() -> answers(qid).get(0).isIs_voted());
		assertEquals(0, question(qid).getAccepted_answer_id());
		head.findViewById(R.id.textView3).performClick();
		assertEquals("已采纳", text(head, R.id.textView3));
		waitUntil(() -> question(qid).getAccepted_answer_id() == Integer.parseInt(aid));
		use(answerer);
		// The answerer gets the 20 reward on top of 100, which makes 120.
		assertEquals(120, coin());
	}

	// ---- 6. my questions and my answers

	@Test
	public void myQuestionsAndMyAnswersPageThroughTheirLists() {
		acc("other");
		List<Question> others = new ArrayList<Question>();
		for (int i = 0; i < 11; i++) {
			others.add(ask("别人的题" + i, "9", "1", 0));
		}
		Acc me = acc("me");
		List<Question> own = new ArrayList<Question>();
		for (int i = 0; i < 11; i++) {
			own.add(ask("我的题" + i, "9", "1", 0));
			answer(others.get(i), "我的答案" + i);
		}
		teacher();
		// Question 9 gets a teacher's answer and question 10 an accepted answer from a classmate;
		// newest first, these are rows 2 and 1 of my list.
		answer(own.get(9), "老师的答案");
		acc("helper");
		answer(own.get(10), "同学的答案");
		use(me);
		post(URLs.getCaiNa(answers(own.get(10).getId()).get(0).getId()), params());
		Activity[] screens = { start(MyQuestionActivity.class), start(MyAnswersActivity.class) };
		String[] titles = { "我的题", "别人的题" };
		for (int s = 0; s < 2; s++) {
			PullToRefreshListView list = (PullToRefreshListView) screens[s].findViewById(R.id.listView);
			String title = titles[s];
			waitUntil(() -> rows(list).size() == 10);
			assertEquals(title + "10", texts(list, R.id.content).get(0));
			pull(list, true);
			waitUntil(() -> rows(list).size() == 11);
			assertEquals(title + "0", texts(list, R.id.content).get(10));
			pull(list, false);
			waitUntil(() -> rows(list).size() == 10);
			list.getRefreshableView().performItemClick(listRow(list, 2), 2, 2);
			assertEquals(title + "9", ((Question) nextStarted().getSerializableExtra("question")).getContent());
			if (s == 0) {
				ListView lv = list.getRefreshableView();
				View row = lv.getAdapter().getView(1, null, lv);
				assertEquals("已采纳", text(row, R.id.answerdtext));
				// Row 1 is built, then reused as convertView for row 2, so the label has to be
				// bound again and not carried over.
				assertEquals("学神已回答", text(lv.getAdapter().getView(2, row, lv), R.id.answerdtext));
			}
			// A pull that the server refuses keeps the rows; one that fails ends the pull.
			HttpTaskExecuter executer = (HttpTaskExecuter) field(screens[s], "httpTaskExecuter");
			// User id 0 does not exist, so the server answers with an error message and the screen
			// keeps its rows.
			executer.setUrl(s == 0 ? URLs.getMyQuestion("0") : URLs.getMyAnswerQuestions("0"));
			pull(list, false);
			waitUntil(() -> "用户不存在".equals(lastToast()));
			assertEquals(10, rows(list).size());
			// A missing path makes the request fail. setRefreshing(false) first turns refreshing
			// on without scrolling, so the test can check that it ends.
			executer.setUrl(server.host() + "/api/none");
			list.setRefreshing(false);
			pull(list, false);
			waitUntil(() -> "操作失败".equals(lastToast()));
			assertFalse(list.isRefreshing());
		}
	}

	// ---- 7. photos and voice

	@Test
	public void aPhotoOpensFullScreenAndAVoiceDownloadsOnceThenPlaysFromTheCache() throws IOException {
		acc("asker");
		File photo = png(new File(root() + "/up/photo.png"));
		File voice = new File(root() + "/up/voice.mp3");
		writeFile(voice, "voice bytes".getBytes());
		// Attaches one image and one audio file whose bytes are known, so the downloaded copy can
		// be compared.
		String qid = ask("听听这道题", "9", "1", 0, photo.getPath(), voice.getPath()).getId();
		acc("listener");
		View head = listRow((PullToRefreshListView) answerPage(qid).findViewById(R.id.answer_list), 1);
		View image = ((ViewGroup) head.findViewById(R.id.container)).getChildAt(0);
		assertEquals(View.VISIBLE, image.getVisibility());
		// Tapping the photo opens a full-screen popup; tapping its image closes it.
		image.performClick();
		PopupWindow full = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(full.isShowing());
		full.getContentView().findViewById(R.id.imageView).performClick();
		assertFalse(full.isShowing());

		// Every media source reports a 1000 ms duration with no preparation delay, so playback can
		// start without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Audiowidget play = (Audiowidget) head.findViewById(R.id.radio);
		assertEquals(View.VISIBLE, play.getVisibility());
		// The first play shows the buffering label while the audio downloads into
		// radiotemp/<attachment id>/radio.mp3, then clears it and plays.
		play.performClick();
		assertEquals("正在缓冲", text(play));
		waitUntil(() -> text(play).isEmpty());
		String id = question(qid).getAttachments().get(1).getId();
		File cached = new File(root() + "/radiotemp/" + id + "/radio.mp3");
		assertEquals("voice bytes", new String(Files.readAllBytes(cached.toPath())));
		assertEquals(R.drawable.play_h, shadowOf(play.getBackground()).getCreatedFromResId());
		// Two more taps toggle playback, and no buffering label appears because the file is
		// already cached.
		play.performClick();
		play.performClick();
		assertEquals("", text(play));
		assertEquals(R.drawable.play_h, shadowOf(play.getBackground()).getCreatedFromResId());

		long t = SystemClock.uptimeMillis();
		// Only checks that scaleWithFinger takes a lone down event without throwing.
		new PopWindowView(RuntimeEnvironment.getApplication()).scaleWithFinger(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}
}
