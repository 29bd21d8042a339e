#!/usr/bin/env bash
# Android build steps that Maven can't do by itself. Called by maven-antrun-plugin in generate-sources.
#  1. unpack each AAR listed in target/aars-main.txt / aars-test.txt (written by dependency:build-classpath)
#     into target/aars/<repository path>/, and its classes.jar + libs/*.jar into target/classes
#     (test-only AARs into target/test-classes), which javac, kotlinc and surefire all have on their class path
#  2. Debian's aapt: R.java for the app package and for every library package (--extra-packages, same ids),
#     and the binary resource apk that Robolectric's binary resource mode reads
#  3. com/android/tools/test_config.properties telling Robolectric where the manifest and the apk are
# Usage: android-prep.sh BASEDIR TARGETDIR LOCAL_REPO FRAMEWORK_RES_APK
set -euo pipefail
BASEDIR=$1; TARGET=$2; REPO=$3; FRAMEWORK=$4
AAPT=${AAPT:-aapt}
for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null 2>&1 || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
R_PKG=com.count.dowsan   # the code's R class lives apart from the application package
AARS=$TARGET/aars
RDIR=$TARGET/generated-sources/r
OUT=$TARGET/robolectric
PROPS_DIR=$TARGET/generated-test-resources/robolectric/com/android/tools
ASSETS=$BASEDIR/src/main/assets
[ -d "$ASSETS" ] || ASSETS=$OUT/assets
mkdir -p "$AARS" "$OUT" "$PROPS_DIR" "$ASSETS" "$TARGET/classes" "$TARGET/test-classes"

resargs=(-S "$BASEDIR/src/main/res")   # app first: with aapt the first -S holding a resource wins
pkgs=()

# $1 = list file (path-separated), $2 = where the classes go, $3 = yes to use its res for aapt
unpack_list() {
  local list=$1 classes=$2 useres=$3 aar rel dir pkg j
  [ -s "$list" ] || return 0
  while IFS= read -r aar || [ -n "$aar" ]; do
    [ -n "$aar" ] || continue
    rel=${aar#"$REPO"/}; dir=$AARS/$(dirname "$rel")
    if [ ! -f "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -q -o "$j" -d "$classes"
      done
      touch "$dir/.unpacked"
    fi
    if [ "$useres" = yes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      resargs+=(-S "$dir/res")
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
    fi
  done < <(tr ':' '\n' < "$list")
}
unpack_list "$TARGET/aars-main.txt" "$TARGET/classes" yes
unpack_list "$TARGET/aars-test.txt" "$TARGET/test-classes" no
extra=$(printf '%s\n' "${pkgs[@]}" | awk '!seen[$0]++' | paste -sd: -)

rm -rf "$RDIR" && mkdir -p "$RDIR"
cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST" "${resargs[@]}" -A "$ASSETS" -I "$FRAMEWORK"
  -J "$RDIR" --custom-package "$R_PKG" --extra-packages "$extra" -F "$OUT/resources.ap_")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"${cmd[@]}"

# Robolectric 4.18.1 (DefaultManifestFactory) reads only these three keys; assets travel inside the apk (-A).
cat > "$PROPS_DIR/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
PROPS
echo "android-prep: R for $R_PKG + ${#pkgs[@]} library packages from $(( ${#resargs[@]} / 2 )) res dirs"
