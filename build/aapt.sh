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
# The image picker's stand-in has no res/ of its own: its R takes the app's resources.
packages=(com.lcw.library.imagepicker)
old=()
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
  # The old support library (under uCrop and the video player) takes the androidx resources of
  # the same names; of its own res/, only what they lack is linked (below).
  case $name in support-*|appcompat-v7-*|animated-vector-drawable-*) old+=("$dir"); continue ;; esac
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$t/libres/$name"
    res+=(-S "$t/libres/$name")
  fi
done

# The resources of the old support library that the res/ folders linked above lack: its values
# entries and files of other names. Its layouts of shared names name its own classes: they are
# linked as <name>_support, and its R points the shared names at those (after aapt, below).
for dir in "${old[@]}"; do
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  out=$t/libres/$(basename "$dir")
  python3 - "$dir/res" "$out" "$dir.renamed" "${res[@]}" <<'PY'
import os, re, shutil, sys, xml.etree.ElementTree as ET
src, out, renamed_list, linked = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[5::2]
def key(kind, name):
    return kind + "/" + name.replace(".", "_")
def values(path):
    root = ET.parse(path).getroot()
    return root, [(key(e.get("type", e.tag).replace("declare-", ""), e.get("name", "")), e) for e in root]
def files(res):
    for folder in os.listdir(res):
        for file in os.listdir(os.path.join(res, folder)):
            yield folder, folder.split("-")[0], file, os.path.join(res, folder, file)
known = set()
for res in linked:
    for folder, kind, file, path in files(res):
        known.update([k for k, _ in values(path)[1]] if kind == "values" else [key(kind, file.split(".")[0])])
renamed = set()
os.makedirs(out, exist_ok=True)
def target(folder, file):
    os.makedirs(os.path.join(out, folder), exist_ok=True)
    return os.path.join(out, folder, file)
for folder, kind, file, path in files(src):
    name, ext = file.split(".", 1)
    if kind == "values":
        root, entries = values(path)
        root[:] = [e for k, e in entries if k not in known]
        if len(root):
            ET.ElementTree(root).write(target(folder, file), encoding="utf-8", xml_declaration=True)
    elif key(kind, name) not in known:
        shutil.copy(path, target(folder, file))
    elif kind == "layout":
        renamed.add(name)
        shutil.copy(path, target(folder, name + "_support." + ext))
# the copied layouts include each other under their linked names
for path in [os.path.join(out, f, n) for f in os.listdir(out) if f.startswith("layout") for n in os.listdir(os.path.join(out, f))]:
    text = re.sub(r"@layout/(\w+)", lambda m: m.group(0) + ("_support" if m.group(1) in renamed else ""), open(path).read())
    open(path, "w").write(text)
open(renamed_list, "w").write("".join(n + "\n" for n in sorted(renamed)))
PY
  res+=(-S "$out")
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

# The old support library's R: its shared layout names point at its own layouts.
for dir in "${old[@]}"; do
  [ -s "$dir.renamed" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  r=$t/generated-sources/r/${pkg//.//}/R.java
  while read -r name; do
    id=$(sed -n "s/.*int ${name}_support=\(0x[0-9a-f]*\);.*/\1/p" "$r" | head -n 1)
    sed -i "/class layout {/,/}/ s/int $name=0x[0-9a-f]*;/int $name=$id;/" "$r"
  done < "$dir.renamed"
done

# public.xml pins the resources that the code names by number: R must carry each pin.
r=$t/generated-sources/r/net/prinelin/www/R.java
sed -n 's/.*<public type="[a-z]*" name="\([A-Za-z0-9_]*\)" id="\(0x[0-9a-f]*\)".*/\1=\2;/p' src/main/res/values/public.xml |
  while read -r pin; do
    grep -q "int $pin" "$r" || { echo "aapt.sh: R lacks the pinned $pin" >&2; exit 1; }
  done
