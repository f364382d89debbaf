package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Between users: follow and unfollow (with the "followed you" notice), relations and their
 * counts, notes, blocks, reports, the follow/fan/friend/block lists, search, and the people
 * lists (candidates, nearby, hot).
 */
class RelationApi {

	static void register() {
		Server.register("client-method/followUser.json", r -> {
			String me = Users.me(r, "fromUserId");
			String to = Crypt.p(r, "toUserId");
			if (me == null || Users.get(to) == null || me.equals(to))
				return Server.fail("关注失败");
			String time = Users.followTimes.get(me + " " + to);
			if (!Users.follows(me, to)) {
				time = Users.now();
				Users.follows.computeIfAbsent(me, k -> new LinkedHashSet<String>()).add(to);
				Users.followTimes.put(me + " " + to, time);
				JSONObject p = Users.get(me);
				if (!Users.isSystem(to))
					Xmpp.send("100000", to, "<content type=\"faved_notify\" userId=\"" + me + "\" nick=\""
							+ Xmpp.escape(p.getString("nickname")) + "\" profileThumb=\""
							+ Xmpp.escape(p.getString("profileThumb")) + "\"></content>");
			}
			return Server.ok(new JSONObject().put("createTime", time));
		});
		Server.register("client-method/cancelAttentedUser.json", r -> {
			String me = Users.me(r, "fromUserId");
			String to = Crypt.p(r, "toUserId");
			if (me == null || !Users.follows(me, to))
				return Server.fail("没有关注");
			Users.follows.get(me).remove(to);
			Users.followTimes.remove(me + " " + to);
			return Server.ok(null);
		});
		Server.register("client-method/userRelationShip.json", r -> Server.ok(new JSONObject().put("message",
				Users.relation(r.p("fromUserId"), r.p("toUserId")))));
		Server.register("client-method/userRelasionShipNum.json", r -> {
			String id = r.p("userId");
			return Server.ok(new JSONObject().put("likeCount", Users.following(id).size())
					.put("fanCount", fans(id).size()).put("friendCount", friends(id).size()));
		});
		Server.register("client-method/setUserNote.json", r -> {
			String me = Users.me(r, "loginUserId");
			String to = Crypt.p(r, "userId");
			if (me == null || Users.get(to) == null)
				return Server.fail("备注失败");
			String note = r.p("userNote", "");
			if (note.isEmpty())
				Users.notes.remove(me + " " + to);
			else
				Users.notes.put(me + " " + to, note);
			return Server.ok(null);
		});
		Server.register("client-method/blockUser.json", r -> {
			String me = Users.me(r, "fromUserId");
			String to = Crypt.p(r, "toUserId");
			if (me == null || Users.get(to) == null || me.equals(to))
				return Server.fail("拉黑失败");
			Users.blocks.computeIfAbsent(me, k -> new LinkedHashSet<String>()).add(to);
			return Server.ok(null);
		});
		Server.register("client-method/cancleBlockUser.json", r -> {
			String me = Users.me(r, "fromUserId");
			String to = Crypt.p(r, "toUserId");
			if (me == null || !Users.blocked(me, to))
				return Server.fail("没有拉黑");
			Users.blocks.get(me).remove(to);
			return Server.ok(null);
		});
		Server.register("client-method/reportUser.json", r -> {
			String me = Users.me(r, "fromUserId");
			String to = Crypt.p(r, "toUserId");
			if (me == null || Users.get(to) == null)
				return Server.fail("举报失败");
			Users.reports.add(new JSONObject().put("fromUserId", me).put("toUserId", to)
					.put("content", r.p("content", "")).put("createTime", Users.now()));
			return Server.ok(null);
		});
		Server.register("client-method/getBlockUsers.json", r -> {
			String id = r.p("userId");
			List<String> ids = new ArrayList<String>(Users.blocks.getOrDefault(id, new LinkedHashSet<String>()));
			Collections.reverse(ids);
			return list(ids, id, r);
		});
		Server.register("client-method/getFollowUsers.json", r -> {
			String id = r.p("userId");
			List<String> ids = Users.following(id);
			Collections.reverse(ids);
			return list(ids, id, r);
		});
		Server.register("client-method/getFans.json", r -> list(fans(r.p("userId")), r.p("userId"), r));
		Server.register("client-method/getFriends.json", r -> list(friends(r.p("userId")), r.p("userId"), r));
		Server.register("client-method/searchUsers.json", r -> {
			String me = r.p("userId");
			String key = r.p("keyword", "").trim();
			List<String> ids = new ArrayList<String>();
			if (!key.isEmpty())
				for (String id : Users.people())
					if (id.equals(key) || Users.get(id).getString("nickname").contains(key))
						ids.add(id);
			return list(ids, me, r);
		});
		Server.register("client-method/getCandidates.json", r -> {
			String me = r.p("loginUserId");
			JSONArray a = new JSONArray();
			for (String id : page(byFans(others(me)), r)) {
				JSONObject p = Users.get(id);
				JSONObject u = Users.brief(id, me);
				u.put("pictureUrl", p.getString("profileUrl"));
				u.put("title", p.getString("signature"));
				u.put("fanCount", fans(id).size());
				u.put("photoCount", p.getInt("photoCount"));
				a.put(u);
			}
			return Server.ok(new JSONObject().put("users", a));
		});
		Server.register("client-method/getHotUsers.json", r -> {
			String me = r.p("loginUserId");
			JSONArray a = new JSONArray();
			for (String id : page(byFans(others(me)), r))
				a.put(explore(id, me).put("title", "粉丝 " + fans(id).size()));
			return Server.ok(new JSONObject().put("users", a));
		});
		Server.register("client-method/getNearUsers.json", r -> {
			final String me = r.p("loginUserId");
			JSONObject mine = Users.get(me);
			double lng = parse(r.p("longitude"), mine == null ? 0 : mine.getDouble("longitude"));
			double lat = parse(r.p("latitude"), mine == null ? 0 : mine.getDouble("latitude"));
			List<String> ids = new ArrayList<String>();
			for (String id : others(me)) {
				JSONObject p = Users.get(id);
				if (p.getDouble("longitude") != 0 || p.getDouble("latitude") != 0)
					ids.add(id);
			}
			final Map<String, Double> d = new java.util.HashMap<String, Double>();
			for (String id : ids) {
				JSONObject p = Users.get(id);
				double dx = (p.getDouble("longitude") - lng) * Math.cos(Math.toRadians(lat)), dy = p.getDouble("latitude") - lat;
				d.put(id, dx * dx + dy * dy);
			}
			ids.sort(Comparator.comparing(d::get));
			JSONArray a = new JSONArray();
			for (String id : page(ids, r))
				a.put(explore(id, me));
			return Server.ok(new JSONObject().put("users", a));
		});
	}

	/** The people a user follows back and forth. */
	static List<String> friends(String userId) {
		List<String> l = new ArrayList<String>();
		for (String id : Users.following(userId))
			if (Users.follows(id, userId))
				l.add(id);
		Collections.reverse(l);
		return l;
	}

	static List<String> fans(String userId) {
		List<String> l = new ArrayList<String>();
		for (Map.Entry<String, java.util.Set<String>> e : Users.follows.entrySet())
			if (e.getValue().contains(userId))
				l.add(e.getKey());
		return l;
	}

	/** Everyone but the login user and those he blocked or who blocked him. */
	private static List<String> others(String me) {
		List<String> l = new ArrayList<String>();
		for (String id : Users.people())
			if (!id.equals(me) && !Users.blocked(me, id) && !Users.blocked(id, me))
				l.add(id);
		return l;
	}

	private static List<String> byFans(List<String> ids) {
		final Map<String, Integer> n = new java.util.HashMap<String, Integer>();
		for (String id : ids)
			n.put(id, fans(id).size());
		ids.sort((a, b) -> {
			int c = n.get(b) - n.get(a);
			try {
				return c != 0 ? c : Users.get(b).getInt("score") - Users.get(a).getInt("score");
			} catch (Exception e) {
				return c;
			}
		});
		return ids;
	}

	/** A user list page: users (as owner sees them; createTime is when owner followed him) and users_total_count. */
	private static JSONObject list(List<String> ids, String owner, Server.Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (String id : page(ids, r)) {
			JSONObject u = Users.brief(id, owner);
			String t = Users.followTimes.get(owner + " " + id);
			if (t != null)
				u.put("createTime", t + ".0");
			a.put(u);
		}
		return Server.ok(new JSONObject().put("users", a).put("users_total_count", ids.size()));
	}

	/** The page pageIndex (from 1) of pageSize entries. */
	static List<String> page(List<String> ids, Server.Request r) {
		int size = Math.max(1, r.i("pageSize", 20));
		int from = (Math.max(1, r.i("pageIndex", 1)) - 1) * size;
		if (from >= ids.size())
			return new ArrayList<String>();
		return ids.subList(from, Math.min(ids.size(), from + size));
	}

	/** A user as the people lists show him, with his latest picture posts. */
	private static JSONObject explore(String id, String me) throws Exception {
		JSONObject p = Users.get(id);
		JSONObject u = Users.brief(id, me);
		u.put("photoCount", p.getInt("photoCount"));
		u.put("activityTime", p.getString("activityTime"));
		u.put("longitude", p.getDouble("longitude"));
		u.put("latitude", p.getDouble("latitude"));
		u.put("showDistance", Users.showDistance.getOrDefault(id, 0));
		u.put("dynamics", Users.dynamics.apply(id, me));
		return u;
	}

	private static double parse(String s, double def) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return def;
		}
	}
}
