#!/usr/bin/env bash
# Unpacks the AARs on the class path (classes and resources) and links the app's resources with
# Debian's aapt into R.java and target/resources.ap_. Argument: the resolved class path.
set -euo pipefail
# Everything is made in a staging folder first, then moved into place, so that the old outputs
# stay usable until the new ones are complete.
T=target/stage
rm -rf "$T"
mkdir -p "$T/aar" "$T/aar-classes" "$T/generated-sources/r"
res_args=() pkgs=()
IFS=: read -ra entries <<< "$1"
for f in "${entries[@]}"; do
  [[ "$f" == *.aar ]] || continue
  name=$(basename "$f" .aar)
  d="$T/aar/$name"
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/aar-classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/aar-classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
    find "$d/res" -path '*/layout*' \( -name 'material_clock*.xml' -o -name 'material_*timepicker*.xml' \) -delete
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
# The database file the app copies from assets on first start is built from its text schema,
# so that aapt packs the current one (it is not kept in git).
python3 build/make_db.py src/main/assets-src/schema.sql src/main/assets/papayafit_db.db
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
mkdir -p target/generated-sources
for d in aar aar-classes generated-sources/r; do rm -rf "target/$d"; mv "$T/$d" "target/$d"; done
mv "$T/resources.ap_" target/resources.ap_
rm -rf "$T"
