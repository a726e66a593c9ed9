// Stand-in for the ShareSDK share and third-party sign-in service: the hook for restyling its authorize page.
// This stand-in signs in without showing that page, so no adapter is ever attached and nothing calls onCreate.
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {

	public void onCreate() {
	}

	public Activity getActivity() {
		return null;
	}

	public TitleLayout getTitleLayout() {
		return null;
	}

	public View getBodyView() {
		return null;
	}

	public void hideShareSDKLogo() {
	}

	public void disablePopUpAnimation() {
	}
}
