/*
 * Wraps one location record identified by a GUID, reading most attributes on each call from the
 * JSON object that LocationManagerDB holds for that GUID and keeping only title, dates,
 * coordinates, flags, theme GUIDs and section header in fields. Themes, event display strings and
 * the sort date are computed lazily on first use and memoised, and scrubMemory drops the memoised
 * themes, the formatted start and the cache so they are rebuilt later. Distances to the user or
 * another location are stored by the update methods and read back by the getters, with -1 meaning
 * not yet computed. A small per-object cache with absolute expiry times sits beside this state.
 */
package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.NumberHelper;
import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONObject;

public class LocationDB implements Location {

	/**
	 * Returned unchanged by ltype(); nothing in this class assigns it.
	 */
	protected String ltype = "listing";
	
	protected String title = "";
	
	/**
	 * Coordinates are floats here and are widened into a new LL on each getLL call.
	 */
	protected float lat = 0;
	protected float lon = 0;
	/**
	 * Both event dates are ISO date strings, parsed by DateHelper in buildEvent; null or empty on
	 * both means the item is not an event.
	 */
	protected String event_start = null;
	protected String event_end = null;
	/**
	 * Holds only GUIDs; getThemes resolves them to Theme objects in the same order.
	 */
	protected ArrayList<String> theme_guids = new ArrayList<String>();
	
	protected String sectionHeader = null;

	/**
	 * Bit set tested against the DB.FLAG_ constants by isFeatured, isInaccurate and
	 * isIgnoreInNearby.
	 */
	protected int flags = 0;

	private String guid;
	
	private List<Theme> themes;
	
	/**
	 * Null until buildEvent runs; for items that are not events it stays null, so
	 * getEventStartForSort returns null for them.
	 */
	String event_start_sort = null;
	
	/**
	 * Doubles as the memo guard for buildEvent: while non-null, buildEvent returns immediately.
	 */
	private String eventStartFormatted;
	private String eventInfo;
	
	/**
	 * Negative means not computed; has* methods test for a value of zero or more.
	 */
	public double distanceToUser = -1f;
	public double distanceToLocation = -1f;
	
	private boolean isMetric;

	/**
	 * Created together with cache_timeout on the first put; scrubMemory nulls only cache, and the
	 * read path treats either map being null as empty.
	 */
	private Map<String, Object> cache;
	private Map<String, Long> cache_timeout;

	public LocationDB(String guid, LocationManager locationManager) {
		super();
		this.guid = guid;
		// The unit choice is read once here, so later changes on the manager do not affect this
		// object's distance strings.
		this.isMetric = locationManager.isMetric();
	}

	@Override
	public String getTitle() {
		return StringHelper.unnulled(title);
	}

	@Override
	public String getSummary() {
		return getString("summary", "");
	}
	
	/**
	 * Keys backed by fields are answered from them and every other key goes to the JSON object;
	 * _sectionHeader returns the field as is, so it can be null whatever the default.
	 */
	@Override
	public String getString(String key, String defaultValue) {
		if (StringHelper.isSame(key, "guid")) {
			return StringHelper.unnulled(this.guid, defaultValue);
		}
		if (StringHelper.isSame(key, "title")) {
			return StringHelper.unnulled(this.title, defaultValue);
		}
		if (StringHelper.isSame(key, "event_start")) {
			return StringHelper.unnulled(this.event_start, defaultValue);
		}
		if (StringHelper.isSame(key, "event_end")) {
			return StringHelper.unnulled(this.event_end, defaultValue);
		}
		if (StringHelper.isSame(key, "_sectionHeader")) {
			return sectionHeader;
		}
		// getD is fetched from LocationManagerDB by GUID on every call, so a changed guid points
		// reads at a different JSON object.
		return ItemJSON.getString(getD(), key, defaultValue);
	}

	@Override
	public void setString(String name, String value) {
		if (StringHelper.isSame(name, "guid")) {
			this.guid = value;
		} else
		if (StringHelper.isSame(name, "title")) {
			this.title = value;
		} else
		if (StringHelper.isSame(name, "event_start")) {
			this.event_start = value;
		} else
		if (StringHelper.isSame(name, "event_end")) {
			this.event_end = value;
		} else
		if (StringHelper.isSame(name, "_sectionHeader")) {
			sectionHeader = value;
		} else {
			// Unknown names are written into the shared JSON object, so the change is visible to
			// anything else reading that GUID's data.
			ItemJSON.setString(getD(), name, value);
		}
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return ItemJSON.getInt(getD(), key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return ItemJSON.getBoolean(getD(), key, defaultValue);
	}

	@Override
	public JSONObject getD() {
		return LocationManagerDB.instance().getD(guid);
	}

	public void setSectionHeader(String theme_rank_1_title) {
		sectionHeader = theme_rank_1_title;
	}
	
	/**
	 * Items that are not LocationDB are skipped and keep their header; a null list is ignored.
	 */
	public static void clearSectionHeaders(List<? extends AbstractItem> objects) {
		if (objects == null) {
			return;
		}
		for (AbstractItem object : objects) {
			if (object instanceof LocationDB) {
				((LocationDB)object).sectionHeader = null;
			}
		}
	}

	@Override
	public String getGUID() {
		return guid;
	}

	@Override
	public String ltype() {
		return ltype;
	}

	@Override
	public LL getLL() {
		return new LL(lat, lon);
	}

	@Override
	public String getEventStart() {
		return StringHelper.unnulled(event_start);
	}

	@Override
	public String getEventStartForSort() {
		if (event_start_sort == null) {
			buildEvent();
		}
		return event_start_sort;
	}

	@Override
	public String getEventEnd() {
		return StringHelper.unnulled(event_end);
	}

	@Override
	public String getEventDays() {
		return getString("event_days", "");
	}

	@Override
	public boolean isEventOnDay(int isoWeekDay) {
		String event_days = getString("event_days", "");
		if (StringHelper.isEmpty(event_days)) {
			return true;
		}
		// Substring match on the digit, so event_days "135" with isoWeekDay 3 gives true; an empty
		// event_days means the event runs every day.
		return event_days.indexOf(""+isoWeekDay) > -1;
	}

	@Override
	public String getEventTimes() {
		return getString("event_times", "");
	}

	@Override
	public String getNeighbourhood() {
		return getLocality();
	}

	@Override
	public String getNeighbourhoodOrLocality() {
		return getLocality();
	}

	@Override
	public boolean isLType(String ltype) {
		return LocationHelper.isLType(this, ltype);
	}
	
	@Override
	public String getAddressShort() {
		return LocationHelper.getAddressShort(this);
	}

	@Override
	public String getAddressLong(String delimiter) {
		return LocationHelper.getAddressLong(this, delimiter);
	}

	@Override
	public String getAddressLong() {
		return LocationHelper.getAddressLong(this);
	}

	/**
	 * Resolved once and kept until scrubMemory; an entry is whatever the theme manager returns for
	 * that GUID, and the callers below skip null entries.
	 */
	@Override
	public List<Theme> getThemes() {
		if (themes == null) {
			themes = new ArrayList<Theme>();
			for (String guid : theme_guids) {
				themes.add(ThemeManagerDB.instance().getThemeByGUID(guid));
			}
		}
		return themes;
	}

	/**
	 * Picks in priority order: the hint theme (by GUID, non-region), then the first non-region
	 * theme with a supertheme, then the first non-region theme, and finally the first entry even
	 * if it is a region or null.
	 */
	public Theme getHintedTheme() {
		List<Theme> themes = getThemes();
		Theme theme;
		if (themes.isEmpty()) {
			return null;
		}
		for (Theme t : themes) {
			theme = t;
			if (theme == null || theme.isRegion()) {
				continue;
			}
			if (StringHelper.isSame(theme.getGUID(), Theme.getHintThemeGUID())) {
				return theme;
			}
		}
		for (Theme t : themes) {
			theme = t;
			if (theme == null || theme.isRegion()) {
				continue;
			}
			if (theme.hasSupertheme()) {
				return theme;
			}
		}
		for (Theme t : themes) {
			theme = t;
			if (theme == null) {
				continue;
			}
			if (!theme.isRegion()) {
				return theme;
			}
		}
		return themes.get(0);
	}
	
	/**
	 * Same choice as getHintedTheme without the hint-theme step, so the two can return different
	 * themes for the same item.
	 */
	@Override
	public Theme getTheme() {
		List<Theme> themes = getThemes();
		Theme theme;
		if (themes.isEmpty()) {
			return null;
		}
		for (Theme t : themes) {
			theme = t;
			if (theme == null || theme.isRegion()) {
				continue;
			}
			if (theme.hasSupertheme()) {
				return theme;
			}
		}
		for (Theme t : themes) {
			theme = t;
			if (theme != null && !theme.isRegion()) {
				return theme;
			}
		}
		return themes.get(0);
	}

	@Override
	public boolean hasTheme(Theme theme) {
		if (theme == null) {
			return false;
		}
		final String theme_guid = theme.getGUID();

		for(String guid : theme_guids) {
			if (StringHelper.isSame(theme_guid, guid)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getContent() {
		return getString("content", "");
	}

	@Override
	public boolean hasPhotos() {
		return getBoolean("nphotos", false);
	}

	@Override
	public String getEMail() {
		return getString("email", "");
	}

	@Override
	public String getExtendedAddress() {
		return getString("extended_address", "");
	}

	@Override
	public String getLocality() {
		return getString("locality", "");
	}
	
	@Override
	public String getPhone() {
		return getString("phone", "");
	}

	@Override
	public String getPostalCode() {
		return getString("postal_code", "");
	}

	@Override
	public String getRegionState() {
		return getString("region_state", "");
	}

	@Override
	public String getStreetAddress() {
		return getString("street_address", "");
	}

	@Override
	public String getURL() {
		return getString("url", "");
	}

	@Override
	public String getBookingURL() {
		return getString("booking_url", "");
	}

	@Override
	public String getMenuURL() {
		return getString("menu_url", "");
	}

	@Override
	public String getPDFURL() {
		return getString("pdf_url", "");
	}

	@Override
	public boolean isFeatured() {
		return (flags & DB.FLAG_FEATURED) != 0;
	}

	@Override
	public int getSort() {
		return LocationHelper.getSort(this);
	}
	
	@Override
	public boolean isInaccurate() {
		return (flags & DB.FLAG_INACCURATE) != 0;
	}
	
	@Override
	public boolean isEvent() {
		return !StringHelper.isEmpty(getEventStart()) 
		|| !StringHelper.isEmpty(getEventEnd());
	}

	@Override
	public boolean isIgnoreInNearby() {
		return (flags & DB.FLAG_IGNORE_IN_NEARBY) != 0;
	}

	@Override
	public boolean hasUsefulInfo() {
		return StringHelper.isNotEmpty(getSummary());
	}

	@Override
	public String getEventStartFormatted() {
		buildEvent();
		return eventStartFormatted;
	}

	@Override
	public String getEventInfo() {
		buildEvent();
		return eventInfo;
	}
	
	/**
	 * Computes three memoised values: the sort date, a short start label, and an eventInfo range
	 * string built from the raw start and end dates.
	 */
	private void buildEvent() {
		if (eventStartFormatted != null) {
			return;
		}
		if (!isEvent()) {
			eventStartFormatted = "";
			eventInfo = "";
			return;
		}
		boolean t_event_start_today = false;
		String event_start = StringHelper.unnulled(this.event_start);
		
		String event_days = getString("event_days", "");
		// Without event_days the sort key is simply the stored start date; with them it is the
		// next running day on or after the later of start and today.
		if (StringHelper.isEmpty(event_days)) {
			event_start_sort = event_start;
		} else {
			Date today = DateHelper.today();
			Date when = DateHelper.parseIsoDate(event_start);
			if (DateHelper.isDateBeforeDate(when, today)) {
				when = today;
			}
			// advance to the next day within a week on which the event runs
			for (int i = 0; i < 7; i++) {
				if (event_days.indexOf(""+DateHelper.isoWeekDay(when)) > -1) {
					break;
				}
				when = DateHelper.addDays(when, 1);
			}
			event_start_sort = DateHelper.isoFormatDate(when);
		}
		try {
			if (StringHelper.isEmpty(event_start_sort)) {
				t_event_start_today = true;
				eventStartFormatted = Translations.TODAY;
			} else
			if (StringHelper.compareTo(event_start_sort, AbstractDAB.instance.today) > 0) {
				eventStartFormatted = event_start_sort;
			} else {
				t_event_start_today = true;
				eventStartFormatted = Translations.TODAY;
			}
			
			String event_end = getEventEnd();
			Calendar eventStartCalendar = null;
			// eventInfo uses the stored start date, not the adjusted sort date, and a date that
			// fails to parse leaves its calendar null.
			Date eventStartDate = DateHelper.parseIsoDate(getEventStart(), null);
			if (eventStartDate != null) 
			{
				eventStartCalendar = Calendar.getInstance();
				eventStartCalendar.setTime(eventStartDate);
			}
			Calendar eventEndCalendar = null;
			Date eventEndDate = DateHelper.parseIsoDate(event_end, null);
			if (eventEndDate != null) 
			{
				eventEndCalendar = Calendar.getInstance();
				eventEndCalendar.setTime(eventEndDate);
			}
			if (eventStartCalendar != null && eventEndCalendar != null) {
				if (eventStartCalendar.get(Calendar.YEAR) == eventEndCalendar.get(Calendar.YEAR)) {
					if (eventStartCalendar.get(Calendar.MONTH) == eventEndCalendar.get(Calendar.MONTH)) {
						// Same calendar day: one date, or TODAY when the start label is TODAY.
						if (eventStartCalendar.get(Calendar.DATE) == eventEndCalendar.get(Calendar.DATE)) {
							if (t_event_start_today) {
								eventInfo = Translations.TODAY;
							} else {
								eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR);
							}
						} else {
							if (t_event_start_today) {
								eventInfo = Translations.TODAY + " - " + Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR);
							} else {
								// Same month, different days: the month name from months3 (indexed
								// by Calendar.MONTH, 0 to 11), then for start 5 and end 9 "5 - 9,
								// " followed by the year.
								eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE) + " - " + eventEndCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR);
							}
						}
					} else {
						if (t_event_start_today) {
							eventInfo = Translations.TODAY + " - " + Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR);
						} else {
							// Different months in one year: both month names are shown and the
							// year only once, at the end.
							eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE) + " - " + Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR);
						}
					}
				} else {
					if (eventStartCalendar != null) {
						LogHelper.debug(false, this, "eventStartCalendar", "month=", eventStartCalendar.get(Calendar.MONTH), "when=", eventStartDate);
					}
					if (eventEndCalendar != null) {
						LogHelper.debug(false, this, "eventEndCalendar", "month=", eventEndCalendar.get(Calendar.MONTH), "when=", eventEndDate);
					}
					
					if (t_event_start_today) {
						eventInfo = Translations.TODAY + " - " + Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventEndCalendar.get(Calendar.YEAR);
					} else {
						// Different years: both full dates are written out with their own years.
						eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - " + Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventEndCalendar.get(Calendar.YEAR);
					}
				}
			} else {
				// Only one date parsed: an open-ended range ending in " - ", or TODAY for a
				// start-only event labelled today. If neither date parses, eventInfo is not
				// assigned here.
				if (eventStartCalendar != null) {
					if (t_event_start_today) {
						eventInfo = Translations.TODAY;
					} else {
						eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - ";
					}
				} else if (eventEndCalendar != null) {
					eventInfo = Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventEndCalendar.get(Calendar.YEAR) + " - ";
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			LogHelper.error(this, "unexpected exception formatting event: "+this,e);
			eventInfo = "EXCEPTION";
		}
	}

	@Override
	public boolean isFarFuture() {
		return DateHelper.isFarFuture(getEventStart());
	}

	@Override
	public boolean isExpired() {
		return LocationHelper.isExpired(this);
	}

	@Override
	public boolean hasDistanceToUser() {
		return distanceToUser >= 0;
	}

	@Override
	public double getDistanceToUser() {
		return distanceToUser;
	}

	@Override
	public void updateDistanceUser() {
		distanceToUser = LL.computeDistanceBetween(getLL(), LL.getUserLocation());
	}

	@Override
	public boolean hasDistanceToLocation() {
		return distanceToLocation >= 0;
	}

	@Override
	public double getDistanceToLocation() {
		return distanceToLocation;
	}

	@Override
	public void updateDistanceLocation(Location location) {
		distanceToLocation = LL.computeDistanceBetween(getLL(), location.getLL());
	}

	@Override
	public String getDistanceToLocationAsString() {
		final double distanceToLocation = this.distanceToLocation;
		// Zero is treated like the not-computed -1 and yields an empty string.
		if (distanceToLocation <= 0) {
			return "";
		} 
		if (isMetric) {
			return NumberHelper.distanceAsMetric(distanceToLocation);
		} else {
			return NumberHelper.distanceAsImperial(distanceToLocation);
		}
	}

	@Override
	public String getDistanceToUserAsString() {
		final double distanceToUser = this.distanceToUser;
		if (distanceToUser <= 0) {
			return "";
		} 
		if (isMetric) {
			return NumberHelper.distanceAsMetric(distanceToUser);
		} else {
			return NumberHelper.distanceAsImperial(distanceToUser);
		}
	}

	@Override
	public Object getIconBitmap() {
		// An item flagged has_t loads its own icon from a URL built from the destination ID and
		// GUID; otherwise it falls back to the hinted theme's icon, or null when there is none.
		boolean has_t = getBoolean("has_t", false);
		if (has_t) {
			String iurl = "http://d.cityguide.example/t/"+AbstractApp.instance.getDestinationID()+"/"+getGUID();
			LogHelper.debug(true, this, "iurl=", iurl);
			return ImageManager.getImageBitmapForURL(iurl);
		};
		Theme hintTheme = getHintedTheme();
		if (hintTheme != null) {
			return hintTheme.getIconBitmap();
		}
		return null;
	}

	@Override
	public Object getImageBitmap() {
		return null;
	}

	@Override
	public void setFavorite(boolean value) {
		AnnotationManager.instance().setFavorite(this, value);
	}

	@Override
	public boolean isFavorite() {
		return AnnotationManager.instance().isFavorite(this);
	}

	@Override
	public String getContentURL() {
		String curl = null;
		// An item with a forecast value gets a weather page: the configured template with its
		// destinationID and GUID placeholders replaced, or a fixed URL pattern when no template is
		// configured.
		if (!StringHelper.isEmpty(getString("forecast",null))) {
			String weatherURL = AbstractApp.instance.getString("productionWeatherURL", null);
			if (!StringHelper.isEmpty(weatherURL)) {
				weatherURL = weatherURL.replace("{{ destinationID }}", AbstractApp.instance.getDestinationID());
				weatherURL = weatherURL.replace("{{ GUID }}", getGUID());
				curl = weatherURL;
			} else {
				curl = "http://"+AbstractApp.instance.getDestinationID() + ".cityguide.example/weather-"+getGUID()+ "/?color=white";
			}
		}
		
		if (StringHelper.isEmpty(curl)) {
			curl = StringHelper.nulled(getString("content_url", null));
			// Values starting with "l/" are bundle-relative and are turned into a file URL through
			// AbstractDAB's current file.
			if (StringHelper.startsWith(curl, "l/")) {
				curl = "file://" + AbstractDAB.instance.getCurrentFile(curl);
			}
		}
		System.err.println("Location<"+getGUID()+">.getContentURL: returning: "+ curl);

		return curl;
	}

	/**
	 * Tries in order the photos_url attribute, a bundled p.html for this GUID when
	 * producePhotosInBundle is on and the path exists, and finally a remote p.html URL built from
	 * the destination ID and GUID.
	 */
	@Override
	public String getPhotosURL() {
		String purl = null;
		if (StringHelper.isEmpty(purl)) {
			purl = getString("photos_url", null);
		}
		if (StringHelper.isEmpty(purl)) {
			if (AbstractApp.instance.getBoolean("producePhotosInBundle", false)) {
				String path = AbstractDAB.instance.getPath(getGUID(), "p.html");
				if (path != null) {
					purl = "file://" + path;
				}
			}
		}
		if (StringHelper.isEmpty(purl)) {
			String destinationID = AbstractApp.instance.getDestinationID();
			String guid = getGUID();
			purl = "http://"+destinationID+".cityguide.example/exact-"+guid+"/p.html";
		}
		return purl;
	}

	@Override
	public void scrubMemory() {
		// Clearing this makes the next buildEvent call recompute the event strings.
		eventStartFormatted = null;
		if (themes != null) {
			LogHelper.debug(false, this, "scrubMemory", "this=", this);
			// The list is cleared as well as dropped, so a caller still holding the returned list
			// sees it empty.
			themes.clear();
			themes = null;
		}
		cache = null;
	}

	@Override
	public Object cache(String key) {
		if (cache == null || cache_timeout == null) {
			return null;
		}
		Long timeout = cache_timeout.get(key);
		// Expired entries are removed from cache and reported as misses; their timeout entry
		// stays, and a key with no timeout falls through to cache.get.
		if (timeout != null && timeout < (new Date()).getTime()) {
			cache.remove(key);
			return null;
		}
		return cache.get(key);
	}

	@Override
	public void cache(String key, Object data) {
		// Default lifetime is 3600 seconds, one hour.
		cache(key, data, 3600);
	}

	@Override
	public void cache(String key, Object data, long secondsDelta) {
		if (cache == null) {
			cache = new HashMap<String, Object>();
			cache_timeout = new HashMap<String, Long>();
		}
		cache.put(key, data);
		// Stores an absolute deadline in milliseconds: with now at T and 3600 seconds it is T +
		// 3600000.
		cache_timeout.put(key, (new Date()).getTime() + (secondsDelta * 1000));
	}

	/**
	 * Removes repeated headers between neighbours: previous holds the value read before clearing,
	 * so headers A, A, A, B become A, null, null, B.
	 */
	public static void scrubSectionHeader(List<AbstractItem> objects) {
		String previous = null;
		for (AbstractItem object : objects) {
			String current = object.getString("_sectionHeader",null);
			if (StringHelper.isSame(previous, current)) {
				object.setString("_sectionHeader", null);
			}
			previous = current;
		}
	}

	/**
	 * Overwrites every item's header through setString, so LocationDB items set their field and
	 * other item types handle the key in their own setString.
	 */
	public static void forceSectionHeader(List<AbstractItem> objects, String value) {
		for (AbstractItem object : objects) {
			object.setString("_sectionHeader", value);
		}
	}
}
