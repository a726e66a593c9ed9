// Stand-in for the ShareSDK one-key share panel: lets the app change the content before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
