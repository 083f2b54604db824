#!/bin/bash
# Stand-in for the phone's process launcher: starts the test JVM with the app's package name as argv[0],
# so /proc/self/cmdline's first line reads "com.jp.powersave.perfects" as on a phone (XTMyApplication's main-process check).
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"
exec -a "com.jp.powersave.perfects
" "$JAVA" "$@"
