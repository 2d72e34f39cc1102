#!/usr/bin/env python3
"""Stand-in for the app's own server (AppConstants.baseUrl), which can't be had here.

It listens on loopback only, takes the form posts the app sends to
LayoutControler/<folder>/LC_<name>.php, dispatches on their funcName, keeps what it is sent in a
SQLite file and answers from what it keeps. Each call the app's jobs make has one handler below.

    python3 stubs/server/server.py [--port 8765] [--data target/stub-server/server.db]
"""
import argparse, json, re, sqlite3, threading, time, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SCHEMA = """
CREATE TABLE IF NOT EXISTS installs (deviceId TEXT PRIMARY KEY, myInfo TEXT, versionCode TEXT,
  store TEXT, addDate TEXT);
CREATE TABLE IF NOT EXISTS users (userId INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT UNIQUE,
  email TEXT, expireDate TEXT DEFAULT '-1');
CREATE TABLE IF NOT EXISTS images (kind TEXT, name TEXT, userId INTEGER, data BLOB,
  PRIMARY KEY (kind, name));
"""

HANDLERS = {}


def handler(name):
    def register(fn):
        HANDLERS[name] = fn
        return fn
    return register


def user_of(db, p):
    """The userId whose session token the call carries (authtoken), or None."""
    row = db.execute("SELECT userId FROM users WHERE token = ?", (p.get("authtoken") or "",)).fetchone()
    return row[0] if row else None


def image_kind(func_name):
    """upload_profile_image and show_profile_image both name the kind "profile"."""
    m = re.fullmatch(r"(?:upload|show)_(\w+)_image", func_name or "")
    return m.group(1) if m else None


def multipart(body, content_type):
    """The parts of the form ImageUploader sends: each part closes with its own end boundary, and
    the values ride in each part's filename attribute; the file's bytes are the uploadedfile part."""
    boundary = content_type.split("boundary=", 1)[1].strip().encode()
    params, data = {}, b""
    for chunk in body.split(b"--" + boundary):
        if not chunk.startswith(b"\r\n") or b"\r\n\r\n" not in chunk:
            continue
        head, content = chunk[2:].split(b"\r\n\r\n", 1)
        head = head.decode("utf-8", "replace")
        name = re.search(r'name="([^"]*)"', head)
        value = re.search(r'filename="([^"]*)"', head)
        if name and name.group(1) == "uploadedfile":
            data = content[:-2] if content.endswith(b"\r\n") else content
        elif name:
            params[name.group(1)] = value.group(1) if value else content.decode("utf-8", "replace").strip()
    return params, data


def upload(db, p, data):
    """LC_Upload.php: keeps the image under its new name; one line "1", "0" or "-1" (no session)."""
    user, kind = user_of(db, p), image_kind(p.get("funcName"))
    if user is None:
        return "-1"
    if kind is None or not p.get("newName") or not data:
        return "0"
    db.execute("INSERT OR REPLACE INTO images VALUES (?, ?, ?, ?)", (kind, p["newName"], user, data))
    return "1"


def download(db, p):
    """LC_Download.php: the stored image of that kind and name, for a known session."""
    if user_of(db, p) is None:
        return None
    row = db.execute("SELECT data FROM images WHERE kind = ? AND name = ?",
                     (image_kind(p.get("funcName")), p.get("imageName", ""))).fetchone()
    return row[0] if row else None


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
    def query(self):
        return {k: v[0] for k, v in urllib.parse.parse_qs(urllib.parse.urlparse(self.path).query).items()}

    def do_GET(self):
        if not urllib.parse.urlparse(self.path).path.endswith("/LC_Download.php"):
            self.send_error(404, "unknown page")
            return
        with self.server.lock:
            data = download(self.server.db, self.query())
        if data is None:
            self.send_error(404, "no such image")
            return
        self.reply(data, "image/png" if data.startswith(b"\x89PNG") else "image/jpeg")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        content_type = self.headers.get("Content-Type", "")
        if content_type.startswith("multipart/form-data"):
            params, data = multipart(body, content_type)
            with self.server.lock:
                line = upload(self.server.db, params, data)
                self.server.db.commit()
            self.reply((line + "\n").encode(), "text/plain")
            return
        params = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
        params.update(self.query())
        fn = HANDLERS.get(params.get("funcName", ""))
        if fn is None:
            self.send_error(404, "unknown funcName")
            return
        with self.server.lock:
            reply = fn(self.server.db, params)
            self.server.db.commit()
        self.reply(json.dumps(reply).encode(), "application/json")

    def reply(self, data, content_type):
        self.send_response(200)
        self.send_header("Content-Type", content_type)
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
