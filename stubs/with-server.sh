#!/usr/bin/env bash
# Usage: bash stubs/with-server.sh <command> [args...]
# Runs <command> while the stub server (stubs/server/StubServer.java) serves the app's hosts on
# 127.0.0.1:80 and :443 (needs root), then stops it. Exits with the command's status.
# Server output: stubs/server/server.log
root=$(cd "$(dirname "$0")/.." && pwd)
log="$root/stubs/server/server.log"
(cd "$root" && exec java stubs/server/StubServer.java) > "$log" 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for _ in $(seq 120); do
  grep -q '^listening' "$log" && [ -f "$root/stubs/server/keystore.p12" ] && up 80 && up 443 && break
  kill -0 $pid 2>/dev/null || { echo "stub server failed to start, see $log:" >&2; cat "$log" >&2; exit 1; }
  sleep 0.5
done
grep -q '^listening' "$log" || { echo "stub server not up after 60 s, see $log" >&2; exit 1; }
"$@"
