#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources):
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar (classes.jar and libs/*.jar
#     into target/classes, res/ kept for aapt), since Maven puts no AAR on a class path;
#  2. one aapt run over src/main/res and every AAR's res, making R for the app's package and for each
#     R package the code imports, and the resource table Robolectric loads (target/resources.ap_);
#  3. writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aar
mkdir -p $target/classes $target/generated-sources/r $target/test-classes/com/android/tools

res_args=()
packages=(cn.talrolor.lib.util cn.talrolor.container cn.talrolor.lib.network cn.talrolor.lib.version
    cn.talrolor.lib.webview.core cn.talrolor.lib.widget cn.talrolor.lib.qrcode cn.talrolor.lib.umeng
    cn.valvofen.lib.pdf cn.talrolor.extension.base)
for aar in "$aars"/*.aar; do
    [ -e "$aar" ] || continue
    dir="${aar%.aar}"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d $target/classes 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r --extra-packages "$extra" \
    -F $target/resources.ap_

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.gardevik.gzhjy
EOF
