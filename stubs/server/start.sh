#!/bin/bash
# Starts the STAND-IN backend server (stubs/server/ServerStub.java), written for this project's
# tests and runs; it is not the real service. JDK only.
#  - makes (once) a keystore with a certificate for the made-up hosts and a trust store
#    run/truststore.p12 (password changeit) for the app's JVM (-Djavax.net.ssl.trustStore=...)
#  - compiles the server into run/classes, starts it in the background on 127.0.0.1:80 and :443,
#    writes run/server.pid, logs to run/server.log, and waits until both ports answer.
# Ports can be moved with STUB_HTTP_PORT / STUB_HTTPS_PORT (defaults 80 / 443; needs root).
set -e
HERE="$(cd "$(dirname "$0")" && pwd)"
RUN="$HERE/run"
HTTP_PORT="${STUB_HTTP_PORT:-80}"
HTTPS_PORT="${STUB_HTTPS_PORT:-443}"
PASS=changeit
mkdir -p "$RUN/classes"

if [ -f "$RUN/server.pid" ] && kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
  echo "stand-in server already running (pid $(cat "$RUN/server.pid"))"
  exit 0
fi

if [ ! -f "$RUN/server.p12" ] || [ ! -f "$RUN/truststore.p12" ]; then
  rm -f "$RUN/server.p12" "$RUN/truststore.p12" "$RUN/server.crt"
  SAN="dns:api.example,dns:service.example,dns:payments.example,dns:app-host.example,dns:typing-service.example,dns:shopvendor.example,dns:localhost,ip:127.0.0.1"
  keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.example, O=Stand-in server for tests" -ext "SAN=$SAN" \
    -keystore "$RUN/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" >/dev/null
  keytool -exportcert -rfc -alias stub -keystore "$RUN/server.p12" -storetype PKCS12 \
    -storepass "$PASS" -file "$RUN/server.crt" >/dev/null
  keytool -importcert -noprompt -alias stub -file "$RUN/server.crt" \
    -keystore "$RUN/truststore.p12" -storetype PKCS12 -storepass "$PASS" >/dev/null
fi

javac -nowarn --release 17 -encoding UTF-8 -d "$RUN/classes" "$HERE/ServerStub.java"

nohup java -Djava.awt.headless=true -Dfile.encoding=UTF-8 -Dstdout.encoding=UTF-8 -cp "$RUN/classes" ServerStub \
  "$HERE/seed.txt" "$RUN" "$RUN/server.p12" "$PASS" "$HTTP_PORT" "$HTTPS_PORT" \
  >"$RUN/server.log" 2>&1 </dev/null &
echo $! >"$RUN/server.pid"

for _ in $(seq 1 150); do
  if ! kill -0 "$(cat "$RUN/server.pid")" 2>/dev/null; then
    echo "stand-in server died; see $RUN/server.log" >&2
    cat "$RUN/server.log" >&2
    rm -f "$RUN/server.pid"
    exit 1
  fi
  if (exec 3<>"/dev/tcp/127.0.0.1/$HTTP_PORT") 2>/dev/null && (exec 3<>"/dev/tcp/127.0.0.1/$HTTPS_PORT") 2>/dev/null; then
    echo "stand-in server running (pid $(cat "$RUN/server.pid"), http $HTTP_PORT, https $HTTPS_PORT)"
    exit 0
  fi
  sleep 0.2
done
echo "stand-in server did not answer in time; see $RUN/server.log" >&2
exit 1
