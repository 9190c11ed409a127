#!/bin/bash
# The start command: runs the app in its host (Robolectric) as a program.
#   bash build/start.sh [-Dname=value ...] [phone|tv|<uri>|<component class>]   then type commands ("help" lists them)
#   bash build/start.sh [-Dname=value ...] --main <class> [args]                 runs a main class in the same host
# Leading -D options are JVM system properties for the host (e.g. -Dhost.web.data=<file>).
set -e
cd "$(dirname "$0")/.."
props=()
while [[ $# -gt 0 && $1 == -D* ]]; do props+=("$1"); shift; done
mvn -B -q test-compile </dev/null >&2
exec java $(cat target/host/jvm.args) "${props[@]}" -cp "target/test-classes:target/classes:$(cat target/host/classpath.txt)" \
  host.AppHost "$@"
