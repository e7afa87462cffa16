#!/usr/bin/env bash
# Unpacks the AARs that the build copied to target/aar, puts their classes on the class path and
# links the app's res/ with the library res/ whose R classes are used at run time, by Debian's aapt.
# The resource APK is Robolectric's: the tests' assets (a font) go into it too.
set -euo pipefail
target=$1
framework=$2
aar=$target/aar
cd "$(dirname "$0")"
for f in "$aar"/*.aar; do
  d=${f%.aar}
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  # What Robolectric brings (androidx.test) is for the tests alone.
  case $d in */monitor | */espresso-idling-resource) out=$target/test-classes ;; *) out=$target/classes ;; esac
  unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$aar/appcompat/res" -S "$aar/appcompat-resources/res" -S "$aar/core/res" -S "$aar/play-services-basement/res" \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:com.google.android.gms.common \
  -A src/test/assets -I "$framework" -J "$target/generated-sources/r" -F "$target/kurnia.apk"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.justmobile.kurnia\n' \
  "$PWD/src/main/AndroidManifest.xml" "$target/kurnia.apk" > "$target/test-classes/com/android/tools/test_config.properties"
