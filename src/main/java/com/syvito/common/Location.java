/*
 * Interface that extends AbstractItem with address parts, web links, event start, end, days and
 * times, favorites, themes and distances to the user and to another location. It also exposes the
 * backing JSON through getD. A keyed cache can store a value, optionally with a lifetime given in
 * milliseconds.
 */
package com.syvito.common;

import java.util.List;

import org.jsonx.JSONObject;

public interface Location extends AbstractItem {

	public JSONObject getD();
	public String getContent();
	public String getTitle();
	public String getSummary();

	public String getStreetAddress();
	public String getRegionState();
	public String getLocality();
	public String getPostalCode();
	public String getNeighbourhood();
	public String getNeighbourhoodOrLocality();
	public String getAddressLong();
	/**
	 * The overload takes the text placed between address parts.
	 */
	public String getAddressLong(String separator);
	public String getAddressShort();
	public String getExtendedAddress();
	public String getPhone();
	public String getURL();
	public String getPDFURL();
	public String getBookingURL();
	public String getEventInfo();
	public String getPhotosURL();
	public String getContentURL();
	public String getMenuURL();
	public String getEventStart();
	public String getEventEnd();
	public String getEventDays();
	public String getEventTimes();
	public String getEventStartFormatted();
	public String getEMail();
	public String getEventStartForSort();

	public void scrubMemory();
	public boolean isLType(String ltype);
	public String ltype();
	public boolean isFavorite();
	public LL getLL();

	public boolean hasUsefulInfo();

	public boolean isIgnoreInNearby();
	public boolean isFeatured();
	public boolean isInaccurate();
	public boolean isExpired();
	public boolean isFarFuture();
	public boolean hasPhotos();
	public boolean isEvent();
	public boolean isEventOnDay(int daysFuture);

	public boolean hasDistanceToUser();
	public void updateDistanceUser();
	public double getDistanceToUser();
	public String getDistanceToUserAsString();
	
	// Distance to another location
	public boolean hasDistanceToLocation();
	public void updateDistanceLocation(Location item);
	public double getDistanceToLocation();
	public String getDistanceToLocationAsString();
	
	public void cache(String key, Object val);
	/**
	 * Same as cache(key, val), with a lifetime in milliseconds.
	 */
	public void cache(String key, Object val, long milliseconds);
	public Object cache(String key);

	public void setFavorite(boolean isFavorite);
	public int getInt(String key, int defaultVal);

	public String getGUID();
	public Theme getTheme();
	public List<Theme> getThemes();
	public boolean hasTheme(Theme themePick);

	public Object getIconBitmap();

	public int getSort();

}
