#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and makes R with Debian's aapt.
set -euo pipefail
shopt -s nullglob
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
pkgs=(); res=()
unpack() { # aar, class dir
  local a=$1 d=$T/aar/x/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$a"); fi
  [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$OLDPWD/$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j"); done
  rm -rf "$2/META-INF"
  echo "$d"
}
for a in $T/aar/main/*.aar; do
  d=$(unpack "$a" $T/classes)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then pkgs+=("$p"); res+=(-S "$d/res"); fi
done
for a in $T/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" $T/test-classes >/dev/null
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
