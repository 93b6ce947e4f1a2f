#!/bin/bash
# Android steps of the Maven build: unpack the AARs that maven-dependency-plugin copied to
# <target>/aar, make R.java and resources.ap_ with Debian's aapt, write Robolectric's
# test_config.properties and compile the native stand-ins of stubs/native with gcc.
# Usage: android.sh <target dir> <java.home>
set -e
T="$1"; JH="$2"; B="$(cd "$(dirname "$0")/.." && pwd)"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/native"

RES=(); PKGS=()
for a in "$T"/aar/*.aar; do
	d="${a%.aar}"
	if [ ! -d "$d" ]; then
		mkdir -p "$d" && (cd "$d" && "$JH/bin/jar" xf "$a")
		[ -f "$d/classes.jar" ] && (cd "$T/classes" && "$JH/bin/jar" xf "$d/classes.jar")
	fi
	if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
		RES+=(-S "$d/res")
		PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
	fi
done
rm -rf "$T/classes/META-INF"

EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
	-I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" ${EXTRA:+--extra-packages "$EXTRA"}

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pritefen.a_ramsII
PROPS

INC=(-I"$JH/include" -I"$JH/include/linux")
for c in "$B"/stubs/native/*.c; do
	[ -f "$c" ] || continue
	n=$(basename "$c" .c); libs=()
	[ "$n" = StrmDecPlayer ] && libs=(-lavformat -lavcodec -lavutil -lpthread)
	gcc -shared -fPIC -O2 "${INC[@]}" -o "$T/native/lib$n.so" "$c" "${libs[@]}"
done
