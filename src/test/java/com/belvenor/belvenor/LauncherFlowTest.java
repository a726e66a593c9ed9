package com.belvenor.belvenor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import com.belvenor.AppStart;
import com.belvenor.AppTestBase;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LauncherFlowTest extends AppTestBase {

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
		RuntimeEnvironment.getApplication().getSharedPreferences("MyFlag", Context.MODE_PRIVATE)
				.edit().putBoolean("isFirsted", false).commit();
		server.cfg.setProperty("background.enabled", "true");
		List<Activity> shown = AppStart.launch();
		assertEquals(HolidayActivity.class, shown.get(1).getClass());
		assertEquals(FirstPageActivity.class, topOf(shown));
	}
}
