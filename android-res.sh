#!/usr/bin/env bash
# Unpacks the aar libraries (the colon-separated paths in $1): their classes go to target/classes,
# their res is handed to aapt, which makes R for the app and for each library and packs the app's
# resources in target/resources.ap_.
set -eu
out=target/aar
gen=target/generated-sources/r
rm -rf "$out"
mkdir -p "$out" "$gen" target/classes
res=()
packages=()
IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do
  dir="$out/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 takes no <id name="..."/> tag
    find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_
