#!/bin/sh
# Links the app's resources with its libraries' (the res/ of each unpacked AAR) into
# target/resources.ap_, and writes R.java for the app and for each library package.
# aapt2 (Debian's aapt package), not aapt: aapt always puts attr first (0x7f01) and can't keep
# the code's attr ids at 0x7f03. Library values go through target/libres without android:lStar,
# an attribute newer than its framework-res. src/main/assets goes into the same package.
set -e
t=${1:-target}
pkgs=""; libs=""
rm -rf $t/libres $t/aapt2 && mkdir -p $t/aapt2
for d in $t/aars/*/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  if [ -d "$d/res" ]; then
    mkdir -p $t/libres/$p && cp -r "$d/res/." $t/libres/$p/
    find $t/libres/$p -path '*values*' -name '*.xml' -exec sed -i -E '/name="android:lStar"/d' {} +
    find $t/libres/$p -name '*.xml' -exec sed -i -E 's# android:lStar="[^"]*"##g' {} +
    aapt2 compile --dir $t/libres/$p -o $t/aapt2/lib-$p.zip
    libs="$libs $t/aapt2/lib-$p.zip"
  fi
done
aapt2 compile --dir src/main/res -o $t/aapt2/app.zip
mkdir -p $t/generated-sources/r
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
# Its framework-res (API 29) knows no foreground service types newer than API 29 (microphone,
# specialUse...): aapt2 links a copy without them; Robolectric reads the manifest itself.
sed -E 's#android:foregroundServiceType="(microphone|camera|health|remoteMessaging|shortService|specialUse|systemExempted|mediaProcessing)"##' \
  src/main/AndroidManifest.xml > $t/aapt2/AndroidManifest.xml
aapt2 link --warn-manifest-validation --auto-add-overlay --non-final-ids --java $t/generated-sources/r --manifest $t/aapt2/AndroidManifest.xml \
  $libs -R $t/aapt2/app.zip $assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -o $t/resources.ap_
