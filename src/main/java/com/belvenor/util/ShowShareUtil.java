/*
 * Opens the one-key share screen with a fixed title and site link, SSO turned off and a
 * notification icon, showing the edit screen before sharing.
 */
package com.belvenor.util;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvenor.belvenor.R;

public class ShowShareUtil {
	
	/**
	 * 分享
	 */
	public static void showShare(Context context) {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		
		// 通知栏图标
		oks.setNotification(R.drawable.logo, context.getString(R.string.app_name));
		// title标题
		oks.setTitle("我分享了一个超级腻害的问题和回答～");
		// 地址
		oks.setSiteUrl("http://sharesdk.cn");
		
		// 是否静默分享 true:不显示编辑Activity直接分享
		oks.setSilent(false);
		
		oks.show(context);
	}
}
