/*
 * Shows the recharge page in a WebView. It reads the stored user, loads a charge URL built from
 * that user's id with JavaScript on, and shows a progress dialog from each page start until that
 * page finishes.
 */
package com.belvenor.belvenor;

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
 * 充鸟蛋（加载充鸟蛋网页）
 */
public class ChargeCardActivity extends BaseActivity{

	private View back;
	private ImageButton btn_back;
	private TextView text_back;
	private TextView textFor;
	private WebView webView;
	@Override
	public int getContentView() {
		return R.layout.activity_charge_card;
	}

	@Override
	public void findViews() {
		back = findViewById(R.id.back);
		btn_back = (ImageButton) back.findViewById(R.id.back_btn_back);
		text_back = (TextView) back.findViewById(R.id.back_text_back);
		textFor = (TextView) back.findViewById(R.id.textfor);
		webView = (WebView) findViewById(R.id.webview);
	}

	@Override
	public void setValues() {
		// The user is read from the "USER" entry in Sp and cast to User. Its id is put into the
		// charge URL.
		User user = (User) Sp.getInstance().getSerializable("USER");
		textFor.setText("充鸟蛋");
		webView.loadUrl(URLs.getChargeCard(user.getId()));
		webView.getSettings().setJavaScriptEnabled(true);
		// Every page start, including links followed inside the page, shows the progress dialog.
		// The matching finish hides it again.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
	public void setListener() {
		btn_back.setOnClickListener(this);
		text_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both back controls finish the activity; other ids are ignored.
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
