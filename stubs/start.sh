#!/usr/bin/env bash
# The README's start: builds the app, starts the stub server on this machine, starts the app
# under Robolectric (its host here) through AppStart, and stops the server again.
set -eu
cd "$(dirname "$0")/.."
PORT=${STUB_PORT:-18765}
mvn -q -B -DskipTests test-compile
java -cp "target/classes:$(cat target/cp.txt)" stubserver.StubServer "$PORT" &
server=$!
trap 'kill $server' EXIT
for i in $(seq 50); do
    (exec 3<>/dev/tcp/localhost/"$PORT") 2>/dev/null && break
    sleep 0.2
done
mvn -q -B -Pstart test -Dstub.port="$PORT"
