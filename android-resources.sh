#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project folder, after the AARs are copied to target/aar.
# Unpacks each AAR: its classes join the compile output (androidx.test's the test output); Debian's
# aapt makes R for the app and for every library that has resources, and the resource package that
# Robolectric loads, whose paths go to com/android/tools/test_config.properties.
set -euo pipefail
top=$PWD
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res=() packages=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  case $(basename "$aar") in
    androidx.test.*) out=target/test-classes ;;
    *) out=target/classes ;;
  esac
  unzip -qo "$dir/classes.jar" -d "$out"
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=cl.dorravio.paradero
END
