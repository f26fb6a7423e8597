#!/bin/bash
# Runs in generate-sources after maven-dependency-plugin copied every AAR into target/aar-files/.
# 0) unzips each AAR into target/aars/<name>/
# 1) puts each AAR's classes.jar (and libs/*.jar) into target/classes
# 2) compiles app res + all AAR res with aapt v1, generating R.java for the app and every library package
# 3) writes Robolectric's test_config.properties (binary resources mode)
set -euo pipefail
T=target; AARS=$T/aars; GEN=$T/generated-sources/r; APK=$T/resources.ap_
rm -rf "$GEN"; mkdir -p "$GEN" $T/classes $T/test-classes/com/android/tools
rm -rf "$AARS"; mkdir -p "$AARS"
for f in $T/aar-files/*.aar; do n=$(basename "$f" .aar); unzip -qo "$f" -d "$AARS/$n"; done
# res/*-v30+ folders can't link against the API-29 framework-res.apk (e.g. @android:color/system_neutral1_1000): drop them
find "$AARS" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
# aapt v1 compatibility rewrites of AAR values (written by aapt2-era AGP):
#   <id name="x"/>                      -> <item type="id" name="x"/>
#   <attr format="..." name="android:y" -> <attr name="android:y"   (re-declaring a framework attr's format is an error in v1)
#   <dimen name="d">30%</dimen>         -> <item name="d" type="dimen" format="fraction">30%</item>
find "$AARS" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
#   "@id/x" -> "@+id/x" in layouts etc. (v1 rejects forward references to ids declared later in the file)
find "$AARS" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
S=(); P=()
for d in "$AARS"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    S+=(-S "${d}res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  fi
done
P+=(com.solteza.universal)
PKGS=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd:)
set -x
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$APK" --extra-packages "$PKGS"
set +x
# The first commit keeps com/solteza/universal/R$drawable.java and androidx/cardview/R$style.java as
# classes of their own: drop the generated nested classes of the same binary name (javac: duplicate class)
drop_nested() { sed -i "/public static final class $2 {/,/^    }/d" "$GEN/$1/R.java"; }
drop_nested com/solteza/universal drawable
drop_nested androidx/cardview style
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_resource_apk=$PWD/$APK
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.hl.faceart
EOP
