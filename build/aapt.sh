#!/usr/bin/env bash
# Packs src/main/res with Debian's aapt, keeping every resource id at its number in the first commit's R.java.
# Usage: build/aapt.sh <framework-res.apk> [build dir]
set -euo pipefail
framework=$1
root=$(cd "$(dirname "$0")/.." && pwd)
out=${2:-$root/target}
etsy=$out/aar/etsy/res
scratch=$out/aapt-scratch
pub=$out/aapt-public
rm -rf "$scratch" "$pub" "$out/gen"
mkdir -p "$scratch" "$pub/values" "$out/gen"
aapt package -f -m -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -S "$etsy" \
    --auto-add-overlay -I "$framework" -J "$scratch"
# Pair each "type name" that aapt made with its number in the source R.java.
python3 - "$scratch/com/yo/thing/R.java" "$root/src/main/java/com/yo/thing/R.java" "$pub/values/public.xml" <<'PY'
import re, sys
def ids(path):
    res, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable':
            res[(kind, m.group(1))] = int(m.group(2), 0)
    return res
made, pinned = ids(sys.argv[1]), ids(sys.argv[2])
with open(sys.argv[3], 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name) in sorted(made):
        if (kind, name) in pinned:
            if kind == 'id':
                f.write('    <item type="id" name="%s"/>\n' % name)
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, pinned[(kind, name)]))
    f.write('</resources>\n')
PY
aapt package -f -m -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -S "$etsy" -S "$pub" \
    --auto-add-overlay --extra-packages com.etsy.android.grid -I "$framework" -A "$root/src/main/assets" \
    -F "$out/resources.ap_" -J "$out/gen"
rm -f "$out/gen/com/yo/thing/R.java"
