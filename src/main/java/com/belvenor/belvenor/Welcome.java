/*
 * Startup screen that requests the app background from the server while a worker thread waits 500
 * ms and then signals handler, which picks the next screen. The first launch, tracked by isFirsted
 * in the MyFlag preferences, goes to the WelcomeViewPager guide. Later launches go to
 * HolidayActivity with the image URL when an enabled background has already arrived, and otherwise
 * to FirstPageActivity.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.belvenor.beans.BackGround;
import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.JudgeIsHaveNet;
import com.belvenor.network.URLs;
import com.belvenor.util.Sp;

public class Welcome extends BaseActivity {
	private BackGround backGround;

	@Override
	public int getContentView() {
		return R.layout.activity_welcome;
	}

	@Override
	public void findViews() {
		// The request starts in findViews, and its reply only sets backGround, which the handler
		// reads after the delay.
		final HttpTaskExecuter httpTaskExecuter = new HttpTaskExecuter(
				Welcome.this, "/background",
				0);
		httpTaskExecuter.setUrl(URLs.getBackGround());
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {

			@Override
			public void getEndStatus(String value, boolean flag) {
				try {
					Status status = httpTaskExecuter.getStatus(value);
					// If this reply arrives after the handler has run, backGround is still null
					// and the holiday screen is skipped.
					backGround = status.getData().getApp_background();
				} catch (ExceptionUtil e) {
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {

			}
		});
	}

	@Override
	public void setValues() {
		// ShareSDK is started only when a network is found; without one a toast is shown and
		// startup still goes on.
		if(JudgeIsHaveNet.judgeIsHaveNet(Welcome.this)){
			ShareSDK.initSDK(this);
		}else{
			Toast.makeText(Welcome.this, "当前无网络连接，请打开您的网络。", Toast.LENGTH_SHORT).show();
		}
		
		Sp.getInstance().save("VERSION_UPDATE", true);
		new Thread(new Runnable() {
			public void run() {

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// The handler does not look at the message, so any message runs its branch.
				handler.sendEmptyMessage(0);
			}

		}).start();

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			SharedPreferences uspreferences = getSharedPreferences("MyFlag",
					MODE_PRIVATE);
			boolean isFirsted = uspreferences
					.getBoolean("isFirsted", true);
			// A missing key defaults to true and counts as a first launch; it is committed as
			// false before leaving, so the guide opens once.
			if (isFirsted) {
				SharedPreferences.Editor editor = uspreferences.edit();
				editor.putBoolean("isFirsted", false);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(Welcome.this, WelcomeViewPager.class);
				startActivity(intent);
				finish();
			} else {
				if (backGround != null && backGround.isEnabled()) {
					Intent intent = new Intent();
					intent.setClass(Welcome.this, HolidayActivity.class);
					intent.putExtra("url", backGround.getImage_url());
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(Welcome.this.getBaseContext(),
							FirstPageActivity.class);
					startActivity(intent);
					finish();
				}

			}
		};
	};
}
