package backend;

/** The replacement's state, in memory; each area keeps its own tables beside it. */
public class Store {
	private static long id = 1000;

	public static synchronized long nextId() {
		return ++id;
	}
}
