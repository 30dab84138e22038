/*
 * Base for settings entries shown as list items: it supplies an icon and null for most
 * AbstractItem content, leaves opening an activity to subclasses, and sorts entries by title.
 */
package com.syvito.android;

import android.app.Activity;
import android.graphics.Bitmap;

import com.syvito.common.AbstractItem;
import com.syvito.common.LL;

import java.util.Comparator;

abstract public class Settings implements AbstractItem{
	private Bitmap icon;
	public boolean isSM(){return false;}
	public boolean isConfigured(){return false;}
	
	public Settings(Bitmap a_icon){icon=a_icon;}
	
	@Override public LL getLL() {return null;}

	@Override public Bitmap getImageBitmap() {return null;}
	@Override public Bitmap getIconBitmap() {return icon;}
	
	@Override public String getGUID() {return null;}
	@Override public String getContent() {return null;}
	@Override public String getSummary() {return null;}

	@Override public String getDistanceToUserAsString() {return null;}
	
	public abstract void startActivity(Activity caller);

	public boolean isValid(){return true;}

	/**
	 * Orders entries by title with String.compareTo, so the order is case-sensitive; each element
	 * must be a Settings with a non-null title or the cast or call fails.
	 */
	public static class SettingsComparitor implements Comparator{
		@Override
		public int compare(Object o1, Object o2) {
			Settings m1 = (Settings)o1;
			Settings m2 = (Settings)o2;
			return m1.getTitle().compareTo(m2.getTitle());
		}
		
	    /**
	     * Two comparators count as equal only when they are the same object.
	     */
	    @Override public boolean equals(Object obj) {
	        return this == obj;
	    }
	}
}
