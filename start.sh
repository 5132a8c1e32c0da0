#!/usr/bin/env bash
# Starts the app under Robolectric (see README, "Start the app"): each argument is one sentence
# the user says, one mic tap each. Prints what the app shows and says; PNGs go to target/start/.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/start
printf '%s\n' "$@" > target/start/sentences.txt
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.sentences="$PWD/target/start/sentences.txt"
