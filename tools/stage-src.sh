#!/usr/bin/env bash
# Source step of the Maven build (run by exec-maven-plugin in generate-sources).
#   stage-src.sh <src/main/java> <not-yet-built list> <target dir>
# - target/src: src/main/java without the first commit's files that don't build yet (the list: one path or glob
#   a line, relative to src/main/java; '#' starts a comment). kotlinc and javac compile target/src.
# - target/kapt-src: target/src without the hand-given Room *_Impl.java, for room-compiler through kapt (javac
#   inside kapt refuses a hand-given class that it also generates); the generated copies of hand-given files are
#   deleted after kapt (pom.xml, drop-generated-duplicates).
set -euo pipefail
SRC=$1 LIST=$2 OUT=$3
rm -rf "$OUT/src" "$OUT/kapt-src"
mkdir -p "$OUT/src"
cp -r "$SRC"/. "$OUT/src/"
if [ -f "$LIST" ]; then
  ( cd "$OUT/src"
    sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$LIST" | while read -r pattern; do
      [ -n "$pattern" ] || continue
      # shellcheck disable=SC2086
      rm -rf $pattern
    done )
fi
cp -r "$OUT/src" "$OUT/kapt-src"
find "$OUT/kapt-src" -name '*_Impl.java' -delete
