package com.telvonor.widget;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvonor.net.HttpParameters;

/**
 * JSON helpers on Gson.
 */
public class JsonUtil {

	private static final Gson mGson = new Gson();

	/**
	 * Fills a new classOfT from the json text, field by field under the JSON key names.
	 */
	public static <T> T objectFromJson(String json, Class<T> classOfT) {
		return mGson.fromJson(json, classOfT);
	}

	/**
	 * Parses json text that holds one object; anything else throws.
	 */
	public static JsonObject jsonFromString(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	/**
	 * The request parameters as JSON, the body of a POST request.
	 */
	public static String encodeParameters(HttpParameters params) {
		return mGson.toJson(params);
	}
}
