package com.syvito.android;

import org.jsonx.JSONObject;

/**
 * "FKEventsTab": the events tab, which in FK builds opens ActivityFKEvents.
 */
public class TabFKEvents extends TabEvents {
	public static final String TAB_ID="FKEventsTab";

	public TabFKEvents(JSONObject jsonObject){super(jsonObject);}
}
