#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AAR and apklib dependencies that Maven copied into
# target/aars and target/test-aars, puts their classes on the class path (target/classes,
# target/test-classes), and runs Debian's aapt to generate R and the resource apk that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/unpacked $T/generated-sources/r $T/android
unpack_classes() { # $1 = unpacked AAR dir, $2 = class output dir
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}
res=(-S src/main/res) pkgs=()
for aar in $(cd $T/aars && find . -name '*.aar' | sort); do
  d=$T/unpacked/${aar%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$T/aars/$aar" -d "$d"; }
  unpack_classes "$d" $T/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $( [ -d $T/test-aars ] && cd $T/test-aars && find . -name '*.aar' | sort); do
  d=$T/unpacked/test/${aar%.aar}
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$T/test-aars/$aar" -d "$d"; }
  unpack_classes "$d" $T/test-classes
done
apklib=$(find $T/aars -name '*.apklib' | head -1)
[ -d $T/apklib/library ] || { mkdir -p $T/apklib/library && unzip -qo "$apklib" -d $T/apklib/library; }
res+=(-S $T/apklib/library/res)
pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/apklib/library/AndroidManifest.xml | head -1)")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/android/resources.apk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/android/resources.apk
android_custom_package=com.example.administrator.mybikes
PROPS
