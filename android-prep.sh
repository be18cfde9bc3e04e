#!/bin/sh
# Run by the pom (antrun, generate-sources) from the project folder, after
# maven-dependency-plugin copied every .aar of the dependency tree to target/aar.
# Unpacks each AAR to target/aar/<name>/, then compiles the app's and the AARs'
# resources with Debian's aapt into target/app.apk (what Robolectric loads) and
# writes R.java for com.calravel and for every AAR package to target/r.
set -e
cd target/aar
S= P=
for a in *.aar; do
  n=${a%.aar}; rm -rf "$n"; unzip -qo "$a" -d "$n"
  if [ -d "$n/res" ]; then
    # aapt v1 knows neither <id name=".."/> nor android:lStar (API 31; its framework-res is older)
    find "$n/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"/d' {} +
    S="$S -S target/aar/$n/res"
  fi
  [ -s "$n/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml")"
done
cd ../..
A=; [ -d src/main/assets ] && A="-A src/main/assets"
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${P#:}" -J target/r -F target/app.apk
