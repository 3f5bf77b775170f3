#!/bin/bash
# Staging: links into <builddir>/staged-src the sources that the build compiles: the first-commit
# files under src/main/java that build-files.txt names (a file, or a folder for all below it), and
# every file added to src/main/java since the first commit.
# usage: stage.sh <basedir> <builddir>
set -euo pipefail
B=$1; T=$2; S=$T/staged-src
rm -rf "$S"; mkdir -p "$S"
first=$(git -C "$B" rev-list --max-parents=0 HEAD)
git -C "$B" ls-tree -r --name-only "$first" -- src/main/java > "$T/first-commit-files.txt"
cd "$B"
find src/main/java -type f | awk -v listed=build-files.txt -v first="$T/first-commit-files.txt" '
  BEGIN {
    while ((getline l < listed) > 0) { sub(/[ \t]*#.*/, "", l); if (l != "") { sub(/\/$/, "", l); in_build[l] = 1 } }
    while ((getline l < first) > 0) old[l] = 1
  }
  {
    if (!($0 in old)) { print; next }
    p = $0
    while (p != "") { if (p in in_build) { print $0; next }; if (p !~ /\//) break; sub(/\/[^\/]*$/, "", p) }
  }' | while read -r f; do
  d=$S/${f#src/main/java/}
  mkdir -p "$(dirname "$d")"
  ln -s "$B/$f" "$d"
done
echo "staged $(find "$S" -type l | wc -l) sources"
