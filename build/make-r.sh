#!/usr/bin/env bash
# Makes R (target/generated-sources/r) and the resource package (target/resources.ap_) with Debian's aapt,
# from the app's manifest and res and the res of every AAR opened in target/aar.
# Its one argument is the build directory (target by default).
set -euo pipefail
cd "$(dirname "$0")/.."
out=${1:-target}
res=(-S src/main/res)
packages=()
for dir in "$out"/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
mkdir -p "$out"/generated-sources/r
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
[ -d src/main/assets ] && res+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out"/generated-sources/r -F "$out"/resources.ap_ --extra-packages "$extra"
