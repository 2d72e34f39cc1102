#!/usr/bin/env python3
"""Builds the SQLite file the app copies from assets (papayafit_db.db) from its text schema.

usage: make_db.py SCHEMA.sql OUT.db

The file is rebuilt from scratch each time (written beside OUT, then moved into place), so it
always matches the schema text; it is a build product and is not kept in git.
"""
import os
import sqlite3
import sys


def main():
    if len(sys.argv) != 3:
        sys.exit("usage: make_db.py SCHEMA.sql OUT.db")
    schema, out = sys.argv[1], sys.argv[2]
    with open(schema, encoding="utf-8") as f:
        script = f.read()
    os.makedirs(os.path.dirname(out) or ".", exist_ok=True)
    tmp = out + ".tmp"
    if os.path.exists(tmp):
        os.remove(tmp)
    con = sqlite3.connect(tmp)
    try:
        con.executescript(script)
        con.commit()
        # Keep the file a single self-contained database (no -wal/-journal beside it).
        con.execute("VACUUM")
    finally:
        con.close()
    os.replace(tmp, out)


if __name__ == "__main__":
    main()
