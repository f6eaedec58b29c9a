#!/usr/bin/env bash
# Unpacks the AARs Maven copied into target/aars, puts their classes on the class path,
# makes R with Debian's aapt and tells Robolectric where the manifest and resources are.
set -euo pipefail
base="$1"; out="$2"
mkdir -p "$out/aar" "$out/nosrc" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
res_args=(); pkgs="br.com.obnelia.pslibs.checkout_in_app"
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$out/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"; done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        pkgs="$pkgs:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    --extra-packages "$pkgs" -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
PROPS
