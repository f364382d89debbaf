package backend;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * The backend's side of the XMPP server (prosody, config in stubs/prosody): makes a user's account
 * when Users registers him (prosodyctl register userId localhost tId) and sends messages from the
 * admin and system ids ("admin", "100000", "10000", "100001" … "100004", registered by
 * stubs/prosody/start.sh with the password SYSTEM_PASSWORD) over Smack with TLS required; the JVM
 * trusts the server's certificate through javax.net.ssl.trustStore. Messages go out in order on
 * one background thread, so callers never wait for the XMPP server.
 *
 * Settings (system properties): honey.host (127.0.0.1), honey.servername (localhost),
 * honey.prosody.config (stubs/prosody/prosody.cfg.lua).
 */
public class Xmpp {
	static final String SYSTEM_PASSWORD = "honeysystem";

	private static final Map<String, XMPPConnection> connections = new HashMap<String, XMPPConnection>();
	private static final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "xmpp-sender");
		t.setDaemon(true);
		return t;
	});

	static String host() {
		return System.getProperty("honey.host", "127.0.0.1");
	}

	static String domain() {
		return System.getProperty("honey.servername", "localhost");
	}

	static File config() {
		return new File(System.getProperty("honey.prosody.config", "stubs/prosody/prosody.cfg.lua"));
	}

	/** Creates (or resets the password of) userId's account, when prosody is set up here. */
	static void register(String userId, String password) {
		if (!config().isFile() || !onPath("prosodyctl"))
			return;
		try {
			File cfg = config().getAbsoluteFile();
			// run from the config's folder: its relative paths are taken from there
			Process p = new ProcessBuilder("prosodyctl", "--config", cfg.getPath(), "register", userId, domain(), password)
					.directory(cfg.getParentFile()).redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0)
				System.err.println("prosodyctl register " + userId + " failed");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static boolean onPath(String cmd) {
		String path = System.getenv("PATH");
		if (path != null)
			for (String dir : path.split(File.pathSeparator))
				if (new File(dir, cmd).canExecute())
					return true;
		return false;
	}

	/**
	 * Sends xmlBody as a chat message from one of the admin/system ids to toUserId@domain (kept
	 * offline by the server when he is away).
	 */
	public static void send(final String fromId, final String toUserId, final String xmlBody) {
		sender.execute(() -> {
			try {
				XMPPConnection con = connection(fromId);
				Message m = new Message(toUserId + "@" + domain(), Message.Type.chat);
				m.setBody(xmlBody);
				con.sendPacket(m);
			} catch (Exception e) {
				System.err.println("xmpp send from " + fromId + " to " + toUserId + ": " + e);
				XMPPConnection dead = connections.remove(fromId);
				if (dead != null)
					try {
						dead.disconnect();
					} catch (Exception ignored) {
					}
			}
		});
	}

	/** Escapes a value for an XML attribute or text. */
	public static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private static XMPPConnection connection(String fromId) throws Exception {
		XMPPConnection con = connections.get(fromId);
		if (con != null && con.isConnected() && con.isAuthenticated())
			return con;
		ConnectionConfiguration cc = new ConnectionConfiguration(host(), 5222, domain());
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		cc.setRosterLoadedAtLogin(false);
		cc.setReconnectionAllowed(false);
		con = new XMPPTCPConnection(cc);
		con.connect();
		con.login(fromId, SYSTEM_PASSWORD, "backend");
		connections.put(fromId, con);
		return con;
	}
}
