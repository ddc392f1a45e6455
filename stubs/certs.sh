#!/bin/bash
# Stand-in for the https servers' certificates: makes, with keytool, a self-signed key store for
# stubs/server/ApiServer.java whose certificate names every https host the app's code names
# (the https:// URLs in src/main/java) and localhost, and a trust store holding that
# certificate, for the app's JVM (-Djavax.net.ssl.trustStore). Password changeit for both; the key
# store is PKCS12, the trust store JKS, whose certificates a JVM reads without the password.
# Idempotent: a store that exists is left as it is.
# usage: bash stubs/certs.sh <keystore> <truststore>
#   e.g. bash stubs/certs.sh target/stub-keystore.jks target/stub-trust.jks
set -e
if [ $# -ne 2 ]; then
	echo "usage: bash stubs/certs.sh <keystore> <truststore>" >&2
	exit 2
fi
KEYSTORE="$1"
TRUSTSTORE="$2"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
PASS=changeit

if [ ! -f "$KEYSTORE" ]; then
	SAN=$(grep -rhoE 'https://[A-Za-z0-9.-]+' "$ROOT/src/main/java" | sed 's#https://##' | sort -u | sed 's/^/dns:/' | tr '\n' ',')
	SAN="${SAN}dns:localhost,ip:127.0.0.1"
	mkdir -p "$(dirname "$KEYSTORE")"
	keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=localhost, O=Stand-in" -ext "SAN=$SAN" \
		-storetype PKCS12 -keystore "$KEYSTORE" -storepass "$PASS" -keypass "$PASS"
	echo "certs.sh: made $KEYSTORE for $SAN"
fi

if [ ! -f "$TRUSTSTORE" ]; then
	CERT=$(mktemp)
	keytool -exportcert -rfc -alias stub -keystore "$KEYSTORE" -storepass "$PASS" -file "$CERT"
	mkdir -p "$(dirname "$TRUSTSTORE")"
	keytool -importcert -noprompt -alias stub -file "$CERT" \
		-storetype JKS -keystore "$TRUSTSTORE" -storepass "$PASS"
	rm -f "$CERT"
	echo "certs.sh: made $TRUSTSTORE"
fi
