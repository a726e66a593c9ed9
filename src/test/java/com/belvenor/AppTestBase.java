package com.belvenor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belvenor.beans.Status;
import com.belvenor.beans.User;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;
import com.belvenor.stub.StubServer;
import com.belvenor.util.Sp;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the stub server, started once and named by belvenor.host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static StubServer server;

	static {
		try {
			server = StubServer.start(0);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		System.setProperty("belvenor.host", server.host());
	}

	/** Lets the main looper run the replies of the app's requests until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("condition not reached in time", false);
	}

	/** Lets the app's pending requests answer. */
	public static void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity that the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A request's parameters from key, value pairs. */
	public static Map<String, Object> params(Object... kv) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	/** Sends one request through the app's own executer and returns the parsed reply. */
	public static Status call(HttpMethod method, String url, Map<String, Object> params) {
		return call(method, url, params, null);
	}

	/** The same, with files sent as the app sends them. */
	public static Status call(HttpMethod method, String url, Map<String, Object> params, Map<String, Object> files) {
		final HttpTaskExecuter executer = new HttpTaskExecuter(null, "", -1);
		final String[] reply = new String[1];
		executer.setHttpMethod(method);
		executer.setUrl(url);
		executer.setHeader(com.belvenor.network.HeadMapUtils.getHeadMap());
		executer.setNameValuePairs(params);
		executer.setFileValuePairs(files);
		executer.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
			@Override
			public void getEndStatus(String string, boolean fresh) {
				reply[0] = string;
			}

			@Override
			public void exception() {
				reply[0] = "";
			}
		});
		waitUntil(() -> reply[0] != null);
		try {
			return executer.getStatus(reply[0]);
		} catch (Exception e) {
			throw new AssertionError(e.getMessage(), e);
		}
	}

	/** Signs a new user in through the third-party sign-in and stores the session as Login does. */
	public static User loginNewUser(String nickname) {
		Status status = call(HttpMethod.POST, URLs.getRegisterURL(),
				params("identifier", nickname + System.nanoTime(), "secret", "s", "provider", "qq_connect", "nickname", nickname));
		Sp.getInstance().save("TOKEN", status.getData().getToken().getToken());
		Sp.getInstance().save("USER", status.getData().getUser());
		Sp.getInstance().save("IS_LOGIN", true);
		return status.getData().getUser();
	}
}
