package backend;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The other side of a chat test: what a second user's phone asks of the backend replacement
 * (heartbeat, follow, random-chat wait), sent over HTTP the way the app sends it, with his own
 * login id.
 */
public final class ChatPeer {
	private ChatPeer() {
	}

	/** The user reports that he is online. */
	public static JSONObject heartBeat(String userId) throws Exception {
		return post("client-method/heartBeat.json", "userId", userId);
	}

	/** from follows to (an encrypted call, as CommonUtils.followUser makes it). */
	public static JSONObject follow(String from, String to) throws Exception {
		String t = Accounts.loginId(from);
		return post("client-method/followUser.json", "tId", Crypt.encrypt(Crypt.T_ID_KEY, t), "fromUserId",
				Crypt.encrypt(t, from), "toUserId", Crypt.encrypt(t, to), "encrypt", "1");
	}

	/** Random chat: type 1 waits for a partner under sessionId, type 2 leaves chatUserId. */
	public static JSONObject chatStatus(String userId, int type, String sessionId, String chatUserId) throws Exception {
		return post("client-method/chatStatus.json", "userId", userId, "type", String.valueOf(type), "sessionId",
				sessionId == null ? "" : sessionId, "chatUserId", chatUserId == null ? "" : chatUserId);
	}

	/** Whether the user waits for a random partner. */
	public static boolean waiting(String userId) {
		synchronized (Store.class) {
			return StatusApi.waiting.containsKey(userId);
		}
	}

	/** A user's stored profile (a copy). */
	public static JSONObject profile(String userId) throws Exception {
		synchronized (Store.class) {
			return new JSONObject(Users.get(userId).toString());
		}
	}

	private static JSONObject post(String name, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(Server.base + "HC_APPClient/" + name).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}
}
