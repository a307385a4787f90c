#!/usr/bin/env bash
# Starts the app as its host would: the server stand-in on this machine, then the host's launcher
# under Robolectric, which prints the screen that the app reaches.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8080}
mvn -q test-compile
mvn -q exec:java -Dexec.mainClass=stubs.server.EcallServer -Dexec.classpathScope=test \
  -Decall.port="$port" &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
mvn -q surefire:test -Dtest=HostLauncher -Decall.server="http://localhost:$port/"
