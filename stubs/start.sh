#!/usr/bin/env bash
# Starts the stand-in servers on loopback: the stub HTTP server (stubs/server) for every .example
# host the code names, on port 80 of $STUB_IP (default 127.0.0.1; another loopback address lets
# two checkouts run side by side). Writes target/hosts, the hosts file the JVM is given, from
# stubs/hosts with that address. Restarts the server this checkout started before.
# The same server answers HTTPS on port 443 with a certificate made here for the stubs/hosts names
# (target/stub-tls; the tests' JVM trusts it through target/stub-tls/trust.p12). The push broker
# (Debian's mosquitto, with the plugin stubs/mqtt/noloop.c) listens on port 80 of $STUB_PUSH_IP
# (default 127.0.1.N for STUB_IP 127.0.0.N), the address stubs/hosts gives as 127.0.0.2.
# Logs go to target/stub-*.log; posted bodies to target/stub-store.
set -e
cd "$(dirname "$0")/.."
ip=${STUB_IP:-127.0.0.1}
puship=${STUB_PUSH_IP:-127.0.1.${ip##*.}}
mkdir -p target/stubserver target/stub-store target/stub-tls target/mqtt
sed "s/^127\.0\.0\.2 /$puship /; s/^127\.0\.0\.1 \([a-z]\)/$ip \1/; s/^$ip localhost/127.0.0.1 localhost/" stubs/hosts > target/hosts
up() { (exec 3<>"/dev/tcp/$1/$2") 2>/dev/null; }
if [ -f target/stub-server.pid ]; then
  kill "$(cat target/stub-server.pid)" 2>/dev/null || true
  for i in $(seq 50); do up "$ip" 80 || break; sleep 0.1; done
fi
if [ ! -f target/stub-tls/trust.p12 ] || [ stubs/hosts -nt target/stub-tls/trust.p12 ]; then
  rm -f target/stub-tls/*
  san=$(awk '$2 != "localhost" && $2 ~ /^[a-z]/ {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$san" -keystore target/stub-tls/server.p12 -storetype PKCS12 -storepass stubpass 2>/dev/null
  keytool -exportcert -rfc -alias stub -keystore target/stub-tls/server.p12 -storepass stubpass -file target/stub-tls/server.crt 2>/dev/null
  keytool -importcert -noprompt -alias stub -file target/stub-tls/server.crt -keystore target/stub-tls/trust.p12 \
    -storetype PKCS12 -storepass stubpass 2>/dev/null
fi
javac -nowarn -d target/stubserver stubs/server/*.java
setsid nohup java -Dstub.bind="$ip" -Dstub.tls.keystore=target/stub-tls/server.p12 -cp target/stubserver StubServer > target/stub-server.log 2>&1 < /dev/null &
echo $! > target/stub-server.pid
for i in $(seq 100); do up "$ip" 80 && break; sleep 0.1; done
for i in $(seq 100); do up "$ip" 443 && break; sleep 0.1; done
# the push broker
if [ -f target/stub-mqtt.pid ]; then
  kill "$(cat target/stub-mqtt.pid)" 2>/dev/null || true
  for i in $(seq 50); do up "$puship" 80 || break; sleep 0.1; done
fi
gcc -shared -fPIC -o target/mqtt/noloop.so stubs/mqtt/noloop.c
sed "s#@IP@#$puship#; s#@PLUGIN@#$PWD/target/mqtt/noloop.so#" stubs/mqtt/mosquitto.conf > target/mqtt/mosquitto.conf
setsid nohup mosquitto -c target/mqtt/mosquitto.conf > target/stub-mqtt.log 2>&1 < /dev/null &
echo $! > target/stub-mqtt.pid
for i in $(seq 100); do up "$puship" 80 && break; sleep 0.1; done
