package com.belvenor.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {

	private static final Gson gson = new Gson();

	/**
	 * Returns null when the string is not JSON of that shape.
	 */
	public static <T> T getObejctFromJSON(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}
}
