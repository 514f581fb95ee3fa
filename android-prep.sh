#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources. Resolves the library list (pom property android.libs:
# g:a:v = AAR, g:a:v:jar = jar), unzips every jar, AAR classes.jar and AAR libs/*.jar into target/classes,
# runs Debian's aapt (R.java for the app and every AAR package with res, resource apk for Robolectric),
# writes the app-level data binding classes (BR, mapper) and test_config.properties.
# Args: basedir builddir app-package maven.home local-repo offline=true|false android-all.jar "g:a:v[:jar] ..."
set -euo pipefail
BASE=$1 T=$2 PKG=$3 MVN_HOME=$4 REPO=$5 OFFLINE=$6 ANDROID_ALL=$7
LIBS=$(echo $8)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
W=$T/android CLS=$T/classes GEN=$T/generated-sources/r MANIFEST=$BASE/src/main/AndroidManifest.xml
mkdir -p "$W" "$CLS/META-INF" "$T/test-classes/com/android/tools"
STAMP=$W/done.stamp
if [ -f "$STAMP" ] && [ "$(cat "$STAMP")" = "$LIBS" ] && [ -f "$CLS/.libs-unpacked" ] \
   && [ -z "$(find "$MANIFEST" "$BASE/src/main/res" "$0" -newer "$STAMP" | head -1)" ]; then
  echo "android-prep: up to date"; exit 0
fi

# 1. Resolve: one nested Maven run on a generated pom, each library alone (Gradle-written POMs name AAR
#    dependencies without <type>aar</type>, so Maven's transitive resolution asks for missing .jar files).
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>libs</artifactId><version>0</version><dependencies>'
  for c in $LIBS; do IFS=: read -r g a v t <<<"$c"
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done; echo '</dependencies></project>'; } > "$W/libs-pom.xml"
OFF=(); [ "$OFFLINE" = offline=true ] && OFF=(-o)
"$MVN_HOME/bin/mvn" -B -q "${OFF[@]}" -Dmaven.repo.local="$REPO" -f "$W/libs-pom.xml" \
  org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -Dmdep.outputFile="$W/libs.txt"

# 2. Unpack into target/classes (list order: dependents first). META-INF is left out but for
#    *.kotlin_module (kept under unique names: kotlinc needs them) and services (merged).
unjar() {
  local ex=(); unzip -Z1 "$1" | grep -q '^META-INF/' && ex=(-x 'META-INF/*')
  unzip -qq -o "$1" -d "$CLS" "${ex[@]}" || [ $? = 11 ]   # 11: the jar holds only META-INF
  for m in $(unzip -Z1 "$1" 'META-INF/*.kotlin_module' 'META-INF/services/*' 2>/dev/null || true); do
    case $m in */) ;;
      *.kotlin_module) unzip -p "$1" "$m" > "$CLS/META-INF/$2-$(basename "$m")" ;;
      *) mkdir -p "$CLS/META-INF/services"; unzip -p "$1" "$m" >> "$CLS/$m" ;;
    esac
  done
}
rm -rf "$W/x" "$CLS/META-INF/services" "$CLS"/META-INF/[0-9][0-9][0-9]-*.kotlin_module; mkdir "$W/x"
RES=() PKGS=() DBS=() n=0
for f in $(tr ':' ' ' < "$W/libs.txt"); do
  n=$((n + 1)); d=$W/x/$(printf %03d $n)-$(basename "$f")
  case $f in *.jar) unjar "$f" "${d##*/}"; continue ;; esac
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "${d##*/}"; done
  for b in "$d"/data-binding/*-br.bin; do [ -f "$b" ] && DBS+=("$(basename "$b" -br.bin)"); done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt v1 lacks these aapt2 forms: <id name=".."/>, format= on an android: attr, <dimen>30%</dimen>,
  # @id/x before its @+id/x (layouts), <macro> (Material's M3 tokens). Rewrite them equivalently.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's|<id name=|<item type="id" name=|g' \
    -e 's|</id>|</item>|g' -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
    -e 's|<dimen name="\([^"]*\)">\([-0-9.]*%p\{0,1\}\)</dimen>|<item name="\1" type="dimen" format="fraction">\2</item>|g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
  { grep -rlZ -e '@macro/' -e '<macro ' "$d/res" || true; } | D=$d xargs -0 -r perl -i -pe 'BEGIN {
      for (glob("$ENV{D}/res/values*/*.xml")) { open my $h, "<", $_; /<macro name="([^"]+)">([^<]*)</ and $m{$1} = $2 while <$h> } }
    for my $i (1, 2) { s/\@macro\/(\w+)(?=[<"])/$m{$1}/g } $_ = "" if /<macro /'
  RES+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -f "$CLS/module-info.class"; touch "$CLS/.libs-unpacked"

# 3. framework-res is API 29; AARs use newer framework attrs/colors (android:lStar, system_neutral2_600..).
#    A tiny extra "android" package gives aapt every attr, color, dimen of android-all (API 35) that
#    API 29 lacks, at its real id (second -I; aapt then warns about entry counts: harmless, filtered).
mkdir -p "$W/fwx/res/values"
aapt dump resources "$FW" | sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([a-z]*\/[A-Za-z0-9_]*\):.*/\1/p' > "$W/fwx/have.txt"
for t in attr color dimen; do
  unzip -p "$ANDROID_ALL" "android/R\$$t.class" > "$W/fwx/R.class"
  javap -constants "$W/fwx/R.class" | sed -n "s/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/$t \1 \2/p"
done | awk -v have="$W/fwx/have.txt" 'BEGIN { while ((getline l < have) > 0) h[l] = 1
    print "<resources>"; v["color"] = "#0000"; v["dimen"] = "0dp" }
  !h[$1 "/" $2] { printf "<%s name=\"%s\">%s</%s><public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $2, v[$1], $1, $1, $2, $3 }
  END { print "</resources>" }' > "$W/fwx/res/values/values.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$W/fwx/AndroidManifest.xml"
aapt package -f -x -M "$W/fwx/AndroidManifest.xml" -S "$W/fwx/res" -F "$W/framework-extra.apk"

# 4. Link: app res first (first -S wins), then the AARs'. R.java for the app package; each AAR package
#    gets a copy under its own package (what --extra-packages writes too, but that takes 10 s, this 1.5 s).
rm -rf "$GEN" "$W/resources.ap_"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S "$BASE/src/main/res" "${RES[@]}" \
  -I "$FW" -I "$W/framework-extra.apk" -J "$GEN" -F "$W/resources.ap_" 2>&1 |
  grep -v -e '^ResourceType W' -e 'Package not found for resource #0101' -e '^$' || true
R=$GEN/${PKG//.//}/R.java
[ -s "$W/resources.ap_" ] && [ -f "$R" ] || { echo "android-prep: aapt failed" >&2; exit 1; }
perl -0pi -e 's#/\*.*?\*/##gs; s/\n\s*\n/\n/g' "$R"   # javadoc is 3/4 of R.java: javac 2x faster
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -v -x "$PKG" | sort -u)
for p in $EXTRA; do mkdir -p "$GEN/${p//.//}"; sed "s/^package $PKG;/package $p;/" "$R" > "$GEN/${p//.//}/R.java"; done

# Data binding, as an Android build generates it for the app: each library's BR (the ids its own mapper
# lists) and the app-level mapper that registers each library's mapper.
for p in "${DBS[@]}"; do mkdir -p "$GEN/${p//.//}"
  { echo "package $p;"; echo 'public class BR {'
    javap -c -cp "$CLS" "$p.DataBinderMapperImpl\$InnerBrLookup" | sed -n 's|.*// String ||p' |
      awk '{ printf "  public static final int %s = %d;\n", $1, NR - 1 }'
    echo '}'; } > "$GEN/${p//.//}/BR.java"
done
mkdir -p "$GEN/androidx/databinding"
{ echo 'package androidx.databinding;'
  echo 'public class DataBinderMapperImpl extends MergedDataBinderMapper {'
  echo '  DataBinderMapperImpl() {'
  for p in "${DBS[@]}"; do echo "    addMapper(new $p.DataBinderMapperImpl());"; done
  echo '  }'; echo '}'; } > "$GEN/androidx/databinding/DataBinderMapperImpl.java"

# 5. Robolectric 4.18.1 reads these three keys (binary resources from the apk).
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$MANIFEST" "$W/resources.ap_" "$PKG" > "$T/test-classes/com/android/tools/test_config.properties"
echo "$LIBS" > "$STAMP"
echo "android-prep: $n libraries, ${#PKGS[@]} AARs with res; R.java for $PKG + $(wc -w <<<"$EXTRA") AAR packages"
