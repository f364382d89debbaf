package backend;

/** Registers each area's endpoints with the server. */
class Areas {
	static void registerAll() {
		AccountApi.register();
		RelationApi.register();
		StatusApi.register();
		TaskApi.register();
		PostApi.register();
		ChannelApi.register();
		MediaApi.register();
	}
}
