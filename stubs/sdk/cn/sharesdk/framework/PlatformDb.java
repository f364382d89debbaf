/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account of a platform.
 * No third-party sign-in is rebuilt here, so no account is ever stored and the values are null.
 */
package cn.sharesdk.framework;

/**
 * Account data of a platform after sign-in.
 */
public class PlatformDb {
	private String userId;
	private String userName;

	PlatformDb() {
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	/** Forgets the account. */
	void clear() {
		userId = null;
		userName = null;
	}
}
