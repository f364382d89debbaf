package backend;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presence and chat: heartbeats and status reports (online, location, the chat setting), online
 * counts, users' statuses, and random chat (chatStatus): a user waits, two waiting users are
 * paired, and "admin" tells each about the other over XMPP; one that waits too long is told the
 * match failed, and a user's partner is told when he leaves.
 */
class StatusApi {
	/** How long a user waits for a random partner before "match failed". */
	static final long MATCH_WAIT_MS = 15000;

	/** Waiting users (in order) to their session ids; each user's latest session id. */
	static final Map<String, String> waiting = new LinkedHashMap<String, String>();
	static final Map<String, String> sessions = new java.util.HashMap<String, String>();
	private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "randomchat-timer");
		t.setDaemon(true);
		return t;
	});

	static void register() {
		Server.register("client-method/heartBeat.json", r -> {
			String id = r.p("userId");
			if (Users.get(id) == null)
				return Server.fail("用户不存在");
			Users.beat(id);
			int man = 0, woman = 0;
			for (String u : Users.people())
				if (Users.online(u)) {
					if (Users.get(u).getInt("sex") == 2)
						woman++;
					else
						man++;
				}
			return Server.ok(new JSONObject().put("manCount", man).put("womanCount", woman));
		});
		Server.register("client-method/updateStatus.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			JSONObject p = Users.get(me);
			if (r.i("status", 1) == 1) {
				Users.beat(me);
				double lng = parse(r.p("lng")), lat = parse(r.p("lat"));
				if (lng != 0 || lat != 0)
					p.put("longitude", lng).put("latitude", lat);
			} else {
				Users.heartbeats.remove(me);
				p.put("status", 0);
			}
			return Server.ok(chatType(me).put("isShield", p.getInt("isShield")));
		});
		Server.register("client-method/setChatType.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			Users.chatTypes.put(me, r.i("chatType", 0));
			return Server.ok(chatType(me));
		});
		Server.register("client-method/getUsersStatus.json", r -> {
			JSONArray a = new JSONArray();
			for (String id : r.p("userIds", "").split(","))
				if (Users.get(id.trim()) != null)
					a.put(new JSONObject().put("userId", Integer.parseInt(id.trim())).put("status", Users.status(id.trim())));
			return Server.ok(new JSONObject().put("users", a).put("sessionId", r.p("sessionId", "")));
		});
		Server.register("client-method/getTotalUserOnline.json", r -> {
			int n = 0;
			for (String u : Users.people())
				if (Users.online(u))
					n++;
			return Server.ok(new JSONObject().put("totalCount", n));
		});
		Server.register("client-method/chatStatus.json", r -> {
			String me = r.p("userId");
			if (Users.get(me) == null)
				return Server.fail("用户不存在");
			if (r.i("type", 0) == 1)
				return match(me, r.p("sessionId", ""));
			waiting.remove(me);
			String other = r.p("chatUserId");
			if (other != null && sessions.containsKey(other))
				Xmpp.send("admin", other, notice("leave_notify", sessions.get(other), me, null));
			return Server.ok(null);
		});
	}

	/**
	 * The chat setting and, when it is 1 (only people one follows may talk to one), the last
	 * person followed (toUserId, -1 for none) with the time of that follow as getFollowUsers gives it.
	 */
	private static JSONObject chatType(String me) throws Exception {
		int type = Users.chatTypes.getOrDefault(me, 0);
		JSONObject o = new JSONObject().put("chatType", type);
		if (type == 1) {
			List<String> f = Users.following(me);
			if (f.isEmpty()) {
				o.put("toUserId", -1);
			} else {
				String last = f.get(f.size() - 1);
				o.put("toUserId", Integer.parseInt(last)).put("createTime", Users.followTimes.get(me + " " + last) + ".0");
			}
		}
		return o;
	}

	/** Starts a wait for a partner, or pairs the user with one already waiting. */
	private static JSONObject match(String me, String sessionId) throws Exception {
		waiting.remove(me);
		sessions.put(me, sessionId);
		for (Iterator<Map.Entry<String, String>> it = waiting.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, String> e = it.next();
			String other = e.getKey();
			if (Users.blocked(me, other) || Users.blocked(other, me))
				continue;
			it.remove();
			Xmpp.send("admin", me, notice("random_notify", sessionId, other, me));
			Xmpp.send("admin", other, notice("random_notify", e.getValue(), me, other));
			return Server.ok(null);
		}
		waiting.put(me, sessionId);
		timer.schedule(() -> {
			synchronized (Store.class) {
				if (sessionId.equals(waiting.get(me))) {
					waiting.remove(me);
					try {
						Xmpp.send("admin", me, notice("match_failed_notify", sessionId, null, null));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, MATCH_WAIT_MS, TimeUnit.MILLISECONDS);
		return Server.ok(null);
	}

	/**
	 * The admin message that MySaxHandler_Admin reads into RandomChatUserInfo: type and the
	 * receiver's sessionId, and for a match the partner (userId, nick, profileThumb, signature,
	 * sex, age, isLike as the receiver sees him); a leave names the user who left.
	 */
	static String notice(String type, String sessionId, String userId, String receiver) throws Exception {
		StringBuilder sb = new StringBuilder("<content type=\"").append(type).append("\" random=\"yes\" sessionId=\"")
				.append(Xmpp.escape(sessionId)).append('"');
		if (userId != null) {
			sb.append(" userId=\"").append(userId).append('"');
			if (receiver != null) {
				JSONObject p = Users.get(userId);
				sb.append(" nick=\"").append(Xmpp.escape(p.getString("nickname"))).append('"');
				sb.append(" profileThumb=\"").append(Xmpp.escape(p.getString("profileThumb"))).append('"');
				sb.append(" signature=\"").append(Xmpp.escape(p.getString("signature"))).append('"');
				sb.append(" sex=\"").append(p.getInt("sex")).append('"');
				sb.append(" age=\"").append(p.getInt("age")).append('"');
				sb.append(" isLike=\"").append(Users.relation(receiver, userId)).append('"');
			}
		}
		return sb.append("></content>").toString();
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
