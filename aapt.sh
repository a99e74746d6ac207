#!/bin/bash
# Run by Maven (maven-antrun-plugin, phase generate-sources) after antrun has written each
# resolved AAR dependency, any scope, as "group\:artifact\:aar=/path/x.aar" to target/aars.properties.
# Each AAR: classes.jar and libs/*.jar are unpacked into target/classes, res/ and assets/ join
# the aapt run, and its package gets an R class (--extra-packages). aapt writes target/app.ap_
# (the resource APK Robolectric loads) and R.java, which is compiled into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aar; G=$T/generated-sources/r
# compiled classes inline R constants, which move when resources change: start afresh each time
rm -rf "$A" "$G" $T/classes $T/test-classes; mkdir -p "$A" "$G" $T/classes
res=(-S src/main/res); assets=(); pkgs=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
for aar in $(sed -n 's/^[^#][^=]*=//p' $T/aars.properties | sort); do
  d=$A/${#pkgs[@]}-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$d/AndroidManifest.xml")")
done
# aapt 1 knows no <id name="x"/> shorthand (used by newer AARs): spell it <item type="id" .../>
find $A -path '*/res/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J "$G" -F $T/app.ap_
javac --release 17 -nowarn -d $T/classes $(find "$G" -name R.java)
