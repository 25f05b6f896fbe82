#!/usr/bin/env bash
# Run by Maven (generate-sources). Maven puts no AAR on a class path: this unpacks the AARs that
# it copied to target/aar/<scope>/ (classes into target/classes, test ones into
# target/test-classes), then links the app's resources with every AAR's res/ through Debian's
# aapt 1 into target/resources.apk, generating the libraries' R classes, and points Robolectric
# at that apk (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for scope in compile runtime test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in "$t"/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $scope != test ] && [ -d "$d/res" ]; then
      # aapt 1 reads no <id name=".."/>, the form aapt 2 writes.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      res+=(-S "$d/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      # androidx.viewpager's R.java is committed.
      [ "$pkg" = androidx.viewpager ] || pkgs+=("$pkg")
    fi
  done
done
aapt package -f --auto-add-overlay --non-constant-id -m -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.apk"
# The committed R.java is compiled instead.
rm "$t/generated-sources/r/com/torderel/app/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torderel.app
EOF
