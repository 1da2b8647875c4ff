#!/bin/bash
# Makes the stand-in backend's TLS key store and the trust store the tests use:
#   <outdir>/server.p12      RSA 2048 key pair, CN=localhost, SAN = every name in ./hosts
#   <outdir>/truststore.p12  its certificate
# Both with password changeit. Does nothing if both exist. Usage: make-keys.sh <outdir>
set -euo pipefail
out=$1
here=$(cd "$(dirname "$0")" && pwd)
[ -e "$out/server.p12" ] && [ -e "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.cer"

san=$(awk '!/^#/ { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$here/hosts")
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=localhost" \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
  -file "$out/server.cer"
keytool -importcert -noprompt -alias server -file "$out/server.cer" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit
rm -f "$out/server.cer"
