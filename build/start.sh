#!/bin/bash
# Starts the stub and the app under its launcher (README, "Start"): builds, then runs the launcher
# with the actions file given as the first argument, or with actions from standard input.
set -e
cd "$(dirname "$0")/.."
mvn -B -q -Pstart process-test-classes < /dev/null
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false \
  -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=stubs/tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=stubstub \
  -cp "app/target/test-classes:app/target/classes:$(cat app/target/start.classpath)" \
  com.gardetra.tv.launcher.Launcher "$@"
