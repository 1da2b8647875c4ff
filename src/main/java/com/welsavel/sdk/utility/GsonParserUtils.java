package com.welsavel.sdk.utility;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.welsavel.sdk.WelsavelSdk;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Helpers to augment the {@link Gson} parsing functionality.  Values that are missing, JSON null or of an
 * unexpected kind are returned as the given default (or {@code null}) instead of raising an exception.
 */
@SuppressWarnings("unused")
public final class GsonParserUtils {
	private static final String LOG_TAG = GsonParserUtils.class.getSimpleName();

	/**
	 * Type for deserializing a JSON object into Map<String, Object>.
	 */
	@SuppressWarnings({"RedundantInstantiation", "NewObjectEquality"})
	public static final Type STRING_OBJECT_HASHMAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();


	/**
	 * No instantiation. Never.
	 */
	public GsonParserUtils(){
		// Public constructor only throws, so the class is used through its static methods.
		throw new UnsupportedOperationException();
	}

	/**
	 * Get element that's not *null* from a parent object that's also not *null* by key.
	 * @param thisObject   JsonObject including
	 * @param key key of it's element.
	 * @return JsonElement if found or <code>null</code> otherwise.
	 */
	@Nullable
	private static JsonElement getNonNullElement(JsonObject thisObject, String key){
		// Returns null for a null object, null or empty key, missing key, or explicit JSON null,
		// so callers treat all of these alike.
		JsonElement value = null;
		if (null != thisObject && !TextUtils.isEmpty(key)){
			if (thisObject.has(key)){
				value = thisObject.get(key);
				if (value.isJsonNull()){
					value = null;
				}
			}
		}
		return value;
	}
	/**
	 * Retrieve property that is expected to be a {@link JsonElement}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static JsonElement getAsJsonElement(JsonObject thisObject, String key){
		return getNonNullElement(thisObject, key);
	}


	/**
	 * Retrieve property that is expected to be a {@link String}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static String getAsString(JsonObject thisObject, String key){
		return getAsString(thisObject, key, null);
	}
	/**
	 * Retrieve property that is expected to be an {@code String}, but will return the specified {@code default} if the property is not found.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the value to return if the element is not found
	 * @return value extracted from the object; if the value is not found, the {@code default} will be returned (which can be null)
	 */
	public static String getAsString(JsonObject thisObject, String key, String defaultValue){
		JsonElement value = getNonNullElement(thisObject, key);
		// Arrays and objects fall back to the default; numbers and booleans come back as their
		// text, e.g. 5 gives "5".
		return (null != value && value.isJsonPrimitive()) ? value.getAsString() : defaultValue;
	}


	/**
	 * Retrieve property that is expected to be a {@link Long}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static Long getAsLong(JsonObject thisObject, String key){
		return getAsLong(thisObject, key, null);
	}
	/**
	 * Retrieve property that is expected to be an {@code Long}, but will return the specified {@code default} if the property is not found.
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the value to return if the element is not found
	 * @return value extracted from the object; if the value is not found, the {@code default} will be returned (which can be null)
	 */
	@Nullable
	public static Long getAsLong(JsonObject thisObject, String key, Long defaultValue){
		JsonElement value = getNonNullElement(thisObject, key);
		// Only the kind is checked: a non-numeric string such as "abc" throws
		// NumberFormatException rather than returning the default.
		return (null != value && value.isJsonPrimitive()) ? Long.valueOf(value.getAsLong()) : defaultValue;
	}


	/**
	 * Safely retrieves a <code>long</code> from a {@code JsonObject}; any exception raised while
	 * converting the value is swallowed and the default is returned instead.
	 *
	 * @param jObject
	 * @param key
	 * @param defaultVal
	 * @return
	 */
	public static Long getLongSafe(JsonObject jObject, String key, Long defaultVal){
		// Unlike getAsLong, conversion failures are swallowed and any primitive, array or object
		// is tried; explicit JSON null also ends in the default via the catch.
		Long value = defaultVal;
		if (null != jObject && !TextUtils.isEmpty(key) && jObject.has(key)){
			JsonElement element  = jObject.get(key);
			try{
				// Gson truncates a fractional number, e.g. 3.9 gives 3.
				value = element.getAsLong();
			}
			catch (Throwable t){
				//really not sure what else could be thrown here to safely keep things in line.
			}
		}
		return value;
	}


	/**
	 * Retrieve property that is expected to be a {@link Integer}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static Integer getAsInt(JsonObject thisObject, String key){
		return getAsInt(thisObject, key, null);
	}
	/**
	 * Retrieve property that is expected to be an {@code Integer}, but will return the specified {@code default} if the property is not found.
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the value to return if the element is not found
	 * @return value extracted from the object; if the value is not found, the {@code default} will be returned (which can be null)
	 */
	public static Integer getAsInt(JsonObject thisObject, String key, Integer defaultValue){
		JsonElement value = getNonNullElement(thisObject, key);
		// A value outside int range or a non-numeric string throws instead of returning the
		// default.
		return (null!=value && value.isJsonPrimitive()) ? Integer.valueOf(value.getAsInt()) : defaultValue;
	}


	/**
	 * Retrieve property that is expected to be a {@link BigInteger}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static BigInteger getAsBigInt(JsonObject thisObject, String key){
		return getAsBigInt(thisObject, key, null);
	}
	/**
	 * Retrieve property that is expected to be an {@code BigInteger}, but will return the specified {@code default} if the property is not found.
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the value to return if the element is not found
	 * @return value extracted from the object; if the value is not found, the {@code default} will be returned (which can be null)
	 */
	public static BigInteger getAsBigInt(JsonObject thisObject, String key, BigInteger defaultValue){
		JsonElement value = getNonNullElement(thisObject, key);
		// A non-numeric string throws NumberFormatException rather than returning the default.
		return (null!=value && value.isJsonPrimitive()) ? value.getAsBigInteger() : defaultValue;
	}


	/**
	 * Retrieve property that is expected to be a {@link Double}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static Double getAsDouble(JsonObject thisObject, String key){
		return getAsDouble(thisObject, key, null);
	}
	/**
	 * Retrieve property that is expected to be an {@code Double}, but will return the specified {@code default} if the property is not found.
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the value to return if the element is not found
	 * @return value extracted from the object; if the value is not found, the {@code default} will be returned (which can be null)
	 */
	public static Double getAsDouble(JsonObject thisObject, String key, Double defaultValue){
		JsonElement value = getNonNullElement(thisObject, key);
		// A non-numeric string throws NumberFormatException rather than returning the default.
		return (null!=value && value.isJsonPrimitive()) ? Double.valueOf(value.getAsDouble()) : defaultValue;
	}


	/**
	 * Retrieve property that is expected to be a {@link Boolean}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static Boolean getAsBoolean(JsonObject thisObject, String key){
		return getAsBoolean(thisObject, key, null);
	}
	/**
	 * Retrieve property that is expected to be an {@code Boolean}, but will return the specified {@code default} if the property is not found.
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the value to return if the element is not found
	 * @return value extracted from the object; if the value is not found, the {@code default} will be returned (which can be null)
	 */
	public static Boolean getAsBoolean(JsonObject thisObject, String key, Boolean defaultValue){
		JsonElement value = getNonNullElement(thisObject, key);
		// Any primitive that is not the text "true" (case-insensitive) becomes false, e.g. 1 gives
		// false.
		return (null!=value && value.isJsonPrimitive()) ? Boolean.valueOf(value.getAsBoolean()) : defaultValue;
	}


	/**
	 * Retrieve property that is expected to be a {@link JsonObject}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static JsonObject getAsJsonObject(JsonObject thisObject, String key){
		return getAsJsonObject(thisObject, key, null);
	}
	/**
	 * Retrieve property that is expected to be an {@code JsonObject}, but will return the specified {@code default} if the property is not found.
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the value to return if the element is not found
	 * @return value extracted from the object; if the value is not found, the {@code default} will be returned (which can be null)
	 */
	public static JsonObject getAsJsonObject(JsonObject thisObject, String key, JsonObject defaultValue){
		JsonElement value = getNonNullElement(thisObject, key);
		// Any non-object value, including an array, falls back to the default.
		return (null!=value && value.isJsonObject() ) ? value.getAsJsonObject() : defaultValue;
	}


	/**
	 * Internal Gson {@link JsonDeserializer} implementers should use this method to un-marshal sub-objects within the reflective structure..
	 * @param context called from a {@link JsonDeserializer}
	 * @param element json primitive to parse
	 * @param type desired type of the data
	 * @param <T> expected type of the element.
	 * @return de-serialized object of the given type, or null if there is an issue.
	 */
	public static <T> T deserialize(JsonDeserializationContext context, JsonElement element, Class<T> type){
		// Any null argument gives null without calling the context.
		if (null != context && null != element && null != type){
			return deserialize(context, element, (Type)type);
		}
		return null;
	}

	/**
	 * Internal Gson {@link JsonDeserializer} implementers should use this method to un-marshal sub-objects within the reflective structure..
	 * @param context called from a {@link JsonDeserializer}
	 * @param element json primitive to parse
	 * @param typeToken desired type of the data
	 * @param <T> expected type of the element.
	 * @return de-serialized object of the given type, or null if there is an issue.
	 */
	public static <T> T deserialize(JsonDeserializationContext context, JsonElement element, TypeToken<T> typeToken){
		if (null != context && null != element && null != typeToken){
			return deserialize(context, element, typeToken.getType());
		}
		return null;
	}

	/**
	 * Internal Gson {@link JsonDeserializer} implementers should use this method to un-marshal sub-objects within the reflective structure..
	 * @param context called from a {@link JsonDeserializer}
	 * @param element json primitive to parse
	 * @param type desired type of the data
	 * @param <T> expected type of the element.
	 * @return de-serialized object of the given type, or null if there is an issue.
	 */
	public static <T> T deserialize(JsonDeserializationContext context, JsonElement element, Type type){
		T obj = null;
		if (null != context && null != element && null != type){
			try{
				// Exceptions are logged at debug level and give null, so a null result can mean
				// either missing input or a failed conversion.
				obj = context.deserialize(element, type);
			} catch(Exception ex) {
				WelsavelSdk.getLogger().d(LOG_TAG, "Caught while trying to un-marshal data to Type \"" + type + "\":" + ex.getMessage());
			}
		}
		return obj;
	}


	/**
	 * Internal Gson {@link JsonSerializer} implementers should use this method to marshal sub-objects within the reflective structure..
	 * @param context called from a {@link JsonSerializer}
	 * @param o object to serialize
	 * @param type desired type of the src
	 * @param <T> expected type of the element.
	 * @return serialized {@link JsonElement}, or null if there is an issue.
	 */
	public static <T> JsonElement serialize(JsonSerializationContext context, Object o, Class<T> type){
		if (null != context && null != o && null != type){
			return serialize(context, o, (Type)type);
		}
		return null;
	}

	/**
	 * Internal Gson {@link JsonSerializer} implementers should use this method to marshal sub-objects within the reflective structure..
	 * @param context called from a {@link JsonSerializer}
	 * @param o object to serialize
	 * @param typeToken desired type of the src
	 * @param <T> expected type of the element.
	 * @return serialized {@link JsonElement}, or null if there is an issue.
	 */
	public static <T> JsonElement serialize(JsonSerializationContext context, Object o, TypeToken<T> typeToken){
		if (null != context && null != o && null != typeToken){
			return serialize(context, o, typeToken.getType());
		}
		return null;
	}

	/**
	 * Internal Gson {@link JsonSerializer} implementers should use this method to marshal sub-objects within the reflective structure..
	 * @param context called from a {@link JsonSerializer}
	 * @param o object to serialize
	 * @param type desired type of the src
	 * @return serialized {@link JsonElement}, or null if there is an issue.
	 */
	public static JsonElement serialize(JsonSerializationContext context, Object o, Type type){
		JsonElement element = null;
		if (null != context && null != o && null != type){
			try{
				// Failures are logged as errors with the stack trace and give null.
				element = context.serialize(o, type);
			} catch(Exception ex) {
				WelsavelSdk.getLogger().e(LOG_TAG, "Caught while trying to marshal data to Type \"" + type + "\":" + ex.getMessage(), ex);
			}
		}
		return element;
	}


	/**
	 * Retrieve property that is expected to be a {@link JsonArray}.  This will return {@code null} if you don't have an object, if the object doesn't include the key, etc.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return value extracted from the object; if the value is not found, null is returned.
	 */
	public static JsonArray getAsJsonArray(JsonObject thisObject, String key){
		return getAsJsonArray(thisObject, key, null);
	}
	/**
	 * Retrieve property that is expected to be an {@code JsonArray}, but will return the specified {@code default} if the property is not found.
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the value to return if the element is not found
	 * @return value extracted from the object; if the value is not found, the {@code default} will be returned (which can be null)
	 */
	public static JsonArray getAsJsonArray(JsonObject thisObject, String key, JsonArray defaultValue){
		JsonArray array = null;
		JsonElement value = getNonNullElement(thisObject, key);
		// Any non-array value, including an object, falls back to the default.
		if ( null != value && value.isJsonArray() ){
			array = value.getAsJsonArray();
		}
		if (null == array){
			array = defaultValue;
		}
		return array;
	}


	/**
	 * Clear out a json array.
	 *
	 * @param jsonArray JsonArray to be cleaned up.
	 */
	public static void clearJsonArray(JsonArray jsonArray) {
		if(null != jsonArray) {
			// Removes through the iterator, emptying the same array instance so existing
			// references see it empty.
			for ( Iterator<JsonElement> iterator = jsonArray.iterator(); iterator.hasNext(); ) {
				iterator.next();
				iterator.remove();
			}
		}
	}


	/**
	 * Some of the objects transmitted over the wire are JsonObjects that should be interpreted as Lists.
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return List<String> of the elements in the array, or null if the array is missing or empty.
	 */
	public static List<String> getJsonArrayAsStringList(JsonObject thisObject, String key){
		List<String> returnList = null;
		JsonArray arrayJsonObj = getAsJsonArray(thisObject, key);
		if (null != arrayJsonObj){
			// An empty array gives null, not an empty list.
			if (arrayJsonObj.size() > 0){
				@SuppressWarnings("JavadocReference") Type jsonArrayType = new TypeToken<List<String>>() {}.getType();
				// Every element is read as a String; nested objects or arrays make Gson throw, and
				// that is not caught here.
				returnList = new Gson().fromJson(arrayJsonObj, jsonArrayType);
			}
		}
		return returnList;
	}



	/**
	 * Retrieve property that is expected to be a String, Object map.
	 *
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return HashMap<String, Object> holding the object found within the specified key; if it isn't found or can't be converted, the returned HashMap is empty.
	 */
	public static HashMap<String, Object> getAsStringObjectHashMap(JsonObject thisObject, String key){
		// Always returns a new map, never null; failures leave it empty.
		HashMap<String, Object> objHashMap = new HashMap<String, Object>();
		JsonElement value = getNonNullElement(thisObject, key);
		// A JSON array passes this check, then conversion fails and the map stays empty.
		if (value != null && !value.isJsonPrimitive()){
			try{
				HashMap<String, Object> newObjObj =
						(new Gson()).fromJson(value, new TypeToken<HashMap<String, Object>>() {}.getType());
				objHashMap.putAll(newObjObj);
			}
			catch (Exception ex){
				WelsavelSdk.getLogger().e(LOG_TAG, "Caught while trying to convert \""
						+ key + "\" into a String, Object HashMap: " + ex.getMessage(), ex);
			}
		}
		return objHashMap;
	}

	/**
	 * Convenience method to retrieve the value within the specified key and convert to a {@link Date} object
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @return the value associated to the key and interpreted as a Date, or null if the parameter isn't found
	 */
	public static Date getDate(JsonObject thisObject, String key){
		return getDate(thisObject, key, null);
	}

	/**
	 * Convenience method to retrieve the value within the specified key and convert to a {@link Date} object
	 * @param thisObject object to inspect for the value
	 * @param key the key associated to the desired value
	 * @param defaultValue the Date value to return if the key isn't found
	 * @return the value associated to the key and interpreted as a Date, or {@code defaultValue} if the key isn't found
	 */
	public static Date getDate(JsonObject thisObject, String key, Date defaultValue){
		Date value = defaultValue;
		JsonElement element = getNonNullElement(thisObject, key);
		if (element != null && element.isJsonPrimitive()){
			// Read as epoch milliseconds, e.g. 1000 gives one second after the epoch; a
			// non-numeric string throws.
			long epochTimeStamp = element.getAsLong();
			value = new Date(epochTimeStamp);
		}
		return value;
	}


	/**
	 * Transform a list of objects into a {@code JsonElement} that can be placed into a master {@code JsonObject}.
	 * @param list to transform into a list
	 * @param <T> type of elements with the list
	 * @return JsonElement if it can be created, or null if the list is null or empty.
	 */
	public static <T> JsonElement listToJsonElement(List<T> list){
		JsonElement retElement = null;
		if (null != list){
			// An empty list gives null, not an empty JSON array.
			if (list.size() > 0){
				// T is erased at runtime, so Gson serializes each element by its runtime class.
				@SuppressWarnings("JavadocReference") Type jsonArrayType = new TypeToken<List<T>>() {}.getType();
				JsonElement jsonElement = new Gson().toJsonTree(list, jsonArrayType);
				retElement = jsonElement;
			}
		}
		return retElement;
	}

	public static <T> JsonElement mapToJsonElement(Map<String, T> map) {
		JsonElement retElement = null;
		// A null or empty map gives null.
		if (map != null && map.size() > 0) {
			@SuppressWarnings("JavadocReference") final Type jsonArrayType = new TypeToken<Map<String, T>>(){}.getType();
			JsonElement je = new Gson().toJsonTree(map, jsonArrayType);
			retElement = je;
		}

		return retElement;
	}


	/**
	 * Used to inflate a Json string into an actual {@link JsonObject}, logging the time the
	 * operation took.
	 * <p>
	 * Wrap this in a try/catch --  lots of things can go wrong when parsing a JSON string
	 * @param input raw Json input string
	 * @return JsonObject, or null if there was an issue parsing;
	 */
	public static JsonObject inflateJsonObjectString(String input){
		long startTime = System.currentTimeMillis();
		JsonObject jsonObj = null;
		// Get the JSON pairs and load them.
		if (!TextUtils.isEmpty(input)){
			try{
				JsonParser parser = new JsonParser();
				// A valid document that is not an object, e.g. "[1]", makes getAsJsonObject()
				// throw IllegalStateException, which is not caught here.
				jsonObj = parser.parse(input).getAsJsonObject();
			}
			catch (JsonParseException e){
				WelsavelSdk.getLogger().d(LOG_TAG, "caught while trying to inflate JsonObject from String: " + e.getMessage());
			}
		}
		final long elapsed = System.currentTimeMillis() - startTime;
		// The log text says JsonArray although this inflates an object; elapsed seconds round
		// down, e.g. 1999 ms gives 1.
		WelsavelSdk.getLogger().d(LOG_TAG, "Elapsed time of JsonArray inflation: " + (elapsed) + " ms., or " + TimeUnit.MILLISECONDS.toSeconds(elapsed) + " seconds.");
		return jsonObj;
	}


	/**
	 * Used to inflate a Json string into an actual {@link JsonArray}, logging the time the
	 * operation took.
	 * <p>
	 * Wrap this in a try/catch --  lots of things can go wrong when parsing a JSON string
	 * @param input raw Json input string
	 * @return JsonArray, or null if there was an issue parsing;
	 */
	public static JsonArray inflateJsonArrayString(String input){
		long startTime = System.currentTimeMillis();
		JsonArray jsonObj = null;
		// Get the JSON pairs and load them.
		if (!TextUtils.isEmpty(input)){
			try{
				JsonParser parser = new JsonParser();
				// A valid document that is not an array throws IllegalStateException, which is not
				// caught here.
				jsonObj = parser.parse(input).getAsJsonArray();
			}
			catch (JsonParseException e){
				WelsavelSdk.getLogger().w(LOG_TAG, "caught while trying to inflate JsonArray from String: " + e.getMessage(), e);
			}
		}
		final long elapsed = System.currentTimeMillis() - startTime;
		WelsavelSdk.getLogger().d(LOG_TAG, "Elapsed time of JsonArray inflation: " + (elapsed) + " ms., or " + TimeUnit.MILLISECONDS.toSeconds(elapsed) + " seconds.");
		return jsonObj;
	}



	/*
	 *  Method will parse the JSON from the reader and write it to the debug log.  This can be helpful
	 *  if you're testing against a new API and aren't sure what the actual JSON
	 *  transmissions look like.
	 *  @param tag the log tag
	 *  @param reader the JSON source
	 */
	@SuppressWarnings("UnusedDeclaration")
	public static void prettyPrintJson(String tag, JsonReader reader) {

		try {
			JsonParser parser = new JsonParser();
			JsonElement el = parser.parse(reader);
			// The whole element is logged as compact JSON on one line, not indented.
			WelsavelSdk.getLogger().debugEntire(tag, el.toString());
		} catch (Exception e) {
			WelsavelSdk.getLogger().w(tag, "Caught while attempting to pretty print JSON string: " + e.getMessage(), e);
		}
	}



	/**
	 * Will beautify a Json String
	 * @param input Json string which is presumed to be Json; but if it isn't, you'll get an empty string back.
	 * @return beautified String; if not Json: an empty string.
	 */
	public static String beautifyJsonString(String input){
		String output = "";
		// Null or empty input gives "".
		if (TextUtils.isEmpty(input)){
			return output;
		}
		try{
			JsonParser parser = new JsonParser();
			JsonElement obj = parser.parse(input);
			Gson betterGson = new GsonBuilder().setPrettyPrinting().create();
			// Invalid JSON leaves output as "".
			output = betterGson.toJson(obj);
		}
		catch (Exception e){
			WelsavelSdk.getLogger().w(LOG_TAG, "Caught while tyring to beautify incoming JSON String: " + e.getMessage(), e);
		}
		return output;
	}

}
