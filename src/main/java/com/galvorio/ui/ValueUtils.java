/*
 * Static conversion helpers: dp to pixels, lenient number parsing, value-to-string, Base64 and
 * UTF-8 encoding, degrees to radians, thousands grouping, splitting a string into one-character
 * strings, and recursive conversion of JSON into HashMap and ArrayList. Resources are fetched from
 * the activity once and cached in a static field for later pixel conversions.
 */
package com.galvorio.ui;

import android.content.res.Resources;
import android.util.Base64;
import android.util.TypedValue;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueUtils {
	private static Resources resources;

	public static float dpToPx(float size) {
		Resources r = getResources();
		// Uses the display density, so 10 dp at density 2 gives 20 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
				r.getDisplayMetrics());
	}

	public static int parseInt(String value) {
		int ret = 0;
		try {
			// Any unparsable text, null included, returns 0.
			ret = Integer.parseInt(value);
		} catch (NumberFormatException e) {

		}
		return ret;
	}

	private static Resources getResources() {
		// Fetched on the first call and reused afterwards.
		if (resources == null) {
			resources = AppHelper.getActivity().getResources();
		}
		return resources;
	}

	public static String charToString(char ch) {
		return "" + ch;
	}

	public static String intToString(int value) {
		return "" + value;
	}

	public static long parseLong(String value) {
		long ret = 0;
		try {
			ret = Long.parseLong(value);
		} catch (NumberFormatException e) {

		}
		return ret;
	}

	public static String floatToString(float value) {
		return String.valueOf(value);
	}

	public static String longToString(long value) {
		return "" + value;
	}

	public static String base64Encode(byte[] bytes) {
		// trim drops the trailing newline that Base64.DEFAULT adds; line breaks inside long output
		// stay.
		return Base64.encodeToString(bytes, Base64.DEFAULT).trim();
	}

	/**
	 * Converts a JSONArray to an ArrayList, converting nested arrays and
	 * objects as well.
	 */
	private static ArrayList jsonArrayToList(JSONArray array)
			throws JSONException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			Object value = array.get(i);
			if (value instanceof JSONArray) {
				value = jsonArrayToList((JSONArray) value);
			}

			else if (value instanceof JSONObject) {
				value = jsonObjectToMap((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * Converts a JSONObject to a HashMap; JSONObject.NULL gives an empty map.
	 */
	public static HashMap jsonToMap(JSONObject object) throws JSONException {
		HashMap map = new HashMap();
		// The NULL sentinel is compared by identity and gives an empty map.
		if (object != JSONObject.NULL) {
			map = jsonObjectToMap(object);
		}
		return map;
	}

	// Half a full turn corresponds to PI radians: degrees to radians.
	public static float degreesToRadians(float degrees) {
		float turn = Geometry.fullTurn();
		// Half a full turn maps to PI; if the turn is 360, then 90 degrees gives PI/2.
		float radiansPerDegree = (float) Math.PI / (turn / 2f);
		return radiansPerDegree * degrees;
	}

	public static String formatThousands(int n) {
		// The sign is written first and only the digits of the absolute value are grouped, so
		// -1234567 gives "-1,234,567".
		ArrayList<String> numerals = ValueUtils.splitChars("" + Math.abs(n));
		String ret = n < 0 ? "-" : "";
		int numeralCount = numerals.size();
		for (int i = 0; i < numeralCount; i++) {
			ret += numerals.get(i);
			int dist = numeralCount - i - 1;
			if (dist != 0) {
				if (dist % 3 == 0) {
					ret += ",";
				}
			}
		}
		return ret;
	}

	public static ArrayList splitChars(String string) {
		char[] chars = string.toCharArray();
		ArrayList ret = new ArrayList();
		for (int i = 0; i < chars.length; i++) {
			// Each char becomes its own string, so a surrogate pair yields two entries.
			ret.add("" + chars[i]);
		}
		return ret;
	}

	/**
	 * Converts a JSONObject to a HashMap, converting nested arrays and
	 * objects as well.
	 */
	private static HashMap jsonObjectToMap(JSONObject object)
			throws JSONException {
		HashMap map = new HashMap();
		Iterator<String> keysItr = object.keys();
		while (keysItr.hasNext()) {
			String key = keysItr.next();
			Object value = object.get(key);

			// Nested arrays and objects become lists and maps; other values, JSONObject.NULL
			// included, are stored unchanged.
			if (value instanceof JSONArray) {
				value = jsonArrayToList((JSONArray) value);
			}

			else if (value instanceof JSONObject) {
				value = jsonObjectToMap((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	public static byte[] toUtf8Bytes(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			return value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
