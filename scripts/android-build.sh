#!/usr/bin/env bash
# Android part of the Maven build (there is no Gradle here):
# unpacks the AARs that maven-dependency-plugin copied to target/aars (classes onto target/classes),
# runs Debian's aapt over the app's and the AARs' resources (R classes for every package and the
# resource table Robolectric loads), compiles the native stand-ins for this machine, and writes
# Robolectric's test_config.properties.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages="com.allalin.pageslibrary:com.allalin.pdflibrary"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' >/dev/null 2>&1 || true  # keeps META-INF/*.kotlin_module for kotlinc
    done
    # aapt v1 rejects the AAPT2 form <id name="x"/> in library values
    if [ -d "$dir/res" ]; then
      # the API 29 framework aapt links against has none of the attributes of API 30 and later
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?$' -exec rm -rf {} +
      # and a format given again to a framework attribute inside a declare-styleable,
      # and a reference @id/x to an id that no file declares
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      ids=$( (grep -rhoE '"@id/[A-Za-z0-9_]+"' "$dir/res" || true) | sort -u | sed -E 's#"@id/([^"]*)"#<item type="id" name="\1"/>#')
      if [ -n "$ids" ]; then
        mkdir -p "$dir/res/values"
        printf '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' "$ids" > "$dir/res/values/zz-referenced-ids.xml"
      fi
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# aapt again only when a resource, the manifest or an AAR changed
if [ ! -f "$target/resources.ap_" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "${assets[@]:1}" "$unpacked" -maxdepth 3 -newer "$target/resources.ap_" -print -quit 2>/dev/null)" ] \
   || [ -n "$(find "$base/src/main/res" -newer "$target/resources.ap_" -print -quit)" ]; then
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  --extra-packages "$packages"
fi

# native stand-ins (stubs/native/lib<name>.c), built for the machine the build runs on
mkdir -p "$target/native"
for c in "$base"/stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -o "$target/native/$(basename "$c" .c).so" "$c"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.allalin.articlelibrary
PROPS
