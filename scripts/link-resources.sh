#!/usr/bin/env bash
# Unpacks the AndroidX and Material AARs, puts their classes on the class path and links their
# resources with the app's through aapt2 into R classes and target/app.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-x $t/res-zip $t/generated-sources/r
mkdir -p $t/aar-x $t/res-zip $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
zips=() pkgs=()
for aar in $t/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$t/aar-x/$n
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  if [ -d "$d/res" ]; then
    aapt2 compile --dir "$d/res" -o $t/res-zip/$n.zip
    zips+=(-R $t/res-zip/$n.zip)
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o $t/res-zip/app.zip
aapt2 link -I $fw --manifest src/main/AndroidManifest.xml --auto-add-overlay "${zips[@]}" $t/res-zip/app.zip \
  --java $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -o $t/app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $t/test-classes/com/android/tools/test_config.properties
