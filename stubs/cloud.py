#!/usr/bin/python3
"""Stand-ins for the app's web services, on this machine (stubs/hosts points their names here).

Device cloud (http://api.device-assist.example, port 80): a small working replacement that binds,
lists and deletes devices per user, kept in memory. A request without Authorization gets 401.

Sign-in service (https://*.auth-service.example and https://gw.dev.auth.example, port 443): a
plain stand-in. POST /login with user and password plays the sign-in page: it answers with the
redirect dui://callback?token=...&userId=...&rmemAuth=... and records those values; refresh
answers an Rmem-auth that it issued with a TOKEN cookie; user info answers a token that it issued.
"""
import json
import os
import re
import ssl
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode

lock = threading.Lock()
devices = {}     # userId -> {deviceName: device}
users = {}       # user name -> userId
tokens = {}      # token -> userId
rmem_auths = {}  # rmemAuth -> userId

DEVICES = re.compile(r"^/dcas/v1/users/(\d+)/devices$")
BIND = re.compile(r"^/dcas/v1/users/(\d+)/products/([^/]+)/devices$")
DELETE = re.compile(r"^/dcas/v1/users/(\d+)/products/([^/]+)/devices/([^/]+)$")
INFO = re.compile(r"^/account/mobileApp/info/(\d+)$")


def new_token():
    return uuid.uuid4().hex


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, status, body=None, headers=()):
        data = json.dumps(body, ensure_ascii=False).encode() if body is not None else b""
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()

    def host(self):
        return (self.headers.get("Host") or "").split(":")[0]

    def route(self, method):
        self.body_text = self.body()
        with lock:
            if self.host() == "api.device-assist.example":
                if self.headers.get("Authorization") is None:
                    return self.reply(401, {"errId": 401, "errMsg": "unauthorized"})
                return self.cloud(method)
            return self.auth(method)

    def cloud(self, method):
        path = self.path.split("?")[0]
        m = DEVICES.match(path)
        if method == "GET" and m:
            found = list(devices.get(m.group(1), {}).values())
            if not found:
                return self.reply(200, {"errId": 101102, "errMsg": "no device"})
            return self.reply(200, {"errId": 0, "result": {"devices": found}})
        m = BIND.match(path)
        if method == "POST" and m:
            device = json.loads(self.body_text)
            device["productId"] = m.group(2)
            devices.setdefault(m.group(1), {})[device["deviceName"]] = device
            return self.reply(200, {"errId": 0})
        m = DELETE.match(path)
        if method == "DELETE" and m:
            if devices.get(m.group(1), {}).pop(m.group(3), None) is None:
                return self.reply(200, {"errId": 101103, "errMsg": "device not bound"})
            return self.reply(200, {"errId": 0})
        self.reply(404, {"errId": 404, "errMsg": "not found"})

    def auth(self, method):
        host, path = self.host(), self.path.split("?")[0]
        if method == "POST" and host == "authentication.auth-service.example" and path == "/login":
            form = {k: v[0] for k, v in parse_qs(self.body_text).items()}
            if not form.get("user") or not form.get("password"):
                return self.reply(401, {"code": "401", "message": "user and password needed"})
            user_id = users.setdefault(form["user"], str(10000 + len(users)))
            token, rmem = new_token(), new_token()
            tokens[token], rmem_auths[rmem] = user_id, user_id
            query = urlencode({"token": token, "userId": user_id, "rmemAuth": rmem})
            return self.reply(302, {}, [("Location", "dui://callback?" + query)])
        m = INFO.match(path)
        if method == "GET" and m and host == "gateway.auth-service.example":
            if rmem_auths.get(self.headers.get("Rmem-auth")) != m.group(1):
                return self.reply(401, {"code": "401002", "message": "rmem auth invalid"})
            token = new_token()
            tokens[token] = m.group(1)
            return self.reply(200, {"code": "0"}, [("Set-Cookie", "TOKEN=%s; Path=/" % token)])
        if method == "GET" and m and host == "gw.dev.auth.example":
            user_id = tokens.get(self.headers.get("Authorization"))
            if user_id is None:
                return self.reply(200, {"code": "401001", "message": "token invalid"})
            name = next(n for n, i in users.items() if i == user_id)
            return self.reply(200, {"code": "0", "data": {"info": {"userId": int(user_id), "nickName": name}}})
        self.reply(404, {"code": "404", "message": "not found"})

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_DELETE(self):
        self.route("DELETE")

    def log_message(self, fmt, *args):
        sys.stderr.write("cloud: " + fmt % args + "\n")


def main():
    cert_dir = sys.argv[1]
    plain = ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("CLOUD_HTTP_PORT", 80))), Handler)
    secure = ThreadingHTTPServer(("127.0.0.1", int(os.environ.get("CLOUD_HTTPS_PORT", 443))), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(cert_dir, "cert.pem"), os.path.join(cert_dir, "key.pem"))
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    threading.Thread(target=secure.serve_forever, daemon=True).start()
    plain.serve_forever()


if __name__ == "__main__":
    main()
