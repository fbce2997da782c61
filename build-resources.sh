#!/usr/bin/env bash
# Compiles the app's resources and those of the AARs with aapt2 into target/resources.ap_
# and the R classes into target/generated-sources/r; unpacks the AARs' classes.
#   $1 = target directory, $2 = classes directory
set -euo pipefail
target=$1 classes=$2
aar=$target/aar compiled=$target/res-compiled
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$compiled" && mkdir -p "$compiled" "$classes" "$target/generated-sources/r"
packages=() libs=()
for f in "$aar"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    name=$(basename "$d")
    aapt2 compile --dir "$d/res" -o "$compiled/$name.zip"
    libs+=(-R "$compiled/$name.zip")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o "$compiled/app.zip"
extra=$(IFS=:; echo "${packages[*]}"):com.privito.sdk.mediation.admob
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  -A src/main/assets --java "$target/generated-sources/r" --auto-add-overlay \
  --stable-ids src/main/stable-ids.txt --extra-packages "$extra" "${libs[@]}" "$compiled/app.zip"
