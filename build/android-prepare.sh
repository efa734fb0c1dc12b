#!/bin/bash
# Unpacks the AARs that Maven copied, makes R with Debian's aapt and builds the JNI stand-ins.
# Arguments: the Maven target folder and the JDK home (for jni.h).
set -e
T=$(realpath "$1")
JDK=$2
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/aar" "$T/generated-sources/r" "$T/native" "$T/tmp"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$T/classes" && jar xf "$jar")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/classes/META-INF"

for aar in "$T"/test-aars/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] && continue
    tmp=$(mktemp -d)
    (cd "$tmp" && jar xf "$aar")
    [ -f "$tmp/classes.jar" ] && (cd "$T/test-aar-classes" && jar xf "$tmp/classes.jar")
    rm -rf "$tmp"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

for lib in makeup facebeautify_4 FacialOutline tsutils; do
    src=stubs/jni/$lib.c
    [ -f "$src" ] || src=stubs/jni/empty.c
    gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$T/native/lib$lib.so" "$src"
done
