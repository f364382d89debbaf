package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Channels of the backend replacement: creation with its review (decided at once, the outcome
 * sent to the creator as a system notice), details and edits, followers, up to three admins,
 * the channel's block list, channel posts and the channel lists (recommended, new, followed,
 * searched, a user's). A few official channels of the admin account exist from the start.
 */
public class ChannelApi {

	/** The most admins a channel has besides its creator. */
	static final int MAX_ADMINS = 3;

	static class Channel {
		int id;
		String name;
		String introduction;
		/** Why the review refused it (empty when passed). */
		String reason = "";
		String userId;
		/** 0 under review, 1 passed, 2 refused. */
		int status;
		String updateTime;
		/** The channel's own picture (official channels); else its newest post's. */
		String iconUrl = "";
		final List<String> admins = new ArrayList<String>();
		/** userId to the time he followed, in order. */
		final Map<String, String> followers = new LinkedHashMap<String, String>();
		/** userId to the time he was blocked, in order. */
		final Map<String, String> blocked = new LinkedHashMap<String, String>();

		boolean isManager(String u) {
			return u != null && (u.equals(userId) || admins.contains(u) || u.equals(PostApi.SYSTEM_ID_00));
		}

		List<PostApi.Post> posts() {
			return PostApi.select(p -> p.channelId == id);
		}

		String icon() {
			List<PostApi.Post> l = posts();
			return iconUrl.length() > 0 || l.isEmpty() ? iconUrl : l.get(0).thumbUrl;
		}

		String picture() {
			List<PostApi.Post> l = posts();
			return l.isEmpty() ? iconUrl : l.get(0).pictureUrl;
		}
	}

	static final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();

	static void register() {
		if (channels.isEmpty()) {
			official("萌宠", "晒出你家的猫猫狗狗", 0xF4A259);
			official("美食", "好吃的都在这里", 0xE4572E);
			official("旅行", "路上的风景", 0x4EA5D9);
		}
		Server.register("client-method/getRecommendChannels.json", ChannelApi::getRecommendChannels);
		Server.register("client-method/getNewChannels.json", ChannelApi::getNewChannels);
		Server.register("client-method/newFirstChannel.json", ChannelApi::newFirstChannel);
		Server.register("client-method/getFollowChannels.json", ChannelApi::getFollowChannels);
		Server.register("client-method/getUserChannels.json", ChannelApi::getUserChannels);
		Server.register("client-method/searchChannels.json", ChannelApi::searchChannels);
		Server.register("client-method/getChannelDynamics.json", ChannelApi::getChannelDynamics);
		Server.register("client-method/getChannelUserDynamics.json", ChannelApi::getChannelUserDynamics);
		Server.register("client-method/followChannel.json", ChannelApi::followChannel);
		Server.register("client-method/removeFollowChannel.json", ChannelApi::removeFollowChannel);
		Server.register("client-method/channelDetail.json", ChannelApi::channelDetail);
		Server.register("client-method/updateChannel.json", ChannelApi::updateChannel);
		Server.register("client-method/addChannelAdmin.json", ChannelApi::addChannelAdmin);
		Server.register("client-method/removeChannelAdmin.json", ChannelApi::removeChannelAdmin);
		Server.register("client-method/getChannelFollowUsers.json", ChannelApi::getChannelFollowUsers);
		Server.register("client-method/getBlackListByChannel.json", ChannelApi::getBlackListByChannel);
		Server.register("client-method/blockUserByChannel.json", ChannelApi::blockUserByChannel);
		Server.register("client-method/removeBlackUserByChannel.json", ChannelApi::removeBlackUserByChannel);
		Server.register("client-method/createChannel.json", ChannelApi::createChannel);
		Users.maxChannelUserNum = userId -> {
			int max = 0;
			for (Channel c : channels.values())
				if (c.userId.equals(userId) && c.status == 1)
					max = Math.max(max, c.followers.size());
			return max;
		};
	}

	private static void official(String name, String introduction, int rgb) {
		Channel c = new Channel();
		c.id = (int) Store.nextId();
		c.name = name;
		c.introduction = introduction;
		c.userId = PostApi.SYSTEM_ID_00;
		c.status = 1;
		c.updateTime = PostApi.stamp();
		c.iconUrl = MediaApi.picture("channel_" + c.id + ".png", rgb, "circle");
		channels.put(c.id, c);
	}

	// ---- creation and review ----

	static JSONObject createChannel(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		if (userId == null)
			return Server.fail(PostApi.NO_LOGIN);
		Channel c = new Channel();
		c.id = (int) Store.nextId();
		c.name = r.p("name", "").trim();
		c.introduction = r.p("introduction", "");
		c.userId = userId;
		c.updateTime = PostApi.stamp();
		c.followers.put(userId, c.updateTime);
		channels.put(c.id, c);
		review(c);
		return Server.ok(null);
	}

	/** Passes a channel unless its name is empty, too long or already taken; tells the creator. */
	static void review(Channel c) {
		c.reason = "";
		if (c.name.length() == 0)
			c.reason = "频道名称不能为空";
		else if (c.name.length() > 20)
			c.reason = "频道名称不能超过20个字";
		else
			for (Channel o : channels.values())
				if (o != c && o.status == 1 && o.name.equalsIgnoreCase(c.name))
					c.reason = "已有同名频道";
		c.status = c.reason.length() == 0 ? 1 : 2;
		PostApi.notice(c.userId, c.status == 1 ? "channel_pass_notify" : "channel_reject_notify", null, null, c);
	}

	static JSONObject updateChannel(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		if (c == null)
			return Server.fail("频道不存在");
		if (!c.isManager(caller(r)))
			return Server.fail("没有权限");
		String name = r.p("name");
		if (name != null)
			c.name = name.trim();
		if (r.params.containsKey("introduction"))
			c.introduction = r.p("introduction");
		// a refused channel sent again with its name goes through the review again
		if (c.status == 2 && name != null)
			review(c);
		return Server.ok(null);
	}

	static JSONObject channelDetail(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		if (c == null)
			return Server.fail("频道不存在");
		JSONObject o = listJson(c, r.p("loginUserId"));
		JSONObject owner = Users.get(c.userId);
		o.put("nickname", owner == null ? "" : owner.optString("nickname"));
		o.put("blockCount", c.blocked.size());
		o.put("channelPersonCount", c.followers.size());
		o.put("pictureUrl", c.picture());
		o.put("channelAdminNum", c.admins.size());
		JSONArray admins = new JSONArray();
		for (String a : c.admins)
			admins.put(userJson(a));
		o.put("channelAdmins", admins);
		return Server.ok(new JSONObject().put("channel", o));
	}

	// ---- lists of channels ----

	/** Passed channels by followers, then posts: a list and the ones with a big picture. */
	static JSONObject getRecommendChannels(Server.Request r) throws Exception {
		String login = r.p("loginUserId");
		List<Channel> l = select(c -> c.status == 1);
		l.sort((a, b) -> a.followers.size() != b.followers.size() ? b.followers.size() - a.followers.size()
				: b.posts().size() - a.posts().size());
		JSONArray list = new JSONArray(), big = new JSONArray();
		for (Channel c : PostApi.page(l, 1, r.i("listChannelCount", 10)))
			list.put(listJson(c, login));
		for (Channel c : l) {
			if (big.length() >= r.i("bigChannelCount", 0))
				break;
			if (c.picture().length() == 0)
				continue;
			JSONObject o = new JSONObject();
			o.put("channelId", c.id);
			o.put("name", c.name);
			o.put("pictureUrl", c.picture());
			o.put("isLike", c.followers.containsKey(login) ? 1 : 0);
			big.put(o);
		}
		JSONObject group = new JSONObject().put("listChannels", list).put("bigChannels", big);
		return Server.ok(new JSONObject().put("channels", new JSONArray().put(group)));
	}

	/** Passed channels by their last post (or creation), newest first, older than timestamp. */
	static JSONObject getNewChannels(Server.Request r) throws Exception {
		String ts = r.p("timestamp");
		List<Channel> l = select(c -> c.status == 1 && (ts == null || c.updateTime.compareTo(ts) < 0));
		l.sort((a, b) -> b.updateTime.compareTo(a.updateTime));
		return channelList(PostApi.page(l, 1, r.i("size", 20)), r.p("loginUserId"));
	}

	/** The channels a user follows or created (his own also while refused), last updated first. */
	static JSONObject getFollowChannels(Server.Request r) throws Exception {
		String userId = r.p("userId");
		List<Channel> l = select(c -> (c.followers.containsKey(userId) || c.userId.equals(userId))
				&& (c.status == 1 || c.userId.equals(userId)));
		l.sort((a, b) -> b.updateTime.compareTo(a.updateTime));
		List<PostApi.Post> posts = PostApi.select(p -> l.contains(channels.get(p.channelId)));
		String cover = posts.isEmpty() ? "" : posts.get(0).pictureUrl;
		JSONObject o = channelList(PostApi.page(l, r.i("pageIndex", 1), r.i("pageSize", 20)), r.p("loginUserId"));
		o.getJSONObject("body").put("coverUrl", cover);
		return o;
	}

	/** The newest post's thumbnail of each channel asked for. */
	static JSONObject newFirstChannel(Server.Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (String id : r.p("channelIds", "").split(",")) {
			Channel c = channels.get(PostApi.toInt(id));
			List<PostApi.Post> l = c == null ? new ArrayList<PostApi.Post>() : c.posts();
			if (!l.isEmpty())
				a.put(new JSONObject().put("channelId", c.id).put("thumbUrl", l.get(0).thumbUrl));
		}
		return Server.ok(new JSONObject().put("dynamics", a));
	}

	static JSONObject searchChannels(Server.Request r) throws Exception {
		String key = r.p("keyword", "").toLowerCase();
		List<Channel> l = select(c -> c.status == 1
				&& (c.name.toLowerCase().contains(key) || c.introduction.toLowerCase().contains(key)));
		l.sort((a, b) -> b.followers.size() - a.followers.size());
		return channelList(PostApi.page(l, r.i("pageIndex", 1), r.i("pageSize", 20)), r.p("loginUserId"));
	}

	/** The channels a user posted in, his latest there first, with his newest photoCount posts. */
	static JSONObject getUserChannels(Server.Request r) throws Exception {
		String userId = r.p("userId");
		List<Channel> l = new ArrayList<Channel>();
		for (PostApi.Post p : PostApi.byUser(userId)) {
			Channel c = channels.get(p.channelId);
			if (c != null && c.status == 1 && !l.contains(c))
				l.add(c);
		}
		JSONArray a = new JSONArray();
		for (Channel c : PostApi.page(l, r.i("pageIndex", 1), r.i("pageSize", 20))) {
			List<PostApi.Post> mine = PostApi.select(p -> p.channelId == c.id && p.userId.equals(userId));
			JSONObject o = new JSONObject();
			o.put("channelId", c.id);
			o.put("userId", PostApi.toInt(c.userId));
			o.put("name", c.name);
			o.put("introduction", c.introduction);
			o.put("iconUrl", c.icon());
			o.put("photoCount", mine.size());
			JSONArray d = new JSONArray();
			for (PostApi.Post p : mine.subList(0, Math.min(mine.size(), Math.max(r.i("photoCount", 3), 0)))) {
				JSONObject x = new JSONObject();
				x.put("dynamicId", p.id);
				x.put("thumbUrl", p.thumbUrl);
				x.put("dynamicType", p.dynamicType);
				x.put("mediaUrl", p.mediaUrl);
				x.put("watermark", p.watermark);
				d.put(x);
			}
			o.put("dynamics", d);
			a.put(o);
		}
		return Server.ok(new JSONObject().put("channels", a));
	}

	// ---- posts of a channel ----

	static JSONObject getChannelDynamics(Server.Request r) throws Exception {
		return channelPosts(r, null);
	}

	static JSONObject getChannelUserDynamics(Server.Request r) throws Exception {
		return channelPosts(r, r.p("userId", ""));
	}

	/** A channel's posts (of one user when userId is given), newest first, older than timestamp. */
	private static JSONObject channelPosts(Server.Request r, String userId) throws Exception {
		int id = r.i("channelId", 0);
		String ts = r.p("timestamp");
		List<PostApi.Post> all = PostApi.select(p -> p.channelId == id && (userId == null || p.userId.equals(userId)));
		List<PostApi.Post> l = new ArrayList<PostApi.Post>();
		for (PostApi.Post p : all)
			if (ts == null || p.createTime.compareTo(ts) < 0)
				l.add(p);
		return PostApi.feedPage(all, PostApi.page(l, 1, r.i("size", 20)), r.p("loginUserId"));
	}

	// ---- followers ----

	static JSONObject followChannel(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		Channel c = channels.get(r.i("channelId", 0));
		if (c == null || c.status != 1 || userId == null)
			return Server.fail("频道不存在");
		if (c.blocked.containsKey(userId))
			return Server.fail("你已被该频道拉黑");
		if (!c.followers.containsKey(userId)) {
			c.followers.put(userId, PostApi.stamp());
			if (!c.userId.equals(userId) && !Users.isSystem(c.userId))
				PostApi.notice(c.userId, "channel_join_notify", userId, null, c);
		}
		return Server.ok(null);
	}

	static JSONObject removeFollowChannel(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		String userId = Users.me(r, "userId");
		if (c == null || userId == null)
			return Server.fail("频道不存在");
		c.followers.remove(userId);
		return Server.ok(null);
	}

	/** Followers, latest first, who followed before timestamp. */
	static JSONObject getChannelFollowUsers(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		if (c == null)
			return Server.fail("频道不存在");
		String ts = r.p("timestamp");
		List<String> ids = new ArrayList<String>(c.followers.keySet());
		Collections.reverse(ids);
		JSONArray a = new JSONArray();
		for (String id : ids) {
			if (a.length() >= r.i("size", 20))
				break;
			String t = c.followers.get(id);
			if (Users.get(id) == null || (ts != null && t.compareTo(ts) >= 0))
				continue;
			JSONObject o = userJson(id);
			o.put("createTime", t);
			o.put("status", Users.status(id));
			o.put("isChannelAdmin", c.isManager(id) ? 1 : 0);
			a.put(o);
		}
		return Server.ok(new JSONObject().put("users", a));
	}

	// ---- admins ----

	static JSONObject addChannelAdmin(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		String userId = Users.me(r, "userId"), add = Crypt.p(r, "addUserId");
		if (c == null || userId == null || Users.get(add) == null || add.equals(c.userId) || c.blocked.containsKey(add)
				|| !(c.userId.equals(userId) || PostApi.SYSTEM_ID_00.equals(userId)))
			return Server.fail("添加管理员失败");
		if (!c.admins.contains(add)) {
			if (c.admins.size() >= MAX_ADMINS)
				return Server.fail("添加管理员失败");
			c.admins.add(add);
			if (!c.followers.containsKey(add))
				c.followers.put(add, PostApi.stamp());
			PostApi.notice(add, "channel_manager_notify", userId, null, c);
		}
		return Server.ok(new JSONObject().put("channelAdmin", userJson(add)));
	}

	static JSONObject removeChannelAdmin(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		String userId = Users.me(r, "userId");
		if (c == null || userId == null || !(c.userId.equals(userId) || PostApi.SYSTEM_ID_00.equals(userId)))
			return Server.fail("没有权限");
		c.admins.remove(Crypt.p(r, "deleteUserId"));
		return Server.ok(null);
	}

	// ---- block list ----

	/** Blocks userId (sent encrypted) from the channel; the caller is the owner of tId. */
	static JSONObject blockUserByChannel(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		String who = caller(r), userId = Crypt.p(r, "userId");
		if (c == null || !c.isManager(who) || userId == null || userId.equals(who) || userId.equals(c.userId)
				|| Users.get(userId) == null)
			return Server.fail("没有权限");
		c.blocked.put(userId, PostApi.stamp());
		c.followers.remove(userId);
		c.admins.remove(userId);
		return Server.ok(null);
	}

	static JSONObject removeBlackUserByChannel(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		if (c == null || !c.isManager(caller(r)))
			return Server.fail("没有权限");
		c.blocked.remove(Crypt.p(r, "userId"));
		return Server.ok(null);
	}

	static JSONObject getBlackListByChannel(Server.Request r) throws Exception {
		Channel c = channels.get(r.i("channelId", 0));
		if (c == null)
			return Server.fail("频道不存在");
		JSONArray a = new JSONArray();
		for (String id : c.blocked.keySet())
			if (Users.get(id) != null)
				a.put(userJson(id));
		return Server.ok(new JSONObject().put("users", a));
	}

	// ---- helpers ----

	/** Who makes the call: the owner of its tId (these calls name another user in userId). */
	static String caller(Server.Request r) {
		return Users.idOfTId(Crypt.tId(r));
	}

	static List<Channel> select(Predicate<Channel> f) {
		List<Channel> l = new ArrayList<Channel>();
		for (Channel c : channels.values())
			if (f.test(c))
				l.add(c);
		return l;
	}

	/** A channel as the channel lists read it. */
	static JSONObject listJson(Channel c, String login) throws Exception {
		JSONObject o = new JSONObject();
		o.put("channelId", c.id);
		o.put("name", c.name);
		o.put("introduction", c.introduction);
		o.put("reason", c.reason);
		o.put("iconUrl", c.icon());
		o.put("photoCount", c.posts().size());
		o.put("isLike", c.followers.containsKey(login) ? 1 : 0);
		o.put("status", c.status);
		o.put("updateTime", c.updateTime);
		o.put("userId", c.userId);
		return o;
	}

	private static JSONObject channelList(List<Channel> l, String login) throws Exception {
		JSONArray a = new JSONArray();
		for (Channel c : l)
			a.put(listJson(c, login));
		return Server.ok(new JSONObject().put("channels", a));
	}

	/** A user in the channel's people lists: userId, nickname, profileThumb, signature. */
	private static JSONObject userJson(String id) throws Exception {
		JSONObject u = Users.get(id);
		JSONObject o = new JSONObject();
		o.put("userId", id);
		o.put("nickname", u == null ? "" : u.optString("nickname"));
		o.put("profileThumb", u == null ? "" : u.optString("profileThumb"));
		o.put("signature", u == null ? "" : u.optString("signature"));
		return o;
	}
}
