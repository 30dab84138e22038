/*
 * Static wrappers around android.util.Log that tag every entry with the runtime class name of the
 * object passed in, so callers pass this instead of a tag string. The overloads that take a
 * boolean log nothing when it is false.
 */
package com.syvito.android.helper;

import android.util.Log;

public class AndroidLogHelper {
	static public void debug(Object obj, String message) {
		Log.d(obj.getClass().getName(), message);
	}
	
	/**
	 * Each extra parameter is appended on its own tab-indented line, e.g. message "x" with parms
	 * 1, 2 logs "x\n\t1\n\t2"; an empty parms array leaves the message unchanged.
	 */
	static public void debug(boolean output, Object obj, String message, Object ...parms) {
		if(output) {
			for(int idx = 0; idx < parms.length; idx++) {
				message += "\n\t" + parms[idx];
			}
			Log.d(obj.getClass().getName(), message);
		}
	}
	static public void info(Object obj, String message) {
		Log.i(obj.getClass().getName(), message);
	}

	static public void warn(Object obj, String message) {
		Log.w(obj.getClass().getName(), message);
	}

	static public void warn(Object obj, String message, Throwable e) {
		Log.w(obj.getClass().getName(), message, e);
	}
	
	static public void error(Object obj, String message) {
		Log.e(obj.getClass().getName(), message);
	}

	static public void error(Object obj, String message, Throwable e) {
		Log.e(obj.getClass().getName(), message, e);
	}
	
	static public void error(boolean output, Object obj, String message, Object ...parms) {
		if(output) {
			for(int idx = 0; idx < parms.length; idx++) {
				message += "\n\t" + parms[idx];
			}
			Log.e(obj.getClass().getName(), message);
		}
	}
	
}
