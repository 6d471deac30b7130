#!/bin/bash
# aapt over the app's res/ and the unpacked .aars' res/: writes $3/resources.ap_ for Robolectric
# and the libraries' R classes into $4. Usage: aapt.sh <src/main> <aar dir> <target> <gen dir>
set -e
main=$1 aars=$2 target=$3 gen=$4
stage=$target/aapt-stage
rm -rf "$stage" "$gen" && mkdir -p "$stage" "$gen" "$target/assets"
args=() pkgs=()
for dir in "$aars"/*/; do
  [ -s "$dir/R.txt" ] || continue
  name=$(basename "$dir")
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$stage/$name"
    # aapt1 knows neither <id name="x"/> nor android:lStar (API 31, newer than framework-res here)
    find "$stage/$name" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g; s# android:lStar="[^"]*"##g; s#<attr name="android:lStar"[^>]*/>##g' {} +
    args+=(-S "$stage/$name")
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
done
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# These R classes are checked in under src/main/java and stay the sources of theirs.
rm -f "$gen"/com/gardetra/tv/R.java "$gen"/androidx/lifecycle/runtime/R.java \
  "$gen"/androidx/recyclerview/R.java "$gen"/coil/base/R.java
# Put android:lStar (0x01010647) back into ColorStateListItem, which androidx.core reads.
python3 - "$gen" <<'PY'
import re, sys, pathlib
for f in pathlib.Path(sys.argv[1]).rglob('R.java'):
    s = f.read_text()
    m = re.search(r'public static final int\[\] ColorStateListItem = \{([^}]*)\};', s)
    if not m: continue
    ids = [int(x, 16) for x in m.group(1).replace(' ', '').split(',') if x]
    names = dict(re.findall(r'public static (?:final )?int ColorStateListItem_(\w+)\s*=\s*(\d+);', s))
    order = sorted(names, key=lambda n: int(names[n]))
    ids.append(0x01010647); order.append('android_lStar'); pairs = sorted(zip(ids, order))
    s = s.replace(m.group(0), 'public static final int[] ColorStateListItem = {\n' + ', '.join('0x%08x' % i for i, _ in pairs) + '\n};')
    for i, (_, n) in enumerate(pairs):
        if n in names: s = re.sub(r'(int ColorStateListItem_%s\s*=\s*)\d+;' % n, r'\g<1>%d;' % i, s)
        else: s = s.replace(m.group(0)[:0] + 'public static final int[] ColorStateListItem', 'public static final int ColorStateListItem_android_lStar=%d;\n    public static final int[] ColorStateListItem' % i, 1)
    f.write_text(s)
PY
