#!/bin/bash
# Unpacks the AARs, fixes their XML for aapt 1, generates R and target/resources.ap_, writes Robolectric's test config.
set -e
T=target; mkdir -p $T/aars $T/generated-sources/r $T/test-classes/com/android/tools
RES=(-S src/main/res); PKGS=com.talrevo.base
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$f" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g' {} +
      find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
B=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.jp.powersave.perfects\n' \
  "$B/$T/resources.ap_" "$B/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
