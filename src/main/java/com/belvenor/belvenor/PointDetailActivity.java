/*
 * Shows one point's name and content. The "id" extra from the launching intent selects the record,
 * and getData sends a GET for URLs.getPoint(id) with the common headers. The name and content
 * TextViews are then filled from the parsed Point, and either back control just finishes.
 */
package com.belvenor.belvenor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvenor.beans.Point;
import com.belvenor.beans.Status;
import com.belvenor.libs.httputils.HttpMethod;
import com.belvenor.network.ExceptionUtil;
import com.belvenor.network.HeadMapUtils;
import com.belvenor.network.HttpTaskExecuter;
import com.belvenor.network.URLs;

public class PointDetailActivity extends BaseActivity {

	private View back;
	private ImageButton backImage;
	private TextView backText,name,content;
	/**
	 * Point id from the "id" extra; null if the intent lacks it.
	 */
	private String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so it is already set if the base class's onCreate leads
		// to getData.
		id=getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getContentView() {
		return R.layout.activity_point_detail;
	}

	@Override
	public void findViews() {
		back=findViewById(R.id.back);
		backImage=(ImageButton)back.findViewById(R.id.back_btn_back);
		backText=(TextView)back.findViewById(R.id.back_text_back);
		name=(TextView)findViewById(R.id.name);
		content=(TextView)findViewById(R.id.content);
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		backText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Passes the click to BaseActivity first; both back ids then just close the screen.
		super.onClick(v);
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

	@Override
	public void getData() {
		final HttpTaskExecuter httpTaskExecuter=new HttpTaskExecuter(this,"",-1);
		httpTaskExecuter.setHttpMethod(HttpMethod.GET);
		httpTaskExecuter.setHeader(HeadMapUtils.getHeadMap());
		httpTaskExecuter.setUrl(URLs.getPoint(id));
		showProgress("正在获取数据...");
		httpTaskExecuter.doConnectOper(new HttpTaskExecuter.HttpTaskEnd() {
			
			@Override
			public void getEndStatus(String string, boolean isNetTaskOk) {
				cancelProgress();
				Status status;
				try {
					// If getStatus throws, both fields keep their layout text and the error is
					// only printed; the dialog was already dismissed above.
					status = httpTaskExecuter.getStatus(string);
					Point point=status.getData().getPoint();
					name.setText(point.getName());
					content.setText(point.getCotent());
				} catch (ExceptionUtil e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void exception() {
				cancelProgress();
			}
		});
	}

}
