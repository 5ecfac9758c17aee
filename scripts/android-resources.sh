#!/usr/bin/env bash
# Build step (generate-sources): puts each AAR's classes on the class path and compiles the app's
# and the AARs' Android resources with Debian's aapt into the resource APK and R classes that
# Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/aapt"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/aapt" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-res/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' R.txt AndroidManifest.xml -d "$dir" 2>/dev/null || true
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes" || [ $? -eq 11 ]; fi
  done
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    # aapt 10 rejects the short id form and the API 31 attribute android:lStar.
    find "$dir/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --min-sdk-version 26 --target-sdk-version 34 -J "$t/generated-sources/aapt" \
  --extra-packages "$extra" -F "$t/resources.ap_"
# The given R.java of the app is the one compiled.
rm -f "$t/generated-sources/aapt/com/obritra/app/R.java"
# core reads ColorStateListItem_android_lStar at run time.
grep -rl 'ColorStateListItem_lStar' "$t/generated-sources/aapt" | xargs -r sed -i \
  's/\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \3;/'
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.obritra.app
PROPS
