#!/usr/bin/env bash
# Builds the POS device stand-in (stubs/device/*.c) into <build dir>/native/libSmartPosJni.so
# and the barcode decoder's stand-in (stubs/decoder/synodecoder.c) into libsyno_jni.so with the empty
# libsynochip_qrcode.so and libsyno_getparam.so beside it, with the machine's gcc and the JNI headers
# of the JDK whose javac is on the PATH.
# Usage: scripts/build-native.sh <build dir>
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
out="${1:?build directory}"
srcs=("$base"/stubs/device/*.c)
lib="$out/native/libSmartPosJni.so"
decoderSrc="$base/stubs/decoder/synodecoder.c"
decoderLib="$out/native/libsyno_jni.so"
mkdir -p "$out/native" "$out/device"
newest="$(ls -t "$base"/stubs/device/* | head -n 1)"
if [ -f "$lib" ] && [ "$lib" -nt "$newest" ] && [ "$lib" -nt "$0" ] \
        && [ -f "$decoderLib" ] && [ "$decoderLib" -nt "$decoderSrc" ] && [ "$decoderLib" -nt "$0" ]; then
    exit 0
fi
javac_path="$(readlink -f "$(command -v javac)")"
jdk="$(dirname "$(dirname "$javac_path")")"
if [ ! -f "$jdk/include/jni.h" ]; then
    echo "build-native.sh: no jni.h under $jdk/include" >&2
    exit 1
fi
gcc -shared -fPIC -O2 -Wall -std=gnu11 \
    -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$lib.tmp" "${srcs[@]}" -lpthread
mv "$lib.tmp" "$lib"
gcc -shared -fPIC -O2 -Wall -std=gnu11 \
    -I"$jdk/include" -I"$jdk/include/linux" \
    -o "$decoderLib.tmp" "$decoderSrc"
mv "$decoderLib.tmp" "$decoderLib"
for empty in synochip_qrcode syno_getparam; do
    echo 'void synodecoder_stand_in_empty(void) {}' | gcc -shared -fPIC -x c -o "$out/native/lib$empty.so.tmp" -
    mv "$out/native/lib$empty.so.tmp" "$out/native/lib$empty.so"
done
