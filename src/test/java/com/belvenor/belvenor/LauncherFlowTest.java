/*
 * Checks which screens a launch shows. On a first run the guide pager ends on top. Later runs go
 * from Welcome to the main screen, and with the server's background setting on, a holiday screen
 * sits between them. The @After turns that setting off again, so it cannot carry into other tests.
 */
package com.belvenor.belvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.belvenor.AppStart;
import com.belvenor.AppTestBase;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class LauncherFlowTest extends AppTestBase {

	/**
	 * Returns the class of the last activity in the launched list, which is the one on top; an
	 * empty list throws.
	 */
	private static Class<?> topOf(List<Activity> shown) {
		return shown.get(shown.size() - 1).getClass();
	}

	@After
	public void backgroundOff() {
		server.cfg.setProperty("background.enabled", "false");
	}

	@Test
	public void firstRunShowsTheGuidePagesAndLaterRunsTheMainScreen() throws Exception {
		assertEquals(WelcomeViewPager.class, topOf(AppStart.launch()));
		List<Activity> later = AppStart.launch();
		assertEquals(Welcome.class, later.get(0).getClass());
		assertEquals(FirstPageActivity.class, topOf(later));
	}

	@Test
	public void anEnabledBackgroundShowsTheHolidayScreenFirst() throws Exception {
		// Sets isFirsted to false so that this launch, like the later run in the first test, ends
		// on the main screen rather than on the guide pages.
		RuntimeEnvironment.getApplication().getSharedPreferences("MyFlag", Context.MODE_PRIVATE)
				.edit().putBoolean("isFirsted", false).commit();
		server.cfg.setProperty("background.enabled", "true");
		List<Activity> shown = AppStart.launch();
		assertEquals(HolidayActivity.class, shown.get(1).getClass());
		assertEquals(FirstPageActivity.class, topOf(shown));
	}

	@Test
	public void leavingTheHolidayScreenBeforeItsFadeEndsOpensNothing() {
		ActivityController<HolidayActivity> holiday = Robolectric.buildActivity(HolidayActivity.class).create().start().resume();
		// Back within the 1.5 s before the switch.
		holiday.get().onBackPressed();
		holiday.pause().stop().destroy();
		// Runs the main looper clock 2 s, past the 1.5 s switch, so a delayed start that outlived
		// destroy would appear as a started intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(nextStarted());
	}
}
