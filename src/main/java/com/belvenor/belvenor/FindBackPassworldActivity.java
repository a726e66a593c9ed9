/*
 * Shows the password-recovery web page in a WebView with JavaScript enabled, and shows a progress
 * dialog while each page loads. The back button and back text both close the activity through the
 * shared onClick.
 */
package com.belvenor.belvenor;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvenor.network.URLs;

/**
 * 找回密码
 */
public class FindBackPassworldActivity extends BaseActivity {

	private View backView;
	private ImageButton back_btn;
	private TextView back_text;
	private WebView webView;

	@Override
	public int getContentView() {
		return R.layout.activity_find_back_passworld;
	}

	@Override
	public void findViews() {
		initViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		backView = findViewById(R.id.include);
		back_btn = (ImageButton) backView.findViewById(R.id.back_btn_back);
		back_text = (TextView) backView.findViewById(R.id.back_text_back);
		// The activity is the click listener, so both back controls are routed to onClick.
		back_btn.setOnClickListener(this);
		back_text.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl(URLs.findBackPassWord());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Fires for each page start, including navigations inside the WebView, and is
				// paired with cancelProgress in onPageFinished.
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
		// Both back ids finish the activity, and any other id is ignored.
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
