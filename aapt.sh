#!/bin/sh
# Puts the classes of every AAR in target/aar on the class path (target/classes) and links the
# app's resources with theirs: R.java for the app and each AAR package, and target/resources.ap_.
set -e
t=target; res=""; pkgs=com.veldavia.kioskpro
mkdir -p $t/classes $t/r
for a in $t/aar/*.aar; do
    d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $t/classes; done
    [ -d $d/res ] && res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/r -F $t/resources.ap_ --extra-packages $pkgs
