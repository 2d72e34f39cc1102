#!/usr/bin/env python3
"""Stand-in for the app's own server (AppConstants.baseUrl), which can't be had here.

It listens on loopback only, takes the form posts the app sends to
LayoutControler/<folder>/LC_<name>.php, dispatches on their funcName, keeps what it is sent in a
SQLite file and answers from what it keeps. Each call the app's jobs make has one handler below.

    python3 stubs/server/server.py [--port 8765] [--data target/stub-server/server.db]
"""
import argparse, calendar, datetime, hashlib, json, os, re, secrets, sqlite3, threading, time, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

SCHEMA = """
CREATE TABLE IF NOT EXISTS installs (deviceId TEXT PRIMARY KEY, myInfo TEXT, versionCode TEXT,
  store TEXT, addDate TEXT);
CREATE TABLE IF NOT EXISTS users (userId INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT UNIQUE,
  email TEXT, expireDate TEXT DEFAULT '-1',
  salt TEXT, password TEXT, googleIdToken TEXT, facebookId TEXT, pendingEmail TEXT, name TEXT,
  genre TEXT, birthDate TEXT, weight TEXT, height TEXT, weightUnit TEXT, heightUnit TEXT,
  location TEXT DEFAULT '0', activity TEXT DEFAULT '2', profileImage TEXT DEFAULT '', deviceId TEXT,
  pushId TEXT, timeZone TEXT, timeOffset TEXT, store TEXT, versionCode TEXT, addDate TEXT);
CREATE TABLE IF NOT EXISTS images (kind TEXT, name TEXT, userId INTEGER, data BLOB,
  PRIMARY KEY (kind, name));
-- accounts and sync (sign up, log in, sync, profile, account)
CREATE TABLE IF NOT EXISTS sync_rows (userId INTEGER, category TEXT, rowKey TEXT, data TEXT,
  changed TEXT, PRIMARY KEY (userId, category, rowKey));
CREATE TABLE IF NOT EXISTS sync_clock (id INTEGER PRIMARY KEY CHECK (id = 1), last TEXT);
CREATE TABLE IF NOT EXISTS password_resets (userId INTEGER, email TEXT, code TEXT, addDate TEXT);
-- Food reports, support tickets, progress photos and store purchases (food, exercise, support,
-- progress and plans calls below).
CREATE TABLE IF NOT EXISTS food_reports (reportId INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,
  foodId TEXT, reasons TEXT, description TEXT, addDate TEXT);
CREATE TABLE IF NOT EXISTS tickets (ticketId INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,
  subjectId INTEGER, title TEXT, status INTEGER DEFAULT 1, readMessageId INTEGER DEFAULT 0, createDate TEXT);
CREATE TABLE IF NOT EXISTS ticket_messages (messageId INTEGER PRIMARY KEY AUTOINCREMENT, ticketId INTEGER,
  body TEXT, direction TEXT, createDate TEXT);
CREATE TABLE IF NOT EXISTS progress (progressId INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,
  satisfy INTEGER, progressImage TEXT, note TEXT, progressDate TEXT, addDate TEXT);
CREATE TABLE IF NOT EXISTS purchases (purchaseToken TEXT PRIMARY KEY, userId INTEGER, orderId TEXT,
  productId TEXT, purchaseTime INTEGER, autoRenewing INTEGER, expireDate TEXT, addDate TEXT);
"""

HANDLERS = {}


def handler(name, session=False):
    """Registers fn for funcName name; with session, fn also gets the caller's userId, and a call
    without a known session token answers state "-1" (the callers then log out)."""
    def register(fn):
        def with_user(db, p):
            user = user_of(db, p)
            return {"state": "-1"} if user is None else fn(db, p, user)
        HANDLERS[name] = with_user if session else fn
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


# ---- Accounts: sign up, log in, profile, account settings, sync -----------------------------------
# The callers: StartActivity (register_*), LoginActivity (check_*_login_data), EditProfileActivity
# (save_profile_data), EditAccountActivity (the account rows), SyncManager (sync_*). Every value is
# answered as text, as the callers read them with getString.

EMAIL = re.compile(r"[^@\s]+@[^@\s]+\.[^@\s]+")


def filled(value):
    """A form value the app really set: it sends missing values as "", "null" or "-1"."""
    return value not in (None, "", "null", "-1")


def user_by_email(db, email):
    return db.execute("SELECT userId FROM users WHERE lower(email) = lower(?)", ((email or "").strip(),)).fetchone()


def email_free_for(db, email, user):
    """An email the user may take: well formed and held by no other user."""
    other = user_by_email(db, email)
    return EMAIL.fullmatch(email) and not (other and other[0] != user)


def password_hash(salt, sent):
    """The app sends the SHA-256 of the password; the stand-in keeps a salted hash of that."""
    return hashlib.sha256((salt + (sent or "")).encode()).hexdigest()


def password_ok(db, user, sent):
    row = db.execute("SELECT salt, password FROM users WHERE userId = ?", (user,)).fetchone()
    return bool(row and row[1] and filled(sent) and password_hash(row[0], sent) == row[1])


def set_password(db, user, sent):
    salt = secrets.token_hex(8)
    db.execute("UPDATE users SET salt = ?, password = ? WHERE userId = ?", (salt, password_hash(salt, sent), user))


def signup_special():
    """The offer running now (plans.json) with the plans' benefits, in the shape SpecialHandler
    reads, or "0" when there is none."""
    offer = current_offer()
    if offer is None:
        return "0"
    return json.dumps({"title": offer["title"], "expireDate": offer["expireDate"],
                       "infoData": [{"info": i} for i in PLANS["benefits"]]})


def create_user(db, p, email, **links):
    """register_*: a new user from the onboarding pages (age is the birth year) and its session."""
    height = p.get("heightCm", "")
    try:
        height = str(round(float(height)))
    except ValueError:
        pass
    cur = db.execute(
        "INSERT INTO users (token, email, googleIdToken, facebookId, name, genre, birthDate, weight, height, "
        "weightUnit, heightUnit, deviceId, pushId, timeZone, timeOffset, store, versionCode, addDate) "
        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        (secrets.token_hex(20), email, links.get("googleIdToken"), links.get("facebookId"), p.get("name", ""),
         p.get("genre", ""), p.get("age", "") + "-01-01" if p.get("age", "").isdigit() else "",
         p.get("weightKg", ""), height, p.get("weightUnit", ""), p.get("heightUnit", ""), p.get("deviceId", ""),
         p.get("pushId", ""), p.get("timeZone", ""), p.get("timeOffset", ""), p.get("store", ""),
         p.get("versionCode", ""), now_text()))
    user = cur.lastrowid
    if "password" in links:
        set_password(db, user, links["password"])
    token = db.execute("SELECT token FROM users WHERE userId = ?", (user,)).fetchone()[0]
    return {"state": "1", "token": token, "userId": str(user), "special": signup_special()}


@handler("register_user_data")
def register_user_data(db, p):
    email = (p.get("email") or "").strip()
    if not EMAIL.fullmatch(email) or not filled(p.get("password")):
        return {"state": "0"}
    if user_by_email(db, email):
        return {"state": "-1"}
    return create_user(db, p, email, password=p["password"])


@handler("register_user_google_data")
def register_user_google_data(db, p):
    email = (p.get("email") or "").strip()
    if not EMAIL.fullmatch(email):
        return {"state": "-2"}
    if user_by_email(db, email):
        return {"state": "-1"}
    return create_user(db, p, email, googleIdToken=p.get("googleIdToken", ""))


@handler("register_user_facebook_data")
def register_user_facebook_data(db, p):
    email = (p.get("email") or "").strip()
    if not filled(p.get("facebookId")):
        return {"state": "-2"}
    taken = db.execute("SELECT 1 FROM users WHERE facebookId = ?", (p["facebookId"],)).fetchone()
    if taken or (email and user_by_email(db, email)):
        return {"state": "-1"}
    return create_user(db, p, email if EMAIL.fullmatch(email) else "", facebookId=p["facebookId"])


def login_reply(db, user, p):
    """check_*_login_data state "1": the session and the stored profile LoginActivity keeps."""
    db.execute("UPDATE users SET deviceId = ?, pushId = ?, timeZone = ?, timeOffset = ? WHERE userId = ?",
               (p.get("deviceId", ""), p.get("pushId", ""), p.get("timeZone", ""), p.get("timeOffset", ""), user))
    row = db.execute("SELECT token, userId, expireDate, facebookId, email, name, genre, birthDate, weight, "
                     "height, location, activity, profileImage FROM users WHERE userId = ?", (user,)).fetchone()
    keys = ("token", "userId", "expireDate", "facebookId", "email", "name", "genre", "birthDate", "weight",
            "height", "location", "activity", "profileImage")
    reply = {k: "" if v is None else str(v) for k, v in zip(keys, row)}
    reply["state"] = "1"
    return reply


@handler("check_login_data")
def check_login_data(db, p):
    """"0" for an unknown email and for a wrong password alike (the screen tells them apart no further)."""
    row = user_by_email(db, p.get("email"))
    if row is None or not password_ok(db, row[0], p.get("password")):
        return {"state": "0"}
    return login_reply(db, row[0], p)


@handler("check_google_login_data")
def check_google_login_data(db, p):
    """"-1": the Google account gave no email; "0": no account has that email."""
    email = (p.get("email") or "").strip()
    if not EMAIL.fullmatch(email):
        return {"state": "-1"}
    row = user_by_email(db, email)
    if row is None:
        return {"state": "0"}
    db.execute("UPDATE users SET googleIdToken = ? WHERE userId = ?", (p.get("googleIdToken", ""), row[0]))
    return login_reply(db, row[0], p)


@handler("check_facebook_login_data")
def check_facebook_login_data(db, p):
    if not filled(p.get("facebookId")):
        return {"state": "-1"}
    row = db.execute("SELECT userId FROM users WHERE facebookId = ?", (p["facebookId"],)).fetchone()
    if row is None:
        return {"state": "0"}
    return login_reply(db, row[0], p)


@handler("save_profile_data", session=True)
def save_profile_data(db, p, user):
    """"0" when a number does not parse or the named photo was never uploaded by this user."""
    image = p.get("profileImg") or ""
    image = "" if image == "null" else image
    try:
        weight, height = float(p.get("weight", "")), float(p.get("height", ""))
        genre, location, activity = int(p.get("genre", "")), int(p.get("location", "")), int(p.get("activity", ""))
    except ValueError:
        return {"state": "0"}
    if image and not db.execute("SELECT 1 FROM images WHERE kind = 'profile' AND name = ? AND userId = ?",
                                (image, user)).fetchone():
        return {"state": "0"}
    db.execute("UPDATE users SET name = ?, weight = ?, height = ?, genre = ?, birthDate = ?, location = ?, "
               "activity = ?, profileImage = ? WHERE userId = ?",
               (p.get("name", ""), p["weight"], str(round(height)), str(genre), p.get("birthDate", ""),
                str(location), str(activity), image, user))
    return {"state": "1"}


@handler("change_email", session=True)
def change_email(db, p, user):
    """"-2": wrong password; "-3": the new email is not an email or belongs to another user."""
    if not password_ok(db, user, p.get("password")):
        return {"state": "-2"}
    email = (p.get("newEmail") or "").strip()
    if not email_free_for(db, email, user):
        return {"state": "-3"}
    db.execute("UPDATE users SET email = ? WHERE userId = ?", (email, user))
    return {"state": "1"}


@handler("change_password", session=True)
def change_password(db, p, user):
    if not password_ok(db, user, p.get("password")):
        return {"state": "-2"}
    if not filled(p.get("newPassword")):
        return {"state": "0"}
    set_password(db, user, p["newPassword"])
    return {"state": "1"}


@handler("set_email", session=True)
def set_email(db, p, user):
    """An account without email (Facebook) asks to link one: kept as pending until confirmed."""
    email = (p.get("newEmail") or "").strip()
    if not email_free_for(db, email, user):
        return {"state": "-2"}
    db.execute("UPDATE users SET pendingEmail = ? WHERE userId = ?", (email, user))
    return {"state": "1"}


@handler("check_set_email", session=True)
def check_set_email(db, p, user):
    """The email linked to the account. The stand-in mails nothing: a pending email set with set_email
    counts as confirmed when this is asked, unless another user has taken it meanwhile ("-2")."""
    email, pending = db.execute("SELECT email, pendingEmail FROM users WHERE userId = ?", (user,)).fetchone()
    if not email and pending and not user_by_email(db, pending):
        db.execute("UPDATE users SET email = ?, pendingEmail = NULL WHERE userId = ?", (pending, user))
        email = pending
    return {"state": "1", "email": email} if email else {"state": "-2"}


@handler("forgot_password", session=True)
def forgot_password(db, p, user):
    """Records the reset mail for the account's email ("0" when the account has none)."""
    email = db.execute("SELECT email FROM users WHERE userId = ?", (user,)).fetchone()[0]
    if not email:
        return {"state": "0"}
    db.execute("INSERT INTO password_resets VALUES (?, ?, ?, ?)", (user, email, secrets.token_hex(16), now_text()))
    return {"state": "1"}


@handler("clear_server_side", session=True)
def clear_server_side(db, p, user):
    db.execute("DELETE FROM sync_rows WHERE userId = ?", (user,))
    return {"state": "1"}


@handler("delete_progress_list", session=True)
def delete_progress_list(db, p, user):
    """Drops the user's progress photos; with deletion=1 (the delete-account flow) the whole
    account goes too."""
    db.execute("DELETE FROM progress WHERE userId = ?", (user,))
    db.execute("DELETE FROM images WHERE kind = 'progress' AND userId = ?", (user,))
    if p.get("deletion") == "1":
        for table in ("sync_rows", "images", "password_resets", "users"):
            db.execute("DELETE FROM %s WHERE userId = ?" % table, (user,))
    return {"state": "1"}


# Sync: per category, the fields that name one row (as LifestyleDatabase2 matches rows when it
# stores them; none for the one-row goals) and the keys SyncManager reads from <category>_json.
NUTRIENTS = "calorie protein carb fat transFat satFat polyFat monoFat fiber sugar sodium cholesterol potassium iron calcium"
FOOD_ITEM = "foodId name brand verify catId calorie protein carb fiber sugar fat transFat satFat polyFat monoFat " \
            "cholesterol sodium potassium iron calcium units"
SYNC = {name: (key.split(), keys.split()) for name, key, keys in (
    ("foodFav", "foodId", FOOD_ITEM),
    ("body", "type date", "type size date"),
    ("daily", "date", "date breakfast lunch dinner snack burned minute water steps protein carb fat transFat "
                      "satFat polyFat monoFat fiber sugar sodium cholesterol potassium iron calcium"),
    ("exercise", "logDate", "personal exerciseId minute calorie logDate addDate exclude"),
    ("food", "logDate", "mealId type foodId unitId quantity " + NUTRIENTS + " detail logDate addDate"),
    ("glucose", "logDate", "value logDate addDate"),
    ("pressure", "logDate", "systolic diastolic logDate addDate"),
    ("weight", "date", "weight date"),
    ("myExercise", "exerciseId", "exerciseId name calorie minute addDate"),
    ("myFood", "addDate", "foodId name brand barcode share catId secUnitId secUnitName secUnitVal secUnitType "
                          + NUTRIENTS + " addDate"),
    ("goal", "", "birth height type activity initWeight goalWeight changeWeight stepWeight startDate achiveDate "
                 "dayCalorie dayProtein dayCarb dayFat"),
    ("goalCal", "", "calorie carb protein fat"),
    ("goalStep", "", "steps"),
    ("goalWater", "", "unit goal container volume"),
    ("macro", "", "carb protein fat"),
    ("meal", "addDate", "mealId name image calorie content addDate"),
    ("recipe", "addDate", "recipeId name serving image calorie content instruction addDate"),
    ("recentExercise", "exerciseId", "personal exerciseId name met calorie minute"),
    ("recentFood", "foodId", FOOD_ITEM),
    ("recentMeal", "mealId", "mealId name image calorie content"),
    ("recentRecipe", "recipeId", "recipeId name serving image calorie content instruction"))}


def sync_stamp(db):
    """A UTC time later than every stamp handed out before, so "changed since" never misses a row."""
    now = now_text()
    row = db.execute("SELECT last FROM sync_clock WHERE id = 1").fetchone()
    if row and row[0] >= now:
        now = (datetime.datetime.strptime(row[0], TIME_FORMAT) + datetime.timedelta(seconds=1)).strftime(TIME_FORMAT)
    db.execute("INSERT OR REPLACE INTO sync_clock VALUES (1, ?)", (now,))
    return now


@handler("sync_server_side", session=True)
def sync_server_side(db, p, user):
    """Keeps the rows of every <category>_add/_update/_delete_json; "0" when one is not a JSON list of rows."""
    stamp = sync_stamp(db)
    try:
        for name, (key, _) in SYNC.items():
            for op in ("add", "update", "delete"):
                rows = json.loads(p.get("%s_%s_json" % (name, op)) or "[]")
                for row in rows:
                    row_key = json.dumps([row.get(k) for k in key])
                    if op == "delete":
                        db.execute("DELETE FROM sync_rows WHERE userId = ? AND category = ? AND rowKey = ?",
                                   (user, name, row_key))
                    else:
                        db.execute("INSERT OR REPLACE INTO sync_rows VALUES (?, ?, ?, ?, ?)",
                                   (user, name, row_key, json.dumps(row), stamp))
    except (ValueError, TypeError, AttributeError):
        db.rollback()
        return {"state": "0"}
    return {"state": "1", "syncDate": stamp}


@handler("sync_sqlite_side", session=True)
def sync_sqlite_side(db, p, user):
    """The rows kept since syncDate ("" for all), each category as the JSON text of a list; "2": none."""
    rows = db.execute("SELECT category, data FROM sync_rows WHERE userId = ? AND changed > ? ORDER BY changed, rowid",
                      (user, p.get("syncDate") or "")).fetchall()
    if not rows:
        return {"state": "2"}
    lists = {name: [] for name in SYNC}
    for name, data in rows:
        if name in lists:
            row = json.loads(data)
            lists[name].append({k: row.get(k) for k in SYNC[name][1]})
    reply = {"%s_json" % name: json.dumps(items) for name, items in lists.items()}
    reply["state"] = "1"
    return reply


# ---------------------------------------------------------------------------------------------
# Food and exercise search, food reports, support, progress gallery, plans and purchases.
# The server's own content (food catalogue, exercise catalogue, FAQ, plans and offer) is read from
# the JSON files beside this script and answered to any caller; what users send is kept in the tables
# above and needs their session (state "-1" without one).
# ---------------------------------------------------------------------------------------------
DATA_DIR = os.path.dirname(os.path.abspath(__file__))
PAGE_SIZE = 10
TIME_FORMAT = "%Y-%m-%d %H:%M:%S"


def load_data(name):
    with open(os.path.join(DATA_DIR, name), encoding="utf-8") as f:
        return json.load(f)


FOODS = load_data("foods.json")
FOOD_BY_ID = {f["foodId"]: f for f in FOODS}
EXERCISES = sorted(load_data("exercises.json"), key=lambda e: e["name"].lower())
FAQ = load_data("faq.json")
PLANS = load_data("plans.json")
PLAN_BY_ID = {p["accountId"]: p for p in PLANS["plans"]}
FOOD_FACTS = ("cal", "pro", "car", "fib", "sug", "fat", "tra", "sfa", "puf", "muf", "cho", "sod", "pot", "iro", "cac")


def utc_time():
    return datetime.datetime.now(datetime.timezone.utc).replace(tzinfo=None, microsecond=0)


def now_text():
    return utc_time().strftime(TIME_FORMAT)


def page_of(rows, p):
    """Page pageNum (from 0) of PAGE_SIZE rows; an empty page is the callers' "no more" state "0"."""
    try:
        num = max(int(p.get("pageNum", "0")), 0)
    except ValueError:
        num = 0
    rows = list(rows)[num * PAGE_SIZE:(num + 1) * PAGE_SIZE]
    return {"state": "1", "data": rows} if rows else {"state": "0"}


def number(value, default=0):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def words_match(text, query):
    """Every word of the query occurs in the text, ignoring case."""
    text = text.lower()
    return all(w in text for w in query.lower().split())


def food_row(f):
    """A catalogue food in FoodSearchFragment's shape: nutrients per 100 g, units as a JSON string
    of {i: unit id, n: name, g: grams}, the first unit as mainUnit with its calories as unitCal."""
    units = [{"i": i, "n": n, "g": g} for i, n, g in f["units"]]
    row = {"foodId": f["foodId"], "name": f["name"], "brand": f.get("brand", ""), "verify": f.get("verify", 1),
           "catId": f["catId"], "units": json.dumps(units), "mainUnit": units[0]["n"],
           "unitCal": round(f["cal"] * units[0]["g"] / 100.0, 1)}
    row.update({k: f[k] for k in FOOD_FACTS})
    return row


@handler("get_food_list")
def get_food_list(db, p):
    barcode = (p.get("barcodeTxt") or "").strip()
    if barcode:
        found = [f for f in FOODS if f.get("barcode") == barcode]
    else:
        query, cat = (p.get("queryTxt") or "").strip(), number(p.get("catId"))
        found = [f for f in FOODS if (cat == 0 or f["catId"] == cat)
                 and words_match(f["name"] + " " + f.get("brand", ""), query)]
        found.sort(key=lambda f: (not f["name"].lower().startswith(query.lower()), f["name"].lower()))
    return page_of(map(food_row, found), p)


@handler("send_food_report", session=True)
def send_food_report(db, p, user):
    reasons = "".join(c for c in p.get("reportId", "") if c in "12345")
    desc = p.get("reportDesc", "").strip()
    if p.get("foodId") not in FOOD_BY_ID or not (reasons or desc):
        return {"state": "0"}
    db.execute("INSERT INTO food_reports (userId, foodId, reasons, description, addDate) VALUES (?, ?, ?, ?, ?)",
               (user, p["foodId"], reasons, desc, now_text()))
    return {"state": "1"}


@handler("get_exercise_list")
def get_exercise_list(db, p):
    query = p.get("queryTxt") or ""
    return page_of(({"id": e["id"], "name": e["name"], "met": e["met"]}
                    for e in EXERCISES if words_match(e["name"], query)), p)


@handler("get_question_list")
def get_question_list(db, p):
    return page_of(FAQ, p)


def own_ticket(db, p, user):
    return db.execute("SELECT ticketId, status FROM tickets WHERE ticketId = ? AND userId = ?",
                      (number(p.get("ticketId")), user)).fetchone()


@handler("send_user_ticket", session=True)
def send_user_ticket(db, p, user):
    title, body = p.get("title", "").strip(), p.get("body", "").strip()
    if not title or not body:
        return {"state": "0"}
    stamp = now_text()
    ticket = db.execute("INSERT INTO tickets (userId, subjectId, title, createDate) VALUES (?, ?, ?, ?)",
                        (user, number(p.get("subject")), title, stamp)).lastrowid
    db.execute("INSERT INTO ticket_messages (ticketId, body, direction, createDate) VALUES (?, ?, '1', ?)",
               (ticket, body, stamp))
    return {"state": "1"}


@handler("get_ticket_list", session=True)
def get_ticket_list(db, p, user):
    rows = db.execute("""SELECT t.ticketId, t.title, t.createDate, t.status, t.subjectId,
        EXISTS (SELECT 1 FROM ticket_messages m WHERE m.ticketId = t.ticketId AND m.direction = '2'
                AND m.messageId > t.readMessageId)
        FROM tickets t WHERE t.userId = ? ORDER BY t.ticketId DESC""", (user,))
    return page_of(({"ticketId": r[0], "title": r[1], "createDate": r[2], "status": r[3], "subjectId": r[4],
                     "unread": r[5]} for r in rows), p)


@handler("get_support_ticket_msgs", session=True)
def get_support_ticket_msgs(db, p, user):
    ticket = own_ticket(db, p, user)
    if ticket is None:
        return {"state": "0"}
    rows = db.execute("SELECT messageId, body, direction, createDate FROM ticket_messages WHERE ticketId = ? "
                      "ORDER BY messageId DESC", (ticket[0],)).fetchall()
    if rows:
        db.execute("UPDATE tickets SET readMessageId = ? WHERE ticketId = ?", (rows[0][0], ticket[0]))
    return {"state": "1", "data": [{"messageId": str(r[0]), "body": r[1], "direction": r[2], "createDate": r[3]}
                                   for r in rows]}


@handler("send_support_ticket_message", session=True)
def send_support_ticket_message(db, p, user):
    ticket, body = own_ticket(db, p, user), p.get("message", "").strip()
    if ticket is None or ticket[1] != 1 or not body:
        return {"state": "0"}
    db.execute("INSERT INTO ticket_messages (ticketId, body, direction, createDate) VALUES (?, ?, '1', ?)",
               (ticket[0], body, now_text()))
    return {"state": "1"}


@handler("save_progress_data", session=True)
def save_progress_data(db, p, user):
    image, satisfy = p.get("progressImage", ""), number(p.get("satisfy"))
    uploaded = db.execute("SELECT 1 FROM images WHERE kind = 'progress' AND name = ? AND userId = ?",
                          (image, user)).fetchone()
    if not uploaded or satisfy not in (1, 2, 3) or not p.get("progressDate"):
        return {"state": "0"}
    db.execute("INSERT INTO progress (userId, satisfy, progressImage, note, progressDate, addDate) "
               "VALUES (?, ?, ?, ?, ?, ?)", (user, satisfy, image, p.get("note", ""), p["progressDate"], now_text()))
    return {"state": "1"}


@handler("get_progress_list", session=True)
def get_progress_list(db, p, user):
    rows = db.execute("SELECT progressId, satisfy, progressImage, note, progressDate FROM progress "
                      "WHERE userId = ? ORDER BY progressDate DESC, progressId DESC", (user,))
    return page_of(({"progressId": r[0], "satisfy": r[1], "progressImage": r[2], "note": r[3],
                     "progressDate": r[4]} for r in rows), p)


@handler("save_progress_note", session=True)
def save_progress_note(db, p, user):
    changed = db.execute("UPDATE progress SET note = ? WHERE progressId = ? AND userId = ?",
                         (p.get("note", ""), number(p.get("progressId")), user)).rowcount
    return {"state": "1" if changed else "0"}


@handler("delete_progress_item", session=True)
def delete_progress_item(db, p, user):
    row = db.execute("SELECT progressId, progressImage FROM progress WHERE progressId = ? AND userId = ?",
                     (number(p.get("progressId")), user)).fetchone()
    if row is None:
        return {"state": "0"}
    db.execute("DELETE FROM progress WHERE progressId = ?", (row[0],))
    db.execute("DELETE FROM images WHERE kind = 'progress' AND name = ? AND userId = ?", (row[1], user))
    return {"state": "1"}


def add_months(when, months):
    month = when.month - 1 + months
    year, month = when.year + month // 12, month % 12 + 1
    return when.replace(year=year, month=month, day=min(when.day, calendar.monthrange(year, month)[1]))


def current_offer():
    """The running cycle of the recurring offer in plans.json: it starts at its start date and
    renews every periodDays; its expireDate is the end of the cycle now running."""
    offer = PLANS["offer"]
    start = datetime.datetime.strptime(offer["start"], TIME_FORMAT)
    period, now = datetime.timedelta(days=offer["periodDays"]), utc_time()
    if now < start:
        return None
    end = start + period * ((now - start) // period + 1)
    return dict(offer, expireDate=end.strftime(TIME_FORMAT))


@handler("get_account_data", session=True)
def get_account_data(db, p, user):
    """The plans (the product ids the billing code queries), their benefits and the offer that
    AccountActivity and SubscriptionFragment show; expireDate is the offer's end, their countdown."""
    offer = current_offer() or {"off": "", "title": "", "subTitle": "", "forbiddenTags": "", "expireDate": ""}
    return {"state": "1", "accountData": PLANS["plans"], "infoData": [{"info": i} for i in PLANS["benefits"]],
            "off": offer["off"], "title": offer["title"], "subTitle": offer["subTitle"],
            "forbiddenTags": offer["forbiddenTags"], "expireDate": offer["expireDate"]}


@handler("get_main_offer")
def get_main_offer(db, p):
    offer = current_offer()
    if offer is None:
        return {"state": "0"}
    return {"state": "1", "title": offer["title"], "expireDate": offer["expireDate"],
            "checkExpire": offer["checkExpire"]}


def purchase_expiry(purchase):
    """The end of the plan's period from the purchase time; a renewing subscription that billing
    still reports runs on in whole periods."""
    months = PLAN_BY_ID[purchase["productId"]]["month"]
    start = datetime.datetime.fromtimestamp(number(purchase.get("purchaseTime")) / 1000.0,
                                            datetime.timezone.utc).replace(tzinfo=None, microsecond=0)
    end, now = add_months(start, months), utc_time()
    while number(purchase.get("autoRenewing")) == 1 and end <= now:
        end = add_months(end, months)
    return end


@handler("save_market_account_purchase", session=True)
def save_market_account_purchase(db, p, user):
    """Records the purchases that Play Billing handed the app (PurchaseSync's JSON) and answers the
    user's expireDate: the latest end of their recorded plans, or "-1". A purchase counts only when
    it is PURCHASED (1), names a plan, carries a token no other user has and, when it names an
    account, names this user."""
    try:
        purchases = json.loads(p.get("purchseJsonStr") or "[]")
    except ValueError:
        purchases = []
    saved = 0
    for purchase in purchases if isinstance(purchases, list) else []:
        if not isinstance(purchase, dict):
            continue
        token, account = purchase.get("purchaseToken") or "", purchase.get("obfuscatedAccountId") or ""
        owner = db.execute("SELECT userId FROM purchases WHERE purchaseToken = ?", (token,)).fetchone()
        if (not token or purchase.get("productId") not in PLAN_BY_ID or number(purchase.get("purchaseState")) != 1
                or account not in ("", str(user)) or (owner and owner[0] != user)):
            continue
        db.execute("INSERT OR REPLACE INTO purchases VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                   (token, user, purchase.get("orderId", ""), purchase["productId"],
                    number(purchase.get("purchaseTime")), number(purchase.get("autoRenewing")),
                    purchase_expiry(purchase).strftime(TIME_FORMAT), now_text()))
        saved += 1
    latest = db.execute("SELECT max(expireDate) FROM purchases WHERE userId = ?", (user,)).fetchone()[0]
    expire = latest if latest and latest > now_text() else "-1"
    db.execute("UPDATE users SET expireDate = ? WHERE userId = ?", (expire, user))
    return {"state": "1" if saved else "0", "expireDate": expire}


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
