#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes into target/classes, and runs Debian's aapt over the app's and the AARs'
# resources to write R.java (app and library packages) and the resources apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r

for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
        done
        touch "$dir"
    fi
done

stamp=$T/aapt.stamp
if [ -f $stamp ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml stubs/res $T/aar -maxdepth 0 -newer $stamp 2>/dev/null; find src/main/res src/main/assets stubs/res -newer $stamp 2>/dev/null)" ]; then
    exit 0
fi

res_args=(-S src/main/res)
[ -d stubs/res ] && res_args+=(-S stubs/res)
for dir in $T/aar/*/; do
    # androidx.core's res clashes with support-compat's: only its classes are used
    case "$dir" in *androidx.core.core-*) continue ;; esac
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done

rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    "${res_args[@]}" \
    -A src/main/assets \
    -J $T/generated-sources/r \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.cardview:android.support.v7.recyclerview:android.support.coordinatorlayout:android.support.compat:android.support.transition:android.support.customtabs:com.balysv.materialripple:com.daimajia.slider.library:com.facebook.common:com.facebook.login:com.google.android.gms.common:androidx.core \
    -F $T/resources.ap_
touch $stamp
