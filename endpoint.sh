#!/usr/bin/env bash
# Starts or stops the project's own Virtuoso SPARQL endpoint, on loopback, for the tests and the example.
#   bash endpoint.sh start [FILE.ttl]   installs Debian's virtuoso-opensource when missing, starts an instance
#                                       of its own and loads FILE (default: src/test/resources/endpoint.ttl)
#   bash endpoint.sh stop
# Settings: VIRTUOSO_ISQL_PORT (1112), VIRTUOSO_HTTP_PORT (8891), VIRTUOSO_DIR (.virtuoso),
# VIRTUOSO_GRAPH (http://example.org/). Its SPARQL endpoint is then http://localhost:8891/sparql.
set -euo pipefail
cd "$(dirname "$0")"
isql_port=${VIRTUOSO_ISQL_PORT:-1112}
http_port=${VIRTUOSO_HTTP_PORT:-8891}
dir=${VIRTUOSO_DIR:-.virtuoso}
graph=${VIRTUOSO_GRAPH:-http://example.org/}
case "${1:-}" in
start)
	ttl=$(realpath "${2:-src/test/resources/endpoint.ttl}")
	if ! command -v virtuoso-t >/dev/null; then
		apt-get update -q
		DEBIAN_FRONTEND=noninteractive apt-get install -y -q virtuoso-opensource
	fi
	mkdir -p "$dir"
	dir=$(realpath "$dir")
	cat > "$dir/virtuoso.ini" <<INI
[Database]
DatabaseFile = $dir/virtuoso.db
ErrorLogFile = $dir/virtuoso.log
LockFile = $dir/virtuoso.lck
TransactionFile = $dir/virtuoso.trx
xa_persistent_file = $dir/virtuoso.pxa
[TempDatabase]
DatabaseFile = $dir/virtuoso-temp.db
TransactionFile = $dir/virtuoso-temp.trx
[Parameters]
ServerPort = 127.0.0.1:$isql_port
DirsAllowed = ., $(dirname "$ttl")
[HTTPServer]
ServerPort = 127.0.0.1:$http_port
ServerRoot = /var/lib/virtuoso-opensource-7/vsp
INI
	if ! isql-vt "$isql_port" dba dba exec="status();" >/dev/null 2>&1; then
		(cd "$dir" && virtuoso-t +configfile virtuoso.ini +wait)
	fi
	isql-vt "$isql_port" dba dba exec="SPARQL CLEAR GRAPH <$graph>; DB.DBA.TTLP_MT(file_to_string_output('$ttl'), '', '$graph'); checkpoint;"
	for _ in $(seq 60); do
		curl -fs "http://localhost:$http_port/sparql?query=ASK%7B%7D" >/dev/null && exit 0
		sleep 1
	done
	echo "endpoint.sh: the endpoint did not answer on port $http_port" >&2
	exit 1
	;;
stop)
	isql-vt "$isql_port" dba dba -K
	;;
*)
	echo "usage: bash endpoint.sh start [FILE.ttl] | stop" >&2
	exit 2
	;;
esac
