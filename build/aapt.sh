#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied (target/aars/main, target/aars/test) and makes R
# for the app and for each AAR package with aapt, plus target/resources.ap_ for Robolectric.
set -euo pipefail
T=${1:-target}
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"
res=() pkgs=()
for scope in main test; do
    out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
    for a in "$T/aars/$scope"/*.aar; do
        [ -e "$a" ] || continue
        d=$T/aar/$(basename "$a" .aar)
        if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
            rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
        fi
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -e "$j" ] && { unzip -qqo "$j" -x 'META-INF/*' -d "$out" 2>/dev/null || [ $? = 11 ]; }
        done
        if [ "$scope" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" ${extra:+--extra-packages "$extra"} \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
