#!/bin/bash
# Makes the Android parts that Maven can't: unpacks the AARs that the build copied to target/aars (their jars into
# target/classes, their res/ for aapt), then runs Debian's aapt to make R for the app and for every AAR package that
# has resources, and target/resources.ap_, the resource package Robolectric loads. aapt runs only after a change
# of the resources or the manifest.
set -e
target=$1
cd "$(dirname "$0")"
mkdir -p "$target/classes" "$target/aar"
res_args=(); pkgs=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    touch "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
out="$target/resources.ap_"
sum=$( (find src/main/res src/main/AndroidManifest.xml -type f -print0 | sort -z | xargs -0 md5sum; ls "$target/aars") | md5sum)
if [ ! -f "$out" ] || [ "$sum" != "$(cat "$target/resources.sum" 2>/dev/null)" ]; then
  rm -rf "$target/generated-sources/r" "$out"; mkdir -p "$target/generated-sources/r"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$out"
  echo "$sum" > "$target/resources.sum"
fi
