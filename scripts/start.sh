#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with the plug-in on $DISPLAY.
# Usage: scripts/start.sh WORKSPACE_DIR   (builds first when the plug-in jars are missing)
set -euo pipefail
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
WORKSPACE="$(mkdir -p "${1:?usage: scripts/start.sh WORKSPACE_DIR}" && cd "$1" && pwd)"
CACHE="${LANGTOOL_CACHE:-$HOME/.cache/langtool}"
RUNTIME="$ROOT/target/runtime"
BUNDLES=(com.e1c.langtool.ui/target stubs/*/target)
if ! ls "$ROOT"/com.e1c.langtool.ui/target/com.e1c.langtool.ui-*.jar >/dev/null 2>&1; then
  "$ROOT/scripts/build.sh" -DskipTests
fi
if [ ! -d "$RUNTIME/plugins" ]; then
  (cd "$ROOT" && "$CACHE/apache-maven-3.9.9/bin/mvn" -B -q -N dependency:copy-dependencies \
    -DoutputDirectory="$RUNTIME/plugins" -DexcludeGroupIds=org.junit.jupiter,org.junit.platform,org.opentest4j,org.apiguardian)
fi
mkdir -p "$RUNTIME/configuration"
entries=()
for jar in "$RUNTIME"/plugins/*.jar; do
  grep -q "^Bundle-SymbolicName" <(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null) || continue
  case "$(basename "$jar")" in
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) entries+=("reference:file:$jar@2:start");;
    org.eclipse.core.runtime-*) entries+=("reference:file:$jar@start");;
    org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) ;;
    *) entries+=("reference:file:$jar");;
  esac
done
for dir in "${BUNDLES[@]}"; do
  for jar in "$ROOT"/$dir/*.jar; do
    case "$jar" in *-sources.jar|*tests*) continue;; esac
    entries+=("reference:file:$jar")
  done
done
{
  echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.instance.area.default=$WORKSPACE"
} > "$RUNTIME/configuration/config.ini"
export NO_AT_BRIDGE=1
# Through the equinox launcher, so the program ends with the workbench
exec java -Dosgi.install.area="$RUNTIME" -Dosgi.configuration.area="$RUNTIME/configuration" \
  -Dosgi.framework="file:$(ls "$RUNTIME"/plugins/org.eclipse.osgi-3.*.jar | head -1)" \
  -jar "$(ls "$RUNTIME"/plugins/org.eclipse.equinox.launcher-*.jar | head -1)" -consoleLog -clean -data "$WORKSPACE"
