#!/usr/bin/env bash
# The start: builds the app, brings up the stand-in server from stubs/ and then the real
# MyApplication and MainActivity under Robolectric against it, and prints what the screen shows
# after each step given (see README). STANDIN_DATA names another data file for the server.
set -eu
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -q exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-Drobolectric.usePreinstrumentedJars=false -Dhotvideos.standin.data=${STANDIN_DATA:-stubs/data.json} -cp %classpath com.talvinix.hotvideos.Start $*"
