#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R with Debian's aapt (see pom.xml).
# $1: the build folder, holding the AAR lists that maven-dependency-plugin wrote.
set -euo pipefail
target=$1
app=com.ralroza.speedtest
cd "$(dirname "$0")/.."
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
runtime=$(tr ':' '\n' < "$target/aars-runtime.txt")
res=() packages=(com.ralroza.firebase com.ralroza.ratedialog)
for aar in $(tr ':' '\n' < "$target/aars-test.txt"); do
    dir=$target/aar/$(basename "$aar" .aar)
    out=$target/test-classes
    grep -qxF "$aar" <<< "$runtime" && out=$target/classes
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        # aapt v1 rejects three forms these libraries use
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|(<attr) format="[^"]*" (name="android:[^"]*")|\1 \2|g' {} +
            find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -E 's|"@id/|"@+id/|g' {} +
        fi
    fi
    [ "$out" = "$target/classes" ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --custom-package "$app" -J "$target/generated-sources/r" -F "$target/speedtest.ap_"
# Every other package gets a small R whose nested classes extend the app's
r=$target/generated-sources/r/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$r"
classes=$(sed -n -E 's/^ *public static class ([a-z]+) \{/\1/p' "$r")
for package in $(printf '%s\n' "${packages[@]}" | sort -u); do
    [ "$package" = "$app" ] && continue
    mkdir -p "$target/generated-sources/r/${package//.//}"
    {
        echo "package $package;"
        echo "public final class R {"
        for c in $classes; do echo "    public static final class $c extends $app.R.$c {}"; done
        echo "}"
    } > "$target/generated-sources/r/${package//.//}/R.java"
done
