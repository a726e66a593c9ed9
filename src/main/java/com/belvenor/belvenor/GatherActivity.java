/*
 * Shows the monthly results web page for the stored user in a WebView. findViews wires the back
 * controls to onClick. setValues reads the saved User and loads that user's results URL with
 * JavaScript on and network images blocked, showing a progress dialog while each page loads.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvenor.beans.User;
import com.belvenor.network.URLs;
import com.belvenor.util.Sp;

/**
 * 当月成绩
 */
public class GatherActivity extends BaseActivity {

	private View backView;
	private ImageButton back_btn;
	private TextView back_text;
	private TextView textFor;
	private WebView webView;
	private User user;

	@Override
	public int getContentView() {
		return R.layout.activity_gather;
	}

	@Override
	public void findViews() {
		webView = (WebView) findViewById(R.id.webview);
		backView = findViewById(R.id.include);
		back_btn = (ImageButton) backView.findViewById(R.id.back_btn_back);
		back_text = (TextView) backView.findViewById(R.id.back_text_back);
		textFor = (TextView) backView.findViewById(R.id.textfor);
		textFor.setText("当月成绩");
		// The activity handles these clicks in onClick, where both ids call finish.
		back_btn.setOnClickListener(this);
		back_text.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void setValues() {
		// Expects a User saved under the "USER" key; the cast and the getId call both assume it is
		// present.
		user = (User) Sp.getInstance().getSerializable("USER");
		webView.loadUrl(URLs.getGather(user.getId()));
		webView.getSettings().setJavaScriptEnabled(true);
		// Images fetched from the network are not loaded, so only the page's text and other
		// content appear.
		webView.getSettings().setBlockNetworkImage(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Shown for every page start and cleared in onPageFinished, so navigations inside
				// the page also show progress.
				showProgress("正在加载网页...");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				cancelProgress();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Both back controls finish the activity, and other ids do nothing.
		switch (v.getId()) {
		case R.id.back_btn_back:
			finish();
			break;
		case R.id.back_text_back:
			finish();
			break;

		}

	}

}
