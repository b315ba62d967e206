#!/bin/bash
# Builds the plug-in and starts Eclipse with it (started at launch) and the example application.
# Java options, such as -Dlanrivia.product.builtFor=3.0.0, come from JAVA_OPTS.
set -e
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
T=$PWD/target
rm -rf "$T/example/bundle" "$T/example/config"
mkdir -p "$T/example/bundle/META-INF" "$T/example/config"
javac --release 17 -nowarn -d "$T/example/bundle" -cp "$T/classes:$T/bundles/*" example/src/com/lanrivia/example/*.java
cp example/META-INF/MANIFEST.MF "$T/example/bundle/META-INF/"
cp example/plugin.xml "$T/example/bundle/"
bundles=
for jar in "$T"/bundles/*.jar "$T/example/bundle" "$T"/com.lanrivia.common.ui-*.jar; do
	case "$jar" in
		*/org.eclipse.osgi-*) continue ;;
		*/org.apache.felix.scr-*|*/com.lanrivia.common.ui-*) start=@start ;;
		*) start= ;;
	esac
	bundles="$bundles${bundles:+,}reference\\:file\\:$jar$start"
done
printf 'osgi.bundles=%s\neclipse.application=com.lanrivia.example.application\n' "$bundles" > "$T/example/config/config.ini"
exec java $JAVA_OPTS -Dosgi.framework="file:$(ls "$T"/bundles/org.eclipse.osgi-*.jar)" \
	-jar "$T/tools/org.eclipse.equinox.launcher.jar" -configuration "file:$T/example/config" \
	-data "$T/example/workspace" -clean -consoleLog "$@"
