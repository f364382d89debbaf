-- Configuration of the app's XMPP server for this project: Debian's prosody on 127.0.0.1:5222,
-- TLS required, accounts made by prosodyctl (the backend replacement registers each user as
-- userId@localhost with his tId as password). Started by stubs/prosody/start.sh, which also makes
-- the self-signed certificate under target/xmpp/. Run prosody and prosodyctl from this file's
-- folder: the relative paths below are taken from there.

run_as_root = true
pidfile = "../prosody.pid" -- taken from data_path
data_path = "../../target/xmpp/data"
log = {
	info = "../../target/xmpp/prosody.log";
	error = "../../target/xmpp/prosody.err";
}

certificates = "../../target/xmpp"

admins = { }
authentication = "internal_hashed"
storage = "internal"

modules_enabled = {
	"roster";   -- contact lists
	"saslauth"; -- logging in
	"tls";      -- STARTTLS
	"disco";    -- service discovery
	"ping";     -- XMPP pings
	"offline";  -- keeps messages for users who are away
	"posix";    -- pidfile
}
modules_disabled = { "s2s" }

c2s_require_encryption = true
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }

VirtualHost "localhost"
	ssl = {
		key = "../../target/xmpp/localhost.key";
		certificate = "../../target/xmpp/localhost.crt";
	}
