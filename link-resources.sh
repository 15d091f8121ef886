#!/bin/sh
# Puts each copied AAR's classes.jar into target/classes and links every AAR's res/ with src/main/res
# in one aapt run: R.java for the app and each library package (target/r), and target/res.apk.
set -e
cd target
mkdir -p classes r aar-x
S=""
P=""
for a in aar/*.aar; do
	d=aar-x/$(basename "$a" .aar)
	rm -rf "$d"
	unzip -qqo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
	[ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d classes 2>/dev/null || true
	[ -d "$d/res" ] && S="$S -S $d/res"
	P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "$(echo "$P" | sed 's/^:*//; s/::*/:/g')" \
	-M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
	-I /usr/share/android-framework-res/framework-res.apk -J r -F res.apk
