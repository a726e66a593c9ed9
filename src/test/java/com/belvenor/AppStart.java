package com.belvenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenor.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.runners.model.InitializationError;

/**
 * The app's start on this machine: launches the manifest's MAIN/LAUNCHER activity as a launcher
 * would, lets the app run its own flow, then prints the activity on top with its texts and writes
 * target/screen.png. Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppStart.Runner.class)
public class AppStart {
	/** Robolectric's native graphics ships no library for Linux on Arm: there the screen is not drawn. */
	static final boolean NATIVE = !(System.getProperty("os.name").startsWith("Linux")
			&& System.getProperty("os.arch").equals("aarch64"));

	public static class Runner extends RobolectricTestRunner {
		static {
			if (NATIVE) {
				System.setProperty("robolectric.graphicsMode", "NATIVE");
			}
		}

		public Runner(Class<?> type) throws InitializationError {
			super(type);
		}
	}

	@Test
	public void start() throws Exception {
		if (System.getProperty("belvenor.host") == null) {
			System.setProperty("belvenor.host", StubServer.start(0).host());
		}
		List<Activity> shown = launch();
		Activity top = shown.get(shown.size() - 1);
		System.out.println("Activity on top: " + top.getClass().getName());
		printTexts(top.getWindow().getDecorView());
		if (!NATIVE) {
			System.out.println("No screen picture: Robolectric's native graphics has no library for this machine");
			return;
		}
		View root = top.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	/** Starts the launcher activity and follows each activity the app starts until it rests. */
	public static List<Activity> launch() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		List<Activity> shown = new ArrayList<Activity>();
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			shown.add(Robolectric.buildActivity(type, intent).setup().visible().get());
			intent = null;
			for (int i = 0; i < 40 && intent == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		return shown;
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
