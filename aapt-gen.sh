#!/bin/bash
# Unpack AARs, put their classes on the classpath (target/classes), link all res with aapt v1
# against API 29 framework-res -> R.java (app + library packages) and a resources APK for Robolectric.
# usage: aapt-gen.sh <basedir> <builddir>
# (from the recipe in ../shared/recipe, with the code's own R packages added)
set -euo pipefail
B=$1; T=$2
FW=/usr/share/android-framework-res/framework-res.apk
CLS=$T/classes; GEN=$T/generated-sources/r; AAR=$T/aar
mkdir -p "$CLS" "$GEN" "$AAR"
res=(); pkgs=()
for f in "$T"/aars/*.aar; do
  d=$AAR/$(basename "$f" .aar)
  rm -rf "$d"; unzip -qo "$f" -d "$d"
  # classes (keep META-INF/*.kotlin_module: kotlinc needs them for top-level/extension functions)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$CLS"
  done
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$d/res" ]; then
    # API 29 framework cannot link resources qualified for API 30+
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    res+=(-S "$d/res")
  fi
done
# aapt2-only syntax in AAR res that aapt v1 rejects
files=$(find "$AAR"/*/res -name '*.xml')
# <macro> (material >= 1.9): inline @macro/x references, then drop the definitions
cat "$AAR"/*/res/values*/*.xml | perl -0ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' > "$T/macros.tsv"
echo "$files" | xargs perl -pi -e 'BEGIN{open F,"'"$T"'/macros.tsv"; while(<F>){chomp; ($k,$v)=split /\t/; $m{$k}=$v}}
  s/\@macro\/([\w.]+)/$m{$1}/g; s/^\s*<macro .*<\/macro>\s*$//;
  s/<id name=/<item type="id" name=/g;                   # <id> -> <item type="id">
  s/<dimen (name="[^"]+")>([\d.]+%)<\/dimen>/<item $1 type="dimen" format="fraction">$2<\/item>/g;
  s/(<attr) format="[^"]*" (name="android:)/$1 $2/g;    # no format on framework attrs
  s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' # API 31 attr (androidx.core >= 1.7);
                                        # keeps the field R.styleable.ColorStateListItem_android_lStar
# aapt v1 cannot forward-reference ids within a layout: @id/x -> @+id/x outside values*/
find "$AAR"/*/res -path '*/values*' -prune -o -name '*.xml' -print | xargs perl -pi -e 's/"\@id\//"\@+id\//g'
rm -rf "$CLS/module-info.class" "$CLS/META-INF/versions"
# thoughtbot's expandable RecyclerView is built against the old support library: point it at AndroidX
grep -rlZ "android/support/v7/widget/RecyclerView" "$CLS/com/thoughtbot" | xargs -0 -r python3 "$B/jetify.py"
mkdir -p "$B/src/main/assets"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" "${res[@]}" -A "$B/src/main/assets" \
  -J "$GEN" -F "$T/resources.ap_" > "$T/aapt.log" 2>&1 || st=$?
grep -v '^nothing matches overlay file' "$T/aapt.log" || true   # gms: harmless -watch-v20 noise
[ "${st:-0}" = 0 ] || exit 1
# Library R classes: tiny subclasses of the app's R (static field lookup walks superclasses), instead of
# aapt --extra-packages, which writes a full 2.7 MB copy per library (+12 s aapt, +25 s javac here).
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$B/src/main/AndroidManifest.xml" | head -1)
sed -i 's/public static final class/public static class/' "$GEN/${APP//.//}/R.java"
types=$(sed -n 's/^ *public static class \([a-z_]*\) {$/\1/p' "$GEN/${APP//.//}/R.java")
# The code's own R packages (separate modules in the original build) are made the same way.
pkgs+=(com.selrator.maincontroller com.sollario.reader_sdk com.sollario.readerui com.sollario.timessdk
  selnevel.loading.skeleton com.pdftron.pdf.tools com.drararix com.washingtonpost.android.sections
  com.washingtonpost.android.articles)
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  mkdir -p "$GEN/${p//.//}"
  { echo "package $p; public final class R {"
    for t in $types; do echo "  public static final class $t extends $APP.R.$t {}"; done
    echo "}"; } > "$GEN/${p//.//}/R.java"
done
