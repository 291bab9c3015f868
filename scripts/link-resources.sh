#!/usr/bin/env bash
# Run by the Maven build (generate-sources). Unpacks the AARs that maven-dependency-plugin copied
# into target/aar-main and target/aar-test, puts their classes on the main and test class paths,
# mends the three things Debian's aapt 10 rejects in their resources, and links the app's and the
# libraries' resources into R sources and target/resources.ap_ for Robolectric.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/ids-res" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/ids-res/values" "$t/generated-sources/r"
res_args=()
pkgs=()
for f in "$t"/aar-main/*.aar "$t"/aar-test/*.aar; do
  [ -e "$f" ] || continue
  d="$t/aar/$(basename "$f" .aar)"
  unzip -q -o "$f" -d "$d"
  case "$f" in */aar-test/*) out="$t/test-classes" ;; *) out="$t/classes" ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -e "$j" ] && unzip -q -o "$j" -d "$out"
  done
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' {} +
  fi
  pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
# Declare every id that a layout refers to as @id/x, so that aapt accepts references to ids that
# a library declares later or not at all.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' src/main/res "$t"/aar/*/res 2>/dev/null | sed 's#@id/##' | sort -u |
    sed 's#.*#    <item type="id" name="&"/>#'
  echo '</resources>'
} > "$t/ids-res/values/ids.xml"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com.qualalia.videodownloader$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" -S "$t/ids-res" \
  --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
