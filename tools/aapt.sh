#!/bin/sh
# Unpacks the AAR dependencies (classes into the class folders, resources for aapt) and runs aapt,
# which writes R for the app, its libraries and com.artifex.mupdfdemo, and the resource table.
set -e
target="$1"
res=""
pkgs="com.artifex.mupdfdemo"
unpack() { # $1 folder of AARs, $2 class folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
        fi
        if [ -f "$dir/classes.jar" ]; then
            (cd "$2" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        fi
        if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
            res="$res -S $dir/res"
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            pkgs="$pkgs:$pkg"
        fi
    done
}
unpack "$target/aar" "$target/classes"
aarres="$res"
unpack "$target/aar-test" "$target/aar-test-classes"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $aarres \
    -A src/main/assets --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
