#!/usr/bin/env python3
"""Pins the names that code uses through the committed com.fenbetor.android.R (and cn.bingoogolapple.qrcode.core.R)
to those classes' numbers: writes src/main/res/values/public.xml and lists attrs of used styleables.
Usage: python3 tools/pin-resources.py [repo]   (scans src/main/java and stubs/java); run it after adding a
resource type or code that names a resource through those committed R classes."""
import os, re, sys
repo = sys.argv[1] if len(sys.argv) > 1 else '.'
RFILES = {'com.fenbetor.android': 'src/main/java/com/fenbetor/android/R.java',
          'cn.bingoogolapple.qrcode.core': 'src/main/java/cn/bingoogolapple/qrcode/core/R.java'}
def parse_r(path):
    src = open(os.path.join(repo, path)).read()
    out = {}; cur = None
    for m in re.finditer(r'class (\w+) \{|public static final int(\[\])? (\w+) = ([^;]+);', src):
        if m.group(1): cur = m.group(1); out.setdefault(cur, {}); continue
        val = m.group(4)
        out[cur][m.group(3)] = [int(x) for x in re.findall(r'-?\d+', val)] if m.group(2) else int(val)
    return out
used = {}  # pkg -> set((type,name))
for root in ('src/main/java', 'stubs/java'):
    for dp, dn, fn in os.walk(os.path.join(repo, root)):
        for f in fn:
            if not f.endswith('.java') or f == 'R.java': continue
            s = open(os.path.join(dp, f), encoding='utf-8', errors='replace').read()
            pkg = re.search(r'^package ([\w.]+);', s, re.M)
            pkg = pkg.group(1) if pkg else ''
            for rp in RFILES:
                imp = re.search(r'import ' + re.escape(rp) + r'\.R;', s)
                other = re.search(r'import [\w.]+\.R;', s)
                # R without an import resolves to the file's own package's R
                samepkg = pkg == rp and not other
                names = set(re.findall(r'(?<![\w.])R\.(\w+)\.(\w+)', s)) if (imp or samepkg) else set()
                names |= set(re.findall(re.escape(rp) + r'\.R\.(\w+)\.(\w+)', s))
                if names: used.setdefault(rp, set()).update(names)
pub = {}
attrs_needed = {}
for rp, names in used.items():
    R = parse_r(RFILES[rp])
    attrid = {v: k for k, v in R.get('attr', {}).items()}
    for t, n in sorted(names):
        if t == 'styleable':
            if n in R['styleable'] and isinstance(R['styleable'][n], list):
                for a in R['styleable'][n]:
                    if a in attrid: pub[('attr', attrid[a])] = a
                attrs_needed[n] = R['styleable'][n]
            continue
        if t in R and n in R[t]:
            pub[(t, n)] = R[t][n]
        else:
            print('MISSING in %s.R: %s.%s' % (rp, t, n), file=sys.stderr)
# aapt (v1) puts unpinned types in the lowest free type slot and needs attr to be first when slot 01 is
# taken; the committed R has anim at 01. So every type present is pinned to the committed R's type number and
# slot 01 stays free (anim, which no committed-R user names, goes to 02).
TYPE_IDS = {'anim': 0x02, 'array': 0x03, 'attr': 0x04, 'bool': 0x05, 'color': 0x06, 'dimen': 0x07,
            'drawable': 0x08, 'id': 0x09, 'integer': 0x0a, 'layout': 0x0b, 'menu': 0x0c, 'mipmap': 0x0d,
            'raw': 0x0e, 'string': 0x0f, 'style': 0x10, 'xml': 0x11, 'plurals': 0x12, 'interpolator': 0x13,
            'animator': 0x14}
if ('anim', None) in [(t, None) for (t, n) in pub]:
    sys.exit('a committed R.anim name is used: aapt cannot keep slot 01')
present = {}
resdir = os.path.join(repo, 'src/main/res')
VAL = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr', 'bool': 'bool',
       'integer': 'integer', 'plurals': 'plurals', 'string-array': 'array', 'integer-array': 'array', 'array': 'array'}
for d in sorted(os.listdir(resdir)):
    t = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(resdir, d))):
        if t == 'values':
            x = open(os.path.join(resdir, d, f), encoding='utf-8').read()
            x = re.sub(r'<!--.*?-->', '', x, flags=re.S)
            for m in re.finditer(r'<(\w[\w-]*)\s+(?:type="(\w+)"\s+)?name="([\w.]+)"(?:\s+type="(\w+)")?', x):
                tag, ty, name, ty2 = m.groups()
                if tag == 'item' and (ty or ty2): present.setdefault(ty or ty2, set()).add(name)
                elif tag in VAL: present.setdefault(VAL[tag], set()).add(name.replace('.', '_'))
        else:
            present.setdefault(t, set()).add(f.split('.')[0])
pinned_types = {t for (t, n) in pub}
for t, names in sorted(present.items()):
    if t in pinned_types or t not in TYPE_IDS: continue
    pub[(t, sorted(names)[0])] = 0x7f000000 | (TYPE_IDS[t] << 16)
out = ['<?xml version="1.0" encoding="utf-8"?>',
       '<!-- Generated: pins the resources that code names through the committed com.fenbetor.android.R',
       '     (and cn.bingoogolapple.qrcode.core.R) to those classes\' numbers. -->', '<resources>']
for (t, n), v in sorted(pub.items()):
    if t == 'id': out.append('    <item type="id" name="%s"/>' % n)  # aapt wants pinned ids defined in values
    out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, v))
out.append('</resources>')
open(os.path.join(repo, 'src/main/res/values/public.xml'), 'w').write('\n'.join(out) + '\n')
for (t, n) in sorted(pub): print(t, n)
