#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aar, puts each one's classes.jar into target/classes (so it is on the compile and test
# class path), then compiles the app's manifest, res and assets with the AARs' res through Debian's
# aapt into R.java (target/generated-sources/r) and the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/assets $t/generated-sources/r
mkdir -p $t/aar-x $t/assets $t/classes $t/generated-sources/r
res=() packages=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  if [ -s "$d/R.txt" ]; then
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# The tests' assets (upgrade scripts) go into the same APK, since Robolectric reads assets from it.
cp -r src/main/assets/. $t/assets/
if [ -d src/test/assets ]; then cp -r src/test/assets/. $t/assets/; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $t/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
# src/main/java holds the app's own Manifest.java: aapt's copy would be a duplicate class.
rm -f $t/generated-sources/r/com/welnerel/sonsmemesengracados/Manifest.java
