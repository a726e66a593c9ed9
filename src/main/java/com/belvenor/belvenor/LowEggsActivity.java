/*
 * Shows a screen titled with a fixed string whose back arrow and back text both call back(). If
 * the starting intent set the boolean extra "type" to true, going back opens FirstPageActivity
 * before this screen closes; otherwise the screen just closes.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class LowEggsActivity extends BaseActivity {

	private View backView;
	private TextView backTextView;
	private ImageButton backButton;
	private TextView textFor;
	private boolean type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extra defaults to false, so a caller that does not set it gets a plain close.
		type = getIntent().getBooleanExtra("type", false);
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getContentView() {
		return R.layout.activity_low_eggs;
	}

	@Override
	public void findViews() {
		backView = findViewById(R.id.back);
		backButton = (ImageButton) backView.findViewById(R.id.back_btn_back);
		backTextView = (TextView) backView.findViewById(R.id.back_text_back);
		textFor = (TextView) backView.findViewById(R.id.textfor);
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

	}

	@Override
	public void setValues() {
		textFor.setText("玩转问题鸟");

	}

	// 返回按钮
	private void back() {
		// The main page is started before finish so the user does not land on an empty back stack.
		if (type) {
			Intent intent = new Intent();
			intent.setClass(LowEggsActivity.this, FirstPageActivity.class);
			startActivity(intent);
			this.finish();
		} else {
			this.finish();
		}
	}

}
