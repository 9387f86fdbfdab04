#!/bin/sh
# Makes the AARs that Maven copied usable (see ../shared/BUILD-NOTES.md): their classes go into
# target/classes (test AARs: target/test-classes), and aapt builds R for the app and every library,
# with one set of ids, and the resource apk that Robolectric reads. Run in generate-sources.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars/unpacked
mkdir -p $T/aars/unpacked $T/classes $T/test-classes $T/generated-sources/r $T/test-classes/com/android/tools
res=""
pkgs=""
for scope in main test; do
    out=$T/classes
    [ $scope = test ] && out=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=$T/aars/unpacked/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $out
        done
        if [ $scope = main ]; then
            [ -d "$d/res" ] && res="$res -S $d/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
        fi
    done
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.callelix.videomasterstatusmakermusicvideo
CONFIG
