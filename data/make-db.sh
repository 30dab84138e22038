#!/bin/sh
# Builds src/main/assets/items.db.wmv (the SQLite file DAB copies on first start) from data/items.sql.
# Uses the sqlite3 CLI when present, else python3's sqlite3; either needs SQLite's JSON functions and FTS4.
set -e
cd "$(dirname "$0")"
out=../src/main/assets/items.db.wmv
rm -f "$out"
if command -v sqlite3 >/dev/null 2>&1; then
	sqlite3 "$out" < items.sql
else
	python3 -c 'import sqlite3, sys; c = sqlite3.connect(sys.argv[1]); c.executescript(open(sys.argv[2], encoding="utf-8").read()); c.commit(); c.close()' "$out" items.sql
fi
echo "wrote $out"
