#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aar, puts their classes on the class
# paths, makes R with Debian's aapt and tells Robolectric where the app's
# manifest and resources are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
RES_ARGS=()
PKGS=tv.twitch.android
for scope in main test; do
  dest=$T/classes; [ $scope = test ] && dest=$T/test-classes
  mkdir -p "$dest"
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$T/aar/unpacked/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    if [ $scope = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_ARGS+=(-S "$dir/res")
      PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    fi
  done
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS

# Host side: the hosts file for -Djdk.net.hosts.file and a certificate for the
# stand-in servers' host names, trusted through -Djavax.net.ssl.trustStore.
H=$T/host; mkdir -p "$H"
{ cat stubs/host/hosts; echo "127.0.0.1 localhost $(hostname)"; } > "$H/hosts"
echo "$1" > "$H/jvm.args"
if [ ! -f "$H/keystore.p12" ] || [ stubs/host/hosts -nt "$H/keystore.p12" ]; then
  san=$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$H/hosts" | sed 's/,$//')
  rm -f "$H/keystore.p12" "$H/truststore.p12" "$H/cert.der"
  keytool -genkeypair -alias host -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san" -keystore "$H/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias host -keystore "$H/keystore.p12" -storepass changeit -file "$H/cert.der" 2>/dev/null
  keytool -importcert -noprompt -alias host -file "$H/cert.der" -keystore "$H/truststore.p12" \
    -storetype PKCS12 -storepass changeit 2>/dev/null
fi
