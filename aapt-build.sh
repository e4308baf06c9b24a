#!/usr/bin/env bash
# (exec-maven-plugin, generate-sources)
# Run by Maven after dependency:copy-dependencies put every AAR file in target/aars/{main,test}/.
#  - copies the AARs' classes.jar (and libs/*.jar) contents into target/classes (main) / target/test-classes (test)
#  - links app res + all AAR res with aapt (API-29 framework-res.apk) into target/app.ap_
#  - writes R.java for the app package and every library package into target/generated-sources/r
set -euo pipefail
T=$1; FW=$2; ANDROID_ALL=${3:-}
BASE=$(cd "$(dirname "$0")" && pwd)
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# unzip is much faster than one JVM per archive; fall back to the JDK's jar tool
if command -v unzip >/dev/null; then unz() { unzip -qo "$1" -d "$2"; }; else unz() { (cd "$2" && jar xf "$1"); }; fi

extract_classes() { # $1 = aar dir, $2 = destination classes dir
  mkdir -p "$2"
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unz "$j" "$2"
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}

fix_res() { # rewrite aapt2-only syntax in an AAR's values so that aapt (v1) accepts it
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"[[:space:]]*/>#<attr name="\1"/>#g'
  # aapt2 accepts forward references to ids declared later in the file; aapt (v1) needs "@+id/"
  find "$1/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}
unpack() { # $1 = dir holding *.aar files; unpacks each into $1/<name>/ (only when newer)
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    local d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unz "$a" "$d"
      fix_res "$d"
    fi
  done
}
unpack "$T/aars/main"; unpack "$T/aars/test"

RES_ARGS=(); PKGS=()
for d in "$T"/aars/main/*/; do
  d=${d%/}
  extract_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  # a library needs its own R class only if its R.txt is non-empty
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
for d in "$T"/aars/test/*/; do
  [ -d "$d" ] || continue
  extract_classes "${d%/}" "$T/test-classes"
done

# Shim: Debian's framework-res.apk is API 29. Newer android:attr (e.g. android:lStar, API 31, used by core >= 1.7)
# are declared in a tiny extra include apk (package "android", id 0x01) with their real public ids, read from the
# android-all jar's android.R$attr constants. It is only an -I include, so nothing of it ends up in app.ap_.
INCLUDES=(-I "$FW")
if [ -n "$ANDROID_ALL" ]; then
  S="$T/fw-shim"; rm -rf "$S"; mkdir -p "$S/res/values"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$S/AndroidManifest.xml"
  { echo '<resources>'
    javap -classpath "$ANDROID_ALL" -constants 'android.R$attr' \
      | sed -n 's/.* static final int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' \
      | while read -r n v; do
          if [ "$v" -gt $((0x01010606)) ]; then
            printf '  <attr name="%s" format="reference|string|integer|boolean|color|float|dimension|fraction"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$n" "$n" "$v"
          fi
        done
    echo '</resources>'; } > "$S/res/values/attrs.xml"
  "$AAPT" package -f -x -M "$S/AndroidManifest.xml" -S "$S/res" -F "$S/shim.apk"
  INCLUDES+=(-I "$S/shim.apk")
fi

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
mkdir -p "$T/generated-sources/r"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -A "$BASE/src/main/assets" \
  "${INCLUDES[@]}" \
  --extra-packages "$EXTRA" \
  --custom-package com.obsator.incaseof \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_" 2> >(grep -v 'ResourceType W' >&2)
