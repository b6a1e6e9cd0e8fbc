#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# classpath (target/classes), merges their manifests into the app's, and runs Debian's aapt to make
# R (target/generated-sources/r), the resources apk and the test_config.properties Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
A=$T/android
rm -rf "$A" "$T/generated-sources/r"
mkdir -p "$A/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

libs=()
res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
  n=$(basename "$aar" .aar)
  d=$A/aar/$n
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
  libs+=("$d/AndroidManifest.xml")
  if [ -d "$d/res" ]; then
    # Forms that aapt v1 rejects: <id name="x"/> and the API 31 attribute android:lStar.
    { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i -E 's|<id name="([^"]+)"\s*/>|<item name="\1" type="id"/>|g'
    { grep -rl 'android:lStar' "$d/res" || true; } | xargs -r sed -i -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' -e 's|android:lStar=|app:android_lStar=|'
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

java -cp "$MERGER_CP" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
  --libs "$(IFS=:; echo "${libs[*]}")" --property PACKAGE="$APP_PACKAGE" --out "$A/AndroidManifest.xml"

extra=$(IFS=:; echo "br.org.galnonix.ici.icilibrary:${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -0 tflite -M "$A/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
  -S src/main/res "${res[@]}" "${assets[@]}" -J "$T/generated-sources/r" -F "$A/resources.ap_" \
  --custom-package "$APP_PACKAGE" --extra-packages "$extra"

P=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$P/$A/AndroidManifest.xml
android_merged_resources=$P/src/main/res
android_merged_assets=$P/src/main/assets
android_resource_apk=$P/$A/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
