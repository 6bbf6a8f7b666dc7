#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# copied every AAR into target/aar-files/{main,test}/.
#  0. unzips each AAR copied by maven-dependency-plugin into target/aars/{main,test}/<artifact>/
#  1. classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test-only AARs -> target/test-classes
#  2. aapt links app res + every main AAR's res -> R.java for the app and each AAR package, resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T=${1:-$BASE/target}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=no.talrebex.bysykkel.skrova.production
MANIFEST=$BASE/src/main/AndroidManifest.xml
MIN_SDK=21
TARGET_SDK=29

# clean machine: install the Debian tools when running as root (CI), else say what is missing
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  fi
fi
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# 0. unzip the AAR files copied by maven-dependency-plugin
for scope in main test; do
  rm -rf "$T/aars/$scope"; mkdir -p "$T/aars/$scope"
  for f in "$T/aar-files/$scope"/*.aar; do
    [ -f "$f" ] || continue
    # test scope's copy also holds the main AARs: keep only the test-only ones
    [ "$scope" = test ] && [ -f "$T/aar-files/main/$(basename "$f")" ] && continue
    unzip -qo "$f" -d "$T/aars/$scope/$(basename "$f" .aar)"
  done
done

# 1. AAR classes onto the class paths (target/classes is on compile+test class paths, target/test-classes on test's)
extract_classes() {
  local src=$1 dest=$2
  mkdir -p "$dest"
  [ -d "$src" ] || return 0
  for d in "$src"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
  done
  rm -f "$dest"/META-INF/MANIFEST.MF "$dest"/META-INF/*.SF "$dest"/META-INF/*.RSA "$dest"/META-INF/*.DSA
}
extract_classes "$T/aars/main" "$T/classes"
extract_classes "$T/aars/test" "$T/test-classes"

# 2a. AARs are built by aapt2; rewrite the aapt2-only forms aapt 1 rejects:
#     forward references "@id/x" before x's "@+id/x" in layouts   -> "@+id/x"
#     <id name="x"/>                       -> <item type="id" name="x"/>
#     <attr format="..." name="android:x"/> in a declare-styleable -> <attr name="android:x"/>
find "$T/aars/main" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
  s#<id\s+name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
  s#<id\s+name="([^"]+)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
  s#<attr\s+format="[^"]*"\s+name="(android:[^"]+)"#<attr name="$1"#g;
  s#<attr\s+name="(android:[^"]+)"\s+format="[^"]*"#<attr name="$1"#g;'
find "$T/aars/main" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's#"\@id/#"\@+id/#g'

# 2. aapt: app res first (wins), then each AAR's res as overlay
RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
PKGS=()
for d in "$T"/aars/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "${d}res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSET_ARGS+=(-A "${d}assets"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && PKGS+=("$pkg")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

GEN=$T/generated-sources/r
OUT=$T/android
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" ${ASSET_ARGS[@]+"${ASSET_ARGS[@]}"} \
  --extra-packages "$EXTRA" \
  --min-sdk-version $MIN_SDK --target-sdk-version $TARGET_SDK \
  -J "$GEN" -F "$OUT/resources.ap_" -0 arsc

# 3. Robolectric build-system config (binary resources mode reads these three keys)
CFG=$T/test-classes/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "build-android.sh: linked $(( (${#RES_ARGS[@]}) / 2 )) res dirs, R for $APP_PACKAGE + ${#PKGS[@]} library packages"
