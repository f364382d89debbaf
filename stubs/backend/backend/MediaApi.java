package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stickers, background music and the cloud upload of the backend replacement. Sticker pictures
 * (drawn shapes) and music (short tones, MP3 made by Debian's ffmpeg, else WAV from javax.sound)
 * are made in the data folder at start. accessIDKey hands out this server's upload key pair (AES
 * under the app's tIdkey, as QiniuUtil reads it); the app signs its upload token with it and the
 * Qiniu SDK posts the file as a form (token, key, file) to the root path of its upload host, which
 * answers key and hash, with the X-Reqid header the SDK requires. The key names the stored file;
 * createDynamic turns it into the video's URL.
 */
public class MediaApi {

	private static String accessKey;
	private static String secretKey;

	static void register() {
		SecureRandom rnd = new SecureRandom();
		byte[] b = new byte[30];
		rnd.nextBytes(b);
		accessKey = Base64.getUrlEncoder().withoutPadding().encodeToString(b).substring(0, 20);
		rnd.nextBytes(b);
		secretKey = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		try {
			// the files are made now, the answers below find them
			getPasters(null);
			getBackMusics(new Server.Request());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Server.register("client-method/getPasters.json", MediaApi::getPasters);
		Server.register("client-method/pasterVersion.json", r -> Server.ok(new JSONObject().put("version", "1")));
		Server.register("client-method/getBackMusics.json", MediaApi::getBackMusics);
		Server.register("client-method/accessIDKey.json", MediaApi::accessIDKey);
		Server.register("", MediaApi::upload);
	}

	// ---- stickers ----

	/** Groups of stickers: father id and name, son id and name, stickers (name, colour, shape, and "share" when it is unlocked by sharing). */
	private static final Object[][] GROUPS = {
			{ 1, "形状", 11, "彩色", new Object[][] { { "爱心", 0xE63946, "heart" }, { "星星", 0xFFB703, "star" },
					{ "圆点", 0x219EBC, "circle" } } },
			{ 2, "标记", 21, "基础", new Object[][] { { "三角", 0x2A9D8F, "triangle" }, { "方块", 0x8338EC, "square" },
					{ "圆环", 0xFB5607, "ring", "share" } } } };

	static JSONObject getPasters(Server.Request r) throws Exception {
		JSONArray all = new JSONArray();
		int pasterId = 100;
		for (Object[] g : GROUPS) {
			JSONArray pasters = new JSONArray();
			for (Object[] s : (Object[][]) g[4]) {
				pasterId++;
				String url = picture("paster_" + pasterId + ".png", (Integer) s[1], (String) s[2]);
				JSONObject p = new JSONObject();
				p.put("pasterId", pasterId);
				p.put("pasterName", s[0]);
				p.put("pasterUrl", url);
				p.put("pictureUrl", url);
				p.put("downloadNum", 0);
				p.put("isShare", s.length > 3 ? 1 : 0);
				pasters.put(p);
			}
			JSONObject son = new JSONObject().put("sonId", g[2]).put("sonName", g[3]).put("pasters", pasters);
			all.put(new JSONObject().put("fatherId", g[0]).put("fatherName", g[1]).put("sonPasters",
					new JSONArray().put(son)));
		}
		return Server.ok(new JSONObject().put("allPasters", all));
	}

	/** A 256 px PNG of one shape on a clear ground, made once in the data folder; its URL. */
	static String picture(String name, int rgb, String shape) {
		File f = new File(Server.dataDir, name);
		if (!f.isFile()) {
			int n = 256;
			BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(new Color(rgb));
			switch (shape) {
			case "heart":
				Area heart = new Area(new Ellipse2D.Double(28, 40, 110, 110));
				heart.add(new Area(new Ellipse2D.Double(118, 40, 110, 110)));
				heart.add(new Area(new Polygon(new int[] { 30, 226, 128 }, new int[] { 112, 112, 232 }, 3)));
				g.fill(heart);
				break;
			case "star":
				Polygon star = new Polygon();
				for (int i = 0; i < 10; i++) {
					double a = Math.PI / 5 * i - Math.PI / 2, rad = i % 2 == 0 ? 120 : 50;
					star.addPoint((int) (128 + rad * Math.cos(a)), (int) (134 + rad * Math.sin(a)));
				}
				g.fill(star);
				break;
			case "triangle":
				g.fillPolygon(new int[] { 128, 236, 20 }, new int[] { 24, 224, 224 }, 3);
				break;
			case "square":
				g.fillRoundRect(32, 32, 192, 192, 32, 32);
				break;
			case "ring":
				Area ring = new Area(new Ellipse2D.Double(16, 16, 224, 224));
				ring.subtract(new Area(new Ellipse2D.Double(72, 72, 112, 112)));
				g.fill(ring);
				break;
			default:
				g.fillOval(16, 16, 224, 224);
			}
			g.dispose();
			try {
				ImageIO.write(img, "png", f);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return Server.fileUrl(f);
	}

	// ---- background music ----

	private static final Object[][] MUSICS = { { "清晨", 440.0, 0xFFD166 }, { "微风", 523.25, 0x06D6A0 },
			{ "晚霞", 329.63, 0xEF476F } };

	static JSONObject getBackMusics(Server.Request r) throws Exception {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (int i = 0; i < MUSICS.length; i++) {
			JSONObject m = new JSONObject();
			m.put("id", i + 1);
			m.put("name", MUSICS[i][0]);
			m.put("mediaUrl", tone("music_" + (i + 1), (Double) MUSICS[i][1]));
			m.put("coverUrl", picture("music_" + (i + 1) + ".png", (Integer) MUSICS[i][2], "circle"));
			all.add(m);
		}
		JSONArray page = new JSONArray();
		for (JSONObject m : PostApi.page(all, r.i("pageIndex", 1), r.i("pageSize", 20)))
			page.put(m);
		return Server.ok(new JSONObject().put("backMusics", page));
	}

	/** An 8 s tone made once: MP3 by ffmpeg when it runs here, else WAV; its URL. */
	static String tone(String name, double hz) throws Exception {
		File mp3 = new File(Server.dataDir, name + ".mp3"), wav = new File(Server.dataDir, name + ".wav");
		if (mp3.isFile())
			return Server.fileUrl(mp3);
		if (!wav.isFile()) {
			try {
				Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
						"sine=frequency=" + hz + ":duration=8", "-ac", "2", "-b:a", "64k", mp3.getAbsolutePath())
						.redirectErrorStream(true).start();
				p.getInputStream().readAllBytes();
				if (p.waitFor() == 0 && mp3.isFile())
					return Server.fileUrl(mp3);
				mp3.delete();
			} catch (Exception e) {
				// no ffmpeg here: WAV below
			}
			float rate = 22050;
			byte[] pcm = new byte[(int) rate * 8 * 2];
			for (int i = 0; i < pcm.length / 2; i++) {
				short v = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000);
				pcm[2 * i] = (byte) v;
				pcm[2 * i + 1] = (byte) (v >> 8);
			}
			AudioFormat fmt = new AudioFormat(rate, 16, 1, true, false);
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), fmt, pcm.length / 2),
					AudioFileFormat.Type.WAVE, wav);
		}
		return Server.fileUrl(wav);
	}

	// ---- cloud upload ----

	static JSONObject accessIDKey(Server.Request r) throws Exception {
		JSONObject b = new JSONObject();
		b.put("AccessKey", Crypt.encrypt(Crypt.T_ID_KEY, accessKey));
		b.put("SecretKey", Crypt.encrypt(Crypt.T_ID_KEY, secretKey));
		return Server.ok(b);
	}

	/**
	 * The upload form: checks the token (accessKey:sign:policy, sign = HMAC-SHA1 of the policy
	 * under the secret key, policy deadline not passed) and keeps the file under its key.
	 */
	static JSONObject upload(Server.Request r) throws Exception {
		File f = r.files.get("file");
		if (f == null || !validToken(r.p("token", "")))
			return new JSONObject().put("error", f == null ? "file not specified" : "bad token");
		String key = r.p("key");
		if (key != null && key.length() > 0) {
			File named = new File(Server.dataDir, new File(key).getName());
			if (named.exists())
				return new JSONObject().put("error", "file exists");
			Files.move(f.toPath(), named.toPath());
			f = named;
		}
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(f.toPath()));
		JSONObject o = new JSONObject();
		o.put("key", f.getName());
		o.put("hash", Base64.getUrlEncoder().encodeToString(sha1));
		return o;
	}

	private static boolean validToken(String token) {
		try {
			String[] t = token.split(":");
			if (t.length != 3 || !t[0].equals(accessKey))
				return false;
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			String sign = Base64.getUrlEncoder().encodeToString(mac.doFinal(t[2].getBytes(StandardCharsets.UTF_8)));
			JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
			return sign.equals(t[1]) && policy.getLong("deadline") >= System.currentTimeMillis() / 1000;
		} catch (Exception e) {
			return false;
		}
	}
}
