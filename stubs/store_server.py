#!/usr/bin/env python3
"""Stand-in for the store's server (no real server can be had here): a small working implementation of every endpoint the app calls, with its own data file.

Catalogue, users, sections, gateways and notifications come from store_data.json next to this
file; placeholder images from images/. Everything else (sessions, OTP codes, favourites,
addresses, orders, records) lives in memory and is computed per request.

Usage: python3 stubs/store_server.py [port]   (127.0.0.1, default 8765, 0 = any free port)
API under /wp-json/store-app/v1/, images under /wp-content/uploads/, test controls under /stub/.
"""
import calendar, copy, json, os, re, secrets, sys, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from types import SimpleNamespace
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "store_data.json")
IMAGES = os.path.join(HERE, "images")
API = "/wp-json/store-app/v1/"
STORE = "https://shop.example/"
GATEWAY = "https://gateway.example/pay"
MOBILE_RE = re.compile(r"^09\d{9}$")
ADDRESS_KEYS = ("first_name", "last_name", "company", "address_1", "address_2",
                "city", "state", "postcode", "country", "phone")
NONCE = secrets.token_hex(12)
BASE = "http://127.0.0.1:8765/"  # replaced once the port is bound

class ApiError(Exception):
    """An error answer: {"code","message"}, or the sign-in shape {"success":false,"data":{...}}
    when code is None."""

    def __init__(self, status, code, message):
        super().__init__(message)
        self.status, self.code, self.message = status, code, message

    def body(self):
        if self.code is None:
            return {"success": False, "data": {"message": self.message}}
        return {"code": self.code, "message": self.message}

def need(ok, status, code, message):
    if not ok:
        raise ApiError(status, code, message)

def to_int(value):
    try:
        return int(value) if not isinstance(value, bool) else None
    except (TypeError, ValueError):
        return None

def asset(name):
    return name if not name or name.startswith("http") else STORE + "wp-content/uploads/" + name

def now_stamp():
    return time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime())

class Store:
    """All mutable state; callers hold self.lock around every use."""

    def __init__(self):
        self.lock = threading.Lock()
        self.reset()

    def reset(self):
        with open(DATA_FILE, encoding="utf-8") as f:
            d = json.load(f)
        self.d = d
        self.cats = {c["id"]: c for c in d["categories"]}
        self.products = {p["id"]: p for p in d["products"]}
        self.users = {u["id"]: dict(u) for u in d.get("users", [])}
        self.tokens, self.codes, self.sms, self.favs, self.addresses = {}, {}, {}, {}, {}
        self.orders, self.next_order_id = [], d.get("first_order_id", 1001)
        self.notifications = copy.deepcopy(d["notifications"])
        self.sections = copy.deepcopy(d["home_sections"])
        self.gateways = copy.deepcopy(d["payment_gateways"])
        self.failures, self.diagnostics, self.presence = {}, [], []

    def subtree(self, cid):
        return [cid] + [i for c in self.cats.values() if c["parent"] == cid for i in self.subtree(c["id"])]

    def in_category(self, product, cid):
        return bool(set(product["categories"]) & set(self.subtree(cid)))

    def category_json(self, c):
        return {"id": c["id"], "name": c["name"], "slug": c["slug"],
                "count": sum(1 for p in self.products.values() if self.in_category(p, c["id"])),
                "image": asset(c["image"]), "parent": c["parent"],
                "children": [self.category_json(k) for k in self.cats.values() if k["parent"] == c["id"]]}

    def roots(self):
        return [self.category_json(c) for c in self.cats.values() if not c["parent"]]

    def find_category(self, ref):
        return next((c for c in self.cats.values() if c["id"] == to_int(ref) or c["slug"] == ref), None)

    @staticmethod
    def price(p):
        return p["sale_price"] or p["regular_price"]

    def product_json(self, p):
        on_sale = bool(p["sale_price"] and p["regular_price"]
                       and int(p["sale_price"]) < int(p["regular_price"]))
        return {"id": p["id"], "name": p["name"], "slug": p["slug"],
                "permalink": STORE + "product/" + p["slug"] + "/",
                "price": self.price(p), "regular_price": p["regular_price"],
                "sale_price": p["sale_price"], "on_sale": on_sale,
                "stock_status": p["stock_status"], "short_description": p["short_description"],
                "description": p["description"], "image": asset(p["image"]),
                "gallery": [asset(g) for g in p["gallery"]],
                "categories": [self.cats[c]["name"] for c in p["categories"] if c in self.cats],
                "attributes": copy.deepcopy(p["attributes"])}

    def newest_first(self):
        return sorted(self.products.values(), key=lambda p: -p["id"])

    def user_by_mobile(self, mobile):
        return next((u for u in self.users.values() if u["mobile"] == mobile), None)

    def address_book(self, user):
        if user["id"] not in self.addresses:
            blank = dict.fromkeys(ADDRESS_KEYS, "")
            blank["country"] = "IR"
            self.addresses[user["id"]] = {"billing": dict(blank, phone=user["mobile"]),
                                          "shipping": dict(blank)}
        return self.addresses[user["id"]]

    def cart(self, body):
        items = body.get("items")
        need(isinstance(items, list) and items, 400, "empty_cart", "سبد خرید خالی است.")
        lines = []
        for item in items:
            item = item if isinstance(item, dict) else {}
            p = self.products.get(to_int(item.get("product_id")))
            qty = to_int(item.get("quantity"))
            need(p, 400, "invalid_product", "محصول انتخاب‌شده در فروشگاه یافت نشد.")
            need(qty and qty > 0, 400, "invalid_quantity", "تعداد محصول معتبر نیست.")
            lines.append((p, qty))
        return lines

    @staticmethod
    def order_json(o, listing=False):
        out = {"id": o["id"], "number": o["number"], "total": o["total"],
               "status": o["status"], "status_label": o["status_label"]}
        if listing:
            out.update(date=o["date"], items_count=o["items_count"])
        out.update(paid=o["paid"], needs_payment=not o["paid"],
                   payment_url="" if o["paid"] else f"{GATEWAY}?order_id={o['id']}&amount={o['total']}")
        return out

    def notification_json(self, n):
        link = n.get("link") or ""
        if not link and n.get("product_id") in self.products:
            link = STORE + "product/" + self.products[n["product_id"]]["slug"] + "/"
        colors = self.d.get("notification_colors", {})
        return {"id": n["id"], "title": n["title"], "message": n["message"], "type": n["type"],
                "color": colors.get(n["type"], colors.get("general", "#1465f3")),
                "image": asset(n.get("image") or ""), "link": link,
                "product_id": n.get("product_id") or 0, "sound": bool(n.get("sound", True)),
                "published_at": n["published_at"],
                "timestamp": calendar.timegm(time.strptime(n["published_at"], "%Y-%m-%d %H:%M:%S"))}

S = Store()
ROUTES = []

def route(method, pattern, auth=False, prefix=API):
    def register(fn):
        ROUTES.append((method, re.compile(re.escape(prefix) + pattern + r"/?\Z"), auth, fn))
        return fn
    return register

def stub(method, pattern):
    return route(method, pattern, prefix="/stub/")

# --- public catalogue --------------------------------------------------------------------------
@route("GET", "home")
def home(r):
    banners = []
    for b in S.d["banners"]:
        c = S.cats.get(b["category_id"], {})
        banners.append({"id": b["id"], "title": b["title"], "image": asset(b["image"]),
                        "mobile_image": asset(b.get("mobile_image") or b["image"]),
                        "link": STORE + "product-category/" + c.get("slug", "") + "/",
                        "category_id": b["category_id"], "category_slug": c.get("slug", "")})
    products = S.newest_first()
    return 200, {"sections": S.sections, "banners": banners, "categories": S.roots(),
                 "featured_products": [S.product_json(p) for p in products if p.get("featured")],
                 "latest_products": [S.product_json(p) for p in products[:S.d.get("latest_count", 8)]]}

@route("GET", "categories")
def categories(r):
    return 200, S.roots()

@route("GET", "products")
def products(r):
    found = S.newest_first()
    search = r.query.get("search", "").strip().lower()
    if search:
        found = [p for p in found
                 if search in p["name"].lower() or search in p["short_description"].lower()]
    if r.query.get("category"):
        c = S.find_category(r.query["category"])
        found = [p for p in found if c and S.in_category(p, c["id"])]
    per_page = to_int(r.query.get("per_page"))
    if per_page is not None and per_page > 0:
        found = found[:per_page]
    return 200, [S.product_json(p) for p in found]

@route("GET", r"products/(\d+)")
def product(r, pid):
    p = S.products.get(int(pid))
    need(p, 404, "not_found", "محصول یافت نشد.")
    return 200, S.product_json(p)

@route("GET", "notifications")
def notifications(r):
    return 200, {"items": [S.notification_json(n)
                           for n in sorted(S.notifications, key=lambda n: -n["id"])]}

# --- sign-in -----------------------------------------------------------------------------------
@route("GET", "auth/config")
def auth_config(r):
    return 200, dict(nonce=NONCE, **S.d["auth"])

def otp_mobile(b):
    """Checks shared by send and verify; sign-in errors use code None (the data.message shape)."""
    mobile = str(b.get("mobile") or "").strip()
    need(b.get("nonce") == NONCE, 400, None, "نشست ورود معتبر نیست؛ صفحه ورود را دوباره باز کنید.")
    need(MOBILE_RE.match(mobile), 400, None, "شماره موبایل معتبر نیست.")
    need(b.get("mode") in ("login", "register"), 400, None, "نوع درخواست ورود معتبر نیست.")
    return mobile

@route("POST", "auth/otp/send")
def otp_send(r):
    b, cfg = r.body, S.d["auth"]
    mobile = otp_mobile(b)
    need(b.get("privacy_accepted") is True, 400, None, "برای ادامه باید قوانین و حریم خصوصی را بپذیرید.")
    exists, register = S.user_by_mobile(mobile) is not None, b["mode"] == "register"
    need(register or exists, 404, None, "حسابی با این شماره یافت نشد؛ ابتدا ثبت‌نام کنید.")
    need(not (register and exists), 409, None, "این شماره قبلاً ثبت‌نام شده است؛ وارد حساب شوید.")
    need(not register or cfg.get("registration_enabled", True), 403, None, "ثبت‌نام در حال حاضر غیرفعال است.")
    code = "".join(secrets.choice("0123456789") for _ in range(cfg["digits"]))
    S.codes[mobile] = (code, time.time() + cfg["expires_in"])
    text = f"کد ورود شما به فروشگاه: {code}"
    S.sms[mobile] = {"mobile": mobile, "code": code, "text": text}
    print(f"SMS to {mobile}: {text}", flush=True)
    return 200, {"success": True, "data": {"message": f"کد تایید به {mobile} ارسال شد."}}

@route("POST", "auth/otp/verify")
def otp_verify(r):
    mobile = otp_mobile(r.body)
    code, expires = S.codes.get(mobile, ("", 0))
    if expires < time.time():
        S.codes.pop(mobile, None)
    need(code and expires >= time.time() and str(r.body.get("code") or "").strip() == code,
         400, None, "کد تایید صحیح نیست یا منقضی شده است.")
    del S.codes[mobile]  # a code works once
    user, created = S.user_by_mobile(mobile), False
    if user is None:
        uid = max(S.users, default=0) + 1
        user = S.users[uid] = {"id": uid, "name": f"کاربر {mobile[-4:]}", "mobile": mobile}
        created = True
    token = secrets.token_urlsafe(24)
    S.tokens[token] = user["id"]
    return 200, {"success": True, "data": {"message": "ورود انجام شد.", "auth_token": token,
                                           "created": created,
                                           "user": {"name": user["name"], "mobile": mobile}}}

@route("GET", "auth/me", auth=True)
def auth_me(r):
    u = r.user
    return 200, {"id": u["id"], "name": u["name"], "mobile": u["mobile"],
                 "avatar_url": asset("avatar.png"), "profile_url": STORE + "my-account/edit-account/"}

@route("POST", "auth/logout", auth=True)
def logout(r):
    S.tokens.pop(r.token, None)
    return 200, {"success": True}

# --- account -----------------------------------------------------------------------------------
@route("GET", "addresses", auth=True)
def addresses(r):
    return 200, copy.deepcopy(S.address_book(r.user))

@route("POST", "addresses", auth=True)
def save_address(r):
    kind = r.body.get("type")
    need(kind in ("billing", "shipping"), 400, "invalid_address_type", "نوع آدرس معتبر نیست.")
    stored = S.address_book(r.user)[kind]
    for k in ADDRESS_KEYS:
        if k in r.body:
            stored[k] = "" if r.body[k] is None else str(r.body[k])
    return 200, dict(stored)

@route("GET", "favorites", auth=True)
def favorites(r):
    ids = S.favs.get(r.user["id"], [])
    return 200, {"items": [S.product_json(S.products[i]) for i in ids if i in S.products]}

@route("POST", "favorites", auth=True)
def set_favorite(r):
    pid = to_int(r.body.get("product_id"))
    need(pid in S.products, 404, "product_not_found", "محصول یافت نشد.")
    favorite = bool(r.body.get("favorite", True))
    ids = [i for i in S.favs.get(r.user["id"], []) if i != pid]
    S.favs[r.user["id"]] = [pid] + ids if favorite else ids
    return 200, {"favorite": favorite}

# --- checkout ----------------------------------------------------------------------------------
@route("POST", "shipping-methods", auth=True)
def shipping_methods(r):
    S.cart(r.body)
    items = [{"id": m["id"], "title": m["title"], "cost": m["cost"],
              "formatted_cost": f"{int(m['cost']):,} تومان" if int(m["cost"]) else "رایگان"}
             for m in S.d["shipping_methods"]]
    return 200, {"items": items, "default": items[0]["id"] if items else ""}

@route("POST", "payment-methods", auth=True)
def payment_methods(r):
    S.cart(r.body)
    items = [{"id": g["id"], "title": g["title"], "description": g["description"]}
             for g in S.gateways if g["enabled"]]
    return 200, {"items": items, "default": items[0]["id"] if items else ""}

@route("POST", "orders/create", auth=True)
def create_order(r):
    b, uid = r.body, r.user["id"]
    key = str(b.get("idempotency_key") or "")
    for o in S.orders:
        if key and o["user_id"] == uid and o["idempotency_key"] == key:
            return 200, S.order_json(o)
    lines = S.cart(b)
    for p, _ in lines:
        need(S.price(p), 400, "price_on_request", f"قیمت «{p['name']}» استعلامی است؛ برای خرید تماس بگیرید.")
        need(p["stock_status"] != "outofstock", 400, "out_of_stock", f"«{p['name']}» ناموجود است.")
    ship = next((m for m in S.d["shipping_methods"] if m["id"] == b.get("shipping_method")), None)
    need(ship, 400, "invalid_shipping", "روش ارسال انتخاب‌شده معتبر نیست.")
    gateway_ok = any(g["id"] == b.get("payment_method") and g["enabled"] for g in S.gateways)
    need(gateway_ok, 409, "digex_gateway_invalid", "درگاه پرداخت انتخاب‌شده فعال نیست.")
    oid = S.next_order_id
    S.next_order_id += 1
    total = sum(int(S.price(p)) * q for p, q in lines) + int(ship["cost"])
    order = {"id": oid, "number": str(oid), "user_id": uid, "idempotency_key": key,
             "total": str(total), "status": "pending", "status_label": "در انتظار پرداخت",
             "paid": False, "date": time.strftime("%Y-%m-%d"), "created_at": now_stamp(),
             "items_count": sum(q for _, q in lines),
             "items": [{"product_id": p["id"], "name": p["name"], "price": S.price(p), "quantity": q}
                       for p, q in lines],
             "address": b.get("address") if isinstance(b.get("address"), dict) else {},
             "shipping_method": ship["id"], "shipping_cost": ship["cost"],
             "payment_method": b["payment_method"], "order_key": "wc_order_" + secrets.token_hex(6)}
    S.orders.append(order)
    return 200, S.order_json(order)

@route("GET", "orders", auth=True)
def orders(r):
    mine = [o for o in S.orders if o["user_id"] == r.user["id"]]
    return 200, [S.order_json(o, listing=True) for o in sorted(mine, key=lambda o: -o["id"])]

@route("GET", r"orders/(\d+)", auth=True)
def order(r, oid):
    o = next((o for o in S.orders if o["id"] == int(oid) and o["user_id"] == r.user["id"]), None)
    need(o, 404, "order_not_found", "سفارش یافت نشد.")
    return 200, S.order_json(o)

# --- telemetry ---------------------------------------------------------------------------------
@route("POST", "diagnostics")
def diagnostics(r):
    S.diagnostics.append(dict(r.body, received_at=now_stamp()))
    return 201, {"success": True}

@route("POST", "presence")
def presence(r):
    S.presence.append(dict(r.body, user_id=r.user["id"] if r.user else 0, received_at=now_stamp()))
    return 200, {"success": True}

# --- stand-ins and test controls ---------------------------------------------------------------
@stub("GET", "sms")
def stub_sms(r):
    last = S.sms.get(r.query.get("mobile", ""))
    need(last, 404, "no_sms", "پیامکی برای این شماره ارسال نشده است.")
    return 200, last

@stub("POST", "bank/pay")
def stub_bank_pay(r):
    o = next((o for o in S.orders if o["id"] == to_int(r.body.get("order_id"))), None)
    need(o, 404, "order_not_found", "سفارش یافت نشد.")
    o.update(status="processing", status_label="در حال انجام", paid=True)
    return 200, {"return_url": f"{BASE}checkout/order-received/{o['id']}/?digex_app_payment_return=1"
                               f"&order_id={o['id']}&key={o['order_key']}"}

@stub("POST", "notifications")
def stub_notification(r):
    b = r.body
    pid = to_int(b.get("product_id")) or 0
    need(not pid or pid in S.products, 400, "invalid_product", "محصول یافت نشد.")
    n = {"id": max((n["id"] for n in S.notifications), default=0) + 1,
         "title": str(b.get("title") or ""), "message": str(b.get("message") or ""),
         "type": str(b.get("type") or "general"), "image": str(b.get("image") or ""),
         "link": str(b.get("link") or ""), "product_id": pid, "sound": bool(b.get("sound", True)),
         "published_at": now_stamp()}
    S.notifications.append(n)
    return 200, S.notification_json(n)

@stub("POST", "sections")
def stub_sections(r):
    need(r.body.get("key") in S.sections, 404, "unknown_section", "بخش یافت نشد.")
    S.sections[r.body["key"]]["enabled"] = bool(r.body.get("enabled"))
    return 200, {"sections": S.sections}

@stub("POST", "gateway")
def stub_gateway(r):
    g = next((g for g in S.gateways if g["id"] == r.body.get("id")), None)
    need(g, 404, "unknown_gateway", "درگاه یافت نشد.")
    g["enabled"] = bool(r.body.get("enabled"))
    return 200, {"items": S.gateways}

@stub("POST", "category")
def stub_category(r):
    c = S.cats.get(to_int(r.body.get("id")))
    need(c, 404, "unknown_category", "دسته یافت نشد.")
    c["image"] = str(r.body.get("image") or "")
    return 200, S.category_json(c)

@stub("POST", "fail")
def stub_fail(r):
    path = str(r.body.get("path") or "").strip("/")
    count, status = to_int(r.body.get("count", 1)) or 0, to_int(r.body.get("status", 500)) or 500
    S.failures[path] = {"count": count, "status": status, "empty": bool(r.body.get("empty"))}
    return 200, {"path": path, "count": count, "status": status}

@stub("POST", "expire")
def stub_expire(r):
    return 200, {"success": True, "expired": S.tokens.pop(str(r.body.get("token")), None) is not None}

@stub("GET", "(diagnostics|presence|orders)")
def stub_records(r, name):
    return 200, getattr(S, name)

@stub("POST", "reset")
def stub_reset(r):
    S.reset()
    return 200, {"success": True}

# --- HTTP plumbing -----------------------------------------------------------------------------
def dispatch(method, path, query, raw, headers):
    if path.startswith(API):
        failure = S.failures.get(path[len(API):].strip("/"))
        if failure and failure["count"] > 0:
            failure["count"] -= 1
            return failure["status"], None if failure["empty"] else {"code": "stub_failure", "message": "خطای موقت سرور"}
    for verb, pattern, auth, fn in ROUTES:
        match = pattern.match(path)
        if not match or verb != method:
            continue
        try:
            body = json.loads(raw.decode("utf-8")) if raw.strip() else {}
        except ValueError:
            body = None
        if not isinstance(body, dict):
            return 400, {"code": "invalid_json", "message": "بدنه درخواست JSON معتبر نیست."}
        header = headers.get("Authorization", "")
        token = header[7:].strip() if header.startswith("Bearer ") else ""
        user = S.users.get(S.tokens.get(token)) if token else None
        if auth and user is None:
            return 401, {"code": "rest_forbidden", "message": "نشست منقضی شده است."}
        try:
            return fn(SimpleNamespace(query=query, body=body, user=user, token=token), *match.groups())
        except ApiError as e:
            return e.status, e.body()
    return 404, {"code": "rest_no_route", "message": "مسیر درخواستی یافت نشد."}

class Handler(BaseHTTPRequestHandler):
    server_version = "StoreStandIn/1.0"

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def handle_any(self, method):
        url = urlsplit(self.path)
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        image = re.fullmatch(r"/wp-content/uploads/([A-Za-z0-9_-]+\.png)", url.path)
        if image and method == "GET":
            file = os.path.join(IMAGES, image.group(1))
            if os.path.isfile(file):
                with open(file, "rb") as f:
                    return self.reply(200, f.read(), "image/png")
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        with S.lock:
            try:
                status, body = dispatch(method, url.path, query, raw, self.headers)
            except Exception as e:  # a bug here should still answer the client
                status, body = 500, {"code": "stub_error", "message": repr(e)}
            data = b"" if body is None else json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.reply(status, data, "application/json; charset=utf-8")

    def reply(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)
        sys.stderr.write(f"{self.command} {self.path} -> {status}\n")
        sys.stderr.flush()

    def log_message(self, *args):  # one line per request is written by reply()
        pass

def main():
    global BASE
    sys.stdout.reconfigure(encoding="utf-8")
    sys.stderr.reconfigure(encoding="utf-8")
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    BASE = f"http://127.0.0.1:{server.server_address[1]}/"
    print(f"listening on {BASE}", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass

if __name__ == "__main__":
    main()
