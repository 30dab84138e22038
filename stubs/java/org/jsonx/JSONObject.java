/* Stand-in for org.jsonx (a JSON library served nowhere): a JSON object over an ordered map, iterable over its keys.
   Parsing and quoting are handed on to Android's org.json. */
package org.jsonx;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSONObject implements Iterable<String> {

	public static final Object NULL = new Object() {
		@Override
		public boolean equals(Object o) {
			return o == null || o == this;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			return "null";
		}
	};

	public final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/** A shallow copy. */
	public JSONObject(JSONObject other) {
		map.putAll(other.map);
	}

	public JSONObject(JSONTokener t) {
		Object o = t.nextValue();
		if (!(o instanceof JSONObject)) throw new JSONException("not a JSON object");
		map.putAll(((JSONObject) o).map);
	}

	public JSONObject(String s) {
		this(new JSONTokener(s));
	}

	public Iterator<String> iterator() {
		return map.keySet().iterator();
	}

	public Iterator<String> keys() {
		return iterator();
	}

	public int length() {
		return map.size();
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public boolean isNull(String key) {
		Object o = map.get(key);
		return o == null || o == NULL;
	}

	public Object opt(String key) {
		return key == null ? null : map.get(key);
	}

	public Object get(String key) {
		Object o = opt(key);
		if (o == null) throw new JSONException("JSONObject[" + JSONObject.quote(key) + "] not found");
		return o;
	}

	public Object remove(String key) {
		return map.remove(key);
	}

	public JSONObject put(String key, Object value) {
		if (key == null) throw new JSONException("Null key");
		if (value == null) map.remove(key);
		else map.put(key, value);
		return this;
	}

	public JSONObject put(String key, int value) {
		return put(key, (Object) Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) {
		return put(key, (Object) Long.valueOf(value));
	}

	public JSONObject put(String key, double value) {
		return put(key, (Object) Double.valueOf(value));
	}

	public JSONObject put(String key, boolean value) {
		return put(key, (Object) Boolean.valueOf(value));
	}

	public void putAll(JSONObject other) {
		map.putAll(other.map);
	}

	public String getString(String key) {
		return asString(get(key), key);
	}

	public String optString(String key) {
		return optString(key, "");
	}

	public String optString(String key, String defaultValue) {
		Object o = opt(key);
		return o == null || o == NULL ? defaultValue : o.toString();
	}

	public int getInt(String key) {
		return (int) asDouble(get(key), key);
	}

	public int optInt(String key, int defaultValue) {
		try {
			return getInt(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public long getLong(String key) {
		return asLong(get(key), key);
	}

	public double getDouble(String key) {
		return asDouble(get(key), key);
	}

	public boolean getBoolean(String key) {
		return asBoolean(get(key), key);
	}

	public boolean optBoolean(String key, boolean defaultValue) {
		try {
			return getBoolean(key);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public JSONObject getJSONObject(String key) {
		Object o = get(key);
		if (o instanceof JSONObject) return (JSONObject) o;
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject");
	}

	public JSONObject optJSONObject(String key) {
		Object o = opt(key);
		return o instanceof JSONObject ? (JSONObject) o : null;
	}

	public JSONArray getJSONArray(String key) {
		Object o = get(key);
		if (o instanceof JSONArray) return (JSONArray) o;
		throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray");
	}

	public JSONArray optJSONArray(String key) {
		Object o = opt(key);
		return o instanceof JSONArray ? (JSONArray) o : null;
	}

	public Writer write(Writer w) {
		try {
			w.write('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (!first) w.write(',');
				first = false;
				w.write(quote(e.getKey()));
				w.write(':');
				w.write(valueToString(e.getValue()));
			}
			w.write('}');
			return w;
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return write(new StringWriter()).toString();
	}

	public static String quote(String s) {
		return org.json.JSONObject.quote(s);
	}

	static String valueToString(Object o) {
		if (o == null || o == NULL) return "null";
		if (o instanceof JSONObject || o instanceof JSONArray || o instanceof Boolean) return o.toString();
		if (o instanceof Number) {
			try {
				return org.json.JSONObject.numberToString((Number) o);
			} catch (org.json.JSONException e) {
				throw new JSONException(e);
			}
		}
		if (o instanceof Map) return new JSONObject().putMap((Map<?, ?>) o).toString();
		if (o instanceof java.util.Collection) return new JSONArray((java.util.Collection<?>) o).toString();
		return quote(o.toString());
	}

	private JSONObject putMap(Map<?, ?> m) {
		for (Map.Entry<?, ?> e : m.entrySet()) map.put(String.valueOf(e.getKey()), e.getValue());
		return this;
	}

	static String asString(Object o, String key) {
		if (o instanceof String || o instanceof Number || o instanceof Boolean) return o.toString();
		throw new JSONException(key + " is not a string");
	}

	static double asDouble(Object o, String key) {
		try {
			return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
		} catch (NumberFormatException e) {
			throw new JSONException(key + " is not a number");
		}
	}

	static long asLong(Object o, String key) {
		try {
			return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString());
		} catch (NumberFormatException e) {
			return (long) asDouble(o, key);
		}
	}

	static boolean asBoolean(Object o, String key) {
		if (o instanceof Boolean) return (Boolean) o;
		if ("true".equalsIgnoreCase(o.toString())) return true;
		if ("false".equalsIgnoreCase(o.toString())) return false;
		throw new JSONException(key + " is not a boolean");
	}
}
