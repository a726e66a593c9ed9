// Stand-in for the ShareSDK share and third-party sign-in service: hands out the app's platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return getPlatform(null, name);
	}

	/** Returns null for a name the stand-in does not know. */
	public static Platform getPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		}
		if (QZone.NAME.equals(name)) {
			return new QZone(context);
		}
		if (QQ.NAME.equals(name)) {
			return new QQ(context);
		}
		return null;
	}
}
