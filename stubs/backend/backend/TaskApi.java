package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Score, tasks and medals per user: daily sign-in, the limited daily scores (createLimitScore with
 * a type), the score for a finished task (createLimitScore with a taskId), the tasks done with
 * their finish times, and the medals with their conditions (days in a row with a picture post,
 * fans, members of one's channel).
 */
class TaskApi {
	/** userId to taskId to finish time. */
	static final Map<String, Map<Integer, String>> done = new HashMap<String, Map<Integer, String>>();
	/** userId + " " + what to the last day (yyyy-MM-dd) it was scored: "sign", "limit0" … */
	static final Map<String, String> lastDay = new HashMap<String, String>();

	static void register() {
		Server.register("client-method/sign.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			int score = once(me, "sign") ? 5 : 0;
			Users.addScore(me, score);
			return Server.ok(new JSONObject().put("score", score));
		});
		Server.register("client-method/createLimitScore.json", r -> {
			if (r.p("taskId") != null)
				return taskScore(r.p("userId"), r.i("taskId", 0));
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			int type = r.i("type", 0);
			if (once(me, "limit" + type))
				Users.addScore(me, type == 0 ? 1 : 2);
			JSONObject p = Users.get(me);
			return Server.ok(new JSONObject().put("scoreLevel", new JSONArray()
					.put(new JSONObject().put("score", p.getInt("score")).put("level", p.getInt("grade")))));
		});
		Server.register("client-method/setTaskNotDone.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			tasks(me).remove(r.i("taskId", 0));
			return Server.ok(null);
		});
		Server.register("client-method/getTasksDone.json", r -> {
			String id = r.p("userId");
			List<String> ids = new ArrayList<String>();
			for (Integer t : tasks(id).keySet())
				ids.add(String.valueOf(t));
			JSONArray a = new JSONArray();
			for (String t : RelationApi.page(ids, r))
				a.put(new JSONObject().put("taskId", Integer.parseInt(t)).put("finishTime", tasks(id).get(Integer.parseInt(t))));
			return Server.ok(new JSONObject().put("tasks", a));
		});
		Server.register("client-method/getTempTask.json", r -> Server.ok(new JSONObject().put("medalId", 2001).put("isShow", 1)));
		Server.register("client-method/getUserMedals.json", r -> {
			String id = r.p("userId");
			JSONObject p = Users.get(id);
			if (p == null)
				return Server.fail("用户不存在");
			JSONObject b = new JSONObject();
			for (String k : new String[] { "photoMedal", "fanMedal", "medalLeader", "medalCavalier", "medalHero" })
				b.put(k, p.getInt(k));
			b.put("fanCount", RelationApi.fans(id).size());
			b.put("dayNum", dayNum(id));
			b.put("maxChannelUserNum", Users.maxChannelUserNum.applyAsInt(id));
			return Server.ok(b);
		});
		Server.register("client-method/claimMedal.json", r -> {
			String me = Users.me(r, "userId");
			if (me == null)
				return Server.fail("登录信息无效");
			int type = r.i("type", 0);
			int channel = Users.maxChannelUserNum.applyAsInt(me);
			String flag;
			int taskId;
			boolean earned;
			switch (type) {
			case 1001: flag = "photoMedal"; taskId = 999; earned = dayNum(me) >= 21; break;
			case 1002: flag = "fanMedal"; taskId = 1000; earned = RelationApi.fans(me).size() >= 1000; break;
			case 1003: flag = "medalLeader"; taskId = 997; earned = channel >= 500; break;
			case 1004: flag = "medalCavalier"; taskId = 996; earned = channel >= 3000; break;
			case 1005: flag = "medalHero"; taskId = 995; earned = channel >= 10000; break;
			case 2001: flag = "tempMedal"; taskId = 998; earned = true; break;
			default: return Server.fail("没有这枚勋章");
			}
			if (!earned)
				return Server.fail("还没有达成条件");
			Users.get(me).put(flag, 1);
			tasks(me).put(taskId, Users.now());
			return Server.ok(null);
		});
	}

	/** The score for a finished task, once (daily tasks again after setTaskNotDone). */
	private static JSONObject taskScore(String userId, int taskId) throws Exception {
		JSONObject p = Users.get(userId);
		if (p == null || taskId < 1001 || taskId > 1010)
			return Server.fail("没有这个任务");
		if (tasks(userId).containsKey(taskId))
			return Server.fail("任务已经完成");
		int score = taskId == 1002 || taskId == 1003 || taskId == 1004 || taskId == 1006 ? 10
				: taskId == 1008 && p.getInt("sex") == 2 ? 10 : 5;
		tasks(userId).put(taskId, Users.now());
		Users.addScore(userId, score);
		return Server.ok(new JSONObject().put("score", score));
	}

	private static Map<Integer, String> tasks(String userId) {
		return done.computeIfAbsent(userId, k -> new LinkedHashMap<Integer, String>());
	}

	/** True the first time today for this user and this kind of score. */
	private static boolean once(String userId, String what) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
		return !today.equals(lastDay.put(userId + " " + what, today));
	}

	/** Days in a row, up to today or yesterday, on which the user posted a picture. */
	static int dayNum(String userId) {
		Set<String> days = Users.photoDays.get(userId);
		if (days == null)
			return 0;
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		if (!days.contains(f.format(c.getTime())))
			c.add(Calendar.DAY_OF_MONTH, -1);
		int n = 0;
		while (days.contains(f.format(c.getTime()))) {
			n++;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return n;
	}
}
