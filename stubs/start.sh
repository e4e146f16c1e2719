#!/usr/bin/env bash
# Starts the app as Android would, with Robolectric as the host: the local server of stubs/server first,
# then src/test/java/.../Start.java (MainApplication from the manifest, the launcher intent for LibraryActivity).
# Prints what the library screen shows and writes target/start.png. Stops the server after.
set -euo pipefail
cd "$(dirname "$0")/.."
java stubs/server/LocalServer.java stubs/server/server.properties > "${TMPDIR:-/tmp}/local-server.log" 2>&1 &
server_pid=$!
trap 'kill "$server_pid" 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do
  if (exec 3<>/dev/tcp/localhost/18080) 2>/dev/null; then break; fi
  sleep 1
done
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
