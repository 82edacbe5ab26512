#!/usr/bin/env bash
# Called by the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class paths and runs Debian's aapt for R and the compiled resources.
# Usage: build-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1; framework=$2
aars=$target/aars
unpack() { # $1: folder of .aar files, $2: where their classes go
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    d=${f%.aar}
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    # aapt v1 reads no <id name=".."/>: write those ids as items.
    [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$j"); done
  done
  return 0
}
unpack "$aars/main" "$target/classes"
# Test-only AARs (androidx.test): those the main class path lacks.
for f in "$aars"/all/*.aar; do [ -f "$aars/main/$(basename "$f")" ] && rm "$f"; done
unpack "$aars/all" "$target/test-classes"
args=(); pkgs=()
for d in "$aars"/main/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fenbeto.app
PROPS
