#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml), after
# maven-dependency-plugin:build-classpath wrote the AAR lists.
#   1. unpack every AAR (main + test scope) under target/aar/exploded/
#   2. put each AAR's classes.jar (and libs/*.jar) on the class path by unzipping it
#      into target/classes (main AARs) or target/test-classes (test-only AARs)
#   3. make each AAR's res digestible for aapt v1 (scripts/aapt1-compat.py)
#   4. link the app's res + every AAR's res with Debian's aapt (v1) against the
#      API 29 framework-res.apk into target/android/resources.ap_, and generate
#      R.java for the app package and for every library package (--extra-packages)
set -euo pipefail

BASEDIR=$1          # ${project.basedir}
TARGET=$2           # ${project.build.directory}
APP_PACKAGE=$3      # android.russmedia.com.newsportalapps_v3
FRAMEWORK_RES=$4    # /usr/share/android-framework-res/framework-res.apk
APP_EXTRA=${5:-}    # own packages that use R unqualified, colon-separated

AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: run scripts/setup.sh (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_DIR=$TARGET/aar
EXPLODED=$AAR_DIR/exploded
GEN_R=$TARGET/generated-sources/r
OUT=$TARGET/android
mkdir -p "$EXPLODED" "$GEN_R" "$OUT" "$TARGET/classes" "$TARGET/test-classes"

# public android:attr names of the framework-res we link against (for aapt1-compat.py)
ANDROID_ATTRS=$AAR_DIR/android-public-attrs.txt
if [ ! -s "$ANDROID_ATTRS" ]; then
  "$AAPT" dump resources "$FRAMEWORK_RES" \
    | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\): flags=0x40000000.*/\1/p' \
    | sort -u > "$ANDROID_ATTRS"
fi

# build-classpath writes one line, entries separated by ':'
read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(read_list "$AAR_DIR/main-aars.txt")
mapfile -t TEST_AARS_ALL < <(read_list "$AAR_DIR/test-aars.txt")
TEST_AARS=()
for a in "${TEST_AARS_ALL[@]}"; do
  skip=
  for m in "${MAIN_AARS[@]}"; do [ "$a" = "$m" ] && skip=1 && break; done
  [ -z "$skip" ] && TEST_AARS+=("$a")
done

# AARs are built with AAPT2 (and newer compileSdk): rewrite, in our unpacked copy, what aapt v1
# linking against API 29 rejects (<id/>, <macro>, android:lStar, -v31 dirs, ...): see aapt1-compat.py
fix_res_for_aapt1() {
  python3 "$(dirname "$0")/aapt1-compat.py" "$1" "$ANDROID_ATTRS" 29
}

explode() {  # $1 = aar file -> echoes exploded dir
  local aar=$1 name dir
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -d "$dir/res" ] && fix_res_for_aapt1 "$dir/res"
    touch "$dir/.done"
  fi
  echo "$dir"
}

add_classes() {  # $1 = exploded dir, $2 = classes output dir
  local dir=$1 dest=$2 j
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    # -o: overwrite; skip META-INF signatures/manifests
    unzip -q -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]
  done
}

RES_ARGS=(-S "$BASEDIR/src/main/res")
PACKAGES=()
for aar in "${MAIN_AARS[@]}"; do
  dir=$(explode "$aar")
  add_classes "$dir" "$TARGET/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PACKAGES+=("$pkg")
  fi
done
for aar in "${TEST_AARS[@]}"; do
  dir=$(explode "$aar")
  add_classes "$dir" "$TARGET/test-classes"
done

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" $(tr : ' ' <<< "$APP_EXTRA") | sort -u | paste -sd: -)
printf '%s\n' "${PACKAGES[@]}" | sort -u > "$OUT/library-packages.txt"

ASSET_ARGS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")

rm -rf "$GEN_R"; mkdir -p "$GEN_R"
echo "aapt: linking app res + $(( ${#RES_ARGS[@]} / 2 - 1 )) AAR res dirs, R.java for $APP_PACKAGE + $(wc -l < "$OUT/library-packages.txt") library packages"
AAPT_CMD=("$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN_R" \
  --extra-packages "$EXTRA" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_")
printf '%q ' "${AAPT_CMD[@]}" > "$OUT/aapt-command.txt"
"${AAPT_CMD[@]}"
