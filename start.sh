#!/bin/bash
# Starts the app under Robolectric (the manifest's application and launcher activity) and goes on as
# a user would, with the replacement server on 127.0.0.1:8080 serving a data folder; it prints what
# each screen shows (also in target/start-report.txt).
# usage: ./start.sh [data folder, default start-data] [extra mvn args, e.g. -o]
cd "$(dirname "$0")"
mkdir -p target
data=$(realpath "${1:-start-data}"); shift || true
mvn -B -q "$@" test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.data="$data" \
  > target/start.log 2>&1 || { tail -40 target/start.log; exit 1; }
cat target/start-report.txt
