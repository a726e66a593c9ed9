// Stand-in for the ShareSDK share and third-party sign-in service: the account a platform signed in with.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String name;
	private final String userId;
	private String token;

	PlatformDb(String name, String userId) {
		this.name = name;
		this.userId = userId;
	}

	void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	/** Null while the platform is not signed in. */
	public String getToken() {
		return token;
	}

	public String getUserGender() {
		return "m";
	}

	public String getUserIcon() {
		return "";
	}

	public String getUserName() {
		return name;
	}
}
