package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user table of the backend replacement: profiles, login ids (tId), phone numbers, follows
 * (friends are mutual follows), blocks, notes, reports, online heartbeat, chat settings and score.
 * All calls run under the server's lock (Store.class).
 *
 * For the other areas:
 * <ul>
 * <li>{@code get(userId)}: the stored profile (live object, null when unknown). Keys, as the
 * app's user parsers read them: userId (int), nickname, profileThumb, profileUrl, score, grade,
 * city, signature, sex (1 man, 2 woman), age, aboutMe, photoCount, likeCount (posts this user
 * liked), InterestedIn, marriageStatus, birthday (yyyy-MM-dd), favorite, job, status, isShield,
 * activityTime, createTime (yyyy-MM-dd HH:mm:ss), photoMedal, fanMedal, tempMedal, medalLeader,
 * medalCavalier, medalHero, medalType, longitude, latitude. An area that changes a count (such as
 * photoCount, likeCount) may write it here.</li>
 * <li>{@code brief(userId)}: a new small object for user lists: userId, nickname, profileThumb,
 * score, grade, city, signature, sex, age, status, the medal keys and medalType, with isLike 0,
 * isBlock 0, userNote "". {@code brief(userId, loginUserId)} fills isLike
 * (relation(loginUserId, userId)), isBlock (login user blocked him) and userNote (login user's
 * note on him). An unknown id gives {"userId":0}.</li>
 * <li>{@code relation(a, b)}: the app's isLike code, 0 none, 1 a follows b, 2 b follows a, 3 both.</li>
 * <li>{@code follows(a, b)}, {@code following(a)} (ids a follows), {@code blocked(a, b)},
 * {@code note(a, b)}, {@code online(userId)}, {@code addScore(userId, n)}, {@code now()}; in this
 * package also {@code me(request, key)} (the calling user, checked by his tId), {@code status},
 * {@code people()} (all users but the system ids) and the tables below.</li>
 * <li>Set by the posts area: {@code dynamics} (a user's latest picture posts as loginUserId sees
 * them, newest first, each with dynamicId, thumbUrl, pictureUrl, content, isPraise, likeCount,
 * commentCount, isComment, dynamicType, mediaUrl, watermark); it calls {@code photoPosted(userId)}
 * for each picture post (the photo-life medal counts the days in a row). Set by the channel area:
 * {@code maxChannelUserNum} (most members in a channel the user owns).</li>
 * <li>Request fields of encrypted calls: see Crypt.p.</li>
 * </ul>
 */
public class Users {

	static final Map<String, JSONObject> profiles = new LinkedHashMap<String, JSONObject>();
	/** userId to the login id (phone number or platform id), which is also the XMPP password. */
	static final Map<String, String> tIds = new HashMap<String, String>();
	static final Map<String, String> byTId = new HashMap<String, String>();
	static final Map<String, String> phones = new HashMap<String, String>();
	/** userId to the ids he follows, in the order followed; with the time of each follow. */
	static final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	static final Map<String, String> followTimes = new HashMap<String, String>();
	static final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();
	static final Map<String, String> notes = new HashMap<String, String>();
	static final List<JSONObject> reports = new ArrayList<JSONObject>();
	static final Map<String, Long> heartbeats = new HashMap<String, Long>();
	static final Map<String, Integer> chatTypes = new HashMap<String, Integer>();
	static final Map<String, Integer> showDistance = new HashMap<String, Integer>();

	public static BiFunction<String, String, JSONArray> dynamics = (userId, loginUserId) -> new JSONArray();
	public static ToIntFunction<String> maxChannelUserNum = userId -> 0;
	/** userId to the days (yyyy-MM-dd) he posted a picture on. */
	static final Map<String, Set<String>> photoDays = new HashMap<String, Set<String>>();

	/** A user counts as online this long after his last heartbeat. */
	static final long ONLINE_MS = 5 * 60 * 1000;
	/** Score needed for each grade (grade = the last index reached). */
	static final int[] GRADES = { 0, 20, 60, 150, 300, 600, 1200, 2500, 5000 };
	/**
	 * The last id given out; new users get the ones after it (from 200001, or from the system
	 * property honey.firstUserId, so that test runs sharing one XMPP server keep to their own ids).
	 */
	private static int lastId = Integer.getInteger("honey.firstUserId", 200001) - 1;

	static {
		try {
			system("100000", "系统通知");
			system("10000", "官方客服");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The profiles that the app shows for its system chats (userDetail of SYSTEM_ID, SYSTEM_ID_00). */
	private static void system(String userId, String nickname) throws Exception {
		JSONObject p = blank(userId);
		p.put("nickname", nickname);
		profiles.put(userId, p);
	}

	public static JSONObject get(String userId) {
		return userId == null ? null : profiles.get(userId);
	}

	public static JSONObject brief(String userId) throws Exception {
		JSONObject p = get(userId);
		JSONObject b = new JSONObject();
		if (p == null) {
			b.put("userId", 0);
			return b;
		}
		for (String k : new String[] { "userId", "nickname", "profileThumb", "score", "grade", "city", "signature", "sex",
				"age", "photoMedal", "fanMedal", "tempMedal", "medalLeader", "medalCavalier", "medalHero", "medalType" })
			b.put(k, p.get(k));
		b.put("status", status(userId));
		b.put("isLike", 0);
		b.put("isBlock", 0);
		b.put("userNote", "");
		return b;
	}

	public static JSONObject brief(String userId, String loginUserId) throws Exception {
		JSONObject b = brief(userId);
		relation(b, userId, loginUserId);
		return b;
	}

	/** Puts the login user's view of userId (isLike, isBlock, userNote) into o. */
	static void relation(JSONObject o, String userId, String loginUserId) throws Exception {
		o.put("isLike", relation(loginUserId, userId));
		o.put("isBlock", blocked(loginUserId, userId) ? 1 : 0);
		o.put("userNote", note(loginUserId, userId));
	}

	/** The app's isLike code: 0 none, 1 from follows to, 2 to follows from, 3 both. */
	public static int relation(String from, String to) {
		return (follows(from, to) ? 1 : 0) + (follows(to, from) ? 2 : 0);
	}

	public static boolean follows(String from, String to) {
		Set<String> s = follows.get(from);
		return s != null && s.contains(to);
	}

	public static List<String> following(String userId) {
		Set<String> s = follows.get(userId);
		return s == null ? new ArrayList<String>() : new ArrayList<String>(s);
	}

	public static void photoPosted(String userId) {
		photoDays.computeIfAbsent(userId, k -> new LinkedHashSet<String>())
				.add(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	public static boolean blocked(String from, String to) {
		Set<String> s = blocks.get(from);
		return s != null && s.contains(to);
	}

	public static String note(String from, String to) {
		String n = notes.get(from + " " + to);
		return n == null ? "" : n;
	}

	public static boolean online(String userId) {
		Long t = heartbeats.get(userId);
		return t != null && System.currentTimeMillis() - t < ONLINE_MS;
	}

	/** The app's status: 1 online (a heartbeat or status report lately), 0 not. */
	static int status(String userId) {
		return online(userId) ? 1 : 0;
	}

	/** Marks the user active now. */
	static void beat(String userId) throws Exception {
		heartbeats.put(userId, System.currentTimeMillis());
		JSONObject p = get(userId);
		if (p != null)
			p.put("status", 1).put("activityTime", now());
	}

	/**
	 * The user named by the (encrypted) field key when the call's tId is his login id, else null:
	 * the check that a call comes from the user it names.
	 */
	static String me(Server.Request r, String key) {
		String id = Crypt.p(r, key);
		String t = Crypt.tId(r);
		if (id == null || t == null || get(id) == null || !t.equals(tIds.get(id)))
			return null;
		return id;
	}

	/** The admin and system ids: they have no login and stay out of user lists. */
	static boolean isSystem(String userId) {
		return !tIds.containsKey(userId);
	}

	/** Users as a list, the system ids left out. */
	static List<String> people() {
		List<String> l = new ArrayList<String>();
		for (String id : profiles.keySet())
			if (!isSystem(id))
				l.add(id);
		return l;
	}

	/** Adds n to a user's score and moves his grade with it; returns the new score. */
	public static int addScore(String userId, int n) throws Exception {
		JSONObject p = get(userId);
		if (p == null)
			return 0;
		int score = p.getInt("score") + n;
		p.put("score", score);
		int grade = 0;
		for (int i = 0; i < GRADES.length; i++)
			if (score >= GRADES[i])
				grade = i;
		p.put("grade", grade);
		return score;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String tIdOf(String userId) {
		return tIds.get(userId);
	}

	static String idOfTId(String tId) {
		return tId == null ? null : byTId.get(tId);
	}

	/** Age in whole years from a yyyy-MM-dd birthday, 0 when it does not read. */
	static int age(String birthday) {
		try {
			String[] d = birthday.split("-");
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - Integer.parseInt(d[0]);
			int m = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
			if (m < Integer.parseInt(d[1]) || (m == Integer.parseInt(d[1]) && day < Integer.parseInt(d[2].trim())))
				age--;
			return Math.max(age, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Registers a new user under his login id; makes his XMPP account too. */
	static JSONObject create(String tId) throws Exception {
		String userId = String.valueOf(++lastId);
		JSONObject p = blank(userId);
		profiles.put(userId, p);
		tIds.put(userId, tId);
		byTId.put(tId, userId);
		Xmpp.register(userId, tId);
		return p;
	}

	private static JSONObject blank(String userId) throws Exception {
		JSONObject p = new JSONObject();
		p.put("userId", Integer.parseInt(userId));
		p.put("nickname", "");
		p.put("profileThumb", "");
		p.put("profileUrl", "");
		p.put("score", 0);
		p.put("grade", 0);
		p.put("city", "");
		p.put("signature", "");
		p.put("sex", 1);
		p.put("age", 0);
		p.put("aboutMe", "");
		p.put("photoCount", 0);
		p.put("likeCount", 0);
		p.put("InterestedIn", 0);
		p.put("marriageStatus", 0);
		p.put("birthday", "");
		p.put("favorite", "");
		p.put("job", "");
		p.put("status", 0);
		p.put("isShield", 0);
		p.put("createTime", now());
		p.put("activityTime", now());
		for (String k : new String[] { "photoMedal", "fanMedal", "tempMedal", "medalLeader", "medalCavalier", "medalHero" })
			p.put(k, 0);
		p.put("medalType", 1000);
		p.put("longitude", 0.0);
		p.put("latitude", 0.0);
		return p;
	}
}
