package backend;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Accounts and profiles: login by login id (phone number or platform id, the app's tId),
 * registration (saveOrUpdateUser), the profile reads and every single-field update, avatar and
 * file uploads (picture with a thumbnail, voice), medal choice and distance setting.
 */
class AccountApi {

	static void register() {
		Server.register("client-method/login.json", AccountApi::login);
		Server.register("client-method/logout.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			Users.get(me).put("status", 0);
			Users.heartbeats.remove(me);
			return Server.ok(null);
		});
		Server.register("saveOrUpdateUser.action", r -> {
			JSONObject p = save(r, r.files.get("pictureData"));
			if (p == null)
				return Server.fail("tId 无效");
			JSONObject answer = Server.ok(null);
			answer.put("user", small(p));
			return answer;
		});
		Server.register("client-method/saveOrUpdateUser.json", r -> {
			String data = r.p("pictureData");
			File pic = data == null || data.isEmpty() ? null
					: Server.store(Base64.getMimeDecoder().decode(data), ".png");
			JSONObject p = save(r, pic);
			if (p == null)
				return Server.fail("tId 无效");
			return Server.ok(new JSONObject().put("users", new JSONArray().put(small(p))));
		});
		Server.register("client-method/userDetail.json", r -> {
			JSONObject p = Users.get(r.p("userId"));
			JSONObject u;
			if (p == null) {
				u = new JSONObject().put("userId", 0);
			} else {
				u = new JSONObject(p.toString());
				u.put("status", Users.status(r.p("userId")));
				Users.relation(u, r.p("userId"), r.p("loginUserId"));
			}
			return Server.ok(new JSONObject().put("users", new JSONArray().put(u)));
		});
		Server.register("client-method/getSimplifyUser.json", r -> {
			if (Users.get(r.p("userId")) == null)
				return Server.fail("用户不存在");
			return Server.ok(new JSONObject().put("users",
					new JSONArray().put(Users.brief(r.p("userId"), r.p("loginUserId")))));
		});
		Server.register("client-method/getProfileUrl.json", r -> {
			JSONObject p = Users.get(r.p("userId"));
			if (p == null)
				return Server.fail("用户不存在");
			return Server.ok(new JSONObject().put("message", p.getString("profileUrl")));
		});
		Server.register("client-method/bindingCellphone.json", r -> {
			String me = Users.me(r, "userId");
			String phone = r.p("cellphone", "");
			if (me == null || phone.isEmpty())
				return Server.fail("登录信息无效");
			for (java.util.Map.Entry<String, String> e : Users.phones.entrySet())
				if (e.getValue().equals(phone) && !e.getKey().equals(me))
					return Server.fail("该手机号码已被使用");
			Users.phones.put(me, phone);
			return Server.ok(null);
		});
		text("updateUserStatus", "signature");
		text("updateUserFavorite", "favorite");
		text("updateUserJob", "job");
		text("updateUserHometown", "city");
		text("updateUserNickname", "nickname");
		text("updateUserAboutMe", "aboutMe");
		number("updateUserInterestdIn", "InterestedIn");
		number("updateUserMarriageStatus", "marriageStatus");
		number("updateUserSex", "sex");
		Server.register("client-method/updateUserBirthday.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			String birthday = r.p("content", "");
			int age = Users.age(birthday);
			Users.get(me).put("birthday", birthday).put("age", age);
			return Server.ok(new JSONObject().put("message", age));
		});
		Server.register("client-method/updateUserPicture.json", r -> {
			String me = Users.me(r, "userId");
			String data = r.p("pictureData");
			if (me == null || data == null)
				return Server.fail("登录信息无效");
			String[] urls = images(Server.store(Base64.getMimeDecoder().decode(data), ".png"));
			Users.get(me).put("profileThumb", urls[0]).put("profileUrl", urls[1]);
			return Server.ok(new JSONObject().put("message", urls[0]));
		});
		Server.register("uploadFile.action", r -> {
			File f = r.files.get("pictureData");
			if (f == null)
				return Server.fail("没有图片");
			String[] urls = images(f);
			return Server.ok(null).put("thumbUrl", urls[0]).put("pictureUrl", urls[1]);
		});
		Server.register("voiceChat.action", r -> {
			File f = r.files.get("file");
			if (f == null)
				return Server.fail("没有语音");
			return Server.ok(null).put("voiceUrl", Server.fileUrl(f));
		});
		Server.register("client-method/setShowDistance.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			Users.showDistance.put(me, r.i("showType", 0));
			return Server.ok(null);
		});
		Server.register("client-method/setMedalType.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			int type = r.i("medalType", 1000);
			JSONObject p = Users.get(me);
			String flag = type == 1001 ? "photoMedal" : type == 1002 ? "fanMedal" : type == 1003 ? "medalLeader"
					: type == 1004 ? "medalCavalier" : type == 1005 ? "medalHero" : type == 2001 ? "tempMedal" : null;
			if (flag != null ? p.getInt(flag) != 1 : type != 0 && type != 1000)
				return Server.fail("还没有这枚勋章");
			p.put("medalType", type);
			return Server.ok(null);
		});
	}

	/** login: tId = AES(tIdkey, login id); an unknown id answers userId 0 (the app then registers). */
	static JSONObject login(Server.Request r) throws Exception {
		String sent = r.p("tId");
		String tId = sent == null ? null : Crypt.decrypt(Crypt.T_ID_KEY, sent);
		if (tId == null || tId.isEmpty())
			return Server.fail("登录信息无效");
		String id = Users.idOfTId(tId);
		JSONObject u = new JSONObject();
		if (id == null) {
			u.put("userId", 0);
		} else {
			JSONObject p = Users.get(id);
			p.put("activityTime", Users.now());
			// the chat login is userId with the tId as password: make sure the XMPP server has it
			Xmpp.register(id, tId);
			u.put("userId", p.getInt("userId"));
			u.put("nickname", p.getString("nickname"));
			u.put("profileThumb", p.getString("profileThumb"));
			u.put("isShield", p.getInt("isShield"));
			String phone = Users.phones.get(id);
			u.put("cellphone", phone == null ? "" : phone);
			u.put("tId", Crypt.encrypt(Crypt.T_ID_KEY, tId));
		}
		return Server.ok(new JSONObject().put("users", new JSONArray().put(u)));
	}

	/** Registers the login id in tId, or updates its user, from the registration form. */
	static JSONObject save(Server.Request r, File picture) throws Exception {
		String tId = Crypt.tId(r);
		if (tId == null || tId.isEmpty())
			return null;
		String id = Users.idOfTId(tId);
		JSONObject p = id == null ? Users.create(tId) : Users.get(id);
		id = String.valueOf(p.getInt("userId"));
		if ("104".equals(r.p("type")))
			Users.phones.put(id, tId);
		if (r.p("nickname") != null)
			p.put("nickname", r.p("nickname"));
		if (r.p("city") != null)
			p.put("city", r.p("city"));
		if (r.p("birthday") != null)
			p.put("birthday", r.p("birthday")).put("age", Users.age(r.p("birthday")));
		p.put("sex", r.i("sex", p.getInt("sex")));
		if (picture != null) {
			String[] urls = images(picture);
			p.put("profileThumb", urls[0]).put("profileUrl", urls[1]);
		}
		p.put("activityTime", Users.now());
		return p;
	}

	private static JSONObject small(JSONObject p) throws Exception {
		return new JSONObject().put("userId", p.getInt("userId")).put("nickname", p.getString("nickname"))
				.put("profileThumb", p.getString("profileThumb"));
	}

	/** updateUserX.json: the signed-in user's text field from "content". */
	private static void text(String name, final String key) {
		Server.register("client-method/" + name + ".json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			Users.get(me).put(key, r.p("content", ""));
			return Server.ok(null);
		});
	}

	/** updateUserX.json: the signed-in user's number field from "type". */
	private static void number(String name, final String key) {
		Server.register("client-method/" + name + ".json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			Users.get(me).put(key, r.i("type", 0));
			return Server.ok(null);
		});
	}

	/** A stored picture's {thumbUrl, pictureUrl}: a copy at most 200 pixels wide, and the picture. */
	static String[] images(File picture) {
		String url = Server.fileUrl(picture);
		try {
			BufferedImage img = ImageIO.read(picture);
			if (img == null || img.getWidth() <= 200)
				return new String[] { url, url };
			int w = 200, h = Math.max(1, img.getHeight() * 200 / img.getWidth());
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			small.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			File thumb = new File(picture.getParentFile(), "thumb_" + picture.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
			ImageIO.write(small, "jpg", thumb);
			return new String[] { Server.fileUrl(thumb), url };
		} catch (Exception e) {
			return new String[] { url, url };
		}
	}
}
