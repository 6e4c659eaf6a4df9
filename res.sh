#!/bin/sh -e
# Fetches the AARs, links the resources, compiles R.
for a in com.qmuiteam:qmui:2.0.1 androidx.appcompat:appcompat:1.3.1 androidx.appcompat:appcompat-resources:1.3.1 androidx.core:core:1.5.0 \
  androidx.vectordrawable:vectordrawable:1.1.0 androidx.constraintlayout:constraintlayout:1.1.3 androidx.test:monitor:1.8.0; do
  mvn -B -q dependency:copy -Dartifact=$a:aar -DoutputDirectory=target/aar
done
cd target
for a in aar/*.aar; do
  unzip -qo $a -d ${a%.aar}
  unzip -qo ${a%.aar}/classes.jar -d classes
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' aar/*/res) -J . -F app.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:com.qmuiteam.qmui
javac -d classes $(find . -name R.java)
