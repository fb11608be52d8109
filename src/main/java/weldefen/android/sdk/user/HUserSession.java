/*
 * One shared instance holds the current user. The volatile field lets other threads see the latest
 * value set, and the field is null until it is set.
 */
package weldefen.android.sdk.user;

/** The logged-in user; the login fills it. */
public class HUserSession {

	private static final HUserSession INSTANCE = new HUserSession();

	private volatile HUserInfo userInfo;

	public static HUserSession instance() {
		return INSTANCE;
	}

	public HUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(HUserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
