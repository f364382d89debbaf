package backend;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/** Tests' door into the backend replacement's task tables: days with a picture post, finished tasks. */
public final class Tasks {
	/** The user posted a picture on each of the last n days, today included. */
	public static void picturesOnLastDays(String userId, int n) {
		synchronized (Store.class) {
			Set<String> days = Users.photoDays.computeIfAbsent(userId, k -> new LinkedHashSet<String>());
			Calendar c = Calendar.getInstance();
			for (int i = 0; i < n; i++, c.add(Calendar.DAY_OF_MONTH, -1))
				days.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		}
	}

	/** The user finished the task at time (yyyy-MM-dd HH:mm:ss). */
	public static void finished(String userId, int taskId, String time) {
		synchronized (Store.class) {
			TaskApi.done.computeIfAbsent(userId, k -> new java.util.LinkedHashMap<Integer, String>()).put(taskId, time);
		}
	}

	/** The tasks the backend holds as finished by the user. */
	public static Set<Integer> finished(String userId) {
		synchronized (Store.class) {
			return new java.util.TreeSet<Integer>(TaskApi.done.getOrDefault(userId, new java.util.HashMap<Integer, String>()).keySet());
		}
	}
}
