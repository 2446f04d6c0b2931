#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, resources beside them)
# and runs aapt once: R classes for every package the code imports, and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-classes $T/aar-res $T/generated-sources/r
RES=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-res/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/aar-classes
    fi
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
done
cp -r $T/aar-classes/. $T/classes/
# androidx.test AARs that Robolectric needs: classes only, on the test class path
for aar in $T/test-aar/*.aar; do
    [ -e "$aar" ] || continue
    mkdir -p $T/test-classes
    unzip -q -o -p "$aar" classes.jar > $T/test-aar.jar && unzip -q -o $T/test-aar.jar -d $T/test-classes
done
PKGS=com.talvaria.android.vanguard:com.talvaria.android.wunelliui:com.talvaria.android.wunelliutilities
PKGS=$PKGS:android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview
PKGS=$PKGS:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment
PKGS=$PKGS:android.support.mediacompat:android.support.transition:android.support.v4:me.leolin.shortcutbadger
PKGS=$PKGS:com.google.maps.android
# The manifest with the build's commit as vanguard_gitHash
sed "s/@GIT_HASH@/$(git rev-parse HEAD 2>/dev/null || echo unknown)/" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M $T/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --custom-package com.talvaria.android.insurancebox --extra-packages "$PKGS" \
    -J $T/generated-sources/r -F $T/resources.ap_
