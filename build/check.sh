#!/usr/bin/env bash
# Developer check that needs no Maven run and writes nothing in the project:
#   build/check.sh                 which src/main/java files do not compile (as ../shared/fixpoint)
#   build/check.sh FILE.java ...   javac's errors for these files (and what they pull in)
# R comes from src/main/res through aapt into a private temporary folder.
set -uo pipefail
cd "$(dirname "$0")/.."
[ -f target/classpath.txt ] && [ -d target/aar-classes ] || { echo "run 'mvn -q -B generate-sources' once first"; exit 2; }
TMP=$(mktemp -d); trap 'rm -rf "$TMP"' EXIT
RES=() PKGS=()
for d in target/aar-x/*/; do
  name=$(basename "$d")
  case "$name" in androidx.*) continue;; esac
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
mkdir -p "$TMP/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$TMP/r" \
  || { echo "aapt failed"; exit 1; }
CP="target/aar-classes:$(tr ':' '\n' < target/classpath.txt | grep -v '\.aar$' | paste -sd:)"
SP="src/main/java:$TMP/r"; [ -d stubs ] && SP="$SP:stubs"
if [ $# -eq 0 ]; then
  SRC=(--src "$TMP/r"); [ -d stubs ] && SRC+=(--src stubs)
  python3 ../shared/fixpoint --cp "$CP" "${SRC[@]}"
else
  javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 500 -d "$TMP/out" -cp "$CP" -sourcepath "$SP" "$@" 2>&1 | grep -v '^Note:'
fi
