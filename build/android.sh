#!/usr/bin/env bash
# Android build step, run by Maven (maven-antrun-plugin) from the project's root: puts the classes of
# the AARs that Maven copied into target/ onto the class paths, then builds the app's resource package
# (target/resources.ap_, read by Robolectric) and the R classes of the app's libraries with aapt.
# Usage: bash build/android.sh FRAMEWORK_RES_APK
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/r-gen"
mkdir -p "$t/aar" "$t/r-gen" "$t/classes" "$t/test-classes"
res=() pkgs=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d="$t/aar/$name"
  [ -d "$d" ] && continue # a test AAR that the app has already
  case "$aar" in */test-aars/*) classes="$t/test-classes" ;; *) classes="$t/classes" ;; esac
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$classes"
  done
  [ "$classes" = "$t/classes" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads neither <id name=".."/> in values nor attributes newer than its framework-res.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -I "$1" -F "$t/resources.ap_" -J "$t/r-gen" \
  ${extra:+--extra-packages "$extra"}
# The app's own R (com.selravik.app.android) is committed in src/main/java.
find "$t/r-gen" -name R.java ! -path '*/com/selravik/app/android/*' > "$t/r-gen/sources.txt"
javac -nowarn -d "$t/classes" @"$t/r-gen/sources.txt"
