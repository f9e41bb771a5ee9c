#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies put the AARs in target/aar.
# 1) unpacks each AAR and puts its classes.jar's classes into target/classes (so kotlinc, javac and surefire see them);
# 2) links app + library resources with aapt into target/app.ap_ (read by Robolectric via test_config.properties);
# 3) compiles R for the app and for every library package that has resources into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
T=target
S=() P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] || continue
  S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/r && mkdir -p $T/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J $T/r -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
