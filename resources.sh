#!/bin/bash
# Unpacks the AAR libraries' classes into target/classes and builds R and the resource package with aapt.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes/com/android/tools $T/generated-sources/r
args=()
pkgs=()
for f in $T/aar/*.aar; do
  aar=${f%.aar}
  if [ ! -d "$aar" ]; then
    unzip -qo "$f" -d "$aar"
    # aapt 1 reads a few things in newer libraries' resources otherwise than aapt 2 does:
    # the <id> tag, ids referred to before any @+id, formats given again for framework attributes
    if [ -d "$aar/res" ]; then
      find "$aar/res" -name '*.xml' -path '*/values*' -exec sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$aar/res" -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then args+=(-S "$aar/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
# The manifest's package gets R; so does each other package whose code names an R.
own=com.lanreza.paysdk:com.cashfree.pg:com.payu.upisdk:com.payu.socketverification:com.payu.custombrowser:com.payumoney.sdkui
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d src/main/assets ] && args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra:$own" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.relishgame.android.v
EOT
