#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (their classes into target/aar-classes,
# copied into the output folders,
# their res/ for aapt), then runs Debian's aapt: R.java for com.blizchat and every AAR package,
# and the resource apk that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-classes $T/aar-x $T/generated-sources/r

unpack() { # aar folder, classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    fi
    if [ ! -e "$d/.unpacked-$(basename "$2")" ]; then
      for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d "$2" || [ $? -eq 11 ]; }
      done
      touch "$d/.unpacked-$(basename "$2")"
    fi
  done
}
unpack $T/aar/main $T/aar-classes
cp -r $T/aar-classes/. $T/classes/
# test-only AARs (androidx.test monitor ...): those not already in the main folder
for aar in $T/aar/test/*.aar; do
  [ -e "$T/aar/main/$(basename "$aar")" ] || { mkdir -p $T/aar/testonly; cp -n "$aar" $T/aar/testonly/; }
done
unpack $T/aar/testonly $T/test-classes

# res/ of each AAR (androidx ones come only with Play services' classes, their res would clash
# with the support library's), and the package of each for R.
RES=() PKGS=()
for aar in $T/aar/main/*.aar; do
  name=$(basename "$aar" .aar); d=$T/aar-x/$name
  case "$name" in androidx.*) continue;; esac
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

mkdir -p src/main/res
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I $FRAMEWORK --extra-packages "$EXTRA" \
  -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.blizchat
PROPS
