// Stand-in for the ShareSDK share and third-party sign-in service: a platform signs in at once with a
// local account (one per platform name, kept for the process) and records what it shares.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Platform {
	private static final int ACTION_SIGN_IN = 1;
	private static final int ACTION_SHARE = 2;
	private static final Map<String, PlatformDb> DBS = new HashMap<String, PlatformDb>();

	/** The last content shared through any platform or OnekeyShare; for tests. */
	public static volatile ShareParams lastShared;

	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		synchronized (DBS) {
			PlatformDb db = DBS.get(name);
			if (db == null) {
				db = new PlatformDb(name, name + "_" + UUID.randomUUID().toString().replace("-", ""));
				DBS.put(name, db);
			}
			return db;
		}
	}

	public boolean isValid() {
		return getDb().getToken() != null;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Signs in (a new random token) and completes through the listener. */
	public void showUser(String account) {
		getDb().setToken(UUID.randomUUID().toString());
		complete(ACTION_SIGN_IN);
	}

	public void removeAccount() {
		getDb().setToken(null);
	}

	public void share(ShareParams params) {
		lastShared = params;
		complete(ACTION_SHARE);
	}

	private void complete(final int action) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
