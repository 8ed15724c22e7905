#!/usr/bin/env python3
"""Writes assets/fs_apidx_dll, fp_apidx_dll and fw_apidx_dll from tools/defs/*.json.

Factory.loadDefinitions reads each file and, while GameConfig.encodeData is true (the default),
passes it through Base64Coder.decodeString before Gson: so each file is the standard Base64 of
the UTF-8 JSON text, on one line with no line break (Base64Coder rejects one).
Run from anywhere: python3 tools/encode_defs.py
"""
import base64
import json
import os

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FILES = {"ships.json": "fs_apidx_dll", "projectiles.json": "fp_apidx_dll", "weapons.json": "fw_apidx_dll"}

for src, dst in FILES.items():
    with open(os.path.join(ROOT, "tools", "defs", src), "rb") as f:
        text = f.read()
    json.loads(text)  # fail early on a typo
    with open(os.path.join(ROOT, "assets", dst), "wb") as f:
        f.write(base64.b64encode(text))
    print(dst, len(text), "bytes of JSON")
