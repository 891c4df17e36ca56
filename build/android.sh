#!/usr/bin/env bash
# The Android build steps Maven has no plugin for here, run by pom.xml in generate-sources:
# unpacks the classes of the AARs into the build output (test-scope ones into the test output),
# links the app's resources with the AARs' by Debian's aapt into R classes and the resource APK
# that Robolectric loads, and builds the native engine stand-in of stubs/engine with gcc.
# Arguments: the build directory, framework-res.apk, the JDK's home.
set -euo pipefail
target=$1 frameworkres=$2 javahome=$3
rm -rf "$target/aar"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"
res=(-S src/main/res)
packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aar-files/$scope"/*.aar; do
        dir=$target/aar/$(basename "$aar" .aar)
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        (cd "$out" && jar xf "$dir/classes.jar")
        [ "$scope" = main ] || continue
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$frameworkres" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
gcc -shared -fPIC -O2 -Wall -I"$javahome/include" -I"$javahome/include/linux" -I/usr/include/lua5.4 \
    stubs/engine/*.c -llua5.4 -o "$target/native/libxdxzengine.so"
