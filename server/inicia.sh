#!/usr/bin/env bash
# Starts the recipe server on this machine: Debian's PostgreSQL and parse-server (config.json),
# on a new database each time, then loads the recipes of receptes.json.
set -euo pipefail
cd "$(dirname "$0")"
URL=$(node -p "require('./config.json').serverURL")
if curl -sf "$URL/health" > /dev/null; then exit 0; fi
command -v pg_ctlcluster > /dev/null || { apt-get update -qq && apt-get install -y -qq postgresql > /dev/null; }
[ -d node_modules ] || npm ci --no-audit --no-fund
[ -n "$(pg_lsclusters -h)" ] || pg_createcluster 15 main
service postgresql start > /dev/null
until pg_isready -q; do sleep 1; done
su postgres -c "psql -q" <<'SQL'
DROP DATABASE IF EXISTS norberia;
DROP ROLE IF EXISTS norberia;
CREATE ROLE norberia LOGIN PASSWORD 'norberia';
CREATE DATABASE norberia OWNER norberia;
SQL
rm -rf files
nohup node_modules/.bin/parse-server config.json > servidor.log 2>&1 &
for i in $(seq 60); do curl -sf "$URL/health" > /dev/null && break; sleep 1; done
node carrega.js
