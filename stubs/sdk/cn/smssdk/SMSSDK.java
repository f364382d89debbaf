// Stand-in for the SMS SDK (cn.smssdk.SMSSDK). The SMS service is not rebuilt: a code request makes a
// real random code, "sends" it the way an SMS reaches the user here (the Android log, tag "SMSSDK"),
// keeps it and checks the submitted code against it. Countries come from a small built-in table;
// contacts are read from the phone through the ContentResolver; user info submitted on this phone
// is kept in its SharedPreferences and is what "friends in app" are matched against.
package cn.smssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SMS SDK stand-in. Every request runs on one worker thread and reports through
 * the registered EventHandlers (afterEvent(event, result, data)).
 */
public class SMSSDK {

	public static final int RESULT_ERROR = 0;
	public static final int RESULT_COMPLETE = -1;

	public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
	public static final int EVENT_GET_CONTACTS = 4;
	public static final int EVENT_GET_FRIENDS_IN_APP = 6;
	public static final int EVENT_GET_NEW_FRIENDS_COUNT = 7;

	/** Called by SMSReceiver with the code it read from an incoming SMS. */
	public interface VerifyCodeReadListener {
		void onReadVerifyCode(String verifyCode);
	}

	private static final String TAG = "SMSSDK";
	private static final String PREFS = "smssdk_stand_in";

	/** name, pinyin, zone code, id, mobile country code, rule for the local number. */
	private static final String[][] COUNTRIES = {
		{"澳大利亚", "aodaliya", "61", "3", "505", "^4\\d{8}$"},
		{"澳门", "aomen", "853", "5", "455", "^6\\d{7}$"},
		{"德国", "deguo", "49", "14", "262", "^1[5-7]\\d{8,9}$"},
		{"俄罗斯", "eluosi", "7", "16", "250", "^9\\d{9}$"},
		{"法国", "faguo", "33", "18", "208", "^[67]\\d{8}$"},
		{"韩国", "hanguo", "82", "22", "450", "^1\\d{8,9}$"},
		{"加拿大", "jianada", "1", "26", "302", "^\\d{10}$"},
		{"马来西亚", "malaixiya", "60", "30", "502", "^1\\d{8,9}$"},
		{"美国", "meiguo", "1", "31", "310", "^\\d{10}$"},
		{"日本", "riben", "81", "35", "440", "^[789]0\\d{8}$"},
		{"台湾", "taiwan", "886", "38", "466", "^9\\d{8}$"},
		{"泰国", "taiguo", "66", "39", "520", "^[689]\\d{8}$"},
		{"新加坡", "xinjiapo", "65", "40", "525", "^[89]\\d{7}$"},
		{"香港", "xianggang", "852", "41", "454", "^[569]\\d{7}$"},
		{"中国", "zhongguo", "86", "42", "460", "^1[3-9]\\d{9}$"},
		{"印度", "yindu", "91", "43", "404", "^[6-9]\\d{9}$"},
		{"英国", "yingguo", "44", "44", "234", "^7\\d{9}$"},
	};

	private static Context context;
	private static final ArrayList<EventHandler> handlers = new ArrayList<EventHandler>();
	/** Codes sent and not yet used, keyed by zone code + "-" + phone. */
	private static final HashMap<String, String> sentCodes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SMSSDK");
			t.setDaemon(true);
			return t;
		}
	});

	public static void initSDK(Context con, String appKey, String appSecret) {
		context = con.getApplicationContext();
	}

	public static void registerEventHandler(EventHandler handler) {
		synchronized (handlers) {
			if (handler != null && !handlers.contains(handler))
				handlers.add(handler);
		}
	}

	public static void unregisterEventHandler(EventHandler handler) {
		synchronized (handlers) {
			handlers.remove(handler);
		}
	}

	public static void unregisterAllEventHandler() {
		synchronized (handlers) {
			handlers.clear();
		}
	}

	/** Delivers one outcome to a copy of the handler list, so a handler may (un)register others. */
	private static void afterEvent(int event, int result, Object data) {
		ArrayList<EventHandler> copy;
		synchronized (handlers) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : copy) {
			h.afterEvent(event, result, data);
		}
	}

	/** An error whose message is the JSON ({"status", "detail"}) that the callers read "detail" from. */
	private static Throwable error(int status, String detail) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			json.put("detail", detail);
		} catch (JSONException e) {
			// put with a String key never fails
		}
		return new Throwable(json.toString());
	}

	// ---- countries ----

	private static String[] toCountry(String[] row) {
		// name, zone code, id, pinyin
		return new String[] {row[0], row[2], row[3], row[1]};
	}

	private static String[] findByZone(String zone) {
		for (String[] row : COUNTRIES) {
			if (row[2].equals(zone))
				return row;
		}
		return null;
	}

	/** The country with this id as {name, zone code, id, pinyin}, or null. */
	public static String[] getCountry(String id) {
		for (String[] row : COUNTRIES) {
			if (row[3].equals(id))
				return toCountry(row);
		}
		return null;
	}

	/** The country of a mobile country code; an operator code (MCC + MNC, e.g. "46000") works too. */
	public static String[] getCountryByMCC(String mcc) {
		if (mcc == null || mcc.length() < 3)
			return null;
		String key = mcc.substring(0, 3);
		for (String[] row : COUNTRIES) {
			if (row[4].equals(key))
				return toCountry(row);
		}
		return null;
	}

	/** Every country as {name, zone code, id, pinyin}, grouped by the upper-case first letter of its pinyin. */
	public static HashMap<Character, ArrayList<String[]>> getGroupedCountryList() {
		HashMap<Character, ArrayList<String[]>> groups = new HashMap<Character, ArrayList<String[]>>();
		for (String[] row : COUNTRIES) {
			Character letter = Character.toUpperCase(row[1].charAt(0));
			ArrayList<String[]> group = groups.get(letter);
			if (group == null) {
				group = new ArrayList<String[]>();
				groups.put(letter, group);
			}
			group.add(toCountry(row));
		}
		return groups;
	}

	/** Reports EVENT_GET_SUPPORTED_COUNTRIES with a list of {"zone", "rule"} maps. */
	public static void getSupportedCountries() {
		worker.execute(new Runnable() {
			public void run() {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (String[] row : COUNTRIES) {
					HashMap<String, Object> country = new HashMap<String, Object>();
					country.put("zone", row[2]);
					country.put("rule", row[5]);
					list.add(country);
				}
				afterEvent(EVENT_GET_SUPPORTED_COUNTRIES, RESULT_COMPLETE, list);
			}
		});
	}

	// ---- verification codes ----

	/**
	 * Makes a 4-digit code for the number and delivers it as an SMS would reach the user here: a line
	 * in the Android log (tag "SMSSDK") naming the number. Reports EVENT_GET_VERIFICATION_CODE.
	 */
	public static void getVerificationCode(final String country, final String phone, final OnSendMessageHandler listener) {
		worker.execute(new Runnable() {
			public void run() {
				String[] row = findByZone(country);
				if (row == null) {
					afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(604, "当前服务暂不支持此国家"));
					return;
				}
				if (phone == null || !phone.matches(row[5])) {
					afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "请填写正确的手机号码"));
					return;
				}
				if (listener != null && listener.onSendMessage(country, phone)) {
					afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new UserInterruptException());
					return;
				}
				String code = String.format(Locale.US, "%04d", random.nextInt(10000));
				synchronized (sentCodes) {
					sentCodes.put(country + "-" + phone, code);
				}
				Log.i(TAG, "SMS to +" + country + " " + phone + ": 您的验证码是 " + code + "，请在页面中输入完成验证。");
				afterEvent(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, null);
			}
		});
	}

	/**
	 * Checks the code against the last one sent to this number. Reports EVENT_SUBMIT_VERIFICATION_CODE
	 * with {"country", "phone"} on a match (the code is then used up), or an error otherwise.
	 */
	public static void submitVerificationCode(final String country, final String phone, final String code) {
		worker.execute(new Runnable() {
			public void run() {
				String key = country + "-" + phone;
				boolean ok;
				synchronized (sentCodes) {
					ok = code != null && code.equals(sentCodes.get(key));
					if (ok)
						sentCodes.remove(key);
				}
				if (ok) {
					HashMap<String, Object> res = new HashMap<String, Object>();
					res.put("country", country);
					res.put("phone", phone);
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, res);
				} else {
					afterEvent(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "需要校验的验证码错误"));
				}
			}
		});
	}

	// ---- users, contacts and friends ----

	/** Keeps the app user behind a verified number, so contacts holding that number find the user. */
	public static void submitUserInfo(final String uid, final String nickname, final String avatar, final String country, final String phone) {
		worker.execute(new Runnable() {
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				try {
					JSONArray users = new JSONArray(sp.getString("users", "[]"));
					JSONArray kept = new JSONArray();
					for (int i = 0; i < users.length(); i++) {
						JSONObject u = users.getJSONObject(i);
						// one entry per uid and per number: the latest binding wins
						if (!u.optString("uid").equals(uid) && !(u.optString("country").equals(country) && u.optString("phone").equals(phone)))
							kept.put(u);
					}
					JSONObject user = new JSONObject();
					user.put("uid", uid);
					user.put("nickname", nickname);
					user.put("avatar", avatar);
					user.put("country", country);
					user.put("phone", phone);
					kept.put(user);
					sp.edit().putString("users", kept.toString()).commit();
				} catch (JSONException e) {
					Log.w(TAG, "submitUserInfo", e);
				}
			}
		});
	}

	/** Reports EVENT_GET_CONTACTS with the phone's contacts: {"displayname", "phones": [{"phone"}]}. */
	public static void getContacts(boolean includeProfile) {
		// The stand-in reads names and numbers only, with or without the profile fields.
		worker.execute(new Runnable() {
			public void run() {
				afterEvent(EVENT_GET_CONTACTS, RESULT_COMPLETE, readContacts());
			}
		});
	}

	/**
	 * Reports EVENT_GET_FRIENDS_IN_APP with the users (uid, nickname, avatar, country, phone) whose
	 * number is in the phone's contacts. Those users then count as seen for getNewFriendsCount.
	 */
	public static void getFriendsInApp() {
		worker.execute(new Runnable() {
			public void run() {
				ArrayList<HashMap<String, Object>> friends = matchFriends();
				SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				JSONArray seen = new JSONArray();
				for (HashMap<String, Object> f : friends)
					seen.put(f.get("uid"));
				sp.edit().putString("seen", seen.toString()).commit();
				afterEvent(EVENT_GET_FRIENDS_IN_APP, RESULT_COMPLETE, friends);
			}
		});
	}

	/** Reports EVENT_GET_NEW_FRIENDS_COUNT with how many friends in app were not listed before. */
	public static void getNewFriendsCount() {
		worker.execute(new Runnable() {
			public void run() {
				ArrayList<HashMap<String, Object>> friends = matchFriends();
				SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				int count = 0;
				try {
					JSONArray seen = new JSONArray(sp.getString("seen", "[]"));
					for (HashMap<String, Object> f : friends) {
						boolean known = false;
						for (int i = 0; i < seen.length() && !known; i++)
							known = seen.getString(i).equals(f.get("uid"));
						if (!known)
							count++;
					}
				} catch (JSONException e) {
					Log.w(TAG, "getNewFriendsCount", e);
				}
				afterEvent(EVENT_GET_NEW_FRIENDS_COUNT, RESULT_COMPLETE, count);
			}
		});
	}

	private static ArrayList<HashMap<String, Object>> readContacts() {
		LinkedHashMap<Long, HashMap<String, Object>> byId = new LinkedHashMap<Long, HashMap<String, Object>>();
		Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER},
				null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					long id = c.getLong(0);
					HashMap<String, Object> contact = byId.get(id);
					if (contact == null) {
						contact = new HashMap<String, Object>();
						contact.put("displayname", c.getString(1));
						contact.put("phones", new ArrayList<HashMap<String, Object>>());
						byId.put(id, contact);
					}
					HashMap<String, Object> phone = new HashMap<String, Object>();
					phone.put("phone", c.getString(2));
					((ArrayList<HashMap<String, Object>>) contact.get("phones")).add(phone);
				}
			} finally {
				c.close();
			}
		}
		return new ArrayList<HashMap<String, Object>>(byId.values());
	}

	/** The submitted users whose number (with or without the zone code) some contact holds. */
	private static ArrayList<HashMap<String, Object>> matchFriends() {
		ArrayList<HashMap<String, Object>> friends = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> numbers = new ArrayList<String>();
		for (HashMap<String, Object> contact : readContacts()) {
			for (HashMap<String, Object> p : (ArrayList<HashMap<String, Object>>) contact.get("phones")) {
				numbers.add(String.valueOf(p.get("phone")).replaceAll("\\D", ""));
			}
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		try {
			JSONArray users = new JSONArray(sp.getString("users", "[]"));
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				String phone = u.optString("phone");
				String full = u.optString("country") + phone;
				if (numbers.contains(phone) || numbers.contains(full) || numbers.contains("00" + full)) {
					HashMap<String, Object> friend = new HashMap<String, Object>();
					friend.put("uid", u.optString("uid"));
					friend.put("nickname", u.optString("nickname"));
					friend.put("avatar", u.optString("avatar"));
					friend.put("country", u.optString("country"));
					friend.put("phone", phone);
					friends.add(friend);
				}
			}
		} catch (JSONException e) {
			Log.w(TAG, "matchFriends", e);
		}
		return friends;
	}
}
