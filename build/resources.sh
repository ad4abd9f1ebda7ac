#!/usr/bin/env bash
# Makes R and the compiled resources (target/resources.ap_) with aapt, and puts each aar's classes
# into target/classes, so javac and Robolectric see them.
set -euo pipefail
T=${1:-target}
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$T"/aar-files/*.aar; do
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# aars that only the tests use (Robolectric's androidx.test): their classes go to the test classes
for aar in "$T"/aar-test-files/*.aar; do
    [ -f "$T/aar-files/$(basename "$aar")" ] && continue
    unzip -qo "$aar" classes.jar -d "$T/aar/test"
    unzip -qo "$T/aar/test/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" ${extra:+--extra-packages "$extra"}
# the server stand-in's certificate for its HTTPS hosts, and a trust store that holds it (surefire's argLine)
if [ ! -f "$T/stub-trust.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=server.example \
        -ext SAN=dns:server.example,dns:track.example -keystore "$T/stub-server.p12" -storetype PKCS12 \
        -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias stub -keystore "$T/stub-server.p12" -storepass changeit \
        | keytool -importcert -noprompt -alias stub -keystore "$T/stub-trust.p12" -storetype PKCS12 -storepass changeit
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.bc.lmsp
PROPS
