package com.ralletix.ipcam.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns JSON text into plain Java values: objects into HashMap (keys unchanged), arrays into
 * ArrayList, JSON null into null, numbers as Integer, Long or Double as written.
 */
public class JSONUtils {

	public static Object parseJsonResponse(String json) throws JSONException {
		return toJava(new JSONTokener(json).nextValue());
	}

	private static Object toJava(Object value) throws JSONException {
		if (value == JSONObject.NULL) {
			return null;
		} else if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		return value;
	}
}
