/*
 * Stand-in for a ShareSDK sign-in platform (QQ, WeChat); the real service can't be had here.
 * Signing in always succeeds as this device's one account on that platform: showUser() authorizes
 * it and reports action 8 (user info) to the listener, with getDb() naming that account.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	private boolean authorized;

	Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name + "用户", name.toLowerCase() + "-openid-0001");
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return authorized;
	}

	public boolean isAuthValid() {
		return authorized;
	}

	public void removeAccount() {
		authorized = false;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void showUser(String account) {
		authorized = true;
		if (listener != null) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("nickname", db.getUserName());
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	/** The signed-in account of a platform. */
	public static class PlatformDb {
		private final String userName;
		private final String userId;

		PlatformDb(String userName, String userId) {
			this.userName = userName;
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserId() {
			return userId;
		}
	}
}
