#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (target/classes), and links src/main/res with a copy of their res/
# through Debian's aapt against its API 29 framework-res.apk: the R classes go to
# target/generated-sources/r and the resource package, which Robolectric loads, to
# target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${AAPT_OUT:-target}
rm -rf "$t/aar/x" "$t/libres"
mkdir -p "$t/aar/x" "$t/libres" "$t/classes" "$t/generated-sources/r"

res=(-S src/main/res)
# The code looks the app's own resources up through these two library package names as well.
packages=(com.umeng com.lcw.library.imagepicker)
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/x/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes"
  done
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  # The old support library (under uCrop and the video player) gets its R from the androidx
  # resources of the same names; its own res/ would define them twice.
  case $name in support-*|appcompat-v7-*|animated-vector-drawable-*) continue ;; esac
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$t/libres/$name"
    res+=(-S "$t/libres/$name")
  fi
done

# What aapt v1 and an API 29 framework don't read: <id> tags, and the lStar attribute of API 31,
# declared as a local attribute so that the styleable field keeps its name.
find "$t/libres" -path '*/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"

# public.xml pins the resources that the code names by number: R must carry each pin.
r=$t/generated-sources/r/net/prinelin/www/R.java
sed -n 's/.*<public type="[a-z]*" name="\([A-Za-z0-9_]*\)" id="\(0x[0-9a-f]*\)".*/\1=\2;/p' src/main/res/values/public.xml |
  while read -r pin; do
    grep -q "int $pin" "$r" || { echo "aapt.sh: R lacks the pinned $pin" >&2; exit 1; }
  done
