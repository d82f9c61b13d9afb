#!/usr/bin/env bash
# Regenerates the exclude list in pom.xml: the src/main/java files that do not compile,
# as ../shared/fixpoint finds them against the build's class path, generated R and stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f target/classpath.txt ] && [ -d target/generated-sources/r ] || mvn -q -B generate-sources
CP="target/aar-classes:$(tr ':' '\n' < target/classpath.txt | grep -v '\.aar$' | paste -sd:)"
SRC=(--src target/generated-sources/r)
[ -d stubs ] && SRC+=(--src stubs)
python3 ../shared/fixpoint --cp "$CP" "${SRC[@]}" --out target/excluded.txt
python3 - <<'PY'
import re
files = [l.strip() for l in open("target/excluded.txt") if l.strip()]
lines = "".join("            <exclude>%s</exclude>\n" % f[len("src/main/java/"):] for f in files)
p = "pom.xml"
s = open(p).read()
s = re.sub(r"(<!-- EXCLUDES BEGIN -->\n).*?(\s*<!-- EXCLUDES END -->)",
           lambda m: m.group(1) + lines.rstrip("\n") + m.group(2), s, flags=re.S)
open(p, "w").write(s)
print("excluded:", len(files))
PY
