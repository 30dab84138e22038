#!/usr/bin/env python3
"""Writes the content server stand-in's floridakeys update (stubs/server/data/...): the shipped data of data/items.sql
and the bundle's getting-here page, one day newer, with a changed location (b000000000000002), a new one
(b000000000000017), a removed one (b000000000000007), a changed theme (d000000000000003), a changed file
(l/welcome/getting-here.html) and app version 7.5.0 (70500). A checksum is the MD5 of the object without it, as in
data/items.sql. Standard library only. Run: python3 stubs/server/make-data.py
"""
import hashlib, json, os, sqlite3, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.join(HERE, "..", "..")
UPDATES = os.path.join(HERE, "data", "floridakeys.updates.appvendor.example", "floridakeys", "D", "0")
API = os.path.join(HERE, "data", "floridakeys.appvendor.example", "api")
PAGE = "l/welcome/getting-here.html"

def checksummed(o):
	o = {k: v for k, v in o.items() if k != "checksum"}
	c = hashlib.md5(json.dumps(o, separators=(",", ":"), ensure_ascii=False).encode()).hexdigest()
	return dict([("guid", o["guid"]), ("checksum", c)] + [(k, v) for k, v in o.items() if k != "guid"])

def write(path, data):
	os.makedirs(os.path.dirname(path), exist_ok=True)
	with open(path, "wb") as f:
		f.write(data)

def main():
	db = sqlite3.connect(":memory:")
	with open(os.path.join(ROOT, "data", "items.sql"), encoding="utf-8") as f:
		db.executescript(f.read())
	locations = {g: json.loads(d) for g, d in db.execute("SELECT guid, d FROM ld_en ORDER BY guid")}
	themes = {g: json.loads(d) for g, d in db.execute("SELECT guid, d FROM lcore_en WHERE itype = 1 ORDER BY guid")}

	grill = locations["b000000000000002"]
	grill["title"] = "Mallory Dock Seafood Grill + Raw Bar"
	grill["summary"] = "Fresh catch, a raw bar and spiny lobster on a deck that faces the sunset at Mallory Square."
	locations["b000000000000002"] = checksummed(grill)
	del locations["b000000000000007"]
	locations["b000000000000017"] = checksummed({"guid": "b000000000000017", "ltype": "listing",
		"title": "Conch Republic Coffee House", "summary": "Cuban coffee, guava pastries and breakfast on a shaded porch in Old Town.",
		"content": "<p>Cafe con leche and pastelitos from 6am.</p><p>Breakfast served all day on the porch.</p>",
		"locality": "Key West", "region_state": "FL", "postal_code": "33040", "country_name": "USA",
		"street_address": "530 Caroline Street", "phone": "305-555-0123", "email": "hello@conchcoffee.example",
		"url": "http://www.conchcoffee.example/", "lat": 24.5595, "lon": -81.8036,
		"themes": ["c000000000000002", "d000000000000003", "a000000000000001"], "keywords": "coffee breakfast cafe cuban"})
	bars = themes["d000000000000003"]
	bars["title"] = bars["otitle"] = "Restaurants, Bars + Cafes"
	themes["d000000000000003"] = checksummed(bars)

	with zipfile.ZipFile(os.path.join(ROOT, "src", "main", "res", "raw", "bundle0")) as z:
		page = z.read("bundle/D/floridakeys/" + PAGE).decode()
	page = page.replace("</body>", "<p><b>By bus</b>: Keys Transit buses run the length of the Keys from Key West to Florida City.</p></body>").encode()

	locationd = {g: o["checksum"] for g, o in sorted(locations.items())}
	themed = {g: o["checksum"] for g, o in sorted(themes.items())}
	filed = {PAGE: hashlib.md5(page).hexdigest()}
	master = hashlib.md5("".join(k + v for d in (locationd, themed, filed) for k, v in sorted(d.items())).encode()).hexdigest()
	checksums = {"created": "2026-12-17T00:00:00", "master_checksum": master,
		"android_code": 70500, "android_available_code": 70500, "android_version": "7.5.0",
		"android_url": "market://details?id=ca.syvito.SyviTo.FloridaKeys2",
		"locationd": locationd, "themed": themed, "filed": filed}

	write(os.path.join(UPDATES, "checksums.json"), json.dumps(checksums, indent=1, sort_keys=True).encode())
	write(os.path.join(UPDATES, PAGE), page)
	write(os.path.join(API, "locations.json"), json.dumps(list(locations.values()), indent=1, ensure_ascii=False).encode())
	write(os.path.join(API, "themes.json"), json.dumps(list(themes.values()), indent=1, ensure_ascii=False).encode())

if __name__ == "__main__":
	main()
