#!/usr/bin/env bash
# Builds the plug-in with Tycho and runs its tests in a workbench (needs a DISPLAY, e.g. Xvfb).
# Usage: scripts/build.sh [extra maven arguments]
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
CACHE="${LANGTOOL_CACHE:-$HOME/.cache/langtool}"
MAVEN="$CACHE/apache-maven-3.9.9/bin/mvn"
if [ ! -x "$MAVEN" ]; then
  mkdir -p "$CACHE"
  (cd "$CACHE" && mvn -B -q dependency:get -Dartifact=org.apache.maven:apache-maven:3.9.9:zip:bin \
    && unzip -q -o "$HOME/.m2/repository/org/apache/maven/apache-maven/3.9.9/apache-maven-3.9.9-bin.zip" -d "$CACHE")
fi
python3 "$ROOT/scripts/wrap-bundles.py" "$MAVEN"
cd "$ROOT"
"$MAVEN" -B "$@" verify
