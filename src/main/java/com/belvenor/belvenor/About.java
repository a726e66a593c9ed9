/*
 * Shows the about screen: it titles the shared back header and closes itself when either back
 * control is tapped.
 */
package com.belvenor.belvenor;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 关于闻题鸟
 */
public class About extends  BaseActivity {

	private ImageButton backButton;
	private TextView backTextView;
	private View backinclude;
	private  TextView textFor;
	@Override
	public int getContentView() {
		return R.layout.activity_about;
	}

	@Override
	public void findViews() {
		// The back button, back text and title live inside the included header view, so they are
		// looked up there and not on the whole window.
		backinclude = findViewById(R.id.back);
		backButton = (ImageButton) backinclude.findViewById(R.id.back_btn_back);
		backTextView = (TextView) backinclude.findViewById(R.id.back_text_back);
		textFor = (TextView) backinclude.findViewById(R.id.textfor);
	}

	@Override
	public void setListener() {
		backButton.setOnClickListener(this);
		backTextView.setOnClickListener(this);
	}

	@Override
	public void setValues() {
		textFor.setText("关于闻题鸟");
	}

	@Override
	public void onClick(View v) {
		// Both back controls simply finish the activity; any other id is ignored.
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
