#!/usr/bin/env bash
# Run by Maven at initialize, once it has listed each AAR's path in target/aars.properties:
# unpacks every AAR into target/classes, links the app's and the AARs' resources with aapt into
# target/r.ap_, compiles each package's R and writes the config Robolectric reads to find the
# manifest and resources.
set -euo pipefail
out=target/classes aars=target/aars gen=target/generated-r
rm -rf "$aars" "$gen" && mkdir -p "$aars" "$gen" "$out/com/android/tools"
res=() packages=()
for aar in $(grep -o '=.*' target/aars.properties | cut -c2-); do
  dir=$aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  # aapt v1 rejects <id> tags
  [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id /<item type="id" /g' "$dir/res/values/values.xml"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt p -f --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -F target/r.ap_ -m -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d "$out" $(find "$gen" -name R.java)
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/r.ap_
android_custom_package=com.fenravel.coreapps
PROPS
