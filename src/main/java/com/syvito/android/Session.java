/*
 * Stores string, long and boolean values in private shared preferences under one fixed file name,
 * optionally prefixing each key with a module name. Every setter commits at once, and getters read
 * through the same key mapping, so a value written by one Session is visible to another Session
 * with the same module.
 */
package com.syvito.android;

import android.content.Context;
import android.content.SharedPreferences;

public class Session {
	/**
	 * Shared instance built with the no-module constructor, so its keys are used unprefixed.
	 */
	public static Session session = new Session();

	private static final String		PREFERENCES_KEY	= "SyviToPreferences";
	private final SharedPreferences	preferences;
	private final SharedPreferences.Editor	prefsEditor;
	private String					module;

	public Session() {
		preferences = DAB.context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		prefsEditor = preferences.edit();
	}

	public Session(Context context, String module) {
		this.preferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
		this.prefsEditor = preferences.edit();
		this.module = module;
	}

	public void set(String key, String value) {
		prefsEditor.putString(module_key(key), value);
		// commit writes synchronously before set returns, which the other setters and remove
		// repeat.
		prefsEditor.commit();
	}

	public void set(String key, Long value) {
		prefsEditor.putLong(module_key(key), value);
		prefsEditor.commit();
	}

	public void set(String key, boolean value) {
		prefsEditor.putBoolean(module_key(key), value);
		prefsEditor.commit();
	}

	public void remove(String key) {
		prefsEditor.remove(module_key(key));
		prefsEditor.commit();
	}

	public String getString(String key, String value) {
		return preferences.getString(module_key(key), value);
	}

	public Long getLong(String key, Long value) {
		return preferences.getLong(module_key(key), value);
	}

	public boolean getBoolean(String key, boolean value) {
		return preferences.getBoolean(module_key(key), value);
	}
	
	/**
	 * Maps a key into its module namespace: with module "cart", key "id" becomes "cart.id"; a null
	 * or empty module leaves the key as given.
	 */
	private String module_key(String key){
		if(module==null)return key;
		if(module.length()==0)return key;
		return module+"."+key;
	}
}
