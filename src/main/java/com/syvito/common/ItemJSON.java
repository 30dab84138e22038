/*
 * Wraps a JSONObject as an AbstractItem and provides static helpers that read typed values out of
 * nested JSON by dotted keys. Each keyed reader first calls navigateTo to walk through child
 * objects for every dot-separated segment except the last. It then uses tailKey for the final
 * field name, so "a.b.c" reads field c of object a.b. Lookups that hit a missing object, a failed
 * read or a JSONException return the caller's default instead of throwing. The instance getters
 * delegate to these statics on the wrapped object d, and getMap copies that tree into plain maps
 * and lists.
 */
package com.syvito.common;

import com.syvito.helper.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jsonx.JSONArray;
import org.jsonx.JSONException;
import org.jsonx.JSONObject;

public class ItemJSON implements AbstractItem {

	/**
	 * The wrapped JSON. The constructors never leave it null, but setD(null) can; then the getters
	 * return their defaults or null, and the setters do nothing.
	 */
	JSONObject d;

	/**
	 * Names of top-level fields in d.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_SUMMARY = "summary";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_CHECKSUM = "checksum";
	public static final String KEY_GUID = "guid";
	public static final String KEY_SORT = "sort";
	public static final String KEY_GROUP = "group";

	public ItemJSON() {
		d = new JSONObject();		
	}
	
	public ItemJSON(JSONObject j) {
		// A null argument is replaced by an empty object, so later lookups start from a real
		// object.
		d = j==null?new JSONObject():j;
	}
	
	public void setD(JSONObject j) {
		d = j;
	}
	
	public JSONObject getD() {
		return d;
	}

	/**
	 * Images kept beside the JSON and set by the caller; they are not stored in d.
	 */
	Object imageBitmap, iconBitmap;

	@Override
	public String getGUID() { return getString(KEY_GUID,""); }

	@Override
	public String getString(String key, String defaultValue) {
		return getString(d,key,defaultValue);
	}
	
	@Override
	public void setString(String key,String s) {
		setString(d,key,s);
	}
	
	public void setInt(String key,int val) {
		setInt(d,key,val);
	}
	
	public int getInt(String key,int defaultValue) {
		return getInt(d,key,defaultValue);
	}
	
	public boolean getBoolean(String key,boolean defaultValue) {
		return getBoolean(d,key,defaultValue);
	}
	
	public JSONArray getJSONArray(String key) {
		return getJSONArray(d, key);
	}
	
	public JSONObject getJSONObject(String key) {
		return getJSONObject(d, key);
	}
	
	/**
	 * Returns the text after the last dot, so "a.b.c" gives "c" and "title" stays "title". It
	 * pairs with navigateTo, which resolves everything before that dot.
	 */
	public static String tailKey(String key) {
		int i = key.lastIndexOf('.');
		if (i==-1) return key; // this is intentionally not a subkey
		return key.substring(i+1); // this is intentially a subkey
	}
	
	/**
	 * Descends one child object per leading segment. For "a.b.c" it fetches child a, recurses with
	 * "b.c", fetches b, then stops at "c" and returns object a.b. A missing or non-object segment
	 * gives null from getJSONObject, which the null check then returns.
	 */
	public static JSONObject navigateTo(JSONObject subobj,String key) {
		if (subobj==null) return subobj;
		int i = key.indexOf('.');
		if (i==-1) return subobj; // this is intentionally not a subkey
		return navigateTo(getJSONObject(subobj,key.substring(0,i)), key.substring(i+1)); // this is intentially a subkey
	}

	public JSONArray navigateToArray(String key) {
		return navigateToArray(d,key);
	}

	/**
	 * Uses the same descent as navigateTo but reads the last segment as an array. It returns null
	 * when an object on the path is missing or getJSONArray fails.
	 */
	public static JSONArray navigateToArray(JSONObject subobj,String key) {
		if (subobj==null) return null;
		int i = key.indexOf('.');
		if (i==-1) return getJSONArray(subobj,key); // this is intentionally not a subkey
		return navigateToArray(getJSONObject(subobj,key.substring(0,i)), key.substring(i+1)); // this is intentially a subkey
	}
	
	/**
	 * Returns the default when the parent object is missing, when the read throws, or when it
	 * yields null.
	 */
	public static String getString(JSONObject d, String key, String defaultValue) {
		d = navigateTo(d, key);
		key = tailKey(key);
		if (d==null) {
			return defaultValue;
		}
		try {
			String s = d.getString(key);
			return s!=null?s:defaultValue;
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/**
	 * Unlike getString, this uses the key as one field name, so dots are literal and there is no
	 * descent. d must not be null, since it is dereferenced without a check.
	 */
	public static String getStringForKey(JSONObject d, String key, String defaultValue) {
		try {
			String s = d.getString(key);
			return s!=null?s:defaultValue;
		} catch (JSONException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Indexed form: a null array, a failed read at that index, or a null value gives the default.
	 */
	public static String getString(JSONArray d, int key, String defaultValue) {
		if (d==null) 
			return defaultValue;
		try {
			String s =  d.getString(key);
			return s!=null?s:defaultValue;
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static int getInt(JSONArray d, int key, int defaultValue) {
		if (d==null) 
			return defaultValue;
		try {
			return d.getInt(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static double getDouble(JSONArray d, int key, double defaultValue) {
		if (d==null) 
			return defaultValue;
		try {
			return d.getDouble(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Writes a top-level field. The key is not split on dots, so "a.b" becomes one literal field
	 * name, unlike the dotted readers. A JSONException is only printed to stderr, and the value is
	 * not stored.
	 */
	public static void setString(JSONObject d, String key, String s) {
		if (d==null) return;
		try {
			d.put(key, s);
		} catch (JSONException e) {
			System.err.print("ItemJSON.setString: unexpected JSONException putting key="+key);
		}
	}
	
	/**
	 * Same contract as setString: literal key, a null object is ignored, and failures are only
	 * printed.
	 */
	public static void setInt(JSONObject d, String key, int val) {
		if (d==null) return;
		try {
			d.put(key, val);
		} catch (JSONException e) {
			System.err.print("ItemJSON.setInt: unexpected JSONException putting key="+key);
		}
	}
	
	public static void setLong(JSONObject d, String key, long val) {
		if (d==null) return;
		try {
			d.put(key, val);
		} catch (JSONException e) {
			System.err.print("ItemJSON.setInt: unexpected JSONException putting key="+key);
		}
	}

	/**
	 * has() is checked first, so an absent field returns the default without an exception. A
	 * present value that getInt cannot read still falls to the catch.
	 */
	public static int getInt(JSONObject d, String key, int defaultValue) {
		d = navigateTo(d, key);
		key = tailKey(key);
		if (d==null) {
			return defaultValue;
		}
		try {
			if (d.has(key))
				return d.getInt(key);
			else
				return defaultValue;
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static long getLong(JSONObject d, String key, long defaultValue) {
		d = navigateTo(d, key);
		key = tailKey(key);
		if (d==null) {
			return defaultValue;
		}
		try {
			if (d.has(key))
				return d.getLong(key);
			else
				return defaultValue;
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public static double getDouble(JSONObject d, String key, double defaultValue) {
		d = navigateTo(d, key);
		key = tailKey(key);
		if (d==null)
			return defaultValue;
		try {
			if (d.has(key))
				return d.getDouble(key);
			else
				return defaultValue;
		} catch (JSONException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Accepts several encodings. A Boolean is used as is. Any Number is true unless its intValue
	 * is 0, so 2 is true and 0.5 truncates to 0 and is false. The strings "true" and "false" are
	 * matched through StringHelper.isSame. Any other value, such as "yes", gives the default.
	 */
	public static boolean getBoolean(JSONObject d, String key, boolean defaultValue) {
		d = navigateTo(d, key);
		key = tailKey(key);
		if (d==null)
			return defaultValue;
		try {
			if (d.has(key)) {
				Object o = d.get(key);
				if (o instanceof Boolean)
					return (Boolean)o;
				else if (o instanceof Number)
					return ((Number)o).intValue() != 0;
				else if (StringHelper.isSame(o.toString(), "false"))
					return false;
				else if (StringHelper.isSame(o.toString(), "true"))
					return true;
			}
			return defaultValue;
		} catch (JSONException e) {
			System.err.println("JSON EXCEPTION: "+e);
			return defaultValue;
		}
	}
	
	/**
	 * Returns null when the path does not lead to an object.
	 */
	public static JSONObject getJSONObject(JSONObject d, String key) {
		return getJSONObject(d, key, null);
 	}
	
	/**
	 * Resolves the dotted path and returns the object at the last segment. It gives defaultValue
	 * when the parent is missing or optJSONObject returns null.
	 */
	public static JSONObject getJSONObject(JSONObject d, String key, JSONObject defaultValue) {
		d = navigateTo(d, key);
		key = tailKey(key);
		if (d==null)
			return defaultValue;
		JSONObject json = d.optJSONObject(key);
		if (json!=null)
			return json;
		return defaultValue;
	}

	public static JSONObject getJSONObject(JSONArray subarray,int key,JSONObject defaultValue) {
		if (subarray==null) return defaultValue;
		JSONObject json = subarray.optJSONObject(key);
		if (json!=null)
			return json;
		return defaultValue;
	}
	
	/**
	 * Lets callers use for-each over an array's objects. A null array yields nothing. An element
	 * that is not an object comes back as a new empty JSONObject instead of being skipped, so a
	 * for-each yields exactly ja.length() elements.
	 */
	public static Iterable<JSONObject> iterateJSONObject(final JSONArray ja) {
		return new Iterable<JSONObject>() {
			@Override
			public Iterator<JSONObject> iterator() {
				return new Iterator<JSONObject>() {
					// Each iterator() call gets its own index, so the Iterable can be traversed
					// more than once.
					int i=0;
					@Override
					public boolean hasNext() {
						return ja==null?false:i<ja.length();
					}

					@Override
					public JSONObject next() {
						return getJSONObject(ja,i++,new JSONObject());
					}

					// This does nothing, so the array is never changed through the iterator.
					@Override
					public void remove() {
						// not supported
					}
				};
			}
		};
		
	}
	
	/**
	 * Callers must handle null here rather than an empty array.
	 */
	public static JSONArray getJSONArray(JSONObject d, String key) {
		d = navigateTo(d, key);
		key = tailKey(key);
		if (d==null) return null; // don't have an array
		try {
			return d.getJSONArray(key);
		} catch (JSONException e) {
			return null; // don't have an array
		}
	}
	
	/**
	 * Overlays language-specific values. For language "de", the child object "translations_de" is
	 * looked up and merged into json with putAll, so a translated title replaces the top-level one
	 * in place. Nothing changes when json is null, the language is empty, or that child is absent.
	 * The translations child itself stays in json.
	 */
	public static void localizeJSONObject(JSONObject json, String language) {
		if (json==null) return;
		if (StringHelper.isEmpty(language)) return;
		
		JSONObject translations = getJSONObject(json, "translations_"+language);
		if (translations==null) return;
		
		json.putAll(translations);
	}
	
	/**
	 * A null input gives null, and a JSONException anywhere in the tree discards the whole result
	 * and also gives null.
	 */
	public static Map<String, Object> getMap(JSONObject o) {
		try {
			return _convertObject(o);
		} catch (JSONException e) {
			return null;
		}
	}
	
	public Map<String, Object> getMap() {
		try {
			return _convertObject(d);
		} catch (JSONException e) {
			return null;
		}
	}
	
	/**
	 * Recursive copy that iterates the JSONObject's keys. Nested objects become HashMaps and
	 * nested arrays become ArrayLists; other values are put in as they are. Key order is not kept.
	 */
	private static Map<String, Object> _convertObject(JSONObject json) throws JSONException {
		if (json==null) return null;
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : json) {
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				map.put(key, _convertObject((JSONObject)value));
			}
			else if (value instanceof JSONArray) {
				map.put(key, _convertArray((JSONArray)value));
			} else {
				map.put(key, value);
			}
		}
		return map;
	}
	
	/**
	 * Mirror of _convertObject for arrays. The list is presized to the array length and keeps
	 * element order.
	 */
	private static List<Object> _convertArray(JSONArray array) throws JSONException {
		if (array==null) return null;
		List<Object> list = new ArrayList<Object>(array.length());
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONObject) {
				list.add(_convertObject((JSONObject)value));
			}
			else if (value instanceof JSONArray) {
				list.add(_convertArray((JSONArray)value));
			} else {
				list.add(value);
			}
		}
		return list;
	}
	
	/**
	 * Missing text fields read as "" and a missing sort as 0. getOtherString also accepts dotted
	 * keys.
	 */
	public String getTitle() { return getString(KEY_TITLE,""); }
	public String getSummary() { return getString(KEY_SUMMARY,""); }
	public String getContent() { return getString(KEY_CONTENT,""); }
	public String getOtherString(String key) { return getString(key,""); }
	public int getSort() { return getInt(KEY_SORT,0); }

	@Override
	public Object getImageBitmap() { return imageBitmap; }
	public void setImageBitmap(Object bitmap) {
		this.imageBitmap=bitmap;
	}
	
	@Override
	public Object getIconBitmap() { return iconBitmap; }
	public void setIconBitmap(Object bitmap) {
		this.iconBitmap=bitmap;
	}
	
	@Override
	public String toString() {
		// Built from getGUID and getTitle, so missing fields show as empty brackets.
		return getClass().getSimpleName()+"(guid=["+getGUID()+"];title=["+getTitle()+"])";
	}

	/**
	 * This item has no position and no distance text, so both methods return null.
	 */
	@Override
	public LL getLL() {
		return null;
	}

	@Override
	public String getDistanceToUserAsString() {
		return null;
	}
}
