/*
 * Presents one JSON record as a Location, reading most fields straight from JSON keys with empty
 * or false defaults and handing address, sort and expiry rules to LocationHelper. Several derived
 * values are built on first use and kept in fields: the resolved theme list, the coordinate pair,
 * and the two event display strings. buildEvent replaces a missing or past event_start with
 * today's value before parsing it, then formats a start-to-end range from the two dates. Distances
 * stay at -1 until an update method computes them, and a per-key cache holds values until their
 * expiry time passes. scrubMemory drops the themes, the event strings and the cache so they are
 * rebuilt on demand.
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

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class LocationJSON extends ItemJSON implements Location {
	
	/**
	 * Null until getThemes first runs, and scrubMemory sets it back to null.
	 */
	private List<Theme> themes;

	/**
	 * Built by getLL from the lat and lon strings or set through setLL. scrubMemory leaves it in
	 * place.
	 */
	private LL ll;

	/**
	 * -1 means not yet computed, so hasDistanceToUser tests for >= 0. Only updateDistanceUser
	 * assigns it.
	 */
	public double distanceToUser = -1;
	/**
	 * Same -1 convention as distanceToUser. Only updateDistanceLocation assigns it.
	 */
	public double distanceToLocation = -1;

	/**
	 * Doubles as buildEvent's done flag: non-null means both event strings are already built.
	 */
	private String eventStartFormatted;
	private String eventInfo;
	
	public LocationJSON(JSONObject d) throws JSONException {
		super(d);
	}

	/**
	 * placeholder location: the given string is used as guid and title, at fixed coordinates
	 */
	public LocationJSON(String guid) {
		super(new JSONObject());
		try {
			d.put("guid", guid);
			d.put("title", guid);
			// Every placeholder gets the same coordinates as strings, which getLL parses on first
			// use.
			d.put("lat", "43.7322");
			d.put("lon", "-79.41587");
		} catch (JSONException e) { }
	}
	
	@Override
	public String ltype() {
		// Records with no ltype key count as "listing".
		return getString("ltype", "listing");
	}

	@Override
	public boolean isLType(String ltype) {
		return LocationHelper.isLType(this, ltype);
	}

	@Override
	public String getAddressShort() {
		return LocationHelper.getAddressShort(this);
	}

	/**
	 * recommended default separator: ", "
	 * 
	 * @param delimiters
	 */
	@Override
	public String getAddressLong(String delimiters) {
		return LocationHelper.getAddressLong(this, delimiters);
	}

	@Override
	public String getAddressLong() {
		return LocationHelper.getAddressLong(this);
	}
	
	@Override
	public String getNeighbourhood() {
		return LocationHelper.getNeighbourhood(this);
	}


	@Override
	public String getNeighbourhoodOrLocality() {
		return LocationHelper.getNeighbourhoodOrLocality(this);
	}

	@Override
	public boolean hasUsefulInfo() {
		return StringHelper.isNotEmpty(getSummary());
	}

	/**
	 * Based on 'themes', as a list
	 */
	@Override
	public List<Theme> getThemes() {
		// Built once. A missing array caches an empty list, so the error prints only on the first
		// call until scrubMemory clears the list.
		if (themes == null) {
			themes = new ArrayList<Theme>();
			JSONArray a = getJSONArray("themes");
			if (a == null) {
				System.err.println("Location["+getTitle()+"].getTheme: themeTitles is null");
			} else {

				for (int i=0; i<a.length(); i++) {
					try {
						String guid = a.getString(i);
						// Each GUID is looked up through the theme manager, and entries that
						// cannot be read as strings are skipped.
						themes.add(ThemeManagerDB.instance().getThemeByGUID(guid));
					} catch (JSONException e) { }
				}
			}
		}

		return themes;
	}

	/**
	 * only one theme
	 */
	@Override
	public Theme getTheme() {

		// take first theme
		List<Theme> list = getThemes();
		// No themes array, or an empty one, gives null here.
		if (list.isEmpty()) {
			return  null;
		}

		return list.get(0);
	}

	@Override
	public boolean hasTheme(Theme theme) {
		// Reads the raw GUID array rather than getThemes, so it neither resolves themes nor fills
		// the themes cache. The theme passed in must be non-null.
		JSONArray a = getJSONArray("themes");
		if (a == null) {
			System.err.println("Location["+getTitle()+"].getTheme: themeTitles is null");
			return false;
		}

		for (int i=0; i<a.length(); i++) {
			try {
				String guid = a.getString(i);
				if (guid.equals(theme.getGUID())) {
					return true;
				}
			} catch (JSONException e) { }
		}


		return false;
	}

	@Override
	public String getContent() {
		return getString("content", "");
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
	public boolean hasPhotos() {
		// A missing nphotos key counts as zero photos.
		return getInt("nphotos", 0) > 0;
	}

	/**
	 * whether or not this place is 'featured'
	 */
	@Override
	public boolean isFeatured() {
		return getBoolean("featured", false);
	}

	/**
	 * whether or not this place is flagged 'inaccurate'
	 */
	@Override
	public boolean isInaccurate() {
		return getBoolean("inaccurate", false);
	}

	@Override
	public int getSort() {
		return LocationHelper.getSort(this);
	}

	/**
	 * the earliest the event is going to happen 
	 * 
	 *        start		end
	 *        				it is an event - starts here in the future
	 *        
	 *        start			end
	 *         (start is today)
	 *        
	 *        				
	 *        start		end
	 *        (ends today)  it is an event
	 *        
	 *        				
	 *        				start	end
	 *        ends already	(ignore it in 'events' list)
	 * 
	 *        
	 */
	@Override
	public String getEventStart() {
		return getString("event_start","");
	}

	@Override
	public String getEventEnd() {
		return getString("event_end","");
	}

	@Override
	public boolean isEvent() {
		// Either date being non-empty is enough to count as an event.
		return StringHelper.isEmpty(getEventStart())==false
				|| StringHelper.isEmpty(getEventEnd())==false;
	}

	@Override
	public boolean isIgnoreInNearby() {
		return getBoolean("ignore_in_nearby", false);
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
	public boolean isEventOnDay(int day) {
		// An empty event_days value means the event runs on every day.
		String days = getString("event_days", "");
		if (StringHelper.isEmpty(days)) {
			return true;
		}

		// Plain substring search for the day's digits. For example, day 3 against "1,3,5" is found
		// at index 2 and returns true.
		if (days.indexOf(day+"") > -1) {
			return true;
		}
		return false;
	}

	@Override
	public String getEventDays() {
		return getString("event_days", "");
	}

	@Override
	public String getEventTimes() {
		return getString("event_times", "");
	}

	/**
	 * start in the future -or- "Today"
	 */
	@Override
	public String getEventStartFormatted() 		{ 
		buildEvent();
		return eventStartFormatted;
	}

	@Override
	public String getEventStartForSort() {
		// Returns whatever event_start holds. After buildEvent has run, a missing or past start
		// has been replaced by today's value.
		return getEventStart();
	}

	/**
	 * start and maybe end in simplest formatting possible
	 */
	@Override
	public String getEventInfo() {

		buildEvent();
		return eventInfo;
	}

	/**
	 * build the local values of receiver if null
	 */
	private void buildEvent() {

		if (eventStartFormatted != null) {
			return;
		}

		// Non-events get empty strings, which also marks the work as done.
		if (isEvent() == false) {
			this.eventStartFormatted = "";
			this.eventInfo = "";
			return;
		}

		/**
		 * build startDate and endDate
		 */
		boolean startsToday = false;
		String eventStart = getEventStart();

		// A missing start is treated as starting today.
		if (StringHelper.isEmpty(eventStart)) {
			setString("event_start", AbstractDAB.instance.today);
			startsToday = true;
			this.eventStartFormatted = Translations.TODAY;
		} else if (StringHelper.compareTo(eventStart, AbstractDAB.instance.today) > 0){
			this.eventStartFormatted = eventStart;
		} else {
			// today or previously
			setString("event_start", AbstractDAB.instance.today);
			startsToday = true;
			this.eventStartFormatted = Translations.TODAY;
		}

		// go
		try {

			/**
			 * it is an event... create
			 */
			Date startDate = DateHelper.parseIsoDate(getEventStart(), null);

			/**
			 * no end date required
			 */
			Calendar eventStartCalendar = null;
			if (startDate != null) {
				eventStartCalendar  = Calendar.getInstance();
				eventStartCalendar.setTime(startDate);
			}

			/**
			 * lots of end dates will be null; i.e. "open-ended"
			 */
			Calendar eventEndCalendar = null;
			// An empty or unparsable end gives null, and the event is treated as open-ended.
			Date endDate = DateHelper.parseIsoDate(getEventEnd(), null);
			if (endDate != null) {
				eventEndCalendar = Calendar.getInstance();
				eventEndCalendar.setTime(endDate);
			}

			/**
			 * build names
			 */
			if (eventStartCalendar != null && eventEndCalendar != null) {

				/**
				 * all same year
				 */
				if (eventStartCalendar.get(Calendar.YEAR) == eventEndCalendar.get(Calendar.YEAR)) {

					// same month ?
					if (eventStartCalendar.get(Calendar.MONTH) == eventEndCalendar.get(Calendar.MONTH)) {

						// same day ?
						if (eventStartCalendar.get(Calendar.DATE) == eventEndCalendar.get(Calendar.DATE)) {

							// Same day: TODAY, or "Mon D, YYYY" with months3 indexed by the
							// zero-based Calendar.MONTH.
							if (startsToday) {
								this.eventInfo = Translations.TODAY;
							} else {
								this.eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR);
							}
						} else {

							// same month, but different day
							if (startsToday) {
								// For example, a start of today and an end on the 20th of the same
								// month gives "TODAY - Mon 20, YYYY".
								this.eventInfo = Translations.TODAY + " - " 
										+ Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) 
										+ ", " + eventStartCalendar.get(Calendar.YEAR);
							} else {
								// Month and year are written once, for example "Mon 5 - 9, YYYY".
								this.eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE)
										+ " - " + eventEndCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR);
							}
						}

					} else {

						// same year, different month
						if (startsToday) {
							// The month comes from the end date because it differs from today's
							// month.
							this.eventInfo = Translations.TODAY + " - " 
									+ Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) 
									+ ", " + eventStartCalendar.get(Calendar.YEAR);
						}else {
							// Both months are shown but the shared year only once, for example
							// "Mon 5 - Mon 9, YYYY".
							this.eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE)
									+ " - " + Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR);
						}
					}
				} else {

					// different years
					if (eventStartCalendar != null) {
						LogHelper.debug(false, this, "eventStartCalendar", "month=", eventStartCalendar.get(Calendar.MONTH), "when=", startDate);
					}
					if (eventEndCalendar != null) {
						LogHelper.debug(false, this, "eventEndCalendar", "month=", eventEndCalendar.get(Calendar.MONTH), "when=", endDate);
					}

					// The years differ, so the end's own year is written.
					if (startsToday) {
						this.eventInfo = Translations.TODAY + " - " +
								Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventEndCalendar.get(Calendar.YEAR);

					} else {
						// Both dates are written in full, each with its own year.
						this.eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - " +
								Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventEndCalendar.get(Calendar.YEAR);
					}
				}
			} else if (eventStartCalendar != null) { // no endDate

				if (startsToday) {
					eventInfo = Translations.TODAY;
				} else {
					// Open-ended events end with a trailing " - ".
					this.eventInfo = Translations.months3[eventStartCalendar.get(Calendar.MONTH)] + " " + eventStartCalendar.get(Calendar.DATE) + ", " + eventStartCalendar.get(Calendar.YEAR) + " - ";
				}
			} else if (eventEndCalendar != null) { // no startDate
				// event_start was set above in every case, so this branch is reached only when the
				// start string does not parse.
				this.eventInfo = Translations.months3[eventEndCalendar.get(Calendar.MONTH)] + " " + eventEndCalendar.get(Calendar.DATE) + ", " + eventEndCalendar.get(Calendar.YEAR) + " - ";
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// eventStartFormatted is already set, so later calls return this marker without
			// retrying the formatting.
			LogHelper.error(this, "unexpected exception formatting event: " + this, e);
			eventInfo = "EXCEPTION";
		}
	}

	//////////////////////////
	// localization and meta-data
	///////////////////////

	@Override
	public LL getLL() {
		if (ll == null) {
			// Missing keys are passed to LL as empty strings.
			ll = new LL(getString("lat", ""), getString("lon", ""));
		}

		return ll;
	}

	public void setLL(LL ll) {
		this.ll = ll;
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
		// Uses the user location as it is at the moment of the call. The stored value stays
		// unchanged until this method runs again.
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
	public void updateDistanceLocation(Location l) 	{ 
		LogHelper.debug(this, "           THIS LL= lat =" + getLL().latitude + "  lon " + getLL().longitude); 
		LogHelper.debug(this, "          OTHER LL= lat =" + l.getLL().latitude + "  lon " + l.getLL().longitude); 
		// The debug lines above call getLL several times, but after the first call it returns the
		// same cached pair.
		distanceToLocation =   LL.computeDistanceBetween(getLL(), l.getLL());
	}

	@Override
	public String getDistanceToLocationAsString() {
		return NumberHelper.distanceAsImperial(distanceToLocation);
	}

	@Override
	public String getDistanceToUserAsString() {
		// The stored value is formatted even when it is still -1 (not computed).
		return NumberHelper.distanceAsImperial(distanceToUser);
	}

	//////////////////////
	// UI and Panels
	//////////////////////

	/**
	 * first try to get 't.JPEG' from individual package;
	 * next try from collection folder
	 * then go generic
	 */
	@Override
	public Object getIconBitmap() {

		/**
		 * individual JPG 
		 */
		Object bitmap = AbstractDAB.instance.loadImage(getGUID(), "t.jpg");
		if (bitmap != null) {
			return bitmap;
		}

		/**
		 * small (but high quality) PNG )
		 */
		bitmap = AbstractDAB.instance.loadImage(getGUID(), "t.png");
		if (bitmap != null) {
			return bitmap;
		}

		// Only the first theme is tried, first as t.jpg and then as thumb.png.
		Theme theme = getTheme();
		if (theme != null) {

			/**
			 * for listings, a JPEG is NOT mandatory - use the theme!
			 */
			bitmap = AbstractDAB.instance.loadImage(theme.getGUID(), "t.jpg");
			if (bitmap != null) {
				return bitmap;
			}

			/**
			 * if theme does not have them
			 */
			bitmap = AbstractDAB.instance.loadImage(theme.getGUID(), "thumb.png");
			if (bitmap != null) {
				return bitmap;
			}
		}

		/**
		 * generic - same for all
		 */
		bitmap = super.getIconBitmap();
		if (bitmap != null) {
			return bitmap;
		}

		return null;
	}

	//////////////////////////
	//	annotations
	//////////////////////////

	@Override
	public void setFavorite(boolean fave) 	{ 
		// Favorite state is kept by AnnotationManager and not in this record's JSON.
		AnnotationManager.instance().setFavorite(this, fave);
	}

	@Override
	public boolean isFavorite() 			{ 
		return AnnotationManager.instance().isFavorite(this);
	}

	////////////////////////
	// Online Content
	//////////////////////


	@Override
	public String getContentURL() {

		// A non-empty forecast key switches the content to a weather page.
		String forecast = getString("forecast", null);

		String contentURL = null;
		if (StringHelper.isEmpty(forecast) == false) {

			String templateURL = AbstractApp.instance.getString("productionWeatherURL", null);
			if (StringHelper.isEmpty(templateURL) == false) {
				contentURL = templateURL;
				// Placeholders are replaced as literal text, including the spaces inside the
				// braces.
				contentURL = contentURL.replace("{{ destinationID }}", AbstractApp.instance.getDestinationID());
				contentURL = contentURL.replace("{{ GUID }}", getGUID());
			} else {
				// With no configured template, the URL is built from the destination ID and the
				// GUID.
				contentURL = "http://" + AbstractApp.instance.getDestinationID() + ".discoveranywheremobile.com" + 
						"/weather-" + getGUID() +"/?color=white";
			}
		}

		if (StringHelper.isEmpty(contentURL)) {
			// Used when there is no forecast or the built URL is empty.
			contentURL = StringHelper.nulled(getString("content_url", null));
		}

		System.err.println("Location<"+getGUID()+">.getContentURL: returning: "+contentURL);
		return contentURL;
	}

	/**
	 * photos are always 'p.html'
	 */
	@Override
	public String getPhotosURL() {

		/**
		 * ideal case (remote server)
		 */
		String photosURL = null;
		if (StringHelper.isEmpty(photosURL)) {
			// photosURL starts as null, so the record's own photos_url is always tried first.
			photosURL = getString("photos_url", null);
		}

		/**
		 * if not found yet - and using bundle - try there
		 */
		if (StringHelper.isEmpty(photosURL) && AbstractApp.instance.getBoolean("producePhotosInBundle", false)) {
			// Only tried when producePhotosInBundle is set. A null path means no bundled page, so
			// the next step applies.
			String path = AbstractDAB.instance.getPath(getGUID(), "p.html");

			if (path != null) {
				photosURL = "file://" + path;
			}
		}

		/**
		 * if still not found, use the remote default
		 */
		if (StringHelper.isEmpty(photosURL)) {
			// Last resort, built from the destination ID and the GUID.
			photosURL = "http://" + AbstractApp.instance.getDestinationID() + ".discoveranywheremobile.com" + 
					"/exact-" + getGUID()+"/p.html";
		}

		return photosURL;
	}

	/**
	 * flush/trim receiver from memory
	 * 
	 * careful that non-serialized data does not get attached to receiver/JSON
	 */
	@Override
	public void scrubMemory() {
		// Clearing this makes the next event getter run buildEvent again. ll, the distances and
		// cache_timeout are kept.
		eventStartFormatted = null;

		if (themes != null) {
			LogHelper.debug(false, this, "scrubMemory", "this=", this);
			themes.clear();
			themes = null;
		}

		// With cache null, cache(key) returns null until a later store creates both maps again.
		cache = null;
	}

	/**
	 * Cached values by key. A key stored through cache(key, data, seconds) always has an entry in
	 * cache_timeout.
	 */
	private Map<String,Object> cache;
	/**
	 * Expiry time per key, in epoch milliseconds.
	 */
	private Map<String, Long> cache_timeout;

	@Override
	public Object cache(String key) {

		/**
		 * none
		 */
		if (cache == null || cache_timeout == null) {
			return null;
		}

		/**
		 * old
		 */
		Long timeout = cache_timeout.get(key);
		// An expired value is removed from cache but its timeout stays. A key with no timeout
		// entry never expires.
		if (timeout != null && timeout < new Date().getTime()) {
			cache.remove(key);
			return null;
		}

		/**
		 * return 
		 */
		return cache.get(key);
	}

	@Override
	public void cache(String key, Object data) {
		// The default lifetime is 60 * 60 = 3600 seconds, or one hour.
		cache(key, data, 60 * 60);
	}

	@Override
	public void cache(String key, Object data, long seconds) {
		if (cache == null) {
			cache = new HashMap<String, Object>();
			cache_timeout = new HashMap<String, Long>();
		}
		cache.put(key, data);
		// Seconds become milliseconds from now: 3600 gives 3,600,000 ms. Storing the same key
		// again replaces both the value and the expiry.
		cache_timeout.put(key, new Date().getTime() + (seconds * 1000));
	}

	public void setSectionHeader(String header) {
		// The header is written into the record's JSON under a key with a leading underscore.
		setString("_sectionHeader", header);
	}
}
