#!/usr/bin/env bash
# Called by Maven (pom.xml, generate-sources): unpacks the AAR libraries copied to <target>/aars,
# gathers their classes in <target>/aar-classes and their assets in <target>/assets, links the
# app's resources with theirs into <target>/resources.ap_ with Debian's aapt, and writes R.java for
# the app and for each library package (the library's own symbols, with the app's ids).
set -euo pipefail
t=$1 framework=$2
rm -rf "$t/aar" "$t/aar-classes" "$t/assets" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aar-classes" "$t/assets" "$t/generated-sources/r"
res=(-S src/main/res)
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$t/aar-classes" -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$t/assets/"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I "$framework" "${res[@]}" -A "$t/assets" -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --output-text-symbols "$t"
for d in "$t"/aar/*/; do
  if [ ! -s "$d/R.txt" ]; then continue; fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  mkdir -p "$t/generated-sources/r/${pkg//.//}"
  sort -s -k2,2 "$d/R.txt" | awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); id[k] = v; next }
    FNR == 1 { print "package " pkg ";\npublic final class R {" }
    (($2 " " $3) in id) {
      if ($2 != c) { if (c != "") print "}"; c = $2; print "public static final class " c " {" }
      print "public static " $1 " " $3 " = " id[$2 " " $3] ";"
    }
    END { if (c != "") print "}"; print "}" }' "$t/R.txt" - > "$t/generated-sources/r/${pkg//.//}/R.java"
done
