#!/usr/bin/env bash
# Links the app's resources with Debian's aapt: unpacks the support library AARs (their classes go
# onto the class path in target/classes), generates R for the app and each library package, writes
# target/resources.ap_ and the test_config.properties that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
out=target/aar
rm -rf "$out" target/generated-sources/r && mkdir -p "$out" target/classes target/generated-sources/r target/generated-sources/vpi/com/viewpagerindicator
res=(-S src/main/res)
pkgs=()
for aar in target/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$out/$name"
  if [ -f "$out/$name/classes.jar" ]; then unzip -q -o "$out/$name/classes.jar" -d target/classes -x 'META-INF/*'; fi
  if [ -d "$out/$name/res" ] && [ -n "$(ls -A "$out/$name/res")" ]; then
    res+=(-S "$out/$name/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -1)")
  fi
done
# ViewPagerIndicator (an apklib: src/ and res/); only the two classes the app needs compile on SDK 35
vpi=$(ls target/aar-files/*.apklib | head -1)
unzip -q -o "$vpi" -d "$out/viewpagerindicator"
cp "$out"/viewpagerindicator/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java target/generated-sources/vpi/com/viewpagerindicator/
res+=(-S "$out/viewpagerindicator/res")
pkgs+=(com.viewpagerindicator)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ \
  -J target/generated-sources/r --extra-packages "$extra"
mkdir -p target/classes/com/android/tools
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$root/target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=org.lormetro.softmty
PROPS
