#!/usr/bin/env bash
# Compiles src/main/res with the support AARs' res through Debian's aapt: writes R for the app,
# for each AAR package and for ixlevel.commons, the resource table Robolectric loads, and puts
# each AAR's classes.jar into target/classes so that javac and the tests see it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
res=(-S src/main/res)
pkgs=ixlevel.commons
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
done
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo "$j"); done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
# Robolectric's own AARs (androidx.test) join the test classpath only
mkdir -p $T/test-aar-classes
for a in $T/test-aars/*.aar; do
  [ -f "$a" ] && unzip -p "$a" classes.jar > $T/test-aars/classes.jar && (cd $T/test-aar-classes && unzip -qo ../test-aars/classes.jar)
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages "$pkgs" \
  -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=roman10.media.converterv2
PROPS
