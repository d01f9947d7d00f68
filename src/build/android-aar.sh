#!/bin/bash
# Helper for building an old-style (android.support) app with plain Maven and Debian's aapt.
#
#   android-aar.sh unpack <dir>...
#       Extract every *.aar found under each <dir> into a sibling folder named like the
#       file without ".aar" (maven-dependency-plugin has no unarchiver for the aar type).
#
#   android-aar.sh aapt <manifest> <app-res> <app-assets> <aar-dir> <r-java-out> <ap_-out>
#       Run aapt (v1) over the app's resources plus every unpacked AAR's res/, generating
#       R.java for the app package AND for each library package that has resources
#       (library bytecode reads its own R fields at run time, e.g.
#       android.support.v7.recyclerview.R$styleable), and the resources .ap_ that
#       Robolectric loads (binary resources mode).
#       Framework: $ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk).
set -euo pipefail

cmd=${1:?usage: android-aar.sh unpack|aapt ...}; shift
case "$cmd" in
unpack)
  for root in "$@"; do
    [ -d "$root" ] || continue
    find "$root" -name '*.aar' -print0 | while IFS= read -r -d '' aar; do
      out=${aar%.aar}
      rm -rf "$out"
      mkdir -p "$out"
      unzip -q -o "$aar" -d "$out"
    done
  done
  ;;
aapt)
  manifest=$1 appres=$2 appassets=$3 aars=$4 genout=$5 apout=$6
  framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

  res_args=(-S "$appres")   # first -S wins over the later (overlay) ones
  pkgs=()
  seen=()
  # Each unpacked AAR is a folder holding an AndroidManifest.xml.
  while IFS= read -r -d '' m; do
    d=$(dirname "$m")
    # A non-empty R.txt means the library's code reads fields of its own R class.
    if [ -s "$d/R.txt" ]; then
      pkg=$(grep -o 'package="[^"]*"' "$m" | head -1 | cut -d'"' -f2)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # GMS 17 drags in androidx 1.0.0 AARs whose res/ are byte-identical copies of the
      # support 28.0.0 ones; aapt v1 rejects the duplicate enum/flag attrs ("already defined
      # with incompatible format"), so an identical res/ folder is passed only once.
      sum=$(cd "$d/res" && find . -type f -print0 | sort -z | xargs -0 sha1sum | sha1sum | cut -c1-40)
      case " ${seen[*]-} " in
        *" $sum "*) ;;
        *) seen+=("$sum"); res_args+=(-S "$d/res") ;;
      esac
    fi
  done < <(find "$aars" -name AndroidManifest.xml -print0 | sort -z)

  asset_args=()
  [ -d "$appassets" ] && asset_args=(-A "$appassets")

  extra=()
  if [ ${#pkgs[@]} -gt 0 ]; then
    extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)")
  fi

  mkdir -p "$genout" "$(dirname "$apout")"
  aapt package -f -m --auto-add-overlay \
    -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" \
    -J "$genout" "${extra[@]}" \
    -F "$apout"
  ;;
*)
  echo "unknown command: $cmd" >&2; exit 2 ;;
esac
