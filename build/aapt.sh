#!/bin/bash
# Unpacks the support library AARs' classes into target/classes and makes R (and the resource apk that
# Robolectric reads) from src/main/res with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/aar
RES=()
for a in $T/aars/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    if [ ! -d "$d" ]; then
        mkdir -p "$d"
        (cd "$d" && unzip -qo "../../../$a")
        [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../aar/$n/classes.jar" -x 'META-INF/*')
    fi
done
for n in com.android.support.appcompat-v7 com.android.support.support-compat; do
    RES+=(-S "$(ls -d $T/aar/$n-*/res)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    --extra-packages android.support.v7.appcompat:android.support.compat \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/njiot.ap_
