/*
 * A started service that downloads the file at Constants.url into an APK folder under FileUtil's
 * path and reports progress through an ongoing notification. onStart posts the notification and
 * runs DownFile on a new thread unless the downloading flag is set; the thread streams the file in
 * 1024-byte chunks and sends Handler messages, which run on the main thread and update the same
 * notification. Message 1 redraws progress, 2 turns the notification into a tap-to-install entry
 * and stops the service, and 3 removes it and stops the service after a failure.
 */
package com.belvenor.customviews;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.belvenor.belvenor.R;
import com.belvenor.util.Constants;
import com.belvenor.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VersionService extends Service {
	/**
	 * Set true by the download thread and cleared in onDestroy; while it is true, further start
	 * requests do not launch another download.
	 */
	private boolean downloading = false;
	private NotificationManager manager;
	private Notification notification;
	private Context context = this;
	private static final int NOTIFY_ID = 0;
	private InputStream inputStream;
	private OutputStream outputStream;
	private URLConnection connection;
	/**
	 * Total and downloaded byte counts, written by the download thread and read by the handler to
	 * compute the percentage.
	 */
	private int FileLength;
	private int DownedFileLength = 0;
	private String urls = "";
	private String filePath = "";

	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!downloading) {
			urls = Constants.url;
			setUpNotification();
			new Thread() {
				public void run() {
					DownFile();
				}
			}.start();
		}

	}

	public void onDestroy() {
		super.onDestroy();
		downloading = false;

	}

	private void setUpNotification() {
		int icon = R.drawable.logo;
		CharSequence tickerText = "开始下载";
		long when = System.currentTimeMillis();

		notification = new Notification(icon, tickerText, when);
		// 放置在"正在运行"栏目中
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.new_version_notification);
		// 指定个性化视图中的进度条

		contentView.setViewVisibility(R.id.progressBar, View.VISIBLE);

		// 指定个性化视图
		notification.contentView = contentView;
		manager.notify(NOTIFY_ID, notification);
	}

	private void DownFile() {
		downloading = true;
		FileUtil fileUtil = FileUtil.getFileUtil();
		String filePString = fileUtil.getAbsolutePath() + "/APK";
		File apkDir = new File(filePString);
		if (!apkDir.exists()) {
			// mkdir creates only this last directory, so FileUtil's base path must already exist.
			apkDir.mkdir();
		}
		// Keeps the URL's last segment with its leading slash: a URL ending in /app.apk saves to
		// <base>/APK/app.apk.
		String savePath = filePString
				+ urls.substring(urls.lastIndexOf("/"), urls.length());
		// Stored so the completion handler can point the install intent at this file.
		this.filePath = savePath;
		final File file = new File(savePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			URL url = new URL(urls);
			connection = url.openConnection();
			if (connection.getReadTimeout() == 5) {
			}
			inputStream = connection.getInputStream();
			final Message message = new Message();
			outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			FileLength = connection.getContentLength();
			message.what = 0;
			handler.sendMessage(message);
			while ((len = inputStream.read(buffer)) != -1) {

				outputStream.write(buffer, 0, len);
				DownedFileLength += len;
				Message message1 = new Message();
				message1.what = 1;
				handler.sendMessage(message1);
			}
			Message message2 = new Message();
			message2.what = 2;
			handler.sendMessage(message2);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed download leaves no partial file; the handler then takes the notification
			// down and stops the service.
			file.delete();
			handler.sendEmptyMessage(3);
		} finally {
			try {
				// 连接失败时流可能尚未打开
				if (outputStream != null) {
					outputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created while the service is constructed on the main thread, so the no-argument Handler runs
	 * handleMessage there, where the notification is updated.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int rate = DownedFileLength * 100 / FileLength;
				// Refreshes only when the whole-number percentage is a multiple of 5: with 1000
				// bytes total, 50 downloaded gives 5 and updates, while 60 gives 6 and is skipped.
				if (rate % 5 == 0) {
					RemoteViews contentView = notification.contentView;
					contentView.setProgressBar(R.id.progressBar, FileLength,
							DownedFileLength, false);
					manager.notify(NOTIFY_ID, notification);
				}
				break;
			case 2:
				RemoteViews contentView = notification.contentView;
				contentView.setViewVisibility(R.id.title, View.VISIBLE);
				contentView.setViewVisibility(R.id.click, View.VISIBLE);
				contentView.setViewVisibility(R.id.progressBar, View.GONE);
				contentView.setViewVisibility(R.id.title1, View.GONE);
				// Replaces the ongoing flag, so the finished notification can be swiped away and
				// clears itself when tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Uri  uri = Uri.fromFile(new File(filePath));
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				PendingIntent pendingIntent = PendingIntent.getActivity(VersionService.this,
						0, installIntent, 0);
				notification.contentIntent =pendingIntent;
				manager.notify(NOTIFY_ID, notification);
				stopSelf();
				break;
			case 3:
				manager.cancel(NOTIFY_ID);
				stopSelf();
				break;
			}
		}
	};
}
