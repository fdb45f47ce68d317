#!/bin/sh
# Unpacks each AAR once under target/aars, puts its classes on target/classes, and runs aapt over
# the app's resources and the AARs' resources to make R (for the app and for each AAR package).
# Arguments: the target folder, the AARs ':'-separated, the framework-res.apk to compile against.
set -e
target=$1; aars=$2; framework=$3
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/r"
res=""; packages="br.velritix.navigationliveo"
for aar in $(echo "$aars" | tr ':' ' '); do
    dir="$target/aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
        done
        for values in "$dir"/res/values*/*.xml; do
            [ -f "$values" ] && sed -i 's/<id name=/<item type="id" name=/g' "$values"
        done
    fi
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I "$framework" --extra-packages "$packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
