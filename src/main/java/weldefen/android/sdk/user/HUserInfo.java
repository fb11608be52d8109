/*
 * Immutable holder of one user id, kept in HUserSession.
 */
package weldefen.android.sdk.user;

public class HUserInfo {

	private final String userId;

	public HUserInfo(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
