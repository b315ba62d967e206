#!/bin/bash
# Turns the plain jars among the copied dependencies into OSGi bundles, as Eclipse's Orbit does.
set -e
target=$1
cd "$target/bundles"
wrap() { # jar-prefix symbolic-name version
	local jar
	jar=$(ls "$1"-[0-9]*.jar 2>/dev/null | head -1)
	[ -n "$jar" ] || return 0
	printf 'Import-Package: *;resolution:=optional\nExport-Package: *;version=%s\n' "$3" > "$target/$2.bnd"
	java -jar "$target/tools/biz.aQute.bnd.jar" wrap -f -b "$2" -v "$3" -p "$target/$2.bnd" -o "$2-$3.jar" "$jar"
	rm "$jar"
}
wrap batik-css org.apache.batik.css 1.19.0
wrap batik-util org.apache.batik.util 1.19.0
wrap batik-i18n org.apache.batik.i18n 1.19.0
wrap batik-constants org.apache.batik.constants 1.19.0
wrap batik-shared-resources org.apache.batik.shared.resources 1.19.0
wrap xmlgraphics-commons org.apache.xmlgraphics 2.11.0
wrap xml-apis-ext org.w3c.css.sac 1.3.0
