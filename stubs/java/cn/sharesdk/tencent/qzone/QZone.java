// Stand-in for the ShareSDK share and third-party sign-in service: the QZone platform.
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context, NAME);
	}
}
