#!/bin/bash
# Compiles the app's and the libraries' resources with Debian's aapt2 into R classes and a resource apk
# (target/resources.ap_), and writes the test config that points Robolectric at it.
set -e
cd "$(dirname "$0")"
T=target; rm -rf $T/generated-sources/r; mkdir -p $T/flat $T/generated-sources/r $T/generated-test-resources/com/android/tools $T/classes
for a in $T/aar/*.aar; do mkdir -p ${a%.aar}; (cd ${a%.aar} && unzip -qo ../$(basename $a)); done
for d in $T/aar/*/; do
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*')
  [ -d $d/res ] && [ ! -f $T/flat/lib-$(basename $d).zip ] && aapt2 compile --dir $d/res -o $T/flat/lib-$(basename $d).zip
done
rm -f $T/flat/app.zip
aapt2 compile --dir src/main/res -o $T/flat/app.zip
pk=$(ls -d $T/aar/*/ | while read d; do [ -d $d/res ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1; done | sort -u | paste -sd:)
# The tree keeps its own copy of core-common's R.
pk="$(echo "$pk" | tr : '\n' | grep -vx com.google.android.play.corecommon | paste -sd:)"
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --java $T/generated-sources/r --auto-add-overlay --extra-packages "$pk" $T/flat/lib-*.zip $T/flat/app.zip
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=xyz.obviren.renthouse
P
