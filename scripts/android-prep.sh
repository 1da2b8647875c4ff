#!/bin/bash
# Android build step for plain Maven: unpacks the AARs that maven-dependency-plugin copied
# (their classes onto the class paths, their res into aapt) and makes R with Debian's aapt.
# Usage: android-prep.sh <target dir> <generated sources dir>
set -euo pipefail
target=$1; gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# the app's own SDK packages whose code uses an unqualified R
packages=(com.welsavel.sdk com.welsavel.sdk.banners com.welsavel.sdk.beacons com.welsavel.sdk.catalog
  com.welsavel.sdk.ecommerce com.welsavel.sdk.geofences com.welsavel.sdk.promos com.welsavel.sdk.review)

unpack() {  # $1: folder of AARs, $2: where their classes go
  mkdir -p "$2"
  for aar in "$target/aars/$1"/*.aar; do
    [ -e "$aar" ] || continue
    # the test class path already has the main AARs through target/classes
    [ "$1" = test ] && [ -e "$target/aars/main/$(basename "$aar")" ] && continue
    dir="$target/aars/unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x "META-INF/*" >/dev/null 2>&1 || true
    done
    if [ "$1" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
}

res_args=()
unpack main "$target/classes"
unpack test "$target/test-classes"

rm -rf "$gen" && mkdir -p "$gen"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | grep -Ev '^me\.dm7\.' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"
# the first commit holds the app package's Manifest class; aapt's own must not stand beside it
find "$gen" -name Manifest.java -delete

# Robolectric's binary resources mode reads this from the test class path
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
