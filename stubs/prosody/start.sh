#!/bin/bash
# Starts the app's XMPP server (Debian's prosody) for this project, once: makes a self-signed
# certificate for localhost and a Java trust store holding it (target/xmpp/truststore.jks,
# password honeytrust; give it to the JVM with -Djavax.net.ssl.trustStore=… and
# -Djavax.net.ssl.trustStorePassword=honeytrust), starts prosody in the background with
# stubs/prosody/prosody.cfg.lua, waits for 127.0.0.1:5222 and registers the admin and system
# accounts that the backend replacement sends from. Does nothing when prosody already runs.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
CFG="$HERE/prosody.cfg.lua"
X="$ROOT/target/xmpp"
# The password of the admin/system accounts: backend/Xmpp.java logs in with the same.
SYSTEM_PASSWORD=honeysystem

if [ -f "$X/prosody.pid" ] && kill -0 "$(cat "$X/prosody.pid")" 2>/dev/null; then
	echo "prosody already running (pid $(cat "$X/prosody.pid"))"
	exit 0
fi

mkdir -p "$X/data"
if [ ! -f "$X/localhost.crt" ] || [ ! -f "$X/localhost.key" ] || [ ! -f "$X/truststore.jks" ]; then
	rm -f "$X/localhost.crt" "$X/localhost.key" "$X/truststore.jks"
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
		-addext "subjectAltName=DNS:localhost" \
		-keyout "$X/localhost.key" -out "$X/localhost.crt" 2>/dev/null
	keytool -importcert -noprompt -alias localhost -file "$X/localhost.crt" \
		-keystore "$X/truststore.jks" -storetype JKS -storepass honeytrust >/dev/null 2>&1
fi

# prosody and prosodyctl run from the config's folder: its relative paths are taken from there.
cd "$HERE"
nohup prosody --config "$CFG" >"$X/prosody.out" 2>&1 &

i=0
until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do
	i=$((i + 1))
	if [ $i -ge 60 ]; then
		echo "prosody did not open 127.0.0.1:5222; see $X/prosody.log and $X/prosody.err" >&2
		exit 1
	fi
	sleep 0.5
done

for user in admin 100000 10000 100001 100002 100003 100004; do
	prosodyctl --config "$CFG" register "$user" localhost "$SYSTEM_PASSWORD"
done
echo "prosody running on 127.0.0.1:5222 (pid $(cat "$X/prosody.pid" 2>/dev/null))"
