#!/usr/bin/env bash
# Starts the backend stand-in (stubs/server/Backend.java) in the background, from the project root.
# On first use, and when HTTPS_HOSTS changes, it makes stubs/tls/ with keytool: a self-signed key pair for the https hosts
# (server.p12, used by the server) and a trust store holding only its certificate
# (truststore.p12, for the app's JVM). Nothing in stubs/tls/ is committed.
# Output goes to stubs/backend.log, the process id to stubs/backend.pid.
# Stop it with: kill "$(cat stubs/backend.pid)"
set -eu

TLS=stubs/tls
PASS=changeit
LOG=stubs/backend.log
PID=stubs/backend.pid
HTTPS_HOSTS="www.app-host.example graph.qq.com api.weixin.qq.com api.weibo.com"

if [ ! -f stubs/server/Backend.java ]; then
    echo "run this from the project root" >&2
    exit 1
fi

if [ ! -f "$TLS/server.p12" ] || [ ! -f "$TLS/truststore.p12" ] || [ "$(cat "$TLS/hosts" 2>/dev/null)" != "$HTTPS_HOSTS" ]; then
    rm -rf "$TLS"
    mkdir -p "$TLS"
    san=""
    for h in $HTTPS_HOSTS; do
        san="${san:+$san,}dns:$h"
    done
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=backend stand-in" -ext "SAN=$san" \
        -storetype PKCS12 -keystore "$TLS/server.p12" -storepass "$PASS" -keypass "$PASS" 2>/dev/null
    keytool -exportcert -rfc -alias backend -keystore "$TLS/server.p12" -storepass "$PASS" \
        -file "$TLS/backend.crt" 2>/dev/null
    keytool -importcert -noprompt -alias backend -file "$TLS/backend.crt" \
        -storetype PKCS12 -keystore "$TLS/truststore.p12" -storepass "$PASS" 2>/dev/null
    echo "$HTTPS_HOSTS" > "$TLS/hosts"
    echo "made $TLS/server.p12 and $TLS/truststore.p12"
fi

answers() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

# True while the process in stubs/backend.pid has not exited.
alive() {
    [ -f "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null && [ "$(ps -o stat= -p "$(cat "$PID")" | cut -c1)" != "Z" ]
}

# True while that process is this server (a pid file left from before may name another program).
running() {
    alive && tr '\0' ' ' < "/proc/$(cat "$PID")/cmdline" 2>/dev/null | grep -q 'stubs/server/Backend.java'
}

if running; then
    echo "backend already running (pid $(cat "$PID"))"
    exit 0
fi
if answers 80 || answers 443; then
    echo "port 80 or 443 is taken by another process; not starting" >&2
    exit 1
fi

java stubs/server/Backend.java > "$LOG" 2>&1 &
echo $! > "$PID"

for _ in $(seq 1 120); do
    if ! alive; then
        echo "backend stopped at start; see $LOG:" >&2
        tail -n 20 "$LOG" >&2
        rm -f "$PID"
        exit 1
    fi
    if answers 80 && answers 443; then
        echo "backend running (pid $(cat "$PID")), log in $LOG"
        exit 0
    fi
    sleep 0.5
done
echo "backend did not answer on ports 80 and 443 within 60 s; see $LOG" >&2
exit 1
