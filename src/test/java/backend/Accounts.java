package backend;

import org.json.JSONObject;

/** Tests' door into the backend replacement's user table: a user who has registered already. */
public final class Accounts {
	public static String create(String loginId, String nickname) throws Exception {
		synchronized (Store.class) {
			JSONObject p = Users.create(loginId);
			p.put("nickname", nickname);
			return String.valueOf(p.getInt("userId"));
		}
	}

	public static String loginId(String userId) {
		synchronized (Store.class) {
			return Users.tIdOf(userId);
		}
	}
}
