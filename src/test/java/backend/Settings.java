package backend;

/** Tests' door into what the backend replacement keeps of a user's settings: chat type, distance, bound phone. */
public final class Settings {
	public static Integer chatType(String userId) {
		synchronized (Store.class) {
			return Users.chatTypes.get(userId);
		}
	}

	public static Integer showDistance(String userId) {
		synchronized (Store.class) {
			return Users.showDistance.get(userId);
		}
	}

	public static String phone(String userId) {
		synchronized (Store.class) {
			return Users.phones.get(userId);
		}
	}
}
