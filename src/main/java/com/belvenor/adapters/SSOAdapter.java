/*
 * Restyles the ShareSDK authorization page when it is created: it hides the SDK logo, clears and
 * centers the title, and colors the title bar from a resource. It then turns off the default popup
 * animation and slides the body's container in from the right instead.
 */
package com.belvenor.adapters;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;

import com.belvenor.belvenor.R;

/**
 * 增加ActionBar样式的AuthorizeAdapter
 */
public class SSOAdapter extends AuthorizeAdapter {

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        //隐藏logo
        hideShareSDKLogo();

        TitleLayout llTitle = getTitleLayout();

        //标题栏显示label标签
        TextView title = llTitle.getTvTitle();
        title.setGravity(Gravity.CENTER);
        title.setText("");
        llTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.sso_action_bar_bg));
        disablePopUpAnimation();
        //设置从右边进入的动画
        View rv = (View) getBodyView().getParent();
        // Starts one full width to the right (1.0 relative to itself) and moves to an offset of 0
        // over 400 ms, with no vertical movement.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(400);
        rv.setAnimation(ta);

    }

}
