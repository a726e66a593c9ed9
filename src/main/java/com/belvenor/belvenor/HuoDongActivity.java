/*
 * Shows one web page, taken from URLs.getXueShen(), in a WebView with JavaScript on, under a
 * header bar whose back button and back text both close the screen. A progress message stays up
 * while each page loads.
 */
package com.belvenor.belvenor;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvenor.network.URLs;

public class HuoDongActivity extends BaseActivity {

	private View backView;
	private ImageButton back_btn;
	private TextView back_text;
	private TextView textFor;
	private WebView webView;
	
	@Override
	public int getContentView() {
		return R.layout.activity_huo_dong;
	}
	
	
	@Override
	public void findViews() {
		initViews();
	}
	private void initViews() {
		// The header views are looked up inside the included bar view, so their ids resolve only
		// within that layout.
		backView= findViewById(R.id.include);
		back_btn= (ImageButton) backView.findViewById(R.id.back_btn_back);
		back_text= (TextView) backView.findViewById(R.id.back_text_back);
		textFor= (TextView) backView.findViewById(R.id.textfor);
		textFor.setText("晒学神");
		webView= (WebView) findViewById(R.id.webview);
		back_btn.setOnClickListener(this);
		back_text.setOnClickListener(this);
	}
	
	@Override
	public void setValues() {
		// Needs webView to have been set by findViews beforehand.
		webView.loadUrl(URLs.getXueShen());
		webView.getSettings().setJavaScriptEnabled(true);
		// Each navigation in the WebView shows the progress message when it starts and hides it
		// when it finishes.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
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
		// Both header controls close the screen; other ids do nothing.
		switch (v.getId()) {
		case R.id.back_btn_back:
			finish();
			break;
		case R.id.back_text_back:
			finish();
			break;
		default:
			break;
		}
		
	}

}
