#!/bin/bash
# Developer check for files still on the pom's exclusion list: compiles the whole tree (main
# sources, stubs/main/java and R) with javac and prints the errors of the files whose paths
# contain one of the given words (all files when none is given), then a count per file.
# Run `mvn -B -q generate-sources` first so that R and the AAR classes are there.
set -e
cd "$(dirname "$0")/.."
CP=target/host/compile-classpath.txt
[ -f "$CP" ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile="$CP" </dev/null >&2
OUT=$(mktemp -d)
find src/main/java stubs/main/java target/generated-sources/r -name '*.java' > "$OUT/files"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$OUT/classes" -cp "$(cat "$CP"):target/classes" @"$OUT/files" \
  > "$OUT/log" 2>&1 || true
pattern=$(IFS='|'; echo "${*:-.}")
awk -v p="$pattern" '/^(src|stubs)\/.*: error:/ { keep = ($0 ~ p) } keep' "$OUT/log"
echo "--- errors per file:"
grep -oE '^(src|stubs)/[^:]+:[0-9]+: error' "$OUT/log" | cut -d: -f1 | sort | uniq -c | sort -rn | grep -E "$pattern" || echo "none"
rm -rf "$OUT"
