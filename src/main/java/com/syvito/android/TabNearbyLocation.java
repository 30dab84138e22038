/*
 * Lists locations near a reference location that callers pass in through setReferenceLocation.
 * Each launch opens the tabbed locations activity and builds a ThemeNearbyLocation from that
 * reference, so the reference must be set before startActivity. The tab's own item adapter labels
 * each row with its distance. The reference location itself shows the tab icon instead.
 */
package com.syvito.android;

import android.app.Activity;
import android.content.Intent;

import com.syvito.common.AbstractItem;
import com.syvito.common.ItemGeneric;
import com.syvito.common.Location;
import com.syvito.common.ThemeNearbyLocation;

import org.jsonx.JSONObject;

//*************************************
//*************************************
public class TabNearbyLocation extends AbstractTab
{
	public static final String TAB_ID = "NearbyLocationTab";
	private Location referenceLocation=null;


	//*************************************
	//*************************************
	public TabNearbyLocation(JSONObject page)
	{
		super(page, R.drawable.pin_orange_32);
		// Installed in the constructor so every list this tab shows uses the distance-aware
		// adapter below.
		setLocationsListItemAdpater( new ItemAdapterForNearbyLocation());  /* use overriden version */
	}

	//*************************************
	//** UI 
	//*************************************
	public void setReferenceLocation(Location location)
	{
		referenceLocation = location;
	}
	public Location getReferenceLocation()
	{
		return this.referenceLocation;
	}

	//*************************************
	//*************************************
	@Override
	public void startActivity(Activity parentx)
	{
		Intent intent = new Intent();
		intent.setClass(parentx, ActivityLocationsTab.class);
		intent.putExtra("AbstractTab.title", getTitle());
		parentx.startActivity(intent);
		theme = new ThemeNearbyLocation(referenceLocation);
		makeCurrentTab();
	}
	//*************************************
	//** DATA for grid adpater
	//*************************************
	protected class ItemAdapterForNearbyLocation extends ItemAdapterForTab 
	{
		@Override
		public AbstractItem adaptItem(AbstractItem item_x)
		{
			ItemGeneric item_base = (ItemGeneric) super.adaptItem(item_x);

			// show the distance to the reference location
			if (item_x instanceof Location)
			{
				Location location = (Location) item_x;
				// Every location row gets its distance text with a leading "+ ".
				item_base.distanceToUserAsString = "+ "+location.getDistanceToLocationAsString();
			}

			// if the location is the reference location then show the current tab icon, not distance
			try
			{
				// Compared by identity, so only the exact object set as reference matches. When
				// the current tab is some other tab type, the cast throws and the row keeps its
				// distance text.
				if (item_x == ((TabNearbyLocation)AbstractTab.getCurrentTab()).getReferenceLocation())
				{
					item_base.iconBitmap = AbstractTab.getCurrentTab().getIconBitmap();
					item_base.distanceToUserAsString = "";
				}
			}
			catch (ClassCastException e)
			{
				// - if user is in a different tab, this will be true
			}
			return item_base;
		}
	}
}
