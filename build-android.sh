#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after maven-dependency-plugin has
# written target/aars.txt, the ':'-separated paths of every resolved AAR dependency (Maven's
# resolution order). Needs: aapt, android-framework-res, unzip (Debian packages), javac.
#  1. every AAR's classes.jar and libs/*.jar are extracted into target/classes, which is on the
#     kotlinc, javac and test class paths (Maven puts no AAR on a class path by itself);
#  2. aapt links src/main/res (first, so it wins) with every AAR's res/ into target/resources.ap_
#     (the resource APK Robolectric loads) and writes R.java for the app and for each library
#     package that has a non-empty R.txt (their classes read <package>.R at run time);
#  3. those R classes are compiled straight into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
fw=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip javac; do
  command -v "$tool" >/dev/null || { echo "build-android.sh: $tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "build-android.sh: $fw not found (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf target/aar target/r && mkdir -p target/aar target/r target/classes
res=(-S src/main/res)
pkgs=()
IFS=: read -r -a aars < target/aars.txt || true  # the file has no final newline
for aar in "${aars[@]}"; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes; fi
  done
  if [ -d "$dir"/res ]; then res+=(-S "$dir"/res); fi
  if [ -s "$dir"/R.txt ]; then
    pkgs+=("$(grep -o -m1 'package="[^"]*"' "$dir"/AndroidManifest.xml | cut -d'"' -f2)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$fw" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J target/r -F target/resources.ap_
javac -nowarn -d target/classes $(find target/r -name R.java)

