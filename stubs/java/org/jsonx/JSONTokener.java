/* Stand-in for org.jsonx (a JSON library served nowhere): reads JSON text, handing the parsing on to Android's org.json. */
package org.jsonx;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;

public class JSONTokener {

	final String text;

	public JSONTokener(String s) {
		text = s;
	}

	public JSONTokener(Reader r) {
		StringWriter w = new StringWriter();
		char[] buf = new char[8192];
		try {
			for (int n; (n = r.read(buf)) != -1;) w.write(buf, 0, n);
		} catch (IOException e) {
			throw new JSONException(e);
		}
		text = w.toString();
	}

	/** The next value: a JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL. */
	public Object nextValue() {
		try {
			return wrap(new org.json.JSONTokener(text).nextValue());
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	static Object wrap(Object o) {
		if (o instanceof org.json.JSONObject) {
			org.json.JSONObject j = (org.json.JSONObject) o;
			JSONObject d = new JSONObject();
			for (java.util.Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				d.map.put(k, wrap(j.opt(k)));
			}
			return d;
		}
		if (o instanceof org.json.JSONArray) {
			org.json.JSONArray j = (org.json.JSONArray) o;
			JSONArray a = new JSONArray();
			for (int i = 0; i < j.length(); i++) a.list.add(wrap(j.opt(i)));
			return a;
		}
		if (o == org.json.JSONObject.NULL) return JSONObject.NULL;
		return o;
	}
}
