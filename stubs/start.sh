#!/usr/bin/env bash
# Starts the stand-in servers on loopback: the stub HTTP server (stubs/server) for every .example
# host the code names, on port 80 of $STUB_IP (default 127.0.0.1; another loopback address lets
# two checkouts run side by side). Writes target/hosts, the hosts file the JVM is given, from
# stubs/hosts with that address. Restarts the server this checkout started before.
# Logs go to target/stub-*.log; posted bodies to target/stub-store.
set -e
cd "$(dirname "$0")/.."
ip=${STUB_IP:-127.0.0.1}
mkdir -p target/stubserver target/stub-store
sed "s/^127\.0\.0\.1 \([a-z]\)/$ip \1/; s/^$ip localhost/127.0.0.1 localhost/" stubs/hosts > target/hosts
up() { (exec 3<>"/dev/tcp/$1/$2") 2>/dev/null; }
if [ -f target/stub-server.pid ]; then
  kill "$(cat target/stub-server.pid)" 2>/dev/null || true
  for i in $(seq 50); do up "$ip" 80 || break; sleep 0.1; done
fi
javac -nowarn -d target/stubserver stubs/server/*.java
setsid nohup java -Dstub.bind="$ip" -cp target/stubserver StubServer > target/stub-server.log 2>&1 < /dev/null &
echo $! > target/stub-server.pid
for i in $(seq 100); do up "$ip" 80 && break; sleep 0.1; done
