/*
 * Settings base for entries that add posting work items; it reports no keyed strings and always
 * returns the caller's default.
 */
package com.syvito.android;

import android.graphics.Bitmap;

import java.util.List;

public abstract class SettingsSM extends Settings {
	@Override public boolean isSM(){return false;}

	@Override public String getString(String a_key, String a_defaultValue){return a_defaultValue;}
	
	public SettingsSM(Bitmap icon){super(icon);}
	
	abstract public void addPosters(List<PostWork> works);
}
