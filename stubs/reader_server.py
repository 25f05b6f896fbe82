#!/usr/bin/env python3
"""Stand-in for the reader server that TordeRel talks to, which this repository does not hold.

A small working replacement on Python 3's standard library, listening on 127.0.0.1. It serves
the HTTP API written down in ApiClient's KDoc and does the real work: accounts and tokens,
subscribing fetches and parses the feed at the URL (RSS 2.0, Atom, YouTube's Atom), tags from
the feeds' own categories, articles newest first with cursor paging, read flags and saved video
positions. Data lives in memory.

    python3 stubs/reader_server.py [--port 8080] [--token-ttl 3600]
"""
import argparse, base64, hashlib, html, json, re, secrets, threading, time
import urllib.request
import xml.etree.ElementTree as ET
from datetime import datetime
from email.utils import parsedate_to_datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ATOM = "{http://www.w3.org/2005/Atom}"
YT = "{http://www.youtube.com/xml/schemas/2015}"
MEDIA = "{http://search.yahoo.com/mrss/}"
DC = "{http://purl.org/dc/elements/1.1/}"

lock = threading.Lock()
users = {}          # email -> {"salt", "hash", "feeds": {id: feed}, "articles": {id: article}}
access = {}         # token -> (email, expires at)
refresh = {}        # token -> email
tag_ids = {}        # tag name -> id (1, 2, ...)
next_id = [1]
TOKEN_TTL = 3600


class Fail(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


def new_id():
    next_id[0] += 1
    return next_id[0] - 1


def digest(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode(), salt, 100_000)


def tokens(email):
    a, r = secrets.token_urlsafe(24), secrets.token_urlsafe(24)
    access[a] = (email, time.time() + TOKEN_TTL)
    refresh[r] = email
    return {"access_token": a, "refresh_token": r}


def text(el):
    return "".join(el.itertext()).strip() if el is not None else ""


def plain(s):
    """HTML to plain text: tags dropped, entities decoded, blank runs folded."""
    s = re.sub(r"(?i)<br\s*/?>|</p>", "\n", s or "")
    s = html.unescape(re.sub(r"<[^>]+>", "", s))
    return re.sub(r"\n\s*\n+", "\n\n", re.sub(r"[ \t]+", " ", s)).strip()


def seconds(stamp):
    if not stamp:
        return 0
    try:
        return int(parsedate_to_datetime(stamp).timestamp())
    except (TypeError, ValueError):
        pass
    try:
        return int(datetime.fromisoformat(stamp.replace("Z", "+00:00")).timestamp())
    except ValueError:
        return 0


def parse_feed(url):
    """Fetches and parses the feed at url: (title, kind, categories, items)."""
    try:
        with urllib.request.urlopen(url, timeout=20) as r:
            root = ET.fromstring(r.read())
    except (OSError, ValueError) as e:
        raise Fail(502, f"Could not fetch {url}: {e}")
    except ET.ParseError:
        raise Fail(422, f"Not a feed: {url}")
    items = []
    if root.tag == "rss" and root.find("channel") is not None:
        ch = root.find("channel")
        for it in ch.findall("item"):
            link = text(it.find("link"))
            enc = it.find("enclosure")
            items.append({
                "key": text(it.find("guid")) or link or text(it.find("title")),
                "title": plain(text(it.find("title"))), "url": link,
                "author": text(it.find("author")) or text(it.find(DC + "creator")),
                "summary": plain(text(it.find("description"))),
                "published_at": seconds(text(it.find("pubDate"))),
                "image_url": enc.get("url", "") if enc is not None and enc.get("type", "").startswith("image/") else "",
                "embed_url": ""})
        return text(ch.find("title")), "rss", [text(c) for c in ch.findall("category")], items
    if root.tag == ATOM + "feed":
        youtube = False
        for e in root.findall(ATOM + "entry"):
            link = next((l.get("href", "") for l in e.findall(ATOM + "link") if l.get("rel", "alternate") == "alternate"), "")
            vid = text(e.find(YT + "videoId"))
            group = e.find(MEDIA + "group")
            thumb = group.find(MEDIA + "thumbnail") if group is not None else None
            youtube = youtube or bool(vid)
            items.append({
                "key": text(e.find(ATOM + "id")) or link,
                "title": plain(text(e.find(ATOM + "title"))), "url": link,
                "author": text(e.find(ATOM + "author/" + ATOM + "name")),
                "summary": plain(text(group.find(MEDIA + "description")) if group is not None else
                                 text(e.find(ATOM + "content")) or text(e.find(ATOM + "summary"))),
                "published_at": seconds(text(e.find(ATOM + "published")) or text(e.find(ATOM + "updated"))),
                "image_url": thumb.get("url", "") if thumb is not None else "",
                "embed_url": f"https://www.youtube.com/embed/{vid}" if vid else ""})
        cats = [c.get("term", "") for c in root.findall(ATOM + "category") if c.get("term")]
        return text(root.find(ATOM + "title")), "youtube" if youtube else "atom", cats, items
    raise Fail(422, f"Not a feed: {url}")


def add_items(user, feed, items):
    """Adds the items the feed does not hold yet; returns how many."""
    known = {a["key"] for a in user["articles"].values() if a["feed_id"] == feed["id"]}
    added = 0
    for it in items:
        if it["key"] in known:
            continue
        known.add(it["key"])
        a = dict(it, id=new_id(), feed_id=feed["id"], is_read=False, position_seconds=0, duration_seconds=0)
        user["articles"][a["id"]] = a
        added += 1
    return added


def feed_in_tag(feed, tag_id):
    """Tag 0 holds every feed, -1 the feeds without a tag."""
    if tag_id == 0:
        return True
    return not feed["tags"] if tag_id == -1 else tag_id in feed["tags"]


def in_tag(user, a, tag_id):
    return feed_in_tag(user["feeds"][a["feed_id"]], tag_id)


def article_json(user, a):
    out = {k: v for k, v in a.items() if k != "key"}
    out["feed_title"] = user["feeds"][a["feed_id"]]["title"]
    out["list_summary"] = a["summary"][:300]
    return out


def unread(user, pred):
    arts = [a for a in user["articles"].values() if not a["is_read"] and pred(a)]
    return len(arts), max((a["published_at"] for a in arts), default=0)


def tag_row(user, tag_id, name):
    count, newest = unread(user, lambda a: in_tag(user, a, tag_id))
    feeds = sum(feed_in_tag(f, tag_id) for f in user["feeds"].values())
    return {"id": tag_id, "name": name, "unread_count": count, "newest_at": newest, "feed_count": feeds}


def refetch(user, feed):
    try:
        _, _, _, items = parse_feed(feed["url"])
        with lock:
            add_items(user, feed, items)
            feed["last_error"] = ""
    except Fail as e:
        feed["last_error"] = str(e)


def feed_json(user, f):
    arts = [a for a in user["articles"].values() if a["feed_id"] == f["id"]]
    return {"id": f["id"], "title": f["title"], "url": f["url"], "kind": f["kind"], "last_error": f["last_error"],
            "article_count": len(arts), "unread_count": sum(not a["is_read"] for a in arts)}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self): self.handle_api("GET")
    def do_POST(self): self.handle_api("POST")
    def do_DELETE(self): self.handle_api("DELETE")

    def handle_api(self, method):
        try:
            status, body = 200, self.route(method)
        except Fail as e:
            status, body = e.status, {"error": str(e)}
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def user(self):
        auth = self.headers.get("Authorization", "")
        with lock:
            email, expires = access.get(auth[7:], (None, 0)) if auth.startswith("Bearer ") else (None, 0)
            if email is None or expires < time.time():
                raise Fail(401, "Not signed in or the token expired")
            return users[email]

    def route(self, method):
        parts = urlsplit(self.path)
        path, query = parts.path.strip("/").split("/"), parse_qs(parts.query)
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}")
        except ValueError:
            raise Fail(400, "Body is not JSON")
        if path[0] == "auth":
            return self.auth(path[1:], body)
        user = self.user()
        if path == ["tags"]:
            with lock:
                names = {tid: name for name, tid in tag_ids.items()}
                used = sorted({t for f in user["feeds"].values() for t in f["tags"]}, key=lambda t: names[t].lower())
                out = {"all": tag_row(user, 0, "All unread"), "tags": [tag_row(user, t, names[t]) for t in used]}
                if any(not f["tags"] for f in user["feeds"].values()):
                    out["untagged"] = tag_row(user, -1, "Untagged")
                return out
        if path == ["articles"] and method == "GET":
            return self.articles(user, query)
        if path == ["articles", "read_all"]:
            tag_id = int(body.get("tag_id", 0))
            with lock:
                for a in user["articles"].values():
                    if in_tag(user, a, tag_id):
                        a["is_read"] = True
            return {}
        if len(path) == 3 and path[0] == "articles" and path[2] in ("read", "position"):
            with lock:
                a = user["articles"].get(int(path[1])) if path[1].isdigit() else None
                if a is None:
                    raise Fail(404, "No such article")
                if path[2] == "read":
                    a["is_read"] = bool(body.get("read", True))
                else:
                    a["position_seconds"], a["duration_seconds"] = int(body["seconds"]), int(body["duration"])
            return {}
        if path == ["feeds"] and method == "GET":
            for f in list(user["feeds"].values()):
                refetch(user, f)
            with lock:
                return {"feeds": [feed_json(user, f) for f in user["feeds"].values()]}
        if path == ["feeds"] and method == "POST":
            return self.subscribe(user, (body.get("url") or "").strip())
        if len(path) == 2 and path[0] == "feeds" and method == "DELETE":
            with lock:
                fid = int(path[1]) if path[1].isdigit() else 0
                if user["feeds"].pop(fid, None) is None:
                    raise Fail(404, "No such feed")
                user["articles"] = {i: a for i, a in user["articles"].items() if a["feed_id"] != fid}
            return {}
        raise Fail(404, f"No such call: {method} /{parts.path.strip('/')}")

    def auth(self, path, body):
        email, password = (body.get("email") or "").strip().lower(), body.get("password") or ""
        with lock:
            if path == ["register"]:
                if not email or not password:
                    raise Fail(400, "E-mail and password are required")
                if email in users:
                    raise Fail(409, "That e-mail already has an account")
                salt = secrets.token_bytes(16)
                users[email] = {"salt": salt, "hash": digest(password, salt), "feeds": {}, "articles": {}}
                return tokens(email)
            if path == ["login"]:
                u = users.get(email)
                if u is None or not secrets.compare_digest(u["hash"], digest(password, u["salt"])):
                    raise Fail(401, "Wrong e-mail or password")
                return tokens(email)
            if path == ["refresh"]:
                email = refresh.pop(body.get("refresh_token") or "", None)
                if email is None:
                    raise Fail(401, "Session expired")
                return tokens(email)
            if path == ["logout"]:
                refresh.pop(body.get("refresh_token") or "", None)
                return {}
        raise Fail(404, "No such call")

    def articles(self, user, query):
        unread_only = query.get("unread_only", ["false"])[0] == "true"
        tag_id = int(query.get("tag_id", ["0"])[0])
        limit = max(1, min(200, int(query.get("limit", ["50"])[0])))
        with lock:
            rows = sorted((a for a in user["articles"].values()
                           if in_tag(user, a, tag_id) and not (unread_only and a["is_read"])),
                          key=lambda a: (a["published_at"], a["id"]), reverse=True)
            token = query.get("page_token", [""])[0]
            if token:
                try:
                    after = tuple(json.loads(base64.urlsafe_b64decode(token)))
                except ValueError:
                    raise Fail(400, "Bad page_token")
                rows = [a for a in rows if (a["published_at"], a["id"]) < after]
            page, more = rows[:limit], len(rows) > limit
            cursor = base64.urlsafe_b64encode(json.dumps([page[-1]["published_at"], page[-1]["id"]]).encode()).decode() \
                if more else ""
            count, _ = unread(user, lambda a: in_tag(user, a, tag_id))
            return {"articles": [article_json(user, a) for a in page], "has_more": more,
                    "next_cursor": cursor, "unread_count": count}

    def subscribe(self, user, url):
        if not url:
            raise Fail(400, "A feed URL is required")
        with lock:
            for f in user["feeds"].values():
                if f["url"] == url:
                    return {"title": f["title"], "new_articles": 0, "already_subscribed": True}
        title, kind, cats, items = parse_feed(url)
        with lock:
            tags = [tag_ids.setdefault(c, len(tag_ids) + 1) for c in dict.fromkeys(c for c in cats if c)]
            feed = {"id": new_id(), "url": url, "title": title or url, "kind": kind, "tags": tags, "last_error": ""}
            user["feeds"][feed["id"]] = feed
            return {"title": feed["title"], "new_articles": add_items(user, feed, items), "already_subscribed": False}


if __name__ == "__main__":
    p = argparse.ArgumentParser(description="Stand-in reader server for TordeRel")
    p.add_argument("--port", type=int, default=8080)
    p.add_argument("--token-ttl", type=int, default=3600, help="access token lifetime in seconds")
    args = p.parse_args()
    TOKEN_TTL = args.token_ttl
    print(f"reader server on http://127.0.0.1:{args.port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()
