#!/usr/bin/env python3
"""Builds src/main/res/raw/bundle0, the zip DAB.unpackZip extracts into <root>/<versionCode>/.

Entries sit under bundle/D/floridakeys/:
  checksums.json   theme and location checksums taken from data/items.sql (they must equal lcore_en.checksum)
  l/media/...      the pictures the FK screens load: plain placeholders, one solid shape on a solid ground each,
                   with the button's word
  l/welcome/...    the pages the WelcomeTab / HTMLTab entries of res/raw/app.json open
Needs Pillow and the DejaVu fonts (Debian: python3-pil, fonts-dejavu-core). Run: /usr/bin/python3 data/make-bundle.py
"""
import colorsys, hashlib, io, json, os, sqlite3, zipfile

from PIL import Image, ImageDraw, ImageFont

FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "..", "src", "main", "res", "raw", "bundle0")
BASE = "bundle/D/floridakeys/"
DATE = (2026, 12, 16, 0, 0, 0)

# ---------------------------------------------------------------- pictures

# Home buttons (ActivityFKHome._configureUI), region picker (ActivityFKRegions._configureUI),
# detail icons (ActivityFKDetail configure_icon_*). Names as the code loads them from l/media/.
MEDIA = ["stay.jpg", "dive-snorkel.jpg", "fish.jpg", "eat-drink.jpg", "arts-culture.jpg", "driving-tours.jpg",
	"which-key-is-for-me.jpg", "webcams.jpg", "360-video.jpg", "lets-get-social.jpg", "news.jpg", "events.jpg",
	"green-travel.jpg", "hang-like-a-local.jpg", "weather.jpg", "getting-here.jpg",
	"whats-nearby.png", "coupons.png", "favorites.png", "feedback.png",
	"eco-experience.jpg", "lobster-season.jpg",
	"where-in-the-keys.jpg", "key-west.jpg", "lower-keys.jpg", "marathon.jpg", "islamorada.jpg", "key-largo.jpg",
	"action_photos.png", "action_trip.png", "action_email.png", "action_phone.png", "action_web.png"]

# The word each picture carries: the button's title, as the screen names it.
WORDS = {"where-in-the-keys.jpg": "Where in the Keys?", "lower-keys.jpg": "The Lower Keys", "360-video.jpg": "360\u00b0 Video",
	"which-key-is-for-me.jpg": "Which Key is for me?", "lets-get-social.jpg": "Let's Get Social", "eat-drink.jpg": "Eat + Drink",
	"dive-snorkel.jpg": "Dive + Snorkel", "arts-culture.jpg": "Arts + Culture", "whats-nearby.png": "What's Nearby",
	"favorites.png": "My Favorites", "feedback.png": "Send us feedback", "eco-experience.jpg": "Eco-Experience Trail",
	"lobster-season.jpg": "Keys Lobster Season", "action_email.png": "Mail", "hang-like-a-local.jpg": "Hang Like a Local"}

def word(name):
	return WORDS.get(name) or name.rsplit(".", 1)[0].replace("action_", "").replace("-", " ").title()

def picture(i, name):
	"""One solid shape on a solid ground, with the button's word; hues spread with the golden ratio so
	neighbours differ; dark ground, light shape, white word."""
	h = (i * 0.618034) % 1.0
	bg = tuple(int(255 * c) for c in colorsys.hsv_to_rgb(h, 0.85, 0.45))
	fg = tuple(int(255 * c) for c in colorsys.hsv_to_rgb(h, 0.25, 1.0))
	small = name.startswith("action_")
	w, hgt = (96, 96) if small else (320, 160)
	im = Image.new("RGB", (w, hgt), bg)
	d = ImageDraw.Draw(im)
	if small:
		d.ellipse((28, 12, 68, 52), fill=fg)
	else:
		d.rectangle((w // 2 - 40, 16, w // 2 + 40, 80), fill=fg)
	font = ImageFont.truetype(FONT, 16 if small else 26)
	d.text((w // 2, hgt - (22 if small else 40)), word(name), fill=(255, 255, 255), font=font, anchor="mm")
	out = io.BytesIO()
	im.save(out, "JPEG" if name.endswith(".jpg") else "PNG", quality=85)
	return out.getvalue()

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
