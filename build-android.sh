#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by the pom in generate-sources:
# unpacks the AARs that the dependency plugin copied to target/aars, puts their classes on the
# class path, compiles the app's and the libraries' resources with Debian's aapt into R classes
# and target/resources.ap_ for Robolectric, and makes the test key for the Instagram stand-in.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar

unpack() { # unpack AARS_DIR CLASSES_DIR
    for aar in "$1"/*.aar; do
        name=$(basename "$aar" .aar)
        [ -d "$T/aar/$name" ] && continue
        mkdir -p "$T/aar/$name"
        (cd "$T/aar/$name" && jar xf "$OLDPWD/$aar")
        for j in "$T/aar/$name/classes.jar" "$T/aar/$name"/libs/*.jar; do
            [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
        done
        rm -rf "$2/META-INF" "$2/module-info.class"
    done
}
unpack $T/aars/main $T/classes
mkdir -p $T/test-aar-classes
unpack $T/aars/test $T/test-aar-classes

res=() packages=()
for aar in $T/aars/main/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
    -F $T/resources.ap_ -S src/main/res -A src/main/assets "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties

# The Instagram stand-in (stubs/) serves HTTPS for www.instagram.com on this machine only.
printf '127.0.0.1 localhost\n127.0.0.1 www.instagram.com\n' > $T/hosts
if [ ! -f $T/truststore.jks ]; then
    keytool -genkeypair -keystore $T/server.jks -storepass changeit -keypass changeit -alias server \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.instagram.com \
        -ext SAN=dns:www.instagram.com,dns:localhost,ip:127.0.0.1 >/dev/null 2>&1
    keytool -exportcert -keystore $T/server.jks -storepass changeit -alias server -file $T/server.cer >/dev/null 2>&1
    keytool -importcert -noprompt -keystore $T/truststore.jks -storepass changeit -alias server \
        -file $T/server.cer >/dev/null 2>&1
fi
