/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform. Sign-in and share services are not
 * rebuilt here: every action (share, showUser, followFriend) answers the listener with onError,
 * the way a platform whose client and service are unavailable does, and no account is ever valid.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * One share/sign-in platform, named by getName().
 */
public abstract class Platform {
	/** Action code of showUser (fetching the signed-in user's info). */
	public static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_FOLLOWING_USER = 6;
	private static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	protected Platform() {
	}

	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	/** True once an account is signed in; never here. */
	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount() {
		db.clear();
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/** Chooses between the platform's client app and web sign-in; neither exists here. */
	public void SSOSetting(boolean disableSSO) {
	}

	/** Signs in and fetches the user's info (account null: the signed-in user). */
	public void showUser(String account) {
		unavailable(ACTION_USER_INFOR);
	}

	public void followFriend(String account) {
		unavailable(ACTION_FOLLOWING_USER);
	}

	public void share(ShareParams params) {
		unavailable(ACTION_SHARE);
	}

	private void unavailable(int action) {
		if (listener != null) {
			listener.onError(this, action, new Throwable(getName() + " is not available"));
		}
	}

	/**
	 * What to share: text, title, links, image.
	 */
	public static class ShareParams {
		private final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public void setComment(String comment) {
			params.put("comment", comment);
		}
	}
}
