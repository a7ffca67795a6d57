#!/bin/sh
# Makes the certificate of the local cloud stand-in (stands in for the service's real TLS certificate):
# a self-signed certificate naming every host of stubs/cloud/hosts, its key (for server.js) and a JKS trust
# store (password "changeit") for the JVM. Usage: cert.sh <output folder> (default: <repo>/target/cloud).
# Does nothing when all three exist and were made for the same host list.
set -eu
HERE=$(cd "$(dirname "$0")" && pwd)
OUT=${1:-"$HERE/../../target/cloud"}
mkdir -p "$OUT"
OUT=$(cd "$OUT" && pwd)

HOSTS=$(grep -v '^[[:space:]]*#' "$HERE/hosts" | awk 'NF >= 2 { for (i = 2; i <= NF; i++) print $i }' | sort -u)
SAN=$(printf '%s\n' $HOSTS | sed 's/^/DNS:/' | paste -sd, -)

if [ -s "$OUT/server.crt" ] && [ -s "$OUT/server.key" ] && [ -s "$OUT/truststore.jks" ] \
   && [ "$(cat "$OUT/san.txt" 2>/dev/null)" = "$SAN" ]; then
  exit 0
fi

rm -f "$OUT/server.crt" "$OUT/server.key" "$OUT/truststore.jks" "$OUT/san.txt"
openssl req -x509 -newkey rsa:2048 -nodes -sha256 -days 3650 \
  -keyout "$OUT/server.key" -out "$OUT/server.crt" \
  -subj "/CN=cloud-service.example" \
  -addext "subjectAltName=$SAN" \
  -addext "basicConstraints=critical,CA:TRUE" \
  -addext "keyUsage=critical,digitalSignature,keyEncipherment,keyCertSign" \
  -addext "extendedKeyUsage=serverAuth" 2>/dev/null
keytool -importcert -noprompt -alias cloud -file "$OUT/server.crt" \
  -keystore "$OUT/truststore.jks" -storetype JKS -storepass changeit >/dev/null
printf '%s\n' "$SAN" > "$OUT/san.txt"
echo "cert.sh: made $OUT/server.crt, server.key, truststore.jks for: $SAN"
