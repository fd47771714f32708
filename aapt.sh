#!/usr/bin/env bash
# Unpacks every AAR and puts its classes on the class path (the output folder), links
# src/main/res with the AARs' resources, writes R.java for the app and each AAR package, and
# packages the resources for Robolectric's binary resource mode.
# Usage: aapt.sh AARS_DIR TARGET_DIR CLASSES_DIR FRAMEWORK_RES_APK
set -euo pipefail
aars=$1 target=$2 classes=$3 framework=$4
root=$(cd "$(dirname "$0")" && pwd)
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$classes"
args=() packages=()
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && jar xf "$j")
  done
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$classes/META-INF"
# test-only AARs (androidx.test) go to the test classes
mkdir -p "$target/test-classes"
for aar in "$target"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  (cd "$target/test-classes" && jar xf "$aar" classes.jar && jar xf classes.jar && rm classes.jar)
done
rm -rf "$target/test-classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
# Manifest.java is part of the sources already
rm -f "$gen/com/ym/hetao/Manifest.java"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ym.hetao
PROPS
