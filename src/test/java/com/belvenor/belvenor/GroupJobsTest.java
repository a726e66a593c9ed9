/*
 * Robolectric tests drive the study-group screens against the stub server in `server`, and check
 * each outcome both on screen and in what the server then returns. The screens covered are my and
 * hot groups with search, joining, the group page with paged questions, the details screen, the
 * full member list and group creation. Each test signs in fresh users through the inherited
 * `loginNewUser`, builds its groups with `newGroup`, and reads the server's view back through
 * `group` and `members`. `signIn` switches back to an earlier user by restoring its saved token.
 * Titles carry a `key()` value, so that a keyword search in one test finds only that test's group.
 */
package com.belvenor.belvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.belvenor.AppTestBase;
import com.belvenor.beans.Group;
import com.belvenor.beans.GroupUser;
import com.belvenor.beans.Question;
import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.interfaceutil.BroadCaseUtil;
import com.belvenor.interfaceutil.Type;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.URLs;
import com.belvenor.stub.StubServer;
import com.belvenor.util.Sp;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import cn.sharesdk.framework.Platform;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The details screen needs a phone's height to show its member grid. */
@Config(qualifiers = "w360dp-h780dp")
public class GroupJobsTest extends AppTestBase {

	/**
	 * Runs before every test. A `Type.mine` broadcast in one test therefore reaches only that
	 * test's screens. The last test, which expects the registry to be empty after its screen is
	 * destroyed, also depends on starting from an empty registry.
	 */
	@Before
	public void forgetOldListeners() {
		// fragments and screens of earlier tests stay registered in the process-wide registry
		BroadCaseUtil.getBroadCaseUtils().interfaces.clear();
	}

	// ---- helpers

	/** A group made by the signed-in user through the server. */
	private static Group newGroup(String title, boolean priv, String tags) {
		// The group is created by whoever is signed in at the moment, so callers sign in as the
		// intended owner first. `is_private` is sent as "1" or "0". `tags` is one comma-separated
		// string; "数学,物理" comes back as the two tag views that the group page test reads.
		Status s = call(HttpMethod.POST, URLs.getNewTeam(),
				params("title", title, "introduction", "简介" + title, "tag", tags, "is_private", priv ? "1" : "0"));
		// Tests of private groups read the password from this returned group and later type it
		// into join dialogs.
		return s.getData().getGroup();
	}

	/** The group as the signed-in user sees it. */
	private static Group group(int id) {
		// Asked of the server on each call, so that assertions such as `isIs_joined()` see the
		// state after a UI action and not a copy held by a screen.
		return call(HttpMethod.GET, URLs.getMyGroupById(id), null).getData().getGroup();
	}

	/**
	 * Used to confirm joins, quits and removals on the server side, independent of what a grid
	 * shows.
	 */
	private static List<GroupUser> members(int id) {
		return call(HttpMethod.GET, URLs.getUsersByGroupId(id), null).getData().getGroup_users();
	}

	/**
	 * The new user stays signed in when this returns. Callers that go on as the owner must save
	 * its token beforehand and call `signIn`. A join must answer status "0". Tests of public
	 * groups pass "" as the password.
	 */
	private static User joiner(String name, Group g, String password) {
		User u = loginNewUser(name);
		assertEquals("0", call(HttpMethod.POST, URLs.getJoinGroupUrl(g.getId()), params("password", password)).getStatus());
		return u;
	}

	/**
	 * Writes the same three keys that a login leaves behind, so a later request runs as `u`
	 * without a new login. The token must be the one read right after that user's login.
	 */
	private static void signIn(User u, String token) {
		Sp.getInstance().save("TOKEN", token);
		Sp.getInstance().save("USER", u);
		Sp.getInstance().save("IS_LOGIN", true);
	}

	private static String key() {
		// Takes microseconds modulo a million as six digits. For example, nanoTime 123456789012345
		// gives 123456789012 µs, then 789012, so the result is "k789012".
		return String.format("k%06d", System.nanoTime() / 1000 % 1000000);
	}

	private static Dialog dialog() {
		// Callers use this right after the click that should open a dialog, so it returns that new
		// dialog.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog d, int id) {
		// A click on a dialog that is already dismissed fails here, instead of quietly running a
		// listener on a hidden view.
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View row(AdapterView<?> list, int position) {
		// Builds a fresh row from the adapter instead of reading a laid-out child, so it works for
		// positions that are off screen. Clicks on the row's children run whatever the adapter
		// wires up in `getView`. The position counts header rows where a list has them; this is
		// why the first question is at position 1 and the twelfth at 12.
		return list.getAdapter().getView(position, null, list);
	}

	private static int count(AdapterView<?> list) {
		ListAdapter a = (ListAdapter) list.getAdapter();
		// Counts data rows only. A list with headers or footers hands out a
		// `HeaderViewListAdapter`, whose own count would include them.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, Class<?> type, String name) {
		try {
			// `getDeclaredField` does not search superclasses, so `type` must be the class that
			// declares the field. `mOnRefreshListener2`, for example, is read through
			// `PullToRefreshBase` and not through the list subclass.
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// Turns reflection failures into a test failure, so callers need no checked-exception
			// handling.
			throw new AssertionError(e);
		}
	}

	/** A real small picture, as a camera or the gallery hands it over. */
	private static Uri picture() throws Exception {
		// The nanoTime suffix gives each call its own file in the cache directory.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		// Writes a 60×40 solid-blue PNG, so that the crop code downstream gets a real image it can
		// decode.
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}

	private static Intent detailsIntent(Group g, boolean admin) {
		// Opens the details screen directly, without the group page. The admin flag is whatever
		// the test chooses, not anything derived from the group.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupNumberActivity.class);
		i.putExtra("GroupInfo", g);
		i.putExtra("is_admin", admin);
		return i;
	}

	// ---- 1. my groups, hot groups, search

	@Test
	public void myGroupsHotGroupsAndKeywordSearch() {
		// The same key goes into the hot group's title and into the search box, so the search
		// matches that group alone.
		String key = key();
		// The hot group is made by a different user, so the searching user is not in it and its
		// join button has something to do.
		loginNewUser("hot");
		Group hot = newGroup("热" + key, false, "");
		User me = loginNewUser("mine");
		Group mine = newGroup("我的小组", false, "数学");
		XueYouQuanActivity a = start(XueYouQuanActivity.class);

		ListView mineList = a.findViewById(R.id.searchlistview);
		// Waits for the title as well as the count, because the list can hold an earlier reply
		// first.
		waitUntil(() -> count(mineList) == 1 && "我的小组".equals(text(row(mineList, 0), R.id.mine_group_title)));
		View r = row(mineList, 0);
		assertEquals(me.getNickname(), text(r, R.id.mine_group_zuzhang));
		// The leader icon shows because the signed-in user created this group.
		assertEquals(View.VISIBLE, r.findViewById(R.id.icon_zhang).getVisibility());
		mineList.performItemClick(r, 0, 0);
		assertEquals(mine.getId(), ((Group) nextStarted().getSerializableExtra("group")).getId());

		// The hot grid is expected to list exactly the server's groups, in the server's order.
		List<Group> served = call(HttpMethod.GET, URLs.getGroups(), null).getData().getGroups();
		GridView hotGrid = a.findViewById(R.id.gridview);
		List<String> servedTitles = served.stream().map(Group::getTitle).collect(Collectors.toList());
		waitUntil(() -> servedTitles.equals(IntStream.range(0, count(hotGrid))
				.mapToObj(i -> text(row(hotGrid, i), R.id.nickname)).collect(Collectors.toList())));
		hotGrid.performItemClick(row(hotGrid, 0), 0, 0);
		assertEquals(served.get(0).getId(), ((Group) nextStarted().getSerializableExtra("group")).getId());

		// a reload lists the groups once, the cached reply first, then the fresh one
		Group second = newGroup("第二组", false, "");
		// The broadcast makes the screen reload its groups. The newer group is expected at row 0,
		// and a count of 2 shows that the cached and fresh replies were not both appended.
		BroadCaseUtil.getBroadCaseUtils().broadcase(Type.mine, "", "");
		waitUntil(() -> text(row(mineList, 0), R.id.mine_group_title).equals(second.getTitle()));
		assertEquals(2, count(mineList));

		((View) a.findViewById(R.id.radio2)).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.searchbtn).getVisibility());
		a.findViewById(R.id.searchbtn).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText box = pop.findViewById(R.id.btn_search_edittext);
		GridView found = pop.findViewById(R.id.search_group_list);
		box.setText(key);
		// Enter in the box starts the search. There is no separate search button in the popup.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> count(found) == 1);
		assertEquals(hot.getTitle(), text(row(found, 0), R.id.nickname));
		found.performItemClick(row(found, 0), 0, 0);
		assertEquals(hot.getId(), ((Group) nextStarted().getSerializableExtra("group")).getId());
		assertEquals(View.INVISIBLE, pop.findViewById(R.id.emptytext).getVisibility());
		// cancelling a join searches again and lists the result once
		row(found, 0).findViewById(R.id.joinbtn).performClick();
		click(dialog(), R.id.btn_normal_cancel);
		// Waits for the progress dialog to close, so the count below reflects the finished search.
		waitUntil(() -> !a.mProgress.isShowing());
		assertEquals(1, count(found));

		// With a character appended, the key matches no group. The grid should empty and the empty
		// text should show.
		box.setText(key + "无");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> pop.findViewById(R.id.emptytext).getVisibility() == View.VISIBLE);
		assertEquals(0, count(found));
	}

	// ---- 2. join from the lists

	@Test
	public void joinAPublicGroupAtOnceAndAPrivateOneOnlyWithItsPassword() {
		loginNewUser("owner");
		// The public group only makes sure the hot list has a group in it. The test joins
		// whichever group the server lists first.
		newGroup("公开" + key(), false, "");
		Group secret = newGroup("私密" + key(), true, "");
		String password = secret.getPassword();
		User me = loginNewUser("joiner");
		XueYouQuanActivity a = start(XueYouQuanActivity.class);

		GridView hotGrid = a.findViewById(R.id.gridview);
		Group first = call(HttpMethod.GET, URLs.getGroups(), null).getData().getGroups().get(0);
		waitUntil(() -> count(hotGrid) > 0 && first.getTitle().equals(text(row(hotGrid, 0), R.id.nickname)));
		row(hotGrid, 0).findViewById(R.id.joinbtn).performClick();
		// The confirm dialog of a plain join. "已关注" is the success toast.
		click(dialog(), R.id.btn_normal_ok);
		waitUntil(() -> "已关注".equals(lastToast()));
		assertTrue(group(first.getId()).isIs_joined());

		((View) a.findViewById(R.id.radio2)).performClick();
		a.findViewById(R.id.searchbtn).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText box = pop.findViewById(R.id.btn_search_edittext);
		GridView found = pop.findViewById(R.id.search_group_list);
		// The private group is found by typing its numeric id as the keyword.
		box.setText("" + secret.getId());
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitUntil(() -> count(found) == 1);
		row(found, 0).findViewById(R.id.joinbtn).performClick();
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.group_bianma)).setText("000000".equals(password) ? "111111" : "000000");
		click(d, R.id.btn_secret_ok);
		waitUntil(() -> "小组密码不正确".equals(lastToast()));
		assertFalse(group(secret.getId()).isIs_joined());

		// Opens a new password dialog, so `dialog()` returns that one and not the dismissed one.
		row(found, 0).findViewById(R.id.joinbtn).performClick();
		((EditText) dialog().findViewById(R.id.group_bianma)).setText(password);
		click(dialog(), R.id.btn_secret_ok);
		waitUntil(() -> "已关注".equals(lastToast()) && group(secret.getId()).isIs_joined());
		assertTrue(members(secret.getId()).stream().anyMatch(m -> m.getUser().getId().equals(me.getId())));
	}

	// ---- 3. the group page

	private static GroupByIdActivity groupPage(Group g) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GroupByIdActivity.class);
		i.putExtra("group", g);
		// Passes `type` as false and the group under `group`, like the list screens do when they
		// start the page.
		i.putExtra("type", false);
		// the page reloads its group on resume; wait for that, so it can't undo what a test does later
		ActivityController<GroupByIdActivity> c = Robolectric.buildActivity(GroupByIdActivity.class, i).create();
		// Takes the `group` reference right after `onCreate`. The wait below compares by identity,
		// because a reload replaces the object.
		Object before = field(c.get(), GroupByIdActivity.class, "group");
		GroupByIdActivity a = c.start().postCreate(null).resume().visible().get();
		waitUntil(() -> field(a, GroupByIdActivity.class, "group") != before);
		return a;
	}

	@Test
	public void groupPageShowsItsHeaderAndPagesItsQuestions() throws Exception {
		loginNewUser("asker");
		Group g = newGroup("题组" + key(), false, "数学,物理");
		// Twelve questions span two pages of ten, so the pull-up below has a second page to load.
		for (int i = 0; i < 12; i++) {
			call(HttpMethod.POST, URLs.getAskQuestion("" + g.getId()), params("content", "问题" + i));
		}
		loginNewUser("reader");
		GroupByIdActivity a = groupPage(group(g.getId()));
		assertEquals(g.getTitle(), text(a, R.id.groupbyid_title));
		ViewGroup tags = a.findViewById(R.id.tags);
		assertEquals("数学", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals("物理", ((TextView) tags.getChildAt(1)).getText().toString());
		// The reader has not joined, so the page offers Join and hides Ask.
		assertEquals(View.VISIBLE, a.findViewById(R.id.join).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.askbtn).getVisibility());

		PullToRefreshListView list = a.findViewById(R.id.answer_all);
		ListView rows = list.getRefreshableView();
		waitUntil(() -> count(rows) == 10);
		// Newest first: the first question row, after the header, is the last one asked.
		assertEquals("问题11", text(row(rows, 1), R.id.content));
		// Calls the pull-to-refresh listener directly, which is how the next page is asked for
		// without simulating a drag.
		PullToRefreshBase.OnRefreshListener2<ListView> refresh = field(list, PullToRefreshBase.class, "mOnRefreshListener2");
		refresh.onPullUpToRefresh(list);
		// Waits for at least 12 and then settles, so that a doubled append would show up as more
		// than 12 below.
		waitUntil(() -> count(rows) >= 12);
		settle();
		assertEquals(12, count(rows));
		assertEquals("问题0", text(row(rows, 12), R.id.content));

		// a reader who has not joined can't open a question
		rows.performItemClick(row(rows, 1), 1, 1);
		assertEquals("请先加入小组", lastToast());
		assertEquals(null, nextStarted());
	}

	@Test
	public void joinAPrivateGroupOnItsPageThenAskAQuestionInIt() {
		loginNewUser("boss");
		Group g = newGroup("问组" + key(), true, "");
		String password = g.getPassword();
		call(HttpMethod.POST, URLs.getAskQuestion("" + g.getId()), params("content", "老问题"));
		loginNewUser("newbie");
		GroupByIdActivity a = groupPage(group(g.getId()));
		ListView rows = ((PullToRefreshListView) a.findViewById(R.id.answer_all)).getRefreshableView();
		waitUntil(() -> count(rows) == 1);

		// On a private group, Join opens the password dialog.
		a.findViewById(R.id.join).performClick();
		((EditText) dialog().findViewById(R.id.group_bianma)).setText(password);
		click(dialog(), R.id.btn_secret_ok);
		waitUntil(() -> "加入成功".equals(lastToast()));
		assertTrue(group(g.getId()).isIs_joined());
		// Once joined, the page hides Join and shows Ask without a reload by the test.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.join).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.askbtn).getVisibility());
		rows.performItemClick(row(rows, 1), 1, 1);
		assertEquals(AnswerListActivity.class.getName(), nextStarted().getComponent().getClassName());

		a.findViewById(R.id.askbtn).performClick();
		// Ask opens the input screen with type "group"; the test then runs that intent itself.
		Intent ask = nextStarted();
		assertEquals("group", ask.getStringExtra("type"));
		InputActivity input = start(InputActivity.class, ask);
		assertEquals("发布问题", text(input, R.id.inputtext));
		((EditText) input.findViewById(R.id.content)).setText("组里的新问题");
		input.findViewById(R.id.submit).performClick();
		waitUntil(input::isFinishing);
		// After submitting, the input screen starts the group page again and finishes with result
		// code 111.
		Intent back = nextStarted();
		assertEquals(GroupByIdActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(111, shadowOf(input).getResultCode());
		// The server lists newest first, so index 0 is the question just asked and the old one is
		// second.
		List<Question> qs = call(HttpMethod.GET, URLs.getQuestionsByGroupId(g.getId()), null).getData().getQuestions();
		assertEquals("组里的新问题", qs.get(0).getContent());
		assertEquals(2, qs.size());
	}

	// ---- 4. group details

	/** Lets the main looper's clock run past a frame, so that changed grids lay out their cells. */
	private static GridView laidOut(GridView grid) {
		// Runs the main looper 100 ms forward so that changed grids lay out their cells.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return grid;
	}

	private static void longPress(GridView grid, int position) {
		// Calls the long-click listener with the laid-out cell, using the position as its id,
		// because a long press cannot be triggered through a view here.
		grid.getOnItemLongClickListener().onItemLongClick(grid, laidOut(grid).getChildAt(position), position, position);
	}

	private static View mark(GridView grid, int position) {
		// The delete mark inside a cell, which a long press is expected to make visible.
		return laidOut(grid).getChildAt(position).findViewById(R.id.btn_delete_groupnumber);
	}

	@Test
	public void adminEditsTheDetailsWithAnAvatarSavesAndRemovesAMember() throws Exception {
		User admin = loginNewUser("admin");
		// Saved so that `signIn` can restore the admin after `joiner` switches the session to the
		// member.
		String token = Sp.getInstance().getString("TOKEN");
		Group g = newGroup("管理" + key(), true, "数学");
		joiner("member", g, g.getPassword());
		signIn(admin, token);
		GroupByIdActivity page = groupPage(group(g.getId()));
		page.findViewById(R.id.group_detail).performClick();
		GroupNumberActivity d = start(GroupNumberActivity.class, nextStarted());
		GridView users = d.findViewById(R.id.group_users);
		// Two cells: the admin and the one member.
		waitUntil(() -> count(users) == 2);
		CheckBox box = d.findViewById(R.id.private_box);
		assertTrue(box.isChecked());
		assertEquals(g.getPassword(), text(d, R.id.group_password));

		// the admin copies the password of the private group
		d.findViewById(R.id.group_password).performClick();
		ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(g.getPassword(), cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("小组密码已复制到剪切板", lastToast());

		// The first press of Save enters edit mode. The press after the picture steps sends the
		// changes.
		d.findViewById(R.id.btn_save).performClick();
		((EditText) d.findViewById(R.id.group_tag_edit)).setText("英语，化学");
		((EditText) d.findViewById(R.id.group_introduction_edite)).setText("新的简介");
		((EditText) d.findViewById(R.id.group_password_edite)).setText("654321");
		// Unchecks Private; the saved group is expected to be public.
		box.performClick();
		d.findViewById(R.id.icon_head).performClick();
		// `select_pic_1` picks from the gallery. The chain is: GET_CONTENT, then our picture, then
		// a crop request, then a 320×320 bitmap returned under "data".
		click(dialog(), R.id.select_pic_1);
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(d).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		shadowOf(d).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		d.findViewById(R.id.btn_save).performClick();
		waitUntil(() -> "保存成功".equals(lastToast()));
		Group saved = group(g.getId());
		assertEquals(Arrays.asList("英语", "化学"), saved.getTags());
		assertEquals("新的简介", saved.getIntroduction());
		assertEquals("654321", saved.getPassword());
		assertFalse(saved.isIs_private());
		assertNotEquals("", saved.getAvatar_url());
		assertEquals("新的简介", text(d, R.id.group_introduction));

		// after the save, removing a member reloads the members
		longPress(users, 1);
		assertEquals(View.VISIBLE, mark(users, 1).getVisibility());
		mark(users, 1).performClick();
		waitUntil(() -> count(users) == 1);
		assertEquals(1, members(g.getId()).size());
		// Removing a member reloads the grid and leaves the screen open.
		assertFalse(d.isFinishing());
	}

	@Test
	public void inEditModeBackAsksToSaveAndSavingThereClosesTheScreen() {
		loginNewUser("leaver");
		Group g = newGroup("离开" + key(), false, "");
		GroupNumberActivity d = start(GroupNumberActivity.class, detailsIntent(group(g.getId()), true));
		assertFalse(((CheckBox) d.findViewById(R.id.private_box)).isChecked());
		d.findViewById(R.id.btn_save).performClick();
		((EditText) d.findViewById(R.id.group_introduction_edite)).setText("离开前写的");
		// Sends both down and up, as a real back press does.
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		// In edit mode, Back does not finish the screen; it asks whether to save.
		assertFalse(d.isFinishing());
		Dialog ask = dialog();
		assertEquals("退出前是否保存？", text(ask.findViewById(android.R.id.content), R.id.textView1));
		// OK saves and then closes. The introduction typed before Back reaches the server.
		click(ask, R.id.btn_normal_ok);
		waitUntil(d::isFinishing);
		assertEquals("离开前写的", group(g.getId()).getIntroduction());
	}

	@Test
	public void onlyTheAdminCopiesThePasswordAndTheTagPreviewSkipsLongTags() {
		User admin = loginNewUser("keeper");
		String token = Sp.getInstance().getString("TOKEN");
		Group g = newGroup("密组" + key(), true, "");
		joiner("member", g, g.getPassword());
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		// Seeds the clipboard with other text, so the check below can tell a copy from no copy.
		cm.setPrimaryClip(ClipData.newPlainText("data", "别的"));
		// Opened as the member, whom `joiner` left signed in, with admin false.
		GroupNumberActivity m = start(GroupNumberActivity.class, detailsIntent(group(g.getId()), false));
		m.findViewById(R.id.group_password).performClick();
		assertEquals("别的", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(ShadowToast.showedToast("小组密码已复制到剪切板"));

		signIn(admin, token);
		GroupNumberActivity d = start(GroupNumberActivity.class, detailsIntent(group(g.getId()), true));
		d.findViewById(R.id.btn_save).performClick();
		EditText tags = d.findViewById(R.id.group_tag_edit);
		// Five five-letter tags and then "ab". The preview's first label shows "ab", so none of
		// the longer tags are shown.
		tags.setText("abcde,abcde,abcde,abcde,abcde,ab");
		assertEquals("ab", text(d, R.id.label1));
		tags.setText("数学");
		((EditText) d.findViewById(R.id.group_password_edite)).setText("246810");
		d.findViewById(R.id.btn_save).performClick();
		waitUntil(() -> "保存成功".equals(lastToast()));
		// the admin copies the password as just changed
		d.findViewById(R.id.group_password).performClick();
		assertEquals("246810", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void adminDisbandsTheGroup() {
		loginNewUser("disband");
		Group g = newGroup("解散" + key(), false, "");
		GroupNumberActivity d = start(GroupNumberActivity.class, detailsIntent(group(g.getId()), true));
		d.findViewById(R.id.btn_jiesan).performClick();
		// `dialog_ok` confirms the disband.
		click(dialog(), R.id.dialog_ok);
		waitUntil(d::isFinishing);
		// The details screen finishes with result code 200, and the creator has no groups left.
		assertEquals(200, shadowOf(d).getResultCode());
		assertTrue(call(HttpMethod.GET, URLs.getMyGroup(), null).getData().getGroups().isEmpty());
	}

	@Test
	public void aMemberSharesAndQuitsAndAnOutsiderCannotShare() {
		loginNewUser("host");
		Group g = newGroup("分享" + key(), false, "");
		loginNewUser("outsider");
		// `Platform.lastShared` is reset, so any value seen afterwards comes from this test's
		// share.
		Platform.lastShared = null;
		GroupNumberActivity out = start(GroupNumberActivity.class, detailsIntent(group(g.getId()), false));
		// An outsider does not see the disband/quit button.
		assertEquals(View.INVISIBLE, out.findViewById(R.id.btn_jiesan).getVisibility());
		out.findViewById(R.id.btn_share).performClick();
		assertEquals("先加入到小组后再分享给小伙伴们哦~", lastToast());
		assertEquals(null, Platform.lastShared);

		joiner("member", g, "");
		GroupNumberActivity d = start(GroupNumberActivity.class, detailsIntent(group(g.getId()), false));
		// A member who is not the admin sees the group's id under the "小组编码：" label, where an
		// admin sees the password.
		assertEquals("小组编码：", text(d, R.id.group_bianhao));
		assertEquals("" + g.getId(), text(d, R.id.group_password));
		d.findViewById(R.id.btn_share).performClick();
		// The share carries the group's page URL, built from its id.
		assertTrue(Platform.lastShared.getTitleUrl().endsWith("/mobile/share/groups/" + g.getId() + ".html"));
		assertTrue(Platform.lastShared.getText().contains("/groups/" + g.getId() + ".html"));

		assertEquals("退 出 小 组", text(d, R.id.quitgroup));
		// For a member the same button quits the group. After confirming, the screen finishes with
		// 200 and only the host is left.
		d.findViewById(R.id.btn_jiesan).performClick();
		click(dialog(), R.id.btn_normal_ok);
		waitUntil(d::isFinishing);
		assertEquals(200, shadowOf(d).getResultCode());
		assertEquals(1, members(g.getId()).size());
		assertFalse(group(g.getId()).isIs_joined());
	}

	// ---- 5. the full member list

	@Test
	public void theFullMemberListLetsTheAdminRemoveMembersButNotTheLeader() {
		User admin = loginNewUser("big");
		String token = Sp.getInstance().getString("TOKEN");
		Group g = newGroup("大组" + key(), false, "");
		// Each member's token is kept, so one of them can later act on the server as that member.
		String[] tokens = new String[8];
		for (int i = 0; i < 8; i++) {
			joiner("m" + i, g, "");
			tokens[i] = Sp.getInstance().getString("TOKEN");
		}
		signIn(admin, token);
		GroupNumberActivity d = start(GroupNumberActivity.class, detailsIntent(group(g.getId()), true));
		GridView grid = d.findViewById(R.id.group_users);
		waitUntil(() -> count(grid) == 8);
		// With eight members and the admin, cell 7 of the details grid shows no nickname. Clicking
		// it opens the full member list.
		assertEquals(View.INVISIBLE, laidOut(grid).getChildAt(7).findViewById(R.id.group_number_nickname).getVisibility());
		grid.performItemClick(grid.getChildAt(7), 7, 7);
		Intent all = nextStarted();
		assertEquals(GroupUserListActivity.class.getName(), all.getComponent().getClassName());
		GroupUserListActivity l = start(GroupUserListActivity.class, all);
		GridView users = l.findViewById(R.id.group_users);
		waitUntil(() -> count(users) == 9);
		// The full list shows all nine, with the admin first.
		assertEquals(admin.getNickname(), text(laidOut(users).getChildAt(0), R.id.group_number_nickname));

		longPress(users, 0);
		// The leader's mark shows a reminder dialog and removes no one; the server still counts 9.
		mark(users, 0).performClick();
		settle();
		assertEquals("组长不可被移除出该小组", text(dialog().findViewById(android.R.id.content), R.id.remind_text));
		assertEquals(9, members(g.getId()).size());

		// Reads the nickname before the click, because the grid reloads after the removal.
		String gone = text(users.getChildAt(1), R.id.group_number_nickname);
		mark(users, 1).performClick();
		waitUntil(() -> count(users) == 8);
		assertEquals("删除成功", lastToast());
		assertTrue(members(g.getId()).stream().noneMatch(m -> m.getUser().getNickname().equals(gone)));

		// a member who left meanwhile is not reported as removed
		Sp.getInstance().save("TOKEN", tokens[1]);
		call(HttpMethod.DELETE, URLs.getQuitGroup("" + g.getId()), null);
		signIn(admin, token);
		// Clears earlier toasts, so that "删除成功" from the first removal can't satisfy the check
		// below.
		ShadowToast.reset();
		// The test expects the cell at position 1 now to be the member who quit. The screen should
		// report that member as not in the group.
		mark(users, 1).performClick();
		waitUntil(() -> "该成员不在小组中".equals(lastToast()));
		assertFalse(ShadowToast.showedToast("删除成功"));
	}

	// ---- 6. create a group

	@Test
	public void createAGroupWithAnAvatarThenShareAndOpenItsDetails() throws Exception {
		loginNewUser("creator");
		XueYouQuanActivity home = start(XueYouQuanActivity.class);
		home.findViewById(R.id.chuangjian).performClick();
		Intent create = nextStarted();
		assertEquals(NewTeamActivity.class.getName(), create.getComponent().getClassName());
		NewTeamActivity n = start(NewTeamActivity.class, create);
		// A fresh user is shown 3 groups left to create.
		waitUntil(() -> text(n, R.id.teamnum).equals("3"));

		n.findViewById(R.id.headnewteam).performClick();
		Intent camera = nextStarted();
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		// The camera screen's result uses code 200 and carries the picture and a rotation of 90.
		shadowOf(n).receiveResult(camera, 200, new Intent().setData(picture()).putExtra("rotation", 90));
		Intent crop = nextStarted();
		// Runs the real crop screen on the crop intent and passes its result back to the create
		// form.
		CropImage cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		shadowOf(n).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		String title = "新组" + key();
		((EditText) n.findViewById(R.id.teamnameinput)).setText(title);
		((EditText) n.findViewById(R.id.taginputedit)).setText("数学，英语");
		((EditText) n.findViewById(R.id.teamdetail)).setText("一起学");
		// Checking this box makes the new group private, which the server's copy confirms below.
		n.findViewById(R.id.checkBox1).performClick();
		n.findViewById(R.id.newteamsubmit).performClick();
		waitUntil(n::isFinishing);
		Intent after = nextStarted();
		// The create form starts the after-create screen with the new group under "group".
		Group made = (Group) after.getSerializableExtra("group");
		Group served = group(made.getId());
		assertEquals(title, served.getTitle());
		assertEquals(Arrays.asList("数学", "英语"), served.getTags());
		assertEquals("一起学", served.getIntroduction());
		assertTrue(served.isIs_private());
		assertNotEquals("", served.getAvatar_url());

		NewTeamAfter done = start(NewTeamAfter.class, after);
		assertEquals(title, text(done, R.id.after_grouptitle));
		// For the private group, the after-create screen shows the password as the group code.
		assertEquals(served.getPassword(), text(done, R.id.groupcode));
		Platform.lastShared = null;
		done.findViewById(R.id.button2).performClick();
		assertTrue(Platform.lastShared.getText().contains("创建了一个十分有趣的小组"));
		done.findViewById(R.id.relativeLayout3).performClick();
		Intent details = nextStarted();
		// Opening the details from here marks the creator as admin.
		assertTrue(details.getBooleanExtra("is_admin", false));
		GroupNumberActivity d = start(GroupNumberActivity.class, details);
		assertEquals(title, text(d, R.id.group_title));
		assertTrue(((CheckBox) d.findViewById(R.id.private_box)).isChecked());
	}

	@Test
	public void anEmptyNameIsRefusedOnTheFieldAndASpentQuotaLocksTheForm() {
		loginNewUser("quota");
		NewTeamActivity n = start(NewTeamActivity.class);
		n.findViewById(R.id.newteamsubmit).performClick();
		settle();
		// An empty name sets an error on the name field. The form stays open and no group is
		// created.
		assertEquals("给小组起个名字吧~", ((EditText) n.findViewById(R.id.teamnameinput)).getError().toString());
		assertFalse(n.isFinishing());
		assertTrue(call(HttpMethod.GET, URLs.getMyGroup(), null).getData().getGroups().isEmpty());

		// Uses up the quota of three seen above.
		for (int i = 0; i < 3; i++) {
			newGroup("额度" + i, false, "");
		}
		NewTeamActivity full = start(NewTeamActivity.class);
		waitUntil(() -> text(full, R.id.teamnum).equals("0"));
		assertEquals("您创建的小组数目已满，请解散已有小组方可创建新小组。", lastToast());
		// With no groups left, the form shows 0, shows the toast and disables the name field.
		assertFalse(full.findViewById(R.id.teamnameinput).isEnabled());
	}

	@Test
	public void aSignedOutUserIsAskedToSignInToSeeCreateOrJoinGroups() {
		loginNewUser("someone");
		newGroup("公开组", false, "");
		// Signs out.
		Sp.getInstance().clearUser();
		XueYouQuanActivity a = start(XueYouQuanActivity.class);
		// Signed out, the my-groups list stays empty, a sign-in prompt shows, and Create opens the
		// sign-in dialog instead of the form.
		assertEquals(View.VISIBLE, a.findViewById(R.id.unlogintext).getVisibility());
		assertEquals(0, count((ListView) a.findViewById(R.id.searchlistview)));
		a.findViewById(R.id.chuangjian).performClick();
		assertTrue(a.unLogin.isShowing());
		assertEquals(null, nextStarted());

		GridView hotGrid = a.findViewById(R.id.gridview);
		waitUntil(() -> count(hotGrid) > 0);
		// Join sends a signed-out user to `Login`.
		row(hotGrid, 0).findViewById(R.id.joinbtn).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());

		// the group page and its details open without an account
		hotGrid.performItemClick(row(hotGrid, 0), 0, 0);
		GroupByIdActivity page = start(GroupByIdActivity.class, nextStarted());
		page.findViewById(R.id.group_detail).performClick();
		Intent details = nextStarted();
		// The details intent is built with admin false. It is checked against a default of true,
		// so a missing extra would also fail.
		assertFalse(details.getBooleanExtra("is_admin", true));
		start(GroupNumberActivity.class, details);
	}

	@Test
	public void theSearchPopupListsOnceAfterARestartShowsEmptiedResultsAndTheScreenLeavesNoListeners() {
		String key = key();
		loginNewUser("host");
		newGroup("搜" + key, false, "");
		loginNewUser("seeker");
		String token = Sp.getInstance().getString("TOKEN");
		// A controller is kept so the test can later pause, restart and destroy this screen.
		ActivityController<XueYouQuanActivity> c = Robolectric.buildActivity(XueYouQuanActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), XueYouQuanActivity.class)).setup();
		settle();
		XueYouQuanActivity a = c.get();
		((View) a.findViewById(R.id.radio2)).performClick();
		a.findViewById(R.id.searchbtn).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText box = pop.findViewById(R.id.btn_search_edittext);
		GridView found = pop.findViewById(R.id.search_group_list);
		KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
		box.setText(key);
		box.dispatchKeyEvent(enter);
		waitUntil(() -> count(found) == 1);

		// back from another screen, cancelling a join searches again and lists the result once
		c.pause().stop().restart().resume();
		row(found, 0).findViewById(R.id.joinbtn).performClick();
		click(dialog(), R.id.btn_normal_cancel);
		settle();
		assertEquals(1, count(found));

		// once the session lapses on the server, a refused search and Enter on an empty field leave
		// no stale cell in the grid
		Map<String, Integer> tokens = field(server, StubServer.class, "tokens");
		// Locks on `server` while changing its map.
		synchronized (server) {
			tokens.remove(token);
		}
		// The search that follows a cancelled join is refused with the session-lapsed toast, and
		// the grid empties.
		row(found, 0).findViewById(R.id.joinbtn).performClick();
		click(dialog(), R.id.btn_normal_cancel);
		waitUntil(() -> "登录已失效，请重新登录".equals(lastToast()));
		assertEquals(0, found.getCount());
		// A new Enter on the same key lists the group again.
		box.dispatchKeyEvent(enter);
		waitUntil(() -> found.getCount() == 1);
		// Enter on an empty field leaves the grid empty at once, with no wait.
		box.setText("");
		box.dispatchKeyEvent(enter);
		assertEquals(0, found.getCount());

		// back on the screen, the refused reload empties the groups grid
		GridView hotGrid = a.findViewById(R.id.gridview);
		// The hot grid still holds its earlier groups before the restart.
		assertTrue(hotGrid.getCount() > 0);
		ShadowToast.reset();
		// The reload on restart is refused as well, and that empties the hot grid.
		c.pause().stop().restart().resume();
		waitUntil(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
		assertEquals(0, hotGrid.getCount());

		// Destroying the screen must remove every listener it added to the broadcast registry.
		c.pause().stop().destroy();
		assertTrue(BroadCaseUtil.getBroadCaseUtils().interfaces.isEmpty());
	}
}
