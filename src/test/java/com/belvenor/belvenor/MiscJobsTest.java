/*
 * Drives the message, invitation, settings, update, feedback, sign-in and web-page screens by
 * clicks, then checks both the views and the server's own records. Accounts are made with acc and
 * switched with use, which rewrites the TOKEN, USER and IS_LOGIN values in Sp. as() calls use
 * before every request, so after any as() the app acts as that account. That is why tests call use
 * again before driving a screen. Server settings a test changes are captured when the class loads
 * and restored after each test.
 */
package com.belvenor.belvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.belvenor.AppTestBase;
import com.belvenor.adapters.FeedBackAdapter;
import com.belvenor.beans.Message;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.customviews.VersionService;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.URLs;
import com.belvenor.stub.StubServer;
import com.belvenor.util.Constants;
import com.belvenor.util.FileUtil;
import com.belvenor.util.Sp;
import com.belvenor.util.TimeUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Messages, invitation rewards, settings, update, feedback and the web pages, run from their screens. */
public class MiscJobsTest extends AppTestBase {
	/**
	 * Read once when the class loads, before any test changes them, so resetServerSettings can put
	 * the server's version and hot message back after each test.
	 */
	private static final String VERSION = server.cfg.getProperty("app.version");
	private static final String HOT_MESSAGE = server.cfg.getProperty("hot_message");

	@After
	public void resetServerSettings() {
		server.cfg.setProperty("app.version", VERSION);
		server.cfg.setProperty("hot_message", HOT_MESSAGE);
	}

	/** A signed-in account: its user and token. */
	static class Acc {
		User user;
		String token;
	}

	/**
	 * Signs up a new user, then reads the TOKEN value in Sp right after the sign-in, so the
	 * account can be switched back to after other accounts have signed in.
	 */
	static Acc acc(String nick) {
		Acc a = new Acc();
		a.user = loginNewUser(nick);
		a.token = Sp.getInstance().getString("TOKEN");
		return a;
	}

	/** Makes the account the one the app is signed in with. */
	static Acc use(Acc a) {
		Sp.getInstance().save("TOKEN", a.token);
		Sp.getInstance().save("USER", a.user);
		Sp.getInstance().save("IS_LOGIN", true);
		return a;
	}

	/**
	 * Switches to the account first, so the request carries its token. The switch stays in effect
	 * afterwards, and that is why later code calls use again before touching a screen.
	 */
	static Status as(Acc a, HttpMethod method, String url, Object... kv) {
		use(a);
		return call(method, url, params(kv));
	}

	static List<Message> messages(Acc a) {
		return as(a, HttpMethod.GET, URLs.getMessage()).getData().getMessages();
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The row the list's adapter makes for a position, as a user sees it. */
	static View row(ListView list, int pos) {
		// Passes no convertView, so each call builds a new row bound to the adapter's current
		// data, and a click acts on that fresh view.
		return list.getAdapter().getView(pos, null, list);
	}

	/**
	 * Takes the next started intent, fails if there is none or if it names another class, then
	 * starts the expected activity with that intent.
	 */
	static <T extends Activity> T follow(Class<T> type) {
		Intent next = nextStarted();
		assertNotNull("nothing started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
	}

	/** Like waitUntil, but lets the main looper's clock run too (animations, delayed messages). */
	static void runUntil(BooleanSupplier condition) {
		// Runs at most 300 rounds of 50 ms looper time plus 20 ms of real sleep, about 15 s of
		// looper time and 6 s of wall time. This gives work on other threads time to post its
		// results.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Checks once more after the loop, so a timeout fails with a message instead of returning
		// quietly.
		assertTrue("condition not reached in time", condition.getAsBoolean());
	}

	/** Makes the installed app report this version name. */
	static void installed(String versionName) {
		Context app = RuntimeEnvironment.getApplication();
		// Edits the package info held by the shadow package manager, so the app's own version
		// lookup returns this name.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = versionName;
	}

	static User current(Acc a) {
		return as(a, HttpMethod.GET, URLs.getCurrent()).getData().getUser();
	}

	/** Friends sign up with the account's invite code, each giving it one draw. */
	static void invite(Acc a, int friends) {
		// Each friend is a new account that posts the inviter's code. as() leaves the last friend
		// signed in, so callers switch back with use afterwards.
		for (int i = 0; i < friends; i++) as(acc("小伙伴"), HttpMethod.POST, URLs.getInputInviteCode(), "code", a.user.getInvite_code());
	}

	/**
	 * Reads the whole page over HTTP as UTF-8; any I/O error fails the test.
	 */
	static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void messagesListMarkReadOpenTheirQuestionAndDeleteAll() {
		Acc me = acc("我"), other = acc("组长");
		Question mine = as(me, HttpMethod.POST, URLs.getAskQuestion("0"), "content", "勾股定理怎么证明").getData().getQuestion();
		as(other, HttpMethod.POST, URLs.getInputAnswer(mine.getId()), "content", "用面积拼图证明");
		Question theirs = as(other, HttpMethod.POST, URLs.getAskQuestion("0"), "content", "牛顿第二定律是什么").getData().getQuestion();
		as(me, HttpMethod.POST, URLs.getInputAnswer(theirs.getId()), "content", "F=ma");
		// Looks up the answers on their question and accepts the first one, which is mine.
		as(other, HttpMethod.POST, URLs.getCaiNa(as(other, HttpMethod.GET, URLs.getAnswersByQuestionId(theirs.getId())).getData().getAnswers().get(0).getId()));
		int gid = as(other, HttpMethod.POST, URLs.getNewTeam(), "title", "数学小组").getData().getGroup().getId();
		as(me, HttpMethod.POST, URLs.getJoinGroupUrl(gid));
		as(other, HttpMethod.DELETE, URLs.getDeletGroup("" + gid));

		use(me);
		start(FirstPageActivity.class).findViewById(R.id.message).performClick();
		MessageActivity screen = follow(MessageActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.listView);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals("你所在的小组「数学小组」已被组长解散", text(row(list, 0).findViewById(R.id.imageView2)));
		assertEquals("你在「牛顿第二定律是什么」的回答被采纳，获得0鸟蛋", text(row(list, 1).findViewById(R.id.imageView2)));
		assertEquals("你的问题「勾股定理怎么证明」有了新回答", text(row(list, 2).findViewById(R.id.imageView2)));

		// The group no longer exists, so opening its message only shows a toast and starts
		// nothing.
		row(list, 0).performClick();
		assertEquals("组已经解散", lastToast());
		String[] opened = {"牛顿第二定律是什么", "勾股定理怎么证明"};
		// Rows 1 and 2 each open the answer list of their question. The wait lets the lookup
		// behind the click start that activity before follow reads it.
		for (int i = 1; i <= 2; i++) {
			row(list, i).performClick();
			waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			assertEquals(opened[i - 1], text(follow(AnswerListActivity.class).findViewById(R.id.content)));
		}
		// Opening the messages marks them read on the server, not only on screen.
		waitUntil(() -> messages(me).stream().allMatch(Message::isIs_read));

		use(me);
		// Delete-all asks for confirmation. After OK the list is empty, the empty-state text
		// shows, and the server holds no messages for the account.
		screen.findViewById(R.id.text_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.btn_normal_ok).performClick();
		waitUntil(() -> !confirm.isShowing());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.textView1).getVisibility());
		assertTrue(messages(me).isEmpty());
	}

	@Test
	public void invitationSharesTheCodeDrawsAPrizeAndClaimsIt() {
		Acc me = acc("邀请人");
		invite(me, 1);
		use(me);
		start(FirstPageActivity.class).findViewById(R.id.gift).performClick();
		InvitationActivity screen = follow(InvitationActivity.class);
		TextView chances = (TextView) screen.findViewById(R.id.prizetime);
		// The number of chances loads from the server after the screen starts, so the test waits
		// for the text.
		waitUntil(() -> text(chances).equals("1 次砸蛋机会"));

		// Sharing puts the invite code into the shared text and links to a server page that names
		// the inviter and shows the code.
		screen.findViewById(R.id.button).performClick();
		assertTrue(Platform.lastShared.getText().contains("我的邀请码是" + me.user.getInvite_code()));
		String page = fetch(Platform.lastShared.getTitleUrl());
		assertTrue(page.contains("邀请人 邀请你一起来答题") && page.contains(me.user.getInvite_code()));

		// Tapping the egg draws and claims a prize. The claim toast comes through looper work, so
		// runUntil is used to let the main looper's clock run.
		screen.findViewById(R.id.birdegg_n).performClick();
		runUntil(() -> ShadowToast.showedToast("奖品已经领取"));
		waitUntil(() -> text(chances).equals("0 次砸蛋机会"));
		Dialog prize = ShadowDialog.getLatestDialog();
		String won = text(prize.findViewById(R.id.prizedetail));
		User after = current(me);
		assertEquals(0, as(me, HttpMethod.GET, URLs.getPrize("current")).getData().getPrize().getPrize_time());
		// Works out from the account's change which prize was won. Money above zero means phone
		// credit, coins beyond the 50 the test subtracts mean eggs, and otherwise it is the
		// voucher. For example, 100 coins before and 160 after give 160 - 100 - 50 = 10 eggs.
		int coins = after.getCoin() - me.user.getCoin() - 50;
		float money = after.getMoney() - me.user.getMoney();
		assertEquals(money > 0 ? "恭喜您获得话费" + (int) money + "元" : coins > 0 ? "恭喜您获得" + coins + "个鸟蛋"
				: "恭喜您获得夏令营代金券50元(每人每次报名限用一张)", won);
		waitUntil(() -> text(screen.findViewById(R.id.birdeggcount)).equals(after.getCoin() + "鸟蛋"));
		prize.findViewById(R.id.btn_accept).performClick();
		assertFalse(prize.isShowing());

		// With no stored user, sharing falls back to the app's general link and text, and the
		// exchange link sends the user straight to mobile binding.
		Sp.getInstance().save("USER", (User) null);
		InvitationActivity noUser = start(InvitationActivity.class);
		noUser.findViewById(R.id.button).performClick();
		assertEquals(URLs.BELVENOR, Platform.lastShared.getTitleUrl());
		assertTrue(Platform.lastShared.getText().contains("闻题鸟带你装逼带你飞"));
		noUser.findViewById(R.id.textView).performClick();
		assertEquals("mobile", nextStarted().getStringExtra("type"));
	}

	@Test
	public void aDrawWithoutChancesIsRefusedAndARefusedClaimIsNotCalledClaimed() {
		Acc me = acc("砸蛋人");
		use(me);
		InvitationActivity screen = start(InvitationActivity.class);
		// A new account has no draws, so the tap is refused with a toast.
		waitUntil(() -> text(screen.findViewById(R.id.prizetime)).equals("0 次砸蛋机会"));
		screen.findViewById(R.id.birdegg_n).performClick();
		assertEquals("您目前没有砸蛋机会，快去邀请小伙伴吧～", lastToast());

		invite(me, 1);
		use(me);
		InvitationActivity stale = start(InvitationActivity.class);
		waitUntil(() -> text(stale.findViewById(R.id.prizetime)).equals("1 次砸蛋机会"));
		// Spends the draw directly on the server. This screen still shows one chance while the
		// server has none.
		as(me, HttpMethod.POST, URLs.postPrize("current"), "prize_item_id", "1");
		use(me);
		stale.findViewById(R.id.birdegg_n).performClick();
		// Waits for the second toast of the test. The refusal has to come back from the server,
		// with no claim toast and no prize dialog.
		runUntil(() -> ShadowToast.shownToastCount() >= 2);
		assertEquals("您目前没有砸蛋机会，快去邀请小伙伴吧～", lastToast());
		assertFalse(ShadowToast.showedToast("奖品已经领取"));
		assertFalse(((Dialog) ReflectionHelpers.getField(stale, "prizeDialog")).isShowing());

		invite(me, 1);
		use(me);
		InvitationActivity twice = start(InvitationActivity.class);
		waitUntil(() -> text(twice.findViewById(R.id.prizetime)).equals("1 次砸蛋机会"));
		// Taps twice, 300 ms apart, with one chance: the first tap claims the prize and the second
		// is refused.
		int shown = ShadowToast.shownToastCount();
		twice.findViewById(R.id.birdegg_n).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		twice.findViewById(R.id.birdegg_n).performClick();
		runUntil(() -> ShadowToast.shownToastCount() >= shown + 2);
		assertTrue(ShadowToast.showedToast("奖品已经领取"));
		assertEquals("您目前没有砸蛋机会，快去邀请小伙伴吧～", lastToast());
	}

	@Test
	public void exchangingCashForPhoneCreditBindsAMobileFirstAndSpendsTheBalance() {
		Acc me = acc("兑换人");
		// Two friends give two draws. Both are spent on prize item 3 directly, which leaves a
		// balance of 10, as the next assertion checks.
		invite(me, 2);
		for (int i = 0; i < 2; i++) as(me, HttpMethod.POST, URLs.postPrize("current"), "prize_item_id", "3");
		me.user = current(me);
		assertEquals(10f, me.user.getMoney(), 0f);
		use(me);
		InvitationActivity screen = start(InvitationActivity.class);
		// Without a bound mobile, the exchange link opens the binding screen with type mobile
		// instead of the exchange dialog.
		screen.findViewById(R.id.textView).performClick();
		Intent bind = nextStarted();
		assertEquals("mobile", bind.getStringExtra("type"));
		BindMobileActivity binding = start(BindMobileActivity.class, bind);
		// Builds an 11-digit number that starts with 139. 10000000 plus a remainder below 89999999
		// stays at eight digits; for example, a remainder of 5 gives 13910000005.
		String mobile = "139" + (10000000 + (System.nanoTime() % 89999999));
		((TextView) binding.findViewById(R.id.editText)).setText(mobile);
		binding.findViewById(R.id.textView13).performClick();
		// Reads the SMS code from the server's record once the send request has reached it, then
		// types it with the password twice.
		waitUntil(() -> StubServer.lastSmsCode(mobile) != null);
		((TextView) binding.findViewById(R.id.textView12)).setText(StubServer.lastSmsCode(mobile));
		((TextView) binding.findViewById(R.id.inputpassword)).setText("pw123456");
		((TextView) binding.findViewById(R.id.inputpassword_ok)).setText("pw123456");
		binding.findViewById(R.id.button4).performClick();
		waitUntil(binding::isFinishing);
		// Both the stored user and the screen's own user field have to show the bound mobile
		// before the exchange link opens the dialog.
		waitUntil(() -> ((User) Sp.getInstance().getSerializable("USER")).isHas_auth_mobile());
		waitUntil(() -> ((User) ReflectionHelpers.getField(screen, "user")).isHas_auth_mobile());

		screen.findViewById(R.id.textView).performClick();
		assertEquals(null, nextStarted());
		Dialog exchange = ShadowDialog.getLatestDialog();
		assertTrue(exchange.isShowing());
		assertEquals("当前余额 0.0 元", text(exchange.findViewById(R.id.yue)));
		// The dialog starts at one 10-yuan unit. Adding a second unit is refused because the
		// balance covers only one.
		assertEquals("10元＊1", text(exchange.findViewById(R.id.rmbinput)));
		exchange.findViewById(R.id.btn_add).performClick();
		assertEquals("余额不足兑换", lastToast());
		// Confirming spends the whole balance and leaves a message that names the bound mobile
		// number.
		exchange.findViewById(R.id.button3).performClick();
		waitUntil(() -> "闻闻会在一个工作日内为您充值哦～".equals(lastToast()));
		assertFalse(exchange.isShowing());
		assertEquals(0f, current(me).getMoney(), 0f);
		assertEquals("话费10元已充值到手机" + mobile, messages(me).get(0).getContent());
		use(me);
		waitUntil(() -> text(screen.findViewById(R.id.rmbcount)).equals("0.0元"));

		// With the balance spent, the link only shows a toast. Pressing confirm on the old dialog
		// again adds no second message.
		screen.findViewById(R.id.textView).performClick();
		assertEquals("您的余额不足兑换哦～", lastToast());
		exchange.findViewById(R.id.button3).performClick();
		settle();
		assertEquals(1, messages(me).size());
		use(me);
		ListView inbox = (ListView) start(MessageActivity.class).findViewById(R.id.listView);
		waitUntil(() -> inbox.getAdapter().getCount() == 1);
		// Opening the top-up message shows its own toast.
		row(inbox, 0).performClick();
		assertEquals("充值成功", lastToast());
	}

	@Test
	public void clearingTheCacheEmptiesTheAppFolderOnlyForASignedInUser() throws Exception {
		// Puts a file under the app folder, so both the refused clear and the accepted clear can
		// be checked against it.
		File folder = new File(FileUtil.getFileUtil().getAbsolutePath());
		File voice = new File(folder, "voice/a.amr");
		voice.getParentFile().mkdirs();
		Files.write(voice.toPath(), new byte[] {1, 2});
		// Signed out, clear only shows a toast and leaves the file, and change-password leads to
		// registration.
		Sp.getInstance().clearUser();
		SettingsActivity settings = start(SettingsActivity.class);
		settings.findViewById(R.id.btn_clear).performClick();
		assertEquals("您还没登陆，赶快去登陆吧~", lastToast());
		assertTrue(voice.exists());
		settings.findViewById(R.id.btn_changepassword).performClick();
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Signed in from the register screen, the user comes back to the same settings screen.
		use(acc("清理人"));
		settings.findViewById(R.id.btn_changepassword).performClick();
		assertEquals(ChangPassActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Signed in, clear asks for confirmation and then empties the folder but keeps the folder
		// itself.
		settings.findViewById(R.id.btn_clear).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_normal_ok).performClick();
		assertEquals("已清除缓存", lastToast());
		assertTrue(folder.isDirectory());
		assertEquals(0, folder.list().length);
	}

	@Test
	public void aNewerServerVersionIsDownloadedFromTheServerAndOfferedForInstall() throws Exception {
		SettingsActivity settings = start(SettingsActivity.class);
		settings.findViewById(R.id.btn_version).performClick();
		// Waits until the latest dialog is the update offer, which appears only after the server
		// has answered.
		waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.version_ok) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("最新版本1.0.1", text(offer.findViewById(R.id.title)));
		assertEquals("修复了已知问题\n学友圈支持搜索小组编码\n", text(offer.findViewById(R.id.version_info)));
		offer.findViewById(R.id.version_ok).performClick();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(VersionService.class.getName(), service.getComponent().getClassName());
		// Runs the download service that the offer started. Its notification gets an install
		// intent for the downloaded file once the download ends.
		Robolectric.buildService(VersionService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1 && shadowOf(nm).getAllNotifications().get(0).contentIntent != null);
		Intent install = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(FileUtil.getFileUtil().getAbsolutePath(), "APK/app.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved package has to match the server's file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/app.apk")),
				Files.readAllBytes(apk.toPath())));

		// Equal versions give the up-to-date toast instead of an offer.
		server.cfg.setProperty("app.version", "1.0");
		settings.findViewById(R.id.btn_version).performClick();
		waitUntil(() -> "当前已经是最新版本1.0".equals(lastToast()));

		// The offer has to appear for 1.10 over an installed 1.9. A plain string comparison would
		// get this wrong, because "1.10" sorts before "1.9".
		installed("1.9");
		server.cfg.setProperty("app.version", "1.10");
		settings.findViewById(R.id.btn_version).performClick();
		// The same dialog object is shown again for the new version.
		waitUntil(() -> offer.isShowing());
		assertEquals("最新版本1.10", text(offer.findViewById(R.id.title)));

		// The server cannot be reached: the download ends, its part file and notification go.
		Constants.url = "http://127.0.0.1:1/app2.apk";
		// Constants.url is the address the service downloads from. Nothing listens on port 1 here,
		// so the connection fails.
		ServiceController<VersionService> failed = Robolectric.buildService(VersionService.class, service).create().startCommand(0, 1);
		waitUntil(() -> shadowOf(failed.get()).isStoppedBySelf());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		assertFalse(new File(FileUtil.getFileUtil().getAbsolutePath(), "APK/app2.apk").exists());
	}

	@Test
	public void aboutAndHowToGetEggsOpenFromSettings() {
		SettingsActivity settings = start(SettingsActivity.class);
		settings.findViewById(R.id.btn_about).performClick();
		About about = follow(About.class);
		assertEquals("关于闻题鸟", text(about.findViewById(R.id.textfor)));
		about.findViewById(R.id.back_btn_back).performClick();
		assertTrue(about.isFinishing());
		settings.findViewById(R.id.btn_againniaozuan).performClick();
		LowEggsActivity eggs = follow(LowEggsActivity.class);
		assertEquals("玩转问题鸟", text(eggs.findViewById(R.id.textfor)));
		eggs.findViewById(R.id.back_text_back).performClick();
		assertTrue(eggs.isFinishing());
		// Neither back action starts another screen.
		assertEquals(null, nextStarted());
	}

	@Test
	public void chargingCoinsOpensTheServersPaymentPageWhichLeavesThemUnpaid() throws Exception {
		Acc me = use(acc("充值人"));
		start(SettingsActivity.class).findViewById(R.id.charge_card).performClick();
		ChargeCardActivity charge = follow(ChargeCardActivity.class);
		String url = shadowOf((WebView) charge.findViewById(R.id.webview)).getLastLoadedUrl();
		// The web view loads the server's charge page for this user's id.
		assertEquals(server.host() + "/users/" + me.user.getId() + "/pay/charge", url);
		String page = fetch(url);
		assertTrue(page.contains("充值人，当前余额：100 鸟蛋") && page.contains("60 鸟蛋 / 6 元"));
		// Posting a 60-egg pack returns an unpaid-order page, and the account's balance stays at
		// 100.
		HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write("pack=60".getBytes());
		String paid = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(paid.contains("订单未支付") && paid.contains("当前余额：100 鸟蛋"));
		assertEquals(100, current(me).getCoin());
	}

	@Test
	public void feedbackIsSentAndListedWithTheAnswerToIt() {
		Acc me = use(acc("反馈人"));
		start(SettingsActivity.class).findViewById(R.id.yousay).performClick();
		FeedBackActivity screen = follow(FeedBackActivity.class);
		TextView box = (TextView) screen.findViewById(R.id.fankui_content);
		String said = "希望增加错题本" + System.nanoTime();
		box.setText(said);
		screen.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> "感谢您的反馈,我们会继续努力的！".equals(lastToast()));
		assertEquals("", text(box));
		// The feedback is stored as a question in group 2 and is the first of that group's list.
		Question sent = as(me, HttpMethod.GET, URLs.getQuestionsByGroupId(2)).getData().getQuestions().get(0);
		assertEquals(said, sent.getContent());
		assertEquals(me.user.getId(), sent.getUser().getId());
		as(acc("客服"), HttpMethod.POST, URLs.getInputAnswer(sent.getId()), "content", "已记录，下个版本加上");
		use(me);

		PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.listView);
		// Calls the pull-down listener that the screen registered, read from the library's field,
		// just as a user's pull would.
		PullToRefreshBase.OnRefreshListener2<ListView> refresh = ReflectionHelpers.getField(list, "mOnRefreshListener2");
		refresh.onPullDownToRefresh(list);
		ListView rows = list.getRefreshableView();
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		View[] row = new View[1];
		// Builds row 0 fresh on each poll and keeps it in row[0], so the next wait reads the same
		// view while its answer loads.
		waitUntil(() -> adapter.getCount() > 0 && said.equals(text((row[0] = adapter.getView(0, null, rows)).findViewById(R.id.questioncontent))));
		waitUntil(() -> text(row[0].findViewById(R.id.answercontent)).equals("已记录，下个版本加上"));
		assertEquals("客服", text(row[0].findViewById(R.id.textView9)));

		// The send emptied the box, so a second send is refused before any request is made.
		screen.findViewById(R.id.btn_send).performClick();
		assertEquals("内容不能为空", lastToast());

		// A pull (the state it leaves, then its listener) that gets no answer in time stops refreshing.
		synchronized (server) {
			// setRefreshing(false) turns on the refreshing state without scrolling; the argument
			// is the scroll flag. While this block holds the server's lock, 5.5 s pass with no
			// reply.
			list.setRefreshing(false);
			refresh.onPullDownToRefresh(list);
			try {
				Thread.sleep(5500);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		waitUntil(() -> !list.isRefreshing());

		// Signed out: the server refuses the post, and the text stays.
		Sp.getInstance().clearUser();
		FeedBackActivity out = start(FeedBackActivity.class);
		((TextView) out.findViewById(R.id.fankui_content)).setText("再提一条");
		out.findViewById(R.id.btn_send).performClick();
		waitUntil(() -> "请先登录".equals(lastToast()));
		assertEquals("再提一条", text(out.findViewById(R.id.fankui_content)));
	}

	@Test
	public void aFeedbackRowShowsOnlyTheAnswerOfTheQuestionItNowShows() {
		Acc me = acc("反馈人");
		Question answered = as(me, HttpMethod.POST, URLs.getAskQuestion("2"), "content", "反馈一").getData().getQuestion();
		Question open = as(me, HttpMethod.POST, URLs.getAskQuestion("2"), "content", "反馈二").getData().getQuestion();
		as(acc("客服"), HttpMethod.POST, URLs.getInputAnswer(answered.getId()), "content", "答复一");
		use(me);
		FeedBackActivity screen = start(FeedBackActivity.class);
		ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
		// Uses a fresh adapter over two known questions: the one at 0 has an answer, the one at 1
		// never gets one.
		FeedBackAdapter adapter = new FeedBackAdapter(screen, Arrays.asList(answered, open));
		View row = adapter.getView(0, null, rows);
		waitUntil(() -> text(row.findViewById(R.id.answercontent)).equals("答复一"));
		// Scrolled so the row shows the question without answers, once after and once before
		// the first question's answer came.
		adapter.getView(1, row, rows);
		settle();
		assertEquals("反馈二", text(row.findViewById(R.id.questioncontent)));
		assertEquals("", text(row.findViewById(R.id.answercontent)));
		// The row built for position 0 is rebound to position 1 while its answer lookup may still
		// be pending. The late answer must not appear on it.
		View early = adapter.getView(1, adapter.getView(0, null, rows), rows);
		settle();
		assertEquals("", text(early.findViewById(R.id.answercontent)));
		assertEquals("", text(early.findViewById(R.id.textView9)));
	}

	@Test
	public void anItemTimeCountsAllItsDays() {
		// Formats a time exactly 45 days ago. The long literal keeps 45 × 86 400 000 = 3 888 000
		// 000 ms from overflowing int. Across a month end the count has to stay 45.
		String created = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - 45L * 24 * 3600 * 1000));
		assertEquals("45天前", TimeUtil.getCreateTime(created));
	}

	@Test
	public void theMainScreenShowsTheServersHotMessageAndOffersANewVersionOnce() {
		server.cfg.setProperty("hot_message", "期中考试加油");
		// With VERSION_UPDATE true, the main screen offers the server's newer version once.
		Sp.getInstance().save("VERSION_UPDATE", true);
		FirstPageActivity first = start(FirstPageActivity.class);
		// The hot message loads from the server first. The popup then shows and hides by itself on
		// the looper clock, so runUntil is used.
		waitUntil(() -> ReflectionHelpers.getField(first, "hotMessage") != null);
		runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(note.isShowing());
		assertEquals("期中考试加油", text(note.getContentView().findViewById(R.id.notetextview)));
		runUntil(() -> !note.isShowing());

		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		assertEquals("最新版本1.0.1", text(offer.findViewById(R.id.title)));
		// Cancelling clears VERSION_UPDATE, so the next main screen opens no dialog.
		offer.findViewById(R.id.version_cancel).performClick();
		assertFalse(offer.isShowing());
		assertFalse(Sp.getInstance().getBoolean("VERSION_UPDATE"));
		int shown = ShadowDialog.getShownDialogs().size();
		start(FirstPageActivity.class);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// Setting the flag again while the server has a newer version brings the offer back.
		installed("1.9");
		server.cfg.setProperty("app.version", "1.10");
		Sp.getInstance().save("VERSION_UPDATE", true);
		start(FirstPageActivity.class);
		waitUntil(() -> ShadowDialog.getShownDialogs().size() == shown + 1);
		assertEquals("最新版本1.10", text(ShadowDialog.getLatestDialog().findViewById(R.id.title)));
	}

	@Test
	public void signingInFromTheMenuBeforeTheUserIsLoadedWorksAndARefusalIsNotCalledSuccess() {
		Acc me = use(acc("签到人"));
		// With no stored user, the screen has to load the user before the sign-in can be sent; the
		// tap is made while the server is held.
		Sp.getInstance().save("USER", null);
		// The server holds its answers until the tap is made.
		synchronized (server) {
			FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
			ReflectionHelpers.<View>getField(first, "qiandaoView").performClick();
		}
		waitUntil(() -> "已签到,您已获得60鸟蛋".equals(lastToast()));
		assertTrue(current(me).isHas_signined_today_app());

		// A second screen still holds the user as loaded before today's sign-in.
		Sp.getInstance().save("USER", me.user);
		int toasts = ShadowToast.shownToastCount();
		synchronized (server) {
			FirstPageActivity again = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
			ReflectionHelpers.<View>getField(again, "qiandaoView").performClick();
		}
		// The server refuses a second sign-in on the same day, and no toast at all may follow it.
		settle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void theStudyStarsPageListsTheUsersWithMostAcceptedAnswers() {
		// The nickname gets a number from nanoTime, so this star's line cannot match stars that
		// other tests made.
		Acc asker = acc("出题人"), star = acc("学神" + System.nanoTime() % 100000);
		// Gives the star three accepted answers; the page line checks a count of 3 and experience
		// of 36.
		for (int i = 0; i < 3; i++) {
			String q = as(asker, HttpMethod.POST, URLs.getAskQuestion("0"), "content", "第" + i + "题").getData().getQuestion().getId();
			as(star, HttpMethod.POST, URLs.getInputAnswer(q), "content", "解答");
			String a = as(asker, HttpMethod.GET, URLs.getAnswersByQuestionId(q)).getData().getAnswers().get(0).getId();
			as(asker, HttpMethod.POST, URLs.getCaiNa(a));
		}
		start(FirstPageActivity.class).findViewById(R.id.gamehelp).performClick();
		HuoDongActivity screen = follow(HuoDongActivity.class);
		String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.host() + "/mobile/xueshen", url);
		assertTrue(fetch(url).contains("<li>" + star.user.getNickname() + " ：被采纳 3 个，经验值 36</li>"));
	}

	@Test
	public void theMonthlyReportPageIsMadeFromTheUsersMonth() {
		Acc me = acc("月报人");
		// One sign-in and one question with no reward. A new account's 100 eggs plus the 60 from
		// signing in, as the sign-in toast above says, give the 160 on the page.
		as(me, HttpMethod.POST, URLs.signUrl());
		as(me, HttpMethod.POST, URLs.getAskQuestion("0"), "content", "月考题");
		GatherActivity screen = start(GatherActivity.class);
		String url = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(server.host() + "/mobile/users/" + me.user.getId() + "/monthly_share", url);
		String page = fetch(url);
		assertTrue(page.contains("<li>提问 1 个</li><li>回答 0 个</li><li>被采纳 0 个</li><li>签到 1 天</li><li>鸟蛋 160 个</li>"));
	}
}
