#!/usr/bin/env python3
"""Builds src/main/res/raw/bundle0, the zip DAB.unpackZip extracts into <root>/<versionCode>/.

Entries sit under bundle/D/floridakeys/:
  checksums.json   theme and location checksums taken from data/items.sql (they must equal lcore_en.checksum)
  l/media/...      the pictures the FK screens load: plain placeholders, one solid shape on a solid ground each
  l/welcome/...    the pages the WelcomeTab / HTMLTab entries of res/raw/app.json open
Standard library only (zlib, struct, hashlib, sqlite3, zipfile). Run: python3 data/make-bundle.py
"""
import colorsys, hashlib, json, os, sqlite3, struct, zipfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "src", "main", "res", "raw", "bundle0")
BASE = "bundle/D/floridakeys/"
DATE = (2026, 12, 16, 0, 0, 0)

# ---------------------------------------------------------------- pictures

def png(w, h, bg, fg, shape):
	"""RGB PNG: ground bg, and fg inside shape(x, y)."""
	rows = b"".join(b"\0" + b"".join(bytes(fg if shape(x, y) else bg) for x in range(w)) for y in range(h))
	def chunk(kind, data):
		return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))

def jpeg(w, h, bg, fg, shape):
	"""Baseline JPEG, 4:4:4, quantizer 1. Width and height are multiples of 8 and shape(bx, by) picks whole
	8x8 blocks, so every block is one colour and carries only its DC coefficient (all AC are zero: EOB)."""
	def ycc(c):
		r, g, b = c
		return (0.299 * r + 0.587 * g + 0.114 * b,
			128 - 0.168736 * r - 0.331264 * g + 0.5 * b,
			128 + 0.5 * r - 0.418688 * g - 0.081312 * b)
	def seg(marker, data):
		return struct.pack(">HH", marker, len(data) + 2) + data
	out = b"\xff\xd8" + seg(0xffe0, b"JFIF\0\x01\x01\0\0\x01\0\x01\0\0")
	out += seg(0xffdb, b"\0" + b"\x01" * 64)
	out += seg(0xffc0, struct.pack(">BHHB", 8, h, w, 3) + b"\x01\x11\0\x02\x11\0\x03\x11\0")
	# DC table: categories 0..11, each a 4-bit code equal to the category; AC table: EOB only, code "0".
	out += seg(0xffc4, b"\x00" + bytes([0, 0, 0, 12] + [0] * 12) + bytes(range(12)))
	out += seg(0xffc4, b"\x10" + bytes([1] + [0] * 15) + b"\0")
	out += seg(0xffda, b"\x03\x01\x00\x02\x00\x03\x00\x00\x3f\x00")
	bits = []
	pred = [0, 0, 0]
	cols = {True: ycc(fg), False: ycc(bg)}
	for by in range(h // 8):
		for bx in range(w // 8):
			col = cols[bool(shape(bx, by))]
			for i in range(3):
				dc = int(round(8 * (col[i] - 128)))
				diff, pred[i] = dc - pred[i], dc
				size = abs(diff).bit_length()
				bits.append(format(size, "04b"))
				if size:
					bits.append(format(diff if diff > 0 else diff + (1 << size) - 1, "0%db" % size))
				bits.append("0")
	s = "".join(bits)
	s += "1" * (-len(s) % 8)
	data = bytes(int(s[i:i + 8], 2) for i in range(0, len(s), 8)).replace(b"\xff", b"\xff\x00")
	return out + data + b"\xff\xd9"

# Home buttons (ActivityFKHome._configureUI), region picker (ActivityFKRegions._configureUI),
# detail icons (ActivityFKDetail configure_icon_*). Names as the code loads them from l/media/.
MEDIA = ["stay.jpg", "dive-snorkel.jpg", "fish.jpg", "eat-drink.jpg", "arts-culture.jpg", "driving-tours.jpg",
	"which-key-is-for-me.jpg", "webcams.jpg", "360-video.jpg", "lets-get-social.jpg", "news.jpg", "events.jpg",
	"green-travel.jpg", "hang-like-a-local.jpg", "weather.jpg", "getting-here.jpg",
	"whats-nearby.png", "coupons.png", "favorites.png", "feedback.png",
	"eco-experience.jpg", "lobster-season.jpg",
	"where-in-the-keys.jpg", "key-west.jpg", "lower-keys.jpg", "marathon.jpg", "islamorada.jpg", "key-largo.jpg",
	"action_photos.png", "action_trip.png", "action_email.png", "action_phone.png", "action_web.png"]

def picture(i, name):
	# hues spread with the golden ratio so neighbours differ; dark ground, light shape
	h = (i * 0.618034) % 1.0
	bg = tuple(int(255 * c) for c in colorsys.hsv_to_rgb(h, 0.85, 0.45))
	fg = tuple(int(255 * c) for c in colorsys.hsv_to_rgb(h, 0.25, 1.0))
	if name.endswith(".jpg"):
		return jpeg(64, 48, bg, fg, lambda bx, by: 2 <= bx <= 5 and 1 <= by <= 4)        # centred block
	size = 32 if name.startswith("action_") else 48
	r = size * 0.3
	return png(size, size, bg, fg, lambda x, y: (x + 0.5 - size / 2) ** 2 + (y + 0.5 - size / 2) ** 2 <= r * r)  # disc

# ---------------------------------------------------------------- pages

STYLE = "<style>body{font-family:sans-serif;background:#0b3d59;color:#fff;margin:12px}a{color:#ffd66b}</style>"
def page(title, body):
	return ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
		"<title>%s</title>%s</head><body><h1>%s</h1>%s</body></html>\n" % (title, STYLE, title, body))

HOST = "http://floridakeys.cityguide.example"
PAGES = {
	"which-key.html": page("Which Key is for me?",
		"<p><b>Key West</b>: Old Town streets, sunset at Mallory Square, museums and nightlife.</p>"
		"<p><b>The Lower Keys</b>: quiet islands, Key deer, Bahia Honda beaches and Looe Key Reef.</p>"
		"<p><b>Marathon</b>: the Seven Mile Bridge, family beaches and flats fishing.</p>"
		"<p><b>Islamorada</b>: the sport fishing capital, galleries and bayside sunsets.</p>"
		"<p><b>Key Largo</b>: the first undersea park, reef diving and wreck diving.</p>"),
	"webcams.html": page("Webcams",
		"<p>Live views of beaches, harbors and the Overseas Highway.</p>"
		"<p><a href='%s/webcams/'>Open the webcams</a></p>" % HOST),
	"360-video.html": page("360&deg; Video",
		"<p>Look all around a reef, a sandbar and a sunset sail.</p>"
		"<p><a href='%s/video/360/'>Watch the 360&deg; videos</a></p>" % HOST),
	"weather.html": page("Weather",
		"<p>Warm all year: winter days around 75&deg;F, summer days around 89&deg;F. Hurricane season runs June to November.</p>"
		"<p><a href='%s/weather/?color=white'>Today's forecast</a></p>" % HOST),
	"getting-here.html": page("Getting Here",
		"<p><b>By car</b>: US 1, the Overseas Highway, runs 113 miles from Florida City to Key West.</p>"
		"<p><b>By air</b>: fly to Key West or Marathon, or to Miami and drive down.</p>"
		"<p><b>By sea</b>: ferries run to Key West; marinas in every Key welcome visiting boats.</p>"),
}

# ---------------------------------------------------------------- checksums

def checksums():
	db = sqlite3.connect(":memory:")
	with open(os.path.join(HERE, "items.sql"), encoding="utf-8") as f:
		db.executescript(f.read())
	section = lambda itype: dict(db.execute("SELECT guid, checksum FROM lcore_en WHERE itype = ? ORDER BY guid", (itype,)))
	locationd, themed = section(0), section(1)
	master = hashlib.md5("".join(k + v for d in (locationd, themed) for k, v in sorted(d.items())).encode()).hexdigest()
	return {"created": "2026-12-16T00:00:00", "master_checksum": master,
		"android_code": 70401, "android_version": "7.4.1",
		"android_url": "market://details?id=ca.syvito.SyviTo.FloridaKeys2",
		"locationd": locationd, "themed": themed, "filed": {}}

# ---------------------------------------------------------------- zip

def main():
	entries = [("checksums.json", json.dumps(checksums(), indent=1, sort_keys=True).encode())]
	entries += [("l/media/" + name, picture(i, name)) for i, name in enumerate(MEDIA)]
	entries += [("l/welcome/" + name, text.encode()) for name, text in sorted(PAGES.items())]
	with zipfile.ZipFile(OUT, "w") as z:
		for name, data in entries:
			info = zipfile.ZipInfo(BASE + name, DATE)
			info.compress_type = zipfile.ZIP_STORED if name.endswith((".png", ".jpg")) else zipfile.ZIP_DEFLATED
			info.external_attr = 0o644 << 16
			z.writestr(info, data)
	print("wrote", os.path.normpath(OUT), os.path.getsize(OUT), "bytes,", len(entries), "entries")

if __name__ == "__main__":
	main()
