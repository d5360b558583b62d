#!/bin/bash
# Run by Maven in generate-sources, after maven-dependency-plugin copied the AARs to target/aar/{main,test}.
# Puts each AAR's classes on the class path (target/classes, or target/test-classes for test-scope AARs),
# then compiles app + library resources with aapt into R classes and target/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")"
T=target; X=$T/aar/x
rm -rf $X $T/generated-sources/r; mkdir -p $X $T/classes $T/test-classes $T/generated-sources/r
RES=(-S src/main/res); PKGS=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ $scope = test ] && [ -e $T/aar/main/"$(basename "$aar")" ] && continue
    d=$X/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
    if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      RES+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# aapt 1 rejects what aapt2-era AARs contain: <id name=".."/>, a format on an android: attr in a styleable,
# and "@id/x" used before the "@+id/x" that declares it in the same layout
find $X -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name=("[^"]*") */>#<item type="id" name=\1/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
find $X -path "*/res/*-v31*" -name "*.xml" -exec sed -i -E "s#@android:color/system_[a-z0-9_]+#@android:color/black#g" {} +
find $X -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<dimen name=("[^"]*")>([0-9.]+%)</dimen>#<item name=\1 type="dimen" format="fraction">\2</item>#g' {} +
find $X -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
javac -nowarn --release 17 -d $T/classes $(find $T/generated-sources/r -name R.java)
