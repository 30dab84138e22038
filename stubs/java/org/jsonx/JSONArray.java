/* Stand-in for org.jsonx (a JSON library served nowhere): an ordered list of JSON values. */
package org.jsonx;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JSONArray {

	final List<Object> list = new ArrayList<Object>();

	public JSONArray() {
	}

	public JSONArray(Collection<?> c) {
		for (Object o : c) list.add(o);
	}

	public JSONArray(JSONTokener t) {
		Object o = t.nextValue();
		if (!(o instanceof JSONArray)) throw new JSONException("not a JSON array");
		list.addAll(((JSONArray) o).list);
	}

	public JSONArray(String s) {
		this(new JSONTokener(s));
	}

	public int length() {
		return list.size();
	}

	public Object opt(int i) {
		return i >= 0 && i < list.size() ? list.get(i) : null;
	}

	public Object get(int i) {
		Object o = opt(i);
		if (o == null) throw new JSONException("JSONArray[" + i + "] not found");
		return o;
	}

	public String getString(int i) {
		return JSONObject.asString(get(i), "JSONArray[" + i + "]");
	}

	public String optString(int i) {
		Object o = opt(i);
		return o == null || o == JSONObject.NULL ? "" : o.toString();
	}

	public int getInt(int i) {
		return (int) JSONObject.asDouble(get(i), "JSONArray[" + i + "]");
	}

	public long getLong(int i) {
		return JSONObject.asLong(get(i), "JSONArray[" + i + "]");
	}

	public double getDouble(int i) {
		return JSONObject.asDouble(get(i), "JSONArray[" + i + "]");
	}

	public boolean getBoolean(int i) {
		return JSONObject.asBoolean(get(i), "JSONArray[" + i + "]");
	}

	public JSONObject getJSONObject(int i) {
		Object o = get(i);
		if (o instanceof JSONObject) return (JSONObject) o;
		throw new JSONException("JSONArray[" + i + "] is not a JSONObject");
	}

	public JSONObject optJSONObject(int i) {
		Object o = opt(i);
		return o instanceof JSONObject ? (JSONObject) o : null;
	}

	public JSONArray getJSONArray(int i) {
		Object o = get(i);
		if (o instanceof JSONArray) return (JSONArray) o;
		throw new JSONException("JSONArray[" + i + "] is not a JSONArray");
	}

	public JSONArray put(Object o) {
		list.add(o);
		return this;
	}

	public JSONArray put(int i, Object o) {
		while (list.size() <= i) list.add(JSONObject.NULL);
		list.set(i, o);
		return this;
	}

	public Object remove(int i) {
		return i >= 0 && i < list.size() ? list.remove(i) : null;
	}

	public String join(String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) sb.append(separator);
			sb.append(JSONObject.valueToString(list.get(i)));
		}
		return sb.toString();
	}

	public Writer write(Writer w) {
		try {
			w.write('[');
			w.write(join(","));
			w.write(']');
			return w;
		} catch (IOException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return write(new StringWriter()).toString();
	}
}
