#!/usr/bin/env bash
# Builds and starts the host: the mods load, a server starts with one player, and each line of
# standard input runs as that player. Pass --client to start the client side too.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -Dstyle.color=never compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -cp "target/classes:$(cat target/classpath.txt)" com.lk.start.Start "$@"
