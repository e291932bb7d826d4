#!/usr/bin/env bash
# Maven cannot put an Android library (AAR) on the classpath: unpack each AAR's classes.jar
# into target/classes (test-only ones into target/test-classes), then let Debian's aapt make
# com.cw.sdk.R, the libraries' R classes and the resource table from our res and theirs.
set -e
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for scope in main test; do
    out="$t/classes"
    [ "$scope" = test ] && out="$t/test-classes"
    for aar in "$t/aar/$scope"/*.aar; do
        d="$t/aar/x/$(basename "$aar" .aar)"
        [ -d "$d" ] && continue
        unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
        [ "$scope" = main ] || continue
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
