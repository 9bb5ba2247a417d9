#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes.jar onto the class paths, res/ for aapt) and runs
# Debian's aapt over the app's resources, making R.java and the resource apk that Robolectric reads.
# Arguments: the folder of copied AARs (main/ and test/ inside), the build directory.
set -euo pipefail
aars=$1 target=$2
cd "$(dirname "$0")/.."
res=() packages=()
for aar in $(find "$aars" -name '*.aar' | sort); do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $aar in "$aars"/main/*) out=$target/classes ;; *) out=$target/test-classes ;; esac
  mkdir -p "$out" && [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  [ ! -d "$dir/res" ] || [ "$out" != "$target/classes" ] || res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ "$out" = "$target/classes" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
