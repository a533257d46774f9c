#!/bin/bash
# Unpacks the aar libraries for javac and Robolectric, and builds R and the resource table with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar-res
RES=""; PKGS=""
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || true; fi
    if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
        RES="$RES -S $dir/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
for aar in $T/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    tmp=$(mktemp -d); unzip -qo "$aar" -d "$tmp"
    [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d $T/test-classes -x 'META-INF/*' || true
    rm -rf "$tmp"
done
aapt package -f -m --auto-add-overlay --extra-packages "${PKGS#:}" \
    -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_
P=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$P/$T/resources.ap_
android_merged_assets=$P/src/main/assets
android_custom_package=cn.fenbedex.duitu
PROPS
