#!/usr/bin/env bash
# Starts the stand-in order/directions server (stubs/server/StandInServer.java) in the background.
# Usage: stubs/server/start.sh [dir] [port] [datafile]   (defaults: target/server 443 stubs/server/data.txt)
# Makes a fresh key pair for CN=localhost in dir/server.p12 (the certificate must not name the service
# hosts, so that the app's own host name check runs), its certificate in dir/truststore.p12 (password
# changeit) for the test JVM; writes the server's pid to dir/server.pid and its log to dir/server.log.
# Stop: kill "$(cat dir/server.pid)"
set -e
cd "$(dirname "$0")/../.."
DIR=${1:-target/server}; PORT=${2:-443}; DATA=${3:-stubs/server/data.txt}; PW=changeit
mkdir -p "$DIR"; DIR=$(cd "$DIR" && pwd)
LAST=/tmp/standin-server-$PORT.pid   # outlives "mvn clean", so a server of an earlier run is stopped
for f in "$DIR/server.pid" "$LAST"; do
  pid=$(cat "$f" 2>/dev/null || true)
  if [ -n "$pid" ] && grep -qa StandInServer "/proc/$pid/cmdline" 2>/dev/null; then
    kill "$pid"; while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
  fi
done
rm -f "$DIR/server.p12" "$DIR/server.cer" "$DIR/truststore.p12"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -storetype PKCS12 -keystore "$DIR/server.p12" -storepass $PW -keypass $PW 2>/dev/null
keytool -exportcert -alias standin -keystore "$DIR/server.p12" -storepass $PW -file "$DIR/server.cer" 2>/dev/null
keytool -importcert -noprompt -alias standin -file "$DIR/server.cer" -storetype PKCS12 \
  -keystore "$DIR/truststore.p12" -storepass $PW >/dev/null 2>&1
setsid java -Dstandin.keystore="$DIR/server.p12" -Dstandin.storepass=$PW stubs/server/StandInServer.java "$PORT" "$DATA" \
  </dev/null >"$DIR/server.log" 2>&1 &
echo $! | tee "$DIR/server.pid" > "$LAST"
for i in $(seq 1 120); do
  if (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; then echo "stand-in server on port $PORT (pid $(cat "$DIR/server.pid"))"; exit 0; fi
  kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null || { cat "$DIR/server.log"; exit 1; }
  sleep 0.5
done
echo "stand-in server did not answer on port $PORT"; cat "$DIR/server.log"; exit 1
