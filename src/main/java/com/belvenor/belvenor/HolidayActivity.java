/*
 * Shows the image named by the "url" intent extra and fades it from half to full opacity, then
 * opens FirstPageActivity after 1.5 seconds and closes itself. The switch runs through a delayed
 * message to the Handler field, which is the only route out of this screen. onDestroy drops any
 * queued switch.
 */
package com.belvenor.belvenor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belvenor.util.ImageLoaderUtil;

public class HolidayActivity extends BaseActivity {

    private ImageView imageView;
    
    private String url;
	
    /**
     * Built with no looper argument, so it binds to the looper of the thread that creates the
     * activity, and handleMessage runs there. Message 1 is the only case that does anything.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(getBaseContext(), FirstPageActivity.class);
                    startActivity(intent);
                    // Called right after startActivity so the fade applies to this switch.
                    HolidayActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    HolidayActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
    	// Read before super.onCreate, so url is already set if setValues runs during that call.
    	url = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_holiday;
    }

    @Override
    public void findViews() {
        imageView = (ImageView) findViewById(R.id.imageView);
    }

    @Override
    public void setValues() {
    	ImageLoaderUtil.getInstance().displayImage(url, imageView);
        // The fade lasts 1500 ms, the same as the delay below, so the switch comes as the fade
        // ends.
        Animation animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(1500);
        imageView.setAnimation(animation);
        handler.sendEmptyMessageDelayed(1, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left before the delay ends opens nothing.
        handler.removeMessages(1);
    }
}
