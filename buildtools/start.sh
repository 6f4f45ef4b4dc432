#!/usr/bin/env bash
# Starts the backend stand-in on its own, then MainActivity under Robolectric (the app's host
# here) pointed at it, until the main screen shows; the app's Log lines are printed.
# usage: bash buildtools/start.sh [port]
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${1:-8089}
mvn -B -q test-compile
mvn -B -q exec:java -Dexec.classpathScope=test -Dexec.mainClass=backendstub.Backend -Dexec.args="$PORT" &
BACKEND=$!
trap 'kill $BACKEND 2>/dev/null || true' EXIT
for _ in $(seq 1 100); do
  (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break
  sleep 0.2
done
mvn -B test -Dtest=LaunchTest -Dsurefire.failIfNoSpecifiedTests=false \
  -Dmoveout.api="http://127.0.0.1:$PORT/" -Drobolectric.logging=stdout
