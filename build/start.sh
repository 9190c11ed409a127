#!/bin/bash
# The start command: runs the app in its host (Robolectric) as a program.
#   bash build/start.sh [phone|tv|<uri>|<component class>]   then type commands ("help" lists them)
#   bash build/start.sh --main <class> [args]                 runs a main class in the same host
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile </dev/null >&2
exec java $(cat target/host/jvm.args) -cp "target/test-classes:target/classes:$(cat target/host/classpath.txt)" \
  host.AppHost "$@"
