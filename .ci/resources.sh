#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class
# path, runs aapt to make R and target/app.ap_, tells Robolectric where the APK is,
# and makes the stand-in backend's TLS certificate for the app's https hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools src/main/assets
res_args=()
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -f "$dir/AndroidManifest.xml" ] || [ "$aar" -nt "$dir/AndroidManifest.xml" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]; fi
    touch "$dir/AndroidManifest.xml"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  ${extra:+--extra-packages "$extra"} \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_
printf "android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.obmeno.sanand\n" "$(pwd)/$T/app.ap_" "$(pwd)/src/main/AndroidManifest.xml" "$(pwd)/src/main/assets" > $T/test-classes/com/android/tools/test_config.properties

# TLS certificate of the stand-in backend (stubs/backend) for every https host the app names, and the AWS face service's
if [ ! -f $T/stub-backend.jks ]; then
  hosts=$(grep -rhoE 'https://[A-Za-z0-9.-]+' src/main/java | sed 's|https://||' | sort -u)
  san=$(for h in $hosts rekognition.ap-south-1.amazonaws.com; do printf 'dns:%s,' "$h"; done)dns:localhost
  keytool -genkeypair -noprompt -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=stub-backend -ext "SAN=$san" -keystore $T/stub-backend.jks \
    -storepass changeit -keypass changeit >/dev/null 2>&1
fi
