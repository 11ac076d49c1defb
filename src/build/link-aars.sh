#!/usr/bin/env bash
# Called by pom.xml in generate-sources, from the folder of the copied AARs:
# link-aars.sh MANIFEST CLASSES_DIR RESOURCES_APK
# Unpacks each AAR's classes into CLASSES_DIR and links all their resources with MANIFEST into
# RESOURCES_APK, writing the libraries' R.java files under gen/.
set -e
manifest=$1 classes=$2 apk=$3
res=() pkgs=()
rm -rf gen && mkdir -p gen "$classes"
for aar in *.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  if [ -d "$dir/res" ]; then
    # aapt 10 rejects <id name=.../> tags
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res+=(-S "$dir/res")
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M "$manifest" "${res[@]}" --custom-package androidx.core \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J gen -F "$apk"
