/*
 * Static helpers for Location objects: they build address strings, match a text filter, check
 * expiry and date ranges, pick a theme and sort lists. Each sort method skips null or empty lists
 * and passes one of the nested comparators to Collections.sort. Several of them choose the
 * comparator from whether the first item is an event and from LL.hasUserLL(). Each comparator
 * falls back to a case-insensitive title comparison when its earlier keys tie. isInDateRange keeps
 * the last date string and its ISO weekday in static fields, guarded by the class lock.
 */
package com.syvito.common;

import com.syvito.helper.DateHelper;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LocationHelper
{
	public static boolean isLType(Location location, String ltype)
	{
		return StringHelper.isSame(ltype, location.ltype());
	}

	public static String getAddressShort(Location location)
	{
		// Passes locality and region_state with a null default, so a missing field reaches
		// StringHelper.join as null; that join decides whether nulls are dropped or printed.
		return StringHelper.join(new String[] {
				location.getString("locality", null),
				location.getString("region_state", null),
		}, ", ");
	}

	public static String getAddressLong(Location location, String separator)
	{
		// Fields run from the most specific part of the address to the country, with the postal
		// code last.
		return StringHelper.join(new String[] {
				location.getString("extended_address", null),
				location.getString("street_address", null),
				location.getString("locality", null),
				location.getString("region_state", null),
				location.getString("country_name", null),
				location.getString("postal_code", null),
		}, separator);
	}

	public static String getAddressLong(Location location)
	{
		return getAddressLong(location, ", ");
	}

	public static String getNeighbourhood(Location location)
	{
		return location.getString("neighbourhood", "");
	}

	public static String getNeighbourhoodOrLocality(Location location)
	{
		// The empty default means a missing neighbourhood key falls through to the locality, which
		// also defaults to empty rather than null.
		String neighbourhood = location.getString("neighbourhood", "");
		if (StringHelper.isNotEmpty(neighbourhood))
		{
			return neighbourhood;
		}

		return location.getString("locality", "");
	}
	
	public static int getSort(Location location)
	{
		int sort = location.getInt("sort", 0);
		// A negative sort value is mapped to Integer.MAX_VALUE, so for example -1 becomes
		// 2147483647 and ranks after every non-negative value in an ascending order.
		if (sort < 0)
		{
			return Integer.MAX_VALUE;
		}
		
		return sort;
	}
	
	/**
	 * Only the item fields are lowercased, not the filter, so the caller must pass it in
	 * lowercase: "park" matches a title "Central Park", but "Park" does not. An empty filter
	 * matches every item because indexOf("") is 0, and a null filter makes indexOf throw.
	 */
	public static boolean isMatch(Location location, String filter)
	{
		String itemTitle = StringHelper.unnulled(location.getTitle());
		if (itemTitle.toLowerCase().indexOf(filter) > -1)
		{
			return true;
		}
		
		String itemSummary = StringHelper.unnulled(location.getSummary());
		if (itemSummary.toLowerCase().indexOf(filter) > -1)
		{
			return true;
		}
		
		String itemLocality = StringHelper.unnulled(location.getLocality());
		if (itemLocality.toLowerCase().indexOf(filter) > -1)
		{
			return true;
		}
		
		return false;
	}

	public static boolean isExpired(Location location)
	{
		String dateEnd = location.getEventEnd();
		// No end date means the location never expires.
		if (StringHelper.isEmpty(dateEnd))
		{
			return false;
		}
		
		String dateToday = DateHelper.isoFormatDate(new Date());
		// Compares the date strings character by character, so this is only correct if getEventEnd
		// uses the same format as isoFormatDate. An end equal to today gives 0 and is not expired.
		if (dateEnd.compareTo(dateToday) < 0)
		{
			return true;
		}
		
		return false;
	}

	public static Theme majorTheme(Location location)
	{
		// Scans the themes in list order and skips null and region themes both times; a null
		// themes list would throw.
		List<Theme> themes = location.getThemes();
		for (Theme theme : themes)
		{
			if (theme == null)
			{
				continue;
			}
			else if (theme.isRegion())
			{
				continue;
			}
			
			// The first pass prefers the earliest theme that has subthemes.
			if (theme.hasSubthemes())
			{
				return theme;
			}
		}
		
		// The second pass runs only when no theme had subthemes, and returns the first usable
		// theme, or null when there is none.
		for (Theme theme : themes)
		{
			if (theme == null)
			{
				continue;
			}
			else if (theme.isRegion())
			{
				continue;
			}
			
			return theme;
		}
		
		return null;
	}
	
	public static class StartComparator implements Comparator
	{
        public int compare(Object a, Object b)
        {
        	Location locationA = (Location)a;
        	Location locationB = (Location)b;

        	// Orders by the event start string for sorting, and ties go to the title.
        	int order = StringHelper.compareTo(locationA.getEventStartForSort(), locationB.getEventStartForSort());
        	if (order != 0)
    		{
        		return order;
    		}

        	return StringHelper.compareToIgnoreCase(locationA.getTitle(), locationB.getTitle());
        }

        /**
         * Every StartComparator compares the same way, so any two instances are equal.
         */
        public boolean equals(Object obj)
        {
    		if (!(obj instanceof StartComparator))
    		{
    			return false;
    		}

    		return true;
        }
	}

	//featured locations first, then by distance
	public static class FeaturedDistanceComparator implements Comparator
	{
        public int compare(Object a, Object b)
        {
        	Location locationA = (Location)a;
        	Location locationB = (Location)b;
        	
        	//check if featured
        	int featuredA = locationA.isFeatured() ? 1 : 0;
        	int featuredB = locationB.isFeatured() ? 1 : 0;
        	// A featured item gets 1, so a featured A against a plain B gives 0 - 1 = -1 and A
        	// sorts first. Two items with the same flag give 0 and fall through to distance.
        	int order = (featuredB - featuredA);
    		if (order != 0)
    		{
    			// Logs each time the featured flag decides the order, which can be many times
    			// during one sort.
    			LogHelper.debug(true, this, "JUL16: FEATURE ORDER");
    			return order;
    		}

        	//check distance
        	order = Double.compare(locationA.getDistanceToUser(), locationB.getDistanceToUser());
    		if (order != 0)
    		{
    			return order;
    		}

        	return StringHelper.compareToIgnoreCase(locationA.getTitle(), locationB.getTitle());
        }

        public boolean equals(Object obj)
        {
    		if (!(obj instanceof FeaturedDistanceComparator))
    		{
    			return false;
    		}

    		return true;
        }
	}

	public static class FeaturedTitleComparator implements Comparator
	{
        public int compare(Object a, Object b)
        {
        	Location locationA = (Location)a;
        	Location locationB = (Location)b;

        	//check if featured
        	int featuredA = locationA.isFeatured() ? 1 : 0;
        	int featuredB = locationB.isFeatured() ? 1 : 0;
        	// Featured first, by the same 1/0 subtraction as FeaturedDistanceComparator, with no
        	// distance step.
        	int order = (featuredB - featuredA);
    		if (order != 0)
    		{
    			return order;
    		}

        	return StringHelper.compareToIgnoreCase(locationA.getTitle(), locationB.getTitle());
        }

        public boolean equals(Object obj)
        {
    		if (!(obj instanceof FeaturedTitleComparator))
    		{
    			return false;
    		}

    		return true;
        }
	}

	public static class DistanceComparator implements Comparator
	{
        public int compare(Object a, Object b)
        {
        	Location locationA = (Location)a;
        	Location locationB = (Location)b;

        	// Nearest to the user first.
        	int order = Double.compare(locationA.getDistanceToUser(), locationB.getDistanceToUser());
    		if (order != 0)
    		{
    			return order;
    		}

        	return StringHelper.compareToIgnoreCase(locationA.getTitle(), locationB.getTitle());
        }

        public boolean equals(Object obj)
        {
    		if (!(obj instanceof DistanceComparator))
    		{
    			return false;
    		}

    		return true;
        }
	}

	public static class TitleComparator implements Comparator
	{
        public int compare(Object a, Object b)
        {
        	Location locationA = (Location)a;
        	Location locationB = (Location)b;

        	// Only the title decides the order; any nulls are handled by
        	// StringHelper.compareToIgnoreCase.
        	return StringHelper.compareToIgnoreCase(locationA.getTitle(), locationB.getTitle());
        }

        public boolean equals(Object obj)
        {
    		if (!(obj instanceof TitleComparator))
    		{
    			return false;
    		}

    		return true;
        }
	}

	public static class DistanceToLocationComparator implements Comparator
	{
        public int compare(Object a, Object b)
        {
        	Location locationA = (Location)a;
        	Location locationB = (Location)b;

        	// Distance here is to a reference location, not to the user.
        	int order = Double.compare(locationA.getDistanceToLocation(), locationB.getDistanceToLocation());
    		if (order != 0)
    		{
    			return order;
    		}

    		//only when both locations are events
    		if (locationA.isEvent() && locationB.isEvent())
    		{
    			// Event start breaks a distance tie only when both items are events. A mix of
    			// event and non-event goes straight to the title.
    			order = StringHelper.compareTo(locationA.getEventStart(), locationB.getEventStart());
        		if (order != 0)
        		{
        			return order;
        		}
    		}
    		
        	return StringHelper.compareToIgnoreCase(locationA.getTitle(), locationB.getTitle());
        }

        public boolean equals(Object obj)
        {
    		if (!(obj instanceof DistanceToLocationComparator))
    		{
    			return false;
    		}

    		return true;
        }
	}

	public static class SortTitleComparator implements Comparator
	{
        public int compare(Object a, Object b)
        {
        	Location locationA = (Location)a;
        	Location locationB = (Location)b;

        	// Ascending by each location's own getSort, for example 2 versus 5 gives -3. This
        	// calls Location.getSort, not the helper above, so negative values keep their own
        	// place.
        	int order = (locationA.getSort() - locationB.getSort());
        	if (order != 0)
    		{
        		return order;
    		}

        	return StringHelper.compareToIgnoreCase(locationA.getTitle(), locationB.getTitle());
        }

        public boolean equals(Object obj)
        {
    		if (!(obj instanceof SortTitleComparator))
    		{
    			return false;
    		}

    		return true;
        }
	}

	public static class SortDescendingTitleComparator implements Comparator
	{
        public int compare(Object a, Object b)
        {
        	Location locationA = (Location)a;
        	Location locationB = (Location)b;

        	// Swapping the operands sorts by descending sort value, while ties still sort by
        	// ascending title.
        	int order = (locationB.getSort() - locationA.getSort());
        	if (order != 0)
    		{
        		return order;
    		}
        	
        	return StringHelper.compareToIgnoreCase(locationA.getTitle(), locationB.getTitle());
        }

        public boolean equals(Object obj)
        {
    		if (!(obj instanceof SortDescendingTitleComparator))
    		{
    			return false;
    		}

    		return true;
        }
	}

	public static void updateDistanceUser(List<Location> items)
	{
		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
		
		for (Location item : items)
		{
			// Each item recomputes its own user distance; nothing is returned or sorted here.
			item.updateDistanceUser();
		}
	}
	
	public static void sortByStartFeaturedDistanceTitle(List<? extends Location> items)
	{
		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
		
		// The first item alone decides the event path, so a mixed list is sorted wholly by the
		// comparator for item 0's type.
		boolean isEvents = items.get(0).isEvent();
		// With LL.hasUserLL() true, events sort by start and other items by featured then
		// distance; otherwise every list sorts by featured then title.
		if (LL.hasUserLL())
		{
			if (isEvents)
			{
				Collections.sort(items, new StartComparator());
			}
			else
			{
				Collections.sort(items, new FeaturedDistanceComparator());
			}
		}
		else
		{
			Collections.sort(items, new FeaturedTitleComparator());
		}
	}
	
	public static void sortFeaturedTitle(List<? extends Location> items)
	{
		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
		
		Collections.sort(items, new FeaturedTitleComparator());
	}
	
	public static void sortByStartDistanceTitle(List<? extends Location> items)
	{
		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
		
		// Same choice as sortByStartFeaturedDistanceTitle but without the featured key: start,
		// distance or title.
		boolean isEvents = items.get(0).isEvent();
		if (LL.hasUserLL())
		{
			if (isEvents)
			{
				Collections.sort(items, new StartComparator());
			}
			else
			{
				Collections.sort(items, new DistanceComparator());
			}
		}
		else
		{
			Collections.sort(items, new TitleComparator());
		}
	}

	public static void sortByDistanceTitle(List<? extends Location> items)
	{
		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
		
		// Distance is used only when LL.hasUserLL() is true; otherwise titles alone decide.
		if (LL.hasUserLL())
		{
			Collections.sort(items, new DistanceComparator());
		}
		else
		{
			Collections.sort(items, new TitleComparator());
		}
	}

	public static void sortByDistanceToLocationTitle(List<? extends Location> items)
	{		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
			
		Collections.sort(items, new DistanceToLocationComparator());
	}

	public static void sortTitle(List<? extends Location> items)
	{
		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
			
		Collections.sort(items, new TitleComparator());
	}

	public static void sortSortTitle(List<? extends Location> items)
	{
		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
			
		Collections.sort(items, new SortTitleComparator());
	}

	public static void sortSortDescendingTitle(List<? extends Location> items)
	{
		if (items == null)
		{
			return;
		}
		else if (items.size() == 0)
		{
			return;
		}
			
		Collections.sort(items, new SortDescendingTitleComparator());
	}
	
	/**
	 * A null initial value differs from any date string, so the first call always computes the
	 * weekday.
	 */
	private static String cacheDate = null;
	private static int cacheIsoWeekday;
	
	public static boolean isInDateRange(Location location, Date dateToday)
	{
		// Formats the Date to a string and delegates, so both overloads share the same comparison
		// and weekday cache.
		return isInDateRange(location, DateHelper.isoFormatDate(dateToday));
	}
	
	public static boolean isInDateRange(Location location, String dateToday)
	{
		if (location == null)
		{
			return false;
		}
		else if (dateToday == null)
		{
			return false;
		}
		
		//check start date
		String itemStart = location.getEventStart();
		if (StringHelper.isNotEmpty(itemStart))
		{
			if (itemStart.compareTo(dateToday) > 0)
			{
				//start is after today: no match!
				return false;
			}
		}

		//check end date
		String itemEnd = location.getEventEnd();
		if (StringHelper.isNotEmpty(itemEnd))
		{
			if (itemEnd.compareTo(dateToday) < 0)
			{
				//end is before today: no match!
				return false;
			}
		}
		
		//date is OK: check weekdays
		synchronized (LocationHelper.class)
		{
			// The lock keeps cacheDate and cacheIsoWeekday updated together across threads. The
			// weekday is parsed again only when the date string changes, so repeated calls for the
			// same day skip the parsing.
			if (!StringHelper.isSame(dateToday, cacheDate))
			{
				//date changed: update weekday
				cacheDate = dateToday;
				
				Date todayDate = DateHelper.parseIsoDate(cacheDate);
				cacheIsoWeekday = DateHelper.isoWeekDay(todayDate);
			}
			
			// The location must also be scheduled on today's ISO weekday, or the date range alone
			// is not enough.
			if (!location.isEventOnDay(cacheIsoWeekday))
			{
				//today no match!
				return false;
			}
		}
		
		return true;//today match!
	}
}
