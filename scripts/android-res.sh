#!/usr/bin/env bash
# Unpacks the AAR libraries, puts their classes on the class path and makes R with Debian's aapt.
# Usage: android-res.sh <build directory>
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
out="$1"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_dirs=()
packages=()
for aar in "$out"/aar-files/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    # A library whose version changed is unpacked again.
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes" -x "META-INF/*" >/dev/null 2>&1 || true
    fi
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# SmartRefreshLayout's served builds use the old support library: point them at AndroidX.
[ -d "$out/classes/com/scwang" ] && python3 "$base/scripts/jetify.py" "$out/classes/com/scwang"
# The project's own code also imports these library R classes (same ids as the app's R).
packages+=(com.ssm.mvp com.ssm.image_load com.ssm.http_library com.ssm.loading_library)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    ${extra:+--extra-packages "$extra"}
# Butter Knife's R2: the app's R under another class name, read only by annotations.
sed 's/^public final class R {/public final class R2 {/' \
    "$out/generated-sources/r/com/vallanor/R.java" > "$out/generated-sources/r/com/vallanor/R2.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.vallanor
PROPS
