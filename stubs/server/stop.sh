#!/bin/bash
# Stops the STAND-IN backend server started by stubs/server/start.sh (written for this project's
# tests and runs). Only the process recorded in run/server.pid is stopped.
HERE="$(cd "$(dirname "$0")" && pwd)"
PIDFILE="$HERE/run/server.pid"
[ -f "$PIDFILE" ] || { echo "stand-in server not running"; exit 0; }
PID="$(cat "$PIDFILE")"
if kill -0 "$PID" 2>/dev/null; then
  kill "$PID"
  for _ in $(seq 1 50); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
  kill -0 "$PID" 2>/dev/null && kill -9 "$PID"
fi
rm -f "$PIDFILE"
echo "stand-in server stopped"
