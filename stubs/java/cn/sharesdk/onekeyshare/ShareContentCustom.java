// The app's share customizer: shares the given text in place of the panel's text.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public class ShareContentCustom implements ShareContentCustomizeCallback {
	private final String text;

	public ShareContentCustom(String text) {
		this.text = text;
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		paramsToShare.setText(text);
	}
}
