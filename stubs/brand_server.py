#!/usr/bin/env python3
"""Stand-in for the brand's API server, which cannot be had here.

Answers POST /getDomain with the record of brands.json (beside this file) whose brand and
brand_id are the request's, and 404 for a brand it does not hold.
Start it before the app: python3 stubs/brand_server.py [port]
The port defaults to 8765, the one MyApplication.API_BASE_URL names.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path

BRANDS = Path(__file__).with_name("brands.json")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path.rstrip("/") != "/getDomain":
            return self.reply(404, {"message": "no such endpoint"})
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            return self.reply(400, {"message": "the body is not JSON"})
        for record in json.loads(BRANDS.read_text()):
            if record["brand"] == request.get("brand") and record["brand_id"] == request.get("brand_id"):
                return self.reply(200, {k: v for k, v in record.items() if k not in ("brand", "brand_id")})
        self.reply(404, {"message": "unknown brand: %s" % request.get("brand")})

    def reply(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    HTTPServer(("localhost", port), Handler).serve_forever()
