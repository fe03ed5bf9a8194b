#!/bin/sh
# Links the app's resources with its libraries' (the res/ of each unpacked AAR) into
# target/resources.ap_, and writes R.java for the app and for each library package.
# Debian's aapt predates the <id name="..."/> form of values, so library values are
# copied to target/libres with it spelled as <item type="id"/>, and without android:lStar,
# an attribute newer than its framework-res. src/main/assets goes into the same package.
set -e
t=${1:-target}
res="-S src/main/res"; pkgs=""
rm -rf $t/libres
for d in $t/aars/*/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  if [ -d "$d/res" ]; then
    mkdir -p $t/libres/$p && cp -r "$d/res/." $t/libres/$p/
    find $t/libres/$p -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g; /name="android:lStar"/d' {} +
    find $t/libres/$p -name '*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g' {} +
    res="$res -S $t/libres/$p"
  fi
done
mkdir -p $t/generated-sources/r
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
# Its framework-res (API 29) knows no foreground service types newer than API 29 (microphone,
# specialUse...): aapt links a copy without them; Robolectric reads the manifest itself.
mkdir -p $t/aapt
sed -E 's#android:foregroundServiceType="(microphone|camera|health|remoteMessaging|shortService|specialUse|systemExempted|mediaProcessing)"##' \
  src/main/AndroidManifest.xml > $t/aapt/AndroidManifest.xml
aapt package -f -m --auto-add-overlay --non-constant-id -J $t/generated-sources/r -M $t/aapt/AndroidManifest.xml $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -F $t/resources.ap_
