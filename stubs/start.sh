#!/usr/bin/env bash
# Starts the stand-in servers on loopback (idempotent): the stub HTTP server (stubs/server) for
# every .example host the code names. Logs go to target/stub-*.log.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/stubserver target/stub-store
up() { (exec 3<>"/dev/tcp/$1/$2") 2>/dev/null; }
if ! up 127.0.0.1 80; then
  javac -nowarn -d target/stubserver stubs/server/*.java
  setsid nohup java -cp target/stubserver StubServer > target/stub-server.log 2>&1 < /dev/null &
  for i in $(seq 50); do up 127.0.0.1 80 && break; sleep 0.2; done
fi
