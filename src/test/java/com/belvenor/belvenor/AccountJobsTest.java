/*
 * Drives the account screens end to end under Robolectric against the stub server. The test types
 * into fields and clicks views of the real activities, then checks both the session stored in Sp
 * and what the server reports through current() or a fresh login attempt. Activities are not
 * chained by the framework: awaitStarted takes the intent the app started, and the test starts
 * that activity itself with start. SMS codes come from StubServer, and some setup, such as
 * creating a friend or binding an email, goes through direct calls on the app's executer instead
 * of the screens.
 */
package com.belvenor.belvenor;

import static com.belvenor.libs.httputils.HttpMethod.GET;
import static com.belvenor.libs.httputils.HttpMethod.POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenor.AppTestBase;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.network.URLs;
import com.belvenor.stub.StubServer;
import com.belvenor.util.EncryptUtil;
import com.belvenor.util.Sp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account jobs: register, log in, third-party sign-in, password, profile, binding, daily sign-in. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * Running both before and after means each test begins and ends with no stored session and no
	 * registered broadcast listeners. One test's user or listeners therefore can't leak into the
	 * next.
	 */
	@Before
	@After
	public void noSessionNorListeners() {
		Sp.getInstance().clearUser();
		BroadCaseUtil.getBroadCaseUtils().interfaces.clear();
	}

	/**
	 * Sets the text directly, with no key events, so only text-change logic reacts.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** A view of the dialog shown last, or null while none with that view shows. */
	static View inDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; checking isShowing keeps a stale dialog's
		// views from being clicked.
		return d == null || !d.isShowing() ? null : d.findViewById(id);
	}

	/** The next activity the app starts, waiting for it. */
	static Intent awaitStarted(Class<?> expected) {
		Intent[] got = new Intent[1];
		// nextStarted removes the intent from Robolectric's queue, so the assignment keeps the one
		// that ended the wait. Calling nextStarted again would return the next intent, or null.
		waitUntil(() -> (got[0] = nextStarted()) != null);
		assertEquals(expected.getName(), got[0].getComponent().getClassName());
		return got[0];
	}

	/** Opens FirstPageActivity's menu (user header, coins, sign-in row) and returns its view. */
	static View menu(FirstPageActivity a) {
		click(a, R.id.settings_main);
		// The menu is a popup window, so its views come from the application's latest popup rather
		// than from the activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static String newMobile() {
		// Builds "139" plus eight zero-padded digits taken from the clock in microseconds. For
		// example, nanoTime 123456789012345 becomes 123456789012, then 56789012, then
		// "13956789012": eleven digits starting with 1, which checkMobile accepts.
		return String.format("139%08d", System.nanoTime() / 1000 % 100000000);
	}

	static User current() {
		return call(GET, URLs.getCurrent(), null).getData().getUser();
	}

	/** Asks the server for an SMS code, signed as the app signs it, and returns the code. */
	static String smsCode(String mobile) {
		String epoch = "" + System.currentTimeMillis() / 1000;
		// Fields are joined in name order with no separators, with the epoch in whole seconds. The
		// joined text then goes through SHA-1 and then SHA-256 twice.
		String text = "epoch=" + epoch + "mobile=" + mobile + "psk_id=v1rand=5" + URLs.getMessageAdd();
		String sig = EncryptUtil.Encrypt(EncryptUtil.Encrypt(EncryptUtil.Encrypt(text, "SHA-1"), "SHA-256"), "SHA-256");
		call(POST, URLs.sendMessage(), params("mobile", mobile, "epoch", epoch, "psk_id", "v1", "rand", "5", "sig", sig));
		// The code is read back from the stub server, so no phone is needed.
		return StubServer.lastSmsCode(mobile);
	}

	/** A new user, signed in, who can also log in with this mobile and password. */
	static User mobileUser(String nickname, String mobile, String password) {
		loginNewUser(nickname);
		// loginNewUser has just stored the new user's token, so the bind is made while that user
		// is signed in; the user returned is the bound one.
		return call(POST, URLs.getBindMobile(), params("mobile", mobile, "code", smsCode(mobile), "password", password)).getData().getUser();
	}

	/** The server's refusal of this login, or "" when it logs in. */
	static String loginRefusal(String provider, String identifier, String secret) {
		try {
			// call turns a reply it can't parse as success into an AssertionError carrying the
			// server's message, so that message is the refusal text, for example "账号或密码错误".
			call(POST, URLs.getLoginURL(), params("provider", provider, "identifier", identifier, "secret", secret));
			return "";
		} catch (AssertionError e) {
			return e.getMessage();
		}
	}

	/** The body of an HTTP GET of this URL, which must answer 200. */
	static byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Uses a plain connection outside the app, and fails the test on any status but 200 before
		// reading the body.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void registerWithMobileThenInviteCodeAndStarterTasksLeadToTheMainScreen() {
		// The friend is created directly so that its invite code and token are at hand later.
		Status friend = call(POST, URLs.getRegisterURL(), params("identifier", "f" + System.nanoTime(), "secret", "s", "provider", "qq_connect", "nickname", "friend"));
		Login login = start(Login.class);
		click(login, R.id.btn_register);
		RegisterActivity reg = start(RegisterActivity.class, awaitStarted(RegisterActivity.class));
		String mobile = newMobile();
		type(reg, R.id.input_shoujihao, mobile);
		click(reg, R.id.click);
		// Clicking the code button only sends the request; the code exists once the stub server
		// has recorded it.
		waitUntil(() -> StubServer.lastSmsCode(mobile) != null);
		type(reg, R.id.yanzhengma, StubServer.lastSmsCode(mobile));
		type(reg, R.id.input_mima, "pw1234");
		type(reg, R.id.input_mima_, "pw1234");
		click(reg, R.id.register);
		Intent toInvite = awaitStarted(InvitationCodeActivity.class);
		assertTrue(Sp.getInstance().getBoolean("IS_LOGIN"));
		User me = (User) Sp.getInstance().getSerializable("USER");
		assertEquals(mobile, me.getMobile());
		assertEquals(me.getId(), current().getId());
		// The new mobile and password must log in at once, with no further step.
		assertEquals("", loginRefusal("mobile", mobile, "pw1234"));

		InvitationCodeActivity invite = start(InvitationCodeActivity.class, toInvite);
		type(invite, R.id.invitationcode, friend.getData().getUser().getInvite_code());
		click(invite, R.id.btn_sendinvitecode);
		// Button2 of a showing dialog is the sign that the invite code was handled.
		waitUntil(() -> inDialog(R.id.button2) != null);
		String myToken = Sp.getInstance().getString("TOKEN");
		// The token is swapped so that current() answers as the friend, whose coins must have
		// grown by invite.coins from the stub's config. It is then restored so the remaining steps
		// run as the new user.
		Sp.getInstance().save("TOKEN", friend.getData().getToken().getToken());
		assertEquals(friend.getData().getUser().getCoin() + Integer.parseInt(server.cfg.getProperty("invite.coins")), current().getCoin());
		Sp.getInstance().save("TOKEN", myToken);
		inDialog(R.id.button2).performClick();
		Intent toTasks = awaitStarted(NewWorkActivity.class);

		// Signing in before the task screen opens means text6 must show 已完成 with button2 disabled,
		// while text3 must not show 已完成.
		call(POST, URLs.signUrl(), null);
		NewWorkActivity tasks = start(NewWorkActivity.class, toTasks);
		waitUntil(() -> "已完成".equals(text(tasks, R.id.text6)));
		assertFalse(tasks.findViewById(R.id.button2).isEnabled());
		assertNotEquals("已完成", text(tasks, R.id.text3));
		click(tasks, R.id.button1);
		Intent toMain = awaitStarted(FirstPageActivity.class);
		assertEquals(0, toMain.getIntExtra("type", -1));
		// Exactly one activity was started by button1.
		assertNull(nextStarted());
		FirstPageActivity main = start(FirstPageActivity.class, toMain);
		assertEquals(me.getNickname(), text(menu(main), R.id.nickname));
	}

	@Test
	public void registerRefusesBadFieldsAndAWrongCode() {
		RegisterActivity reg = start(RegisterActivity.class);
		type(reg, R.id.input_shoujihao, "12345");
		click(reg, R.id.click);
		// "12345" fails the mobile check, so no code is requested.
		assertEquals("手机号码不符合规范", lastToast());
		type(reg, R.id.input_mima, "a");
		type(reg, R.id.input_mima_, "b");
		type(reg, R.id.yanzhengma, "x1");
		click(reg, R.id.register);
		for (String refusal : new String[] {"手机号码不符合规范", "密码输入不一致", "验证码输入不正确"}) {
			// showedToast looks at every toast shown, not only the last, so all three refusals
			// from the one click are checked regardless of order.
			assertTrue(refusal, ShadowToast.showedToast(refusal));
		}
		String mobile = newMobile();
		type(reg, R.id.input_shoujihao, mobile);
		click(reg, R.id.click);
		waitUntil(() -> StubServer.lastSmsCode(mobile) != null);
		type(reg, R.id.input_mima_, "a");
		// Picks a code that surely differs from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(reg, R.id.yanzhengma, StubServer.lastSmsCode(mobile).equals("000000") ? "111111" : "000000");
		click(reg, R.id.register);
		waitUntil(() -> "验证码不正确".equals(lastToast()));
		assertNull(nextStarted());
		// A refused code must start nothing and store no session.
		assertFalse(Sp.getInstance().getBoolean("IS_LOGIN"));
	}

	@Test
	public void logInWithMobileOrEmailStoresTheSessionAndTheMainScreenShowsTheUser() {
		String mobile = newMobile();
		User made = mobileUser("mob", mobile, "pw1");
		String email = "u" + System.nanoTime() + "@x.cn";
		// The email is bound while the mobile user is still signed in, so both accounts log in
		// with "pw1".
		call(POST, URLs.getBindEmail(), params("email", email));
		for (String account : new String[] {mobile, email}) {
			Sp.getInstance().clearUser();
			Login login = start(Login.class);
			type(login, R.id.input_user, account);
			type(login, R.id.input_pwd, "pw1");
			click(login, R.id.btn_login);
			Intent toMain = awaitStarted(FirstPageActivity.class);
			// A successful login finishes the Login screen itself.
			assertTrue(login.isFinishing());
			assertTrue(Sp.getInstance().getBoolean("IS_LOGIN"));
			assertEquals(made.getId(), ((User) Sp.getInstance().getSerializable("USER")).getId());
			assertEquals(made.getId(), current().getId());
			View menu = menu(start(FirstPageActivity.class, toMain));
			assertEquals("mob", text(menu, R.id.nickname));
			// The coin row shows "鸟蛋 " followed by the user's coins.
			assertEquals("鸟蛋 " + made.getCoin(), text(menu, R.id.niaozuan));
		}
	}

	@Test
	public void loginRefusesEmptyOrMalformedAccountsAndAWrongPassword() {
		String mobile = newMobile();
		mobileUser("r", mobile, "right");
		Sp.getInstance().clearUser();
		Login login = start(Login.class);
		// Each row holds the account, the password and the toast expected for them.
		String[][] cases = {{"", "right", "用户名不能为空"}, {mobile, "", "密码不能为空"}, {"abc", "right", "您输入的用户名不符合规范"},
				{mobile, "wrong", "账号或密码错误"}};
		for (String[] c : cases) {
			type(login, R.id.input_user, c[0]);
			type(login, R.id.input_pwd, c[1]);
			click(login, R.id.btn_login);
			// Consecutive expected toasts all differ, so the previous case's toast can never
			// satisfy this wait.
			waitUntil(() -> c[2].equals(lastToast()));
			assertNull(nextStarted());
			assertFalse(Sp.getInstance().getBoolean("IS_LOGIN"));
		}
	}

	@Test
	public void weiboAndQqSignInRegisterTheIdentityOnceAndThenLogItIn() {
		click(start(Login.class), R.id.btn_weibo);
		// The first sign-in with an identity goes to the invitation screen, with the nickname and
		// gender the stubbed sign-in provides.
		awaitStarted(InvitationCodeActivity.class);
		User weibo = (User) Sp.getInstance().getSerializable("USER");
		assertEquals("SinaWeibo", weibo.getNickname());
		assertEquals(1, weibo.getGender());
		assertEquals(weibo.getId(), current().getId());

		Sp.getInstance().clearUser();
		click(start(Login.class), R.id.btn_weibo);
		// The same identity a second time goes straight to the main screen as the same user.
		awaitStarted(FirstPageActivity.class);
		assertEquals(weibo.getId(), ((User) Sp.getInstance().getSerializable("USER")).getId());

		Sp.getInstance().clearUser();
		click(start(Login.class), R.id.btn_qq);
		waitUntil(() -> Sp.getInstance().getBoolean("IS_LOGIN"));
		User qq = current();
		assertEquals("QZone", qq.getNickname());
		// A QQ sign-in makes a different user from the Weibo one.
		assertNotEquals(weibo.getId(), qq.getId());
	}

	@Test
	public void forgottenPasswordOpensTheServersResetPage() throws Exception {
		click(start(Login.class), R.id.btn_wj_pwd);
		FindBackPassworldActivity find = start(FindBackPassworldActivity.class, awaitStarted(FindBackPassworldActivity.class));
		String url = shadowOf((WebView) find.findViewById(R.id.webview)).getLastLoadedUrl();
		// The reset page is expected on the stub host; the page is then fetched to check it has a
		// password field.
		assertEquals(server.host() + "/mobile/reset_password", url);
		String page = new String(fetch(url), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("找回密码") && page.contains("name='password'"));
	}

	@Test
	public void changePasswordFromSettingsChecksTheOldOneAndThenOnlyTheNewOneLogsIn() {
		String mobile = newMobile();
		mobileUser("cp", mobile, "old1");
		click(start(SettingsActivity.class), R.id.btn_changepassword);
		ChangPassActivity change = start(ChangPassActivity.class, awaitStarted(ChangPassActivity.class));
		// Each row holds old, new and repeated passwords: a wrong old one, mismatched new ones,
		// then a valid change.
		String[][] tries = {{"wrong", "new1", "new1"}, {"old1", "new1", "new2"}, {"old1", "new1", "new1"}};
		for (String[] t : tries) {
			type(change, R.id.input_old, t[0]);
			type(change, R.id.input_new, t[1]);
			type(change, R.id.input_new_, t[2]);
			click(change, R.id.button1);
			// Lets the reply to each try arrive before it is checked, so the next try starts from
			// a settled screen.
			settle();
			if (t[0].equals("wrong")) {
				waitUntil(() -> "原密码不正确".equals(lastToast()));
			} else if (!t[1].equals(t[2])) {
				assertEquals("密码不一致", ((EditText) change.findViewById(R.id.input_new_)).getError().toString());
				// A mismatch is shown as an error on the field and nothing is sent, so the old
				// password still works.
				assertEquals("", loginRefusal("mobile", mobile, "old1"));
			}
		}
		// Only the valid try finishes the screen.
		waitUntil(change::isFinishing);
		assertEquals("密码修改成功", lastToast());
		assertEquals("账号或密码错误", loginRefusal("mobile", mobile, "old1"));
		assertEquals("", loginRefusal("mobile", mobile, "new1"));
	}

	@Test
	public void profileEditsAndAPickedAvatarPhotoAreSavedOnTheServerAndLogOutClearsTheUser() throws Exception {
		loginNewUser("prof");
		Home home = start(Home.class);
		assertEquals("prof", text(home, R.id.nickname));
		type(home, R.id.nickname, "小明");
		type(home, R.id.address, "北京");
		type(home, R.id.introduction, "爱数学");
		type(home, R.id.schoolname, "一中");
		type(home, R.id.classname, "初二");
		click(home, R.id.gender);
		// Choosing female is later expected to be stored as gender 2.
		inDialog(R.id.select_gender_female).performClick();

		click(home, R.id.icon_head);
		inDialog(R.id.select_pic_1).performClick();
		// Choosing the picture option starts a content picker, whose result is fed back by hand.
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		BufferedImage png = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// A 40x30 RGB image with its top-left pixel red, so the uploaded avatar can be recognised
		// by its size and that pixel.
		png.setRGB(0, 0, 0xff0000);
		ImageIO.write(png, "png", photo);
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = nextStarted();
		// The picked Uri must be handed on to a crop request, whose result carries the bitmap in
		// the "data" extra.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath())));

		click(home, R.id.btn_ok);
		// The edits go out only after the confirm dialog's OK.
		inDialog(R.id.btn_normal_ok).performClick();
		waitUntil(() -> "更新成功！！".equals(lastToast()));
		// Both the stored user and the server's copy must hold every edit.
		for (User u : new User[] {(User) Sp.getInstance().getSerializable("USER"), current()}) {
			assertEquals("小明|北京|爱数学|一中|初二|2", u.getNickname() + "|" + u.getLocation() + "|" + u.getIntroduction() + "|"
					+ u.getSchool() + "|" + u.getGrade() + "|" + u.getGender());
			byte[] avatar = fetch(u.getAvatar_url());
			Bitmap b = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
			// TYPE_INT_RGB reads back as opaque, so the red pixel 0xff0000 comes back as ffff0000.
			assertEquals("40x30 ffff0000", b.getWidth() + "x" + b.getHeight() + " " + Integer.toHexString(b.getPixel(0, 0)));
		}

		click(home, R.id.view_exit);
		inDialog(R.id.exit).performClick();
		assertTrue(home.isFinishing());
		assertFalse(Sp.getInstance().getBoolean("IS_LOGIN"));
		assertNull(Sp.getInstance().getSerializable("USER"));
		// Logging out must clear the flag, the user and the token.
		assertEquals("", Sp.getInstance().getString("TOKEN"));
	}

	@Test
	public void aCancelledGenderAndAvatarAreNotSentWithALaterEdit() throws Exception {
		loginNewUser("undo");
		Home home = start(Home.class);
		String avatar = current().getAvatar_url();
		click(home, R.id.gender);
		inDialog(R.id.select_gender_female).performClick();
		click(home, R.id.icon_head);
		inDialog(R.id.select_pic_1).performClick();
		Intent pick = nextStarted();
		File photo = File.createTempFile("photo", ".png");
		photo.deleteOnExit();
		ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath())));
		click(home, R.id.btn_ok);
		// Cancelling the confirm dialog must restore the gender label, so the female choice is
		// dropped.
		inDialog(R.id.btn_normal_cancel).performClick();
		assertEquals("男", text(home, R.id.gender));

		type(home, R.id.nickname, "撤销");
		click(home, R.id.btn_ok);
		inDialog(R.id.btn_normal_ok).performClick();
		waitUntil(() -> "更新成功！！".equals(lastToast()));
		User u = current();
		// The later save must send only the nickname: gender stays 1 and the avatar stays the one
		// from before the cancelled pick.
		assertEquals("撤销|1|" + avatar, u.getNickname() + "|" + u.getGender() + "|" + u.getAvatar_url());
	}

	@Test
	public void bindEmailAndMobileFromHomeAndTheRefreshedUserShows() {
		loginNewUser("bind");
		Home home = start(Home.class);
		String email = "b" + System.nanoTime() + "@x.cn", mobile = newMobile();
		click(home, R.id.bindemail);
		BindMobileActivity bind = start(BindMobileActivity.class, awaitStarted(BindMobileActivity.class));
		type(bind, R.id.editText, email);
		type(bind, R.id.inputpassword, "pw9");
		type(bind, R.id.inputpassword_ok, "pw9");
		click(bind, R.id.button4);
		// Home's email label refreshes once the bind screen finishes; the email bind needs no
		// code.
		waitUntil(() -> email.equals(text(home, R.id.email)));
		assertTrue(bind.isFinishing());
		assertTrue(((User) Sp.getInstance().getSerializable("USER")).isHas_auth_email());

		click(home, R.id.bindmobile);
		BindMobileActivity bindMobile = start(BindMobileActivity.class, awaitStarted(BindMobileActivity.class));
		type(bindMobile, R.id.editText, mobile);
		// textView13 requests the code and textView12 takes it.
		click(bindMobile, R.id.textView13);
		waitUntil(() -> StubServer.lastSmsCode(mobile) != null);
		type(bindMobile, R.id.textView12, StubServer.lastSmsCode(mobile));
		type(bindMobile, R.id.inputpassword, "pw9");
		type(bindMobile, R.id.inputpassword_ok, "pw9");
		click(bindMobile, R.id.button4);
		waitUntil(() -> mobile.equals(text(home, R.id.mobilecode)));
		assertEquals(mobile, ((User) Sp.getInstance().getSerializable("USER")).getMobile());
		assertEquals("", loginRefusal("mobile", mobile, "pw9"));
		// After both binds, the mobile and the email each log in with "pw9".
		assertEquals("", loginRefusal("email", email, "pw9"));
	}

	@Test
	public void bindRefusesABadEmailMismatchedPasswordsAndAWrongCode() {
		loginNewUser("bindrules");
		// The "type" extra chooses the email or the mobile form of the bind screen.
		Intent asEmail = new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class).putExtra("type", "email");
		BindMobileActivity email = start(BindMobileActivity.class, asEmail);
		type(email, R.id.editText, "not-an-email");
		click(email, R.id.button4);
		// Checked right after the click with no wait, so this refusal happens before any request.
		assertEquals("邮箱地址不符合规范", lastToast());

		Intent asMobile = new Intent(RuntimeEnvironment.getApplication(), BindMobileActivity.class).putExtra("type", "mobile");
		BindMobileActivity bind = start(BindMobileActivity.class, asMobile);
		String mobile = newMobile();
		type(bind, R.id.editText, mobile);
		click(bind, R.id.textView13);
		waitUntil(() -> StubServer.lastSmsCode(mobile) != null);
		type(bind, R.id.textView12, StubServer.lastSmsCode(mobile));
		type(bind, R.id.inputpassword, "a");
		type(bind, R.id.inputpassword_ok, "b");
		click(bind, R.id.button4);
		assertEquals("密码输入不一致", lastToast());
		type(bind, R.id.inputpassword_ok, "a");
		// Passwords now match, so only the wrong code can be refused, and that comes back from the
		// server.
		type(bind, R.id.textView12, StubServer.lastSmsCode(mobile).equals("000000") ? "111111" : "000000");
		click(bind, R.id.button4);
		waitUntil(() -> "验证码不正确".equals(lastToast()));
		assertFalse(email.isFinishing() || bind.isFinishing());
		User me = current();
		// Both fields are empty strings, since null would show as "null"; so nothing was bound.
		assertEquals("", me.getEmail() + me.getMobile());
	}

	@Test
	public void dailySignInOnTheMainScreenAddsCoinsOnceAndShowsTheSignedState() {
		User me = loginNewUser("sign");
		FirstPageActivity main = start(FirstPageActivity.class);
		View menu = menu(main);
		assertNotEquals("已签到", text(menu, R.id.qiandaotext));
		menu.findViewById(R.id.qiandao).performClick();
		// The expected coins are the user's starting coins plus signin.coins from the stub's
		// config.
		String coins = "鸟蛋 " + (me.getCoin() + Integer.parseInt(server.cfg.getProperty("signin.coins")));
		waitUntil(() -> coins.equals(text(menu, R.id.niaozuan)));
		assertEquals("已签到", text(menu, R.id.qiandaotext));
		menu.findViewById(R.id.qiandao).performClick();
		settle();
		// A second sign-in the same day must not add coins.
		assertEquals(coins, "鸟蛋 " + current().getCoin());

		View later = menu(start(FirstPageActivity.class));
		// A new main screen must load the signed state and the coins from the server.
		waitUntil(() -> "已签到".equals(text(later, R.id.qiandaotext)));
		assertEquals(coins, text(later, R.id.niaozuan));
	}

	@Test
	public void loggedOutAccountEntriesLeadToLoginOrRegister() {
		FirstPageActivity main = start(FirstPageActivity.class);
		View menu = menu(main);
		assertEquals("点击登录", text(menu, R.id.nickname));
		menu.findViewById(R.id.qiandao).performClick();
		// Signing in while logged out shows the unLogin dialog instead of sending a request.
		assertTrue(main.unLogin.isShowing());
		main.unLogin.findViewById(R.id.button2).performClick();
		awaitStarted(Login.class);
		click(start(SettingsActivity.class), R.id.btn_changepassword);
		// Logged out, both password change and charge_card lead to registration.
		awaitStarted(RegisterActivity.class);
		click(start(SettingsActivity.class), R.id.charge_card);
		awaitStarted(RegisterActivity.class);

		click(start(Login.class), R.id.btn_register);
		RegisterActivity reg = start(RegisterActivity.class, awaitStarted(RegisterActivity.class));
		click(reg, R.id.login);
		assertTrue(reg.isFinishing());
		// Register's login link finishes Register and forwards the result, so Login's result
		// reaches whoever opened Register.
		assertTrue("Login's result must reach register's caller", (awaitStarted(Login.class).getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
	}
}
