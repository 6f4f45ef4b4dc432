#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# copied the AARs into target/aar/main (compile/runtime scope) and target/aar/test
# (test-only scope).
#  1. unpack each main AAR's classes.jar (+ libs/*.jar) into target/classes
#  2. unpack each test-only AAR's classes.jar into target/test-classes
#  3. one aapt run over app res + every AAR res -> R.java for the app and for
#     every AAR manifest package (same final ids), plus target/resources.ap_
#  4. write com/android/tools/test_config.properties for Robolectric
# usage: prepare-android.sh <project.basedir> <project.build.directory>
set -euo pipefail

BASE=$1
OUT=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

EXPLODED=$OUT/aar/exploded
GEN=$OUT/generated-sources/r
CLASSES=$OUT/classes
TEST_CLASSES=$OUT/test-classes
rm -rf "$EXPLODED" "$GEN"
mkdir -p "$EXPLODED" "$GEN" "$CLASSES" "$TEST_CLASSES"

RES_ARGS=()
PKGS=()

manifest_package() {
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1
}

# unpack one AAR; $1 = aar file, $2 = class output dir
explode() {
  local aar=$1 dest=$2 name dir
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  local jar
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -d "$dest"
  done
  echo "$dir"
}

shopt -s nullglob
for aar in "$OUT"/aar/main/*.aar; do
  dir=$(explode "$aar" "$CLASSES")
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
done

for aar in "$OUT"/aar/test/*.aar; do
  explode "$aar" "$TEST_CLASSES" >/dev/null
done
# drop the AARs' META-INF/*.version / *.kotlin_module files (the resources plugin
# runs later and copies src/*/resources/META-INF back if the project has any)
rm -rf "$CLASSES/META-INF" "$TEST_CLASSES/META-INF"

# unique packages, app package excluded
APP_PKG=$(manifest_package "$BASE/src/main/AndroidManifest.xml")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets")

# app res first: the first -S wins on conflicts; AAR res are overlays
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --extra-packages "$EXTRA" \
  -F "$OUT/resources.ap_"

# Robolectric (binary resources) reads this from the test class path
mkdir -p "$TEST_CLASSES/com/android/tools"
{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$OUT/resources.ap_"
  [ -d "$BASE/src/main/assets" ] && echo "android_merged_assets=$BASE/src/main/assets"
  echo "android_custom_package=$APP_PKG"
} > "$TEST_CLASSES/com/android/tools/test_config.properties"

echo "prepare-android: $(( ${#RES_ARGS[@]} / 2 )) AAR res dirs, R packages: $APP_PKG:$EXTRA"
