#!/usr/bin/env python3
"""Stand-in for the app's own server (AppConstants.baseUrl), which can't be had here.

It listens on loopback only, takes the form posts the app sends to
LayoutControler/<folder>/LC_<name>.php, dispatches on their funcName, keeps what it is sent in a
SQLite file and answers from what it keeps. Each call the app's jobs make has one handler below.

    python3 stubs/server/server.py [--port 8765] [--data target/stub-server/server.db]
"""
import argparse, json, sqlite3, threading, time, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SCHEMA = """
CREATE TABLE IF NOT EXISTS installs (deviceId TEXT PRIMARY KEY, myInfo TEXT, versionCode TEXT,
  store TEXT, addDate TEXT);
"""

HANDLERS = {}


def handler(name):
    def register(fn):
        HANDLERS[name] = fn
        return fn
    return register


@handler("register_app_install")
def register_app_install(db, p):
    db.execute("INSERT OR REPLACE INTO installs VALUES (?, ?, ?, ?, ?)",
               (p.get("deviceId", ""), p.get("myInfo", ""), p.get("versionCode", ""),
                p.get("store", ""), time.strftime("%Y-%m-%d %H:%M:%S")))
    row = db.execute("SELECT count(*) FROM installs WHERE deviceId = ?", (p.get("deviceId", ""),)).fetchone()
    return {"state": "1" if row[0] == 1 and p.get("deviceId") else "0"}


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def __init__(self, addr, path):
        super().__init__(addr, Handler)
        self.lock = threading.Lock()
        self.db = sqlite3.connect(path, check_same_thread=False)
        self.db.executescript(SCHEMA)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        params = {k: v[0] for k, v in urllib.parse.parse_qs(body, keep_blank_values=True).items()}
        params.update({k: v[0] for k, v in urllib.parse.parse_qs(urllib.parse.urlparse(self.path).query).items()})
        fn = HANDLERS.get(params.get("funcName", ""))
        if fn is None:
            self.send_error(404, "unknown funcName")
            return
        with self.server.lock:
            reply = fn(self.server.db, params)
            self.server.db.commit()
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    ap = argparse.ArgumentParser()
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default="target/stub-server/server.db")
    a = ap.parse_args()
    import os
    os.makedirs(os.path.dirname(a.data) or ".", exist_ok=True)
    Server(("127.0.0.1", a.port), a.data).serve_forever()
