/*
 * Keeps posts and their comments in two in-memory maps that share ids from Store.nextId, and
 * serves them through the handlers that register hands to Server. A write handler finds the login
 * user with Users.me, changes a Post or Comment, calls sync to rewrite the profile's post and like
 * counts, and may send an XMPP notice. A list handler filters posts with select, which orders them
 * by the createTime string and then by id, cuts one page with page, and shapes each entry with
 * feedJson or photoJson. stamp keeps new createTime strings at least a second apart, so that
 * string order follows publishing order.
 */
package backend;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts ("dynamics") of the backend replacement: publishing with a picture (and a video uploaded
 * to the cloud-upload form before), likes, comments, reports, the feed of followed users, the
 * recommended and hot lists, a user's photos and the explore list. Each answer carries the keys
 * the app's parsers in QueryUtils / CommonUtils / UpdataUtils read. Kept in memory; pictures are
 * files in the data folder.
 */
public class PostApi {

	static final String SYSTEM_ID = "100000";
	/** The super admin (MainParameter.SYSTEM_ID_00): may manage every channel and post. */
	static final String SYSTEM_ID_00 = "10000";

	static class Comment {
		int id;
		int dynamicId;
		String userId;
		String content;
		String replyUserId = "0";
		String replyNickname = "";
		String createTime;
		final Map<String, String> reports = new LinkedHashMap<String, String>();
	}

	static class Post {
		int id;
		String userId;
		String content = "";
		String pictureUrl = "";
		String thumbUrl = "";
		String mediaUrl = "";
		int dynamicType;
		int watermark;
		/** 0 everyone may comment, 1 only users the author follows. */
		int isComment;
		/** 0 home, 1 posted inside a channel only, 2 home and its channel. */
		int showType;
		int channelId;
		String createTime;
		/** userId to the time of the like, in order. */
		final Map<String, String> praises = new LinkedHashMap<String, String>();
		/** Oldest first. */
		final List<Comment> comments = new ArrayList<Comment>();
		/** userId to the reason given. */
		final Map<String, String> reports = new LinkedHashMap<String, String>();
	}

	static final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	static final Map<Integer, Comment> commentsById = new LinkedHashMap<Integer, Comment>();
	static final String NO_LOGIN = "登录信息无效";
	private static long lastStamp;

	static void register() {
		Server.register("createDynamic.action", PostApi::createDynamic);
		Server.register("client-method/getDynamicsDetail.json", PostApi::getDynamicsDetail);
		Server.register("client-method/deleteDynamic.json", PostApi::deleteDynamic);
		Server.register("client-method/reportDynamic.json", PostApi::reportDynamic);
		Server.register("client-method/cancelReportDynamic.json", PostApi::cancelReportDynamic);
		Server.register("client-method/updateDynamicCreateTime.json", PostApi::updateDynamicCreateTime);
		Server.register("client-method/praiseForDynamic.json", PostApi::praiseForDynamic);
		Server.register("client-method/cancelPraiseForDynamic.json", PostApi::cancelPraiseForDynamic);
		Server.register("client-method/getDynamicPraiseUsers.json", PostApi::getDynamicPraiseUsers);
		Server.register("client-method/commentForDynamic.json", PostApi::commentForDynamic);
		Server.register("client-method/deleteComment.json", PostApi::deleteComment);
		Server.register("client-method/reportComment.json", PostApi::reportComment);
		Server.register("client-method/getDynamicPageComments.json", PostApi::getDynamicPageComments);
		Server.register("client-method/getFeeds.json", PostApi::getFeeds);
		Server.register("client-method/getFirstResultByFeed.json", PostApi::getFirstResultByFeed);
		Server.register("client-method/getRecommendDynamics.json", PostApi::getRecommendDynamics);
		Server.register("client-method/getHotDynamics.json", PostApi::getHotDynamics);
		Server.register("client-method/getExplores.json", PostApi::getExplores);
		Server.register("client-method/getUserDynamicsPhotos.json", PostApi::getUserDynamicsPhotos);
		Server.register("client-method/getPraisePhotos.json", PostApi::getPraisePhotos);
		Server.register("client-method/getTotalPictures.json", PostApi::getTotalPictures);
		Server.register("client-method/getLikeCount.json", PostApi::getLikeCount);
		Users.dynamics = (userId, login) -> {
			JSONArray a = new JSONArray();
			try {
				for (Post p : PostApi.page(byUser(userId), 1, 4))
					a.put(photoJson(p, login, false));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return a;
		};
	}

	// ---- publishing ----

	static JSONObject createDynamic(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		if (userId == null)
			return Server.fail(NO_LOGIN);
		File pic = r.files.get("pictureData");
		if (pic == null)
			return Server.fail("没有图片");
		int channelId = r.i("channelId", 0);
		if (channelId != 0) {
			ChannelApi.Channel c = ChannelApi.channels.get(channelId);
			if (c == null || c.status != 1)
				return Server.fail("频道不存在");
			if (c.blocked.containsKey(userId))
				return Server.fail("你已被该频道拉黑");
		}
		Post p = new Post();
		p.id = (int) Store.nextId();
		p.userId = userId;
		p.content = r.p("introduction", "");
		p.isComment = r.i("isComment", 0);
		p.showType = r.i("showType", 0);
		p.dynamicType = r.i("dynamicType", 0);
		p.watermark = r.i("watermark", 0);
		p.channelId = channelId;
		p.pictureUrl = Server.fileUrl(pic);
		p.thumbUrl = Server.fileUrl(thumb(pic));
		if (p.dynamicType == 1 && (p.mediaUrl = mediaUrl(r.p("mediaUrl", ""))).length() == 0)
			return Server.fail("视频不存在");
		p.createTime = stamp();
		posts.put(p.id, p);
		Users.get(userId).put("activityTime", p.createTime);
		Users.photoPosted(userId);
		sync(userId);
		if (channelId != 0)
			ChannelApi.channels.get(channelId).updateTime = p.createTime;
		// "{userId,nickname}" in the text marks a user named with @
		Matcher m = Pattern.compile("\\{(\\d+),[^}]*\\}").matcher(p.content);
		while (m.find())
			if (!m.group(1).equals(userId) && Users.get(m.group(1)) != null)
				notice(m.group(1), "feed_at_notify", userId, p, null);

		JSONObject o = Server.ok(null);
		o.put("dynamicId", p.id);
		o.put("thumbUrl", p.thumbUrl);
		o.put("pictureUrl", p.pictureUrl);
		o.put("mediaUrl", p.mediaUrl);
		return o;
	}

	/** The served URL of a video: a cloud-upload key names a stored file. */
	static String mediaUrl(String v) {
		if (v.startsWith("http://") || v.startsWith("https://"))
			return v;
		File f = new File(Server.dataDir, new File(v).getName());
		return v.length() > 0 && f.isFile() ? Server.fileUrl(f) : "";
	}

	/** A smaller copy of a picture for lists, or the picture itself when it does not read. */
	static File thumb(File pic) {
		try {
			BufferedImage src = ImageIO.read(pic);
			if (src == null || src.getWidth() <= 240)
				return pic;
			int w = 240, h = Math.max(1, src.getHeight() * w / src.getWidth());
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", bos);
			return Server.store(bos.toByteArray(), ".jpg");
		} catch (Exception e) {
			return pic;
		}
	}

	static JSONObject deleteDynamic(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		Post p = post(Crypt.p(r, "dynamicId"));
		if (p == null)
			return Server.fail("动态不存在");
		ChannelApi.Channel c = ChannelApi.channels.get(p.channelId);
		if (!p.userId.equals(userId) && (c == null || !c.isManager(userId)))
			return Server.fail("没有权限");
		posts.remove(p.id);
		for (Comment cm : p.comments)
			commentsById.remove(cm.id);
		sync(p.userId);
		for (String u : p.praises.keySet())
			sync(u);
		return Server.ok(null);
	}

	static JSONObject updateDynamicCreateTime(Server.Request r) throws Exception {
		Post p = post(Crypt.p(r, "dynamicId"));
		if (p == null || !p.userId.equals(Users.me(r, "userId")))
			return Server.fail("动态不存在");
		p.createTime = stamp();
		return Server.ok(null);
	}

	static JSONObject reportDynamic(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		Post p = post(Crypt.p(r, "dynamicId"));
		if (p == null || userId == null)
			return Server.fail("动态不存在");
		p.reports.put(userId, r.p("content", ""));
		return Server.ok(null);
	}

	static JSONObject cancelReportDynamic(Server.Request r) throws Exception {
		Post p = post(Crypt.p(r, "dynamicId"));
		if (p == null)
			return Server.fail("动态不存在");
		p.reports.remove(Crypt.p(r, "userId"));
		return Server.ok(null);
	}

	// ---- likes ----

	static JSONObject praiseForDynamic(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		Post p = post(Crypt.p(r, "dynamicId"));
		if (p == null || userId == null)
			return Server.fail("动态不存在");
		if (!p.praises.containsKey(userId)) {
			p.praises.put(userId, Users.now());
			sync(userId);
			if (!p.userId.equals(userId))
				notice(p.userId, "liked_notify", userId, p, null);
		}
		return Server.ok(null);
	}

	static JSONObject cancelPraiseForDynamic(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		Post p = post(Crypt.p(r, "dynamicId"));
		if (p == null)
			return Server.fail("动态不存在");
		p.praises.remove(userId);
		sync(userId);
		return Server.ok(null);
	}

	static JSONObject getDynamicPraiseUsers(Server.Request r) throws Exception {
		Post p = post(r.p("dynamicId"));
		if (p == null)
			return Server.fail("动态不存在");
		String login = r.p("loginUserId");
		List<String> ids = new ArrayList<String>(p.praises.keySet());
		Collections.reverse(ids);
		JSONArray users = new JSONArray();
		for (String id : page(ids, r.i("pageIndex", 1), r.i("pageSize", 20))) {
			if (Users.get(id) == null)
				continue;
			JSONObject u = Users.brief(id, login);
			u.put("createTime", p.praises.get(id));
			users.put(u);
		}
		return Server.ok(new JSONObject().put("users", users));
	}

	// ---- comments ----

	static JSONObject commentForDynamic(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		Post p = post(Crypt.p(r, "dynamicId"));
		if (userId == null)
			return Server.fail(NO_LOGIN);
		if (p == null || Users.blocked(p.userId, userId)) {
			JSONObject o = Server.fail("动态不存在");
			o.put("resp_code", -1);
			return o;
		}
		if (p.isComment == 1 && !p.userId.equals(userId) && !Users.follows(p.userId, userId))
			return Server.ok(new JSONObject().put("commentId", -1001));
		Comment c = new Comment();
		c.id = (int) Store.nextId();
		c.dynamicId = p.id;
		c.userId = userId;
		c.content = r.p("content", "");
		String reply = Crypt.p(r, "replyUserId");
		if (reply != null && reply.length() > 0 && !reply.equals("0")) {
			c.replyUserId = reply;
			c.replyNickname = r.p("replyNickname", "");
		}
		c.createTime = Users.now();
		p.comments.add(c);
		commentsById.put(c.id, c);
		if (!p.userId.equals(userId))
			notice(p.userId, "comment_notify", userId, p, null);
		if (!c.replyUserId.equals("0") && !c.replyUserId.equals(userId) && !c.replyUserId.equals(p.userId)
				&& Users.get(c.replyUserId) != null)
			notice(c.replyUserId, "reply_comment_notify", userId, p, null);
		return Server.ok(new JSONObject().put("commentId", c.id));
	}

	static JSONObject deleteComment(Server.Request r) throws Exception {
		String userId = Users.me(r, "userId");
		Comment c = commentsById.get(toInt(Crypt.p(r, "commentId")));
		Post p = c == null ? null : posts.get(c.dynamicId);
		if (p == null)
			return Server.fail("评论不存在");
		if (userId == null || !c.userId.equals(userId) && !p.userId.equals(userId) && !SYSTEM_ID_00.equals(userId))
			return Server.fail("没有权限");
		p.comments.remove(c);
		commentsById.remove(c.id);
		return Server.ok(null);
	}

	static JSONObject reportComment(Server.Request r) throws Exception {
		Comment c = commentsById.get(toInt(Crypt.p(r, "commentId")));
		String userId = Users.me(r, "userId");
		if (c == null || userId == null)
			return Server.fail("评论不存在");
		c.reports.put(userId, r.p("content", ""));
		return Server.ok(null);
	}

	/** Newest first. */
	static JSONObject getDynamicPageComments(Server.Request r) throws Exception {
		Post p = post(r.p("dynamicId"));
		if (p == null)
			return Server.fail("动态不存在");
		List<Comment> l = new ArrayList<Comment>(p.comments);
		Collections.reverse(l);
		JSONArray a = new JSONArray();
		for (Comment c : page(l, r.i("pageIndex", 1), r.i("pageSize", 20)))
			a.put(commentJson(c, r.p("loginUserId")));
		return Server.ok(new JSONObject().put("comments", a));
	}

	static JSONObject commentJson(Comment c, String login) throws Exception {
		JSONObject u = Users.get(c.userId);
		JSONObject o = new JSONObject();
		o.put("commentId", c.id);
		o.put("userId", u == null ? 0 : Integer.parseInt(c.userId));
		o.put("nickname", u == null ? "" : u.optString("nickname"));
		o.put("profileThumb", u == null ? "" : u.optString("profileThumb"));
		o.put("createTime", c.createTime);
		o.put("content", c.content);
		o.put("replyNickname", c.replyNickname);
		o.put("replyUserId", c.replyUserId);
		o.put("userNote", login == null ? "" : Users.note(login, c.userId));
		return o;
	}

	// ---- lists ----

	/** Posts of the user and of those he follows, newest first. */
	static JSONObject getFeeds(Server.Request r) throws Exception {
		String userId = r.p("userId");
		List<Post> l = feed(userId);
		return feedPage(l, page(l, r.i("pageIndex", 1), r.i("pageSize", 20)), userId);
	}

	static JSONObject getFirstResultByFeed(Server.Request r) throws Exception {
		String userId = r.p("userId");
		List<Post> f = feed(userId), rec = recommended(userId);
		JSONObject b = new JSONObject();
		b.put("dynamicId", f.isEmpty() ? 0 : f.get(0).id);
		b.put("recommendDynamicId", rec.isEmpty() ? 0 : rec.get(0).id);
		return Server.ok(b);
	}

	/** Every post shown outside channels only, from users the caller has not blocked, newest first. */
	static JSONObject getRecommendDynamics(Server.Request r) throws Exception {
		String login = r.p("loginUserId");
		List<Post> l = recommended(login);
		return feedPage(l, page(l, r.i("pageIndex", 1), r.i("pageSize", 20)), login);
	}

	/** Posts by number of likes, then newest first. */
	static JSONObject getHotDynamics(Server.Request r) throws Exception {
		String login = r.p("loginUserId");
		List<Post> l = recommended(login);
		l.sort((a, b) -> b.praises.size() - a.praises.size());
		JSONArray a = new JSONArray();
		for (Post p : page(l, r.i("pageIndex", 1), r.i("pageSize", 20))) {
			JSONObject o = new JSONObject();
			author(o, p.userId, login);
			o.put("pictureUrl", p.pictureUrl);
			o.put("isPraise", p.praises.containsKey(login) ? 1 : 0);
			o.put("dynamicId", p.id);
			o.put("likeCount", p.praises.size());
			ChannelApi.Channel c = ChannelApi.channels.get(p.channelId);
			o.put("classfyId", p.channelId);
			o.put("classfyName", c == null ? "" : c.name);
			o.put("dynamicType", p.dynamicType);
			o.put("mediaUrl", p.mediaUrl);
			o.put("watermark", p.watermark);
			a.put(o);
		}
		return Server.ok(new JSONObject().put("dynamics", a));
	}

	/**
	 * Users by their last activity (newest first, older than timestamp), each with his latest
	 * four posts; photoCount > 0 keeps only users with posts, coordinates keep users within 50 km.
	 */
	static JSONObject getExplores(Server.Request r) throws Exception {
		String login = r.p("userId");
		int photoCount = r.i("photoCount", 0);
		String ts = r.p("timestamp");
		double lng = toDouble(r.p("longitude")), lat = toDouble(r.p("latitude"));
		boolean near = r.p("longitude") != null && r.p("latitude") != null;
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (String id : Users.people()) {
			JSONObject u = Users.get(id);
			if (id.equals(login) || Users.blocked(login, id))
				continue;
			if (ts != null && u.optString("activityTime").compareTo(ts) >= 0)
				continue;
			if (photoCount > 0 && byUser(id).isEmpty())
				continue;
			if (near && km(lat, lng, u.optDouble("latitude", 0), u.optDouble("longitude", 0)) > 50)
				continue;
			users.add(u);
		}
		users.sort((a, b) -> b.optString("activityTime").compareTo(a.optString("activityTime")));
		JSONArray a = new JSONArray();
		for (JSONObject u : users.subList(0, Math.min(users.size(), Math.max(r.i("size", 20), 0)))) {
			String id = String.valueOf(u.getInt("userId"));
			JSONObject o = Users.brief(id, login);
			List<Post> mine = byUser(id);
			o.put("photoCount", mine.size());
			o.put("activityTime", u.optString("activityTime"));
			o.put("longitude", u.optDouble("longitude", 0));
			o.put("latitude", u.optDouble("latitude", 0));
			o.put("showDistance", Users.showDistance.getOrDefault(id, 0));
			JSONArray d = new JSONArray();
			for (Post p : mine.subList(0, Math.min(4, mine.size())))
				d.put(photoJson(p, login, false));
			o.put("dynamics", d);
			a.put(o);
		}
		return Server.ok(new JSONObject().put("users", a));
	}

	static JSONObject getUserDynamicsPhotos(Server.Request r) throws Exception {
		String login = r.p("loginUserId");
		JSONArray a = new JSONArray();
		for (Post p : page(byUser(r.p("userId")), r.i("pageIndex", 1), r.i("pageSize", 20)))
			a.put(photoJson(p, login, true));
		return Server.ok(new JSONObject().put("dynamics", a));
	}

	/** Posts the user liked, latest like first. */
	static JSONObject getPraisePhotos(Server.Request r) throws Exception {
		String userId = r.p("userId");
		List<Post> l = praisedBy(userId);
		JSONArray a = new JSONArray();
		for (Post p : page(l, r.i("pageIndex", 1), r.i("pageSize", 20)))
			a.put(photoJson(p, userId, true));
		return Server.ok(new JSONObject().put("dynamics", a));
	}

	static JSONObject getTotalPictures(Server.Request r) throws Exception {
		return Server.ok(new JSONObject().put("totalCount", byUser(r.p("userId")).size()));
	}

	static JSONObject getLikeCount(Server.Request r) throws Exception {
		return Server.ok(new JSONObject().put("totalCount", praisedBy(r.p("userId")).size()));
	}

	static JSONObject getDynamicsDetail(Server.Request r) throws Exception {
		Post p = post(r.p("dynamicId"));
		if (p == null || Users.get(p.userId) == null) {
			JSONObject o = Server.fail("动态已删除");
			o.put("resp_code", -1);
			return o;
		}
		JSONArray a = new JSONArray().put(feedJson(p, r.p("loginUserId")));
		return Server.ok(new JSONObject().put("dynamics", a));
	}

	// ---- shared with ChannelApi ----

	static Post post(String id) {
		return posts.get(toInt(id));
	}

	/** Posts matching f, newest first. */
	static List<Post> select(Predicate<Post> f) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : posts.values())
			if (f.test(p))
				l.add(p);
		l.sort((a, b) -> {
			int c = b.createTime.compareTo(a.createTime);
			return c != 0 ? c : b.id - a.id;
		});
		return l;
	}

	static List<Post> byUser(String userId) {
		return select(p -> p.userId.equals(userId));
	}

	static List<Post> feed(String userId) {
		return select(p -> p.userId.equals(userId) || Users.follows(userId, p.userId));
	}

	static List<Post> recommended(String login) {
		return select(p -> p.showType != 1 && !Users.blocked(login, p.userId) && Users.get(p.userId) != null);
	}

	static List<Post> praisedBy(String userId) {
		List<Post> l = select(p -> p.praises.containsKey(userId));
		l.sort((a, b) -> b.praises.get(userId).compareTo(a.praises.get(userId)));
		return l;
	}

	/** One page of a list: pages count from 1. */
	static <T> List<T> page(List<T> l, int pageIndex, int pageSize) {
		long from = (long) (Math.max(pageIndex, 1) - 1) * Math.max(pageSize, 0);
		long to = Math.min(l.size(), from + Math.max(pageSize, 0));
		return from >= l.size() ? new ArrayList<T>() : l.subList((int) from, (int) to);
	}

	/** A body with dynamics_total_count and one page of posts in the feed shape. */
	static JSONObject feedPage(List<Post> all, List<Post> page, String login) throws Exception {
		JSONArray a = new JSONArray();
		for (Post p : page)
			if (Users.get(p.userId) != null)
				a.put(feedJson(p, login));
		JSONObject b = new JSONObject();
		b.put("dynamics_total_count", all.size());
		b.put("dynamics", a);
		return Server.ok(b);
	}

	/** A post as the feed, detail and channel lists read it, with its latest three comments. */
	static JSONObject feedJson(Post p, String login) throws Exception {
		JSONObject o = new JSONObject();
		author(o, p.userId, login);
		o.put("pictureUrl", p.pictureUrl);
		o.put("thumbUrl", p.thumbUrl);
		o.put("createTime", p.createTime);
		o.put("likeCount", p.praises.size());
		o.put("commentCount", p.comments.size());
		o.put("dynamicId", p.id);
		o.put("content", p.content);
		o.put("isPraise", p.praises.containsKey(login) ? 1 : 0);
		o.put("isReport", p.reports.containsKey(login) ? 1 : 0);
		o.put("isComment", p.isComment);
		ChannelApi.Channel c = ChannelApi.channels.get(p.channelId);
		o.put("channelId", p.channelId);
		o.put("channelName", c == null ? "" : c.name);
		o.put("dynamicType", p.dynamicType);
		o.put("mediaUrl", p.mediaUrl);
		o.put("watermark", p.watermark);
		JSONArray cs = new JSONArray();
		for (int i = p.comments.size() - 1; i >= 0 && i >= p.comments.size() - 3; i--)
			cs.put(commentJson(p.comments.get(i), login));
		o.put("comments", cs);
		return o;
	}

	/** A post in the photo-grid shape (a user's photos, liked photos, explore). */
	static JSONObject photoJson(Post p, String login, boolean withAuthor) throws Exception {
		JSONObject o = new JSONObject();
		if (withAuthor) {
			author(o, p.userId, login);
			ChannelApi.Channel c = ChannelApi.channels.get(p.channelId);
			o.put("channelId", p.channelId);
			o.put("channelName", c == null ? "" : c.name);
		}
		o.put("dynamicId", p.id);
		o.put("thumbUrl", p.thumbUrl);
		o.put("pictureUrl", p.pictureUrl);
		o.put("content", p.content);
		o.put("isPraise", p.praises.containsKey(login) ? 1 : 0);
		o.put("likeCount", p.praises.size());
		o.put("commentCount", p.comments.size());
		o.put("createTime", p.createTime);
		o.put("isComment", p.isComment);
		o.put("dynamicType", p.dynamicType);
		o.put("mediaUrl", p.mediaUrl);
		o.put("watermark", p.watermark);
		return o;
	}

	/** The author's keys of a post entry, and the login user's view of him (isLike, userNote). */
	static void author(JSONObject o, String userId, String login) throws Exception {
		JSONObject u = Users.get(userId);
		if (u == null) {
			o.put("userId", 0);
			return;
		}
		o.put("userId", u.getInt("userId"));
		for (String k : new String[] { "nickname", "profileThumb", "city" })
			o.put(k, u.optString(k));
		o.put("status", Users.status(userId));
		for (String k : new String[] { "grade", "photoMedal", "fanMedal", "tempMedal", "medalLeader",
				"medalCavalier", "medalHero", "medalType" })
			o.put(k, u.optInt(k));
		o.put("registerTime", u.optString("createTime"));
		o.put("isLike", Users.relation(login, userId));
		o.put("userNote", login == null ? "" : Users.note(login, userId));
	}

	/** Writes a user's counts of posts and of liked posts into his profile. */
	static void sync(String userId) throws Exception {
		JSONObject u = Users.get(userId);
		if (u == null)
			return;
		u.put("photoCount", byUser(userId).size());
		u.put("likeCount", praisedBy(userId).size());
	}

	/**
	 * Sends a system notice from SYSTEM_ID to a user over XMPP, in the XML that
	 * common/MySaxHandler_System reads: the notice type, the user it is about, the post or
	 * channel it concerns, and as text why a channel was refused.
	 */
	static void notice(String toUserId, String type, String fromUserId, Post p, ChannelApi.Channel c) {
		JSONObject u = fromUserId == null ? null : Users.get(fromUserId);
		StringBuilder x = new StringBuilder("<content type=\"").append(type).append('"');
		attr(x, "userId", fromUserId == null ? "" : fromUserId);
		attr(x, "nick", u == null ? "" : u.optString("nickname"));
		attr(x, "profileThumb", u == null ? "" : u.optString("profileThumb"));
		if (p != null) {
			attr(x, "dynamicId", String.valueOf(p.id));
			attr(x, "thumbUrl", p.thumbUrl);
		}
		if (c != null) {
			attr(x, "channelId", String.valueOf(c.id));
			attr(x, "channelName", c.name);
			attr(x, "channelThumb", c.icon());
		}
		x.append('>').append(Xmpp.escape(c == null ? "" : c.reason)).append("</content>");
		Xmpp.send(SYSTEM_ID, toUserId, x.toString());
	}

	private static void attr(StringBuilder x, String name, String value) {
		x.append(' ').append(name).append("=\"").append(Xmpp.escape(value)).append('"');
	}

	/** Now as yyyy-MM-dd HH:mm:ss, later than every time handed out before (lists page by time). */
	static String stamp() {
		long now = System.currentTimeMillis() / 1000 * 1000;
		lastStamp = Math.max(now, lastStamp + 1000);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastStamp));
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Distance in km between two points. */
	private static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
