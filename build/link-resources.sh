#!/usr/bin/env bash
# Run by Maven in generate-sources. Maven resolves AARs but puts none on a class path: this unpacks
# the AARs that maven-dependency-plugin copied into target/aar (classes into target/classes, the
# test-only ones into target/test-classes), then links the app's and the libraries' resources with
# Debian's aapt into target/resources.ap_ (which Robolectric loads) and the libraries' R classes.
set -euo pipefail
t=target; u=$t/aar/unpacked; gen=$t/generated-sources/aapt
rm -rf "$u" "$gen"; mkdir -p "$u" "$gen" $t/classes $t/test-classes
res=(); pkgs=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar); d=$u/$name; main=$t/aar/main/$name.aar
  unzip -qo "$aar" -d "$d"
  out=$t/test-classes; [ -e "$main" ] && out=$t/classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out"; done
  [ -e "$main" ] || continue
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither of two aapt2 forms: <id name=".."/>, and a format on an android: attr
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
      -e '/<attr [^>]*name="android:/s/[[:space:]]format="[^"]*"//' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F $t/resources.ap_
# the app's own R.java is committed, with the ids that res/values/public.xml pins
rm "$gen"/com/dordemex/ticketvalidator/R.java
