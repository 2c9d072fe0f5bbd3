#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AARs that Maven resolved (it puts none on a class
# path): their classes go into target/classes (test-only AARs into target/test-classes), their
# resources go with src/main/res through aapt, which writes R.java and the resource APK, and
# Robolectric is told where that APK and the manifest are.
set -eu
cd "$(dirname "$0")/target"
rm -rf aars generated-sources/r
mkdir -p aars generated-sources/r classes test-classes/com/android/tools
main=":$(cat aars-main.txt):"
res=() packages=()
i=0
for aar in $(tr ':' ' ' < aars-all.txt); do
  dir=aars/$i; i=$((i + 1))
  unzip -qo "$aar" -d "$dir"
  out=test-classes
  if [[ "$main" == *":$aar:"* ]]; then
    out=classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_custom_package=com.talvinix.hotvideos
END
