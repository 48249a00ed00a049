#!/usr/bin/env bash
# Runs a command with the stand-in server (stubs/server.py) up on 127.0.0.1:80 and :443, then stops
# it. The JVM reaches it through stubs/hosts (-Djdk.net.hosts.file) and trusts its self-signed key
# through stubs/.work/trust.p12, both given in pom.xml's surefire argLine.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
work="$here/.work"
mkdir -p "$work"
if [ ! -f "$work/trust.p12" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=stand-in" \
    -addext "subjectAltName=DNS:www.tournament-data.example,DNS:results.example" \
    -keyout "$work/key.pem" -out "$work/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias stand-in -file "$work/cert.pem" -keystore "$work/trust.p12" \
    -storetype PKCS12 -storepass stubpass >/dev/null 2>&1
fi
python3 "$here/server.py" "$work" 2>"$work/server.log" &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for _ in $(seq 50); do
  python3 -c "import socket; socket.create_connection(('127.0.0.1', 443), 1)" 2>/dev/null && break
  kill -0 $pid 2>/dev/null || { cat "$work/server.log"; exit 1; }
  sleep 0.2
done
"$@"
