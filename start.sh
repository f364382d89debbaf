#!/bin/bash
# Starts the program: prosody (through the build), then the app from its launcher under Robolectric (StartApp starts the
# backend replacement); a picture of each screen it reaches lands in target/screens/.
set -e
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
ls target/screens
