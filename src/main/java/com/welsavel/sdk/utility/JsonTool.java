package com.welsavel.sdk.utility;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;

/**
 * Utility class to safely extract a value from a JsonObject, falling back to a default when the value is missing or of an unexpected kind.
 */
@SuppressWarnings("unused")
public class JsonTool {
    
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a Big Integer.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a big integer interer or null if no key is present
	 */
	public static BigInteger getBigIntegerOrNull(JsonObject jObject, String key) {
		return JsonTool.getBigInteger(jObject, key, null);
	}
	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a BigInteger. 
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @param defaultValue value of the element to be used when key is not present
	 * @return the value of the element as an big integer or defaultValue
	 */
	public static BigInteger getBigInteger(JsonObject jObject, String key, BigInteger defaultValue) {
		BigInteger value = defaultValue;
		JsonPrimitive primitive = JsonTool.getJsonPrimitive(jObject, key);
		if ( primitive != null ){	
			try{
				// Only NumberFormatException is caught; the value then stays at the default.
				value = primitive.getAsBigInteger();
			} catch ( NumberFormatException nfe ){
				
			}
		}
		
		return value;
	}
	
	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a String. This returns null if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a string or null if no key is present
	 */
	public static String getStringOrNull(JsonObject jObject, String key) {
		return JsonTool.getString(jObject, key, null);
	}
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a String. This returns empty string if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a string or empty string if not present or JSONNull
	 */
	public static String getStringOrEmpty(JsonObject jObject, String key) {
		return JsonTool.getString(jObject, key, "");
	}
	
	/**
	 * Utility method to convert a value inside a JSON Object to a String. The return is the passed in
	 * defaultValue if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @param defaultValue data to be returned instead of null if the key is not present
	 * @return the value of the element as a string or defaultValue if no key is present
	 */
	public static String getString(JsonObject jObject, String key, String defaultValue) {
		String value = defaultValue;
		JsonPrimitive primitive = getJsonPrimitive(jObject, key);
		if( primitive != null ){
			// Numbers and booleans come back as their text, e.g. true gives "true"; arrays,
			// objects and JSON null give the default.
			value = primitive.getAsString();
		}
		
		return value;
	}
	
	
	/**
	 *  Utility method to convert a value inside a JSON Object to an Integer. 
	 * This returns null if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a Integer or null if no key is present
	 */
	public static Integer getIntOrNull(JsonObject jObject, String key) {
		return JsonTool.getInt(jObject, key, null);
	}
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a Integer. This returns 0 if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as an Integer or 0 if no key is present
	 */
	public static Integer getIntOrZero(JsonObject jObject, String key) {
		return JsonTool.getInt(jObject, key, Integer.valueOf(0));
	}
	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a Integer. The return is the passed in
	 * defaultValue if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @param defaultValue value of the element to be used when key is not present
	 * @return the value of the element as a Integer or defaultValue if no key is present
	 */
	public static Integer getInt(JsonObject jObject, String key, Integer defaultValue) {
		Integer value = defaultValue;
		JsonPrimitive primitive = JsonTool.getJsonPrimitive(jObject, key);
		// Numeric strings such as "5" are ignored and give the default, unlike
		// GsonParserUtils.getAsInt.
		if ( primitive != null && primitive.isNumber() ){
			// A fraction is truncated, e.g. 2.7 gives 2; values out of int range are narrowed, not
			// rejected.
			value = Integer.valueOf(Integer.valueOf(primitive.getAsInt())); 
		}
		return value;
	}

	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a long. This returns null if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a long or null if no key is present
	 */
	public static Long getLongOrNull(JsonObject jObject, String key) {
		return JsonTool.getLong(jObject, key, null);
	}
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a long. This returns 0 if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a long or 0 if no key is present
	 */
	public static Long getLongOrZero(JsonObject jObject, String key) {
		return JsonTool.getLong(jObject, key, Long.valueOf(0));
	}
	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a long. The return is the passed in
	 * defaultValue if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @param defaultValue value of the element to be used when key is not present
	 * @return the value of the element as a long or defaultValue if no key is present
	 */
	public static Long getLong(JsonObject jObject, String key, Long defaultValue) {
		Long value = defaultValue;
		JsonPrimitive primitive = JsonTool.getJsonPrimitive(jObject, key);
		// Only true JSON numbers are read; "5" as a string gives the default.
		if ( primitive != null && primitive.isNumber() ){
			value = Long.valueOf(primitive.getAsLong());
		}
		return value;
	}
	
	
	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a boolean. This returns null if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a boolean or null if no key is present
	 */
	public static Boolean getBooleanOrNull(JsonObject jObject, String key) {
		return JsonTool.getBoolean(jObject, key, null);
	}
	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a boolean ("true"/"yes" and "false"/"no" are accepted as well). The return is the passed in
	 * defaultValue if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @param defaultValue value of the element to be used when key is not present
	 * @return the value of the element as a boolean or defaultValue if no key is present
	 */
	public static Boolean getBoolean(JsonObject jObject, String key, Boolean defaultValue) {

		Boolean value = defaultValue;
		
		if ( jObject != null && !TextUtils.isEmpty(key) && jObject.has(key)){
			JsonElement element = jObject.get(key);
			// The isJsonPrimitive() test already excludes JSON null.
			if ( (!element.isJsonNull()) && element.isJsonPrimitive() ){
				JsonPrimitive primitive = element.getAsJsonPrimitive();
				String stringVal = primitive.getAsString();
				
				// Text is checked before type, so the strings "yes" and "no" work; any other
				// unmatched value keeps the default.
				if("true".equalsIgnoreCase(stringVal) || "yes".equalsIgnoreCase(stringVal) ){
		        	value = true;
		        }
		        else if ( "false".equalsIgnoreCase(stringVal) || "no".equalsIgnoreCase(stringVal) ){
		        	value = false;
		        }
		        else if ( primitive.isBoolean() ){
		        	value = primitive.getAsBoolean();
		        }
			}
		}		
		
		return value;
	}


	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a float. This returns null if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a float or null if no key is present
	 */
	public static Float getFloatOrNull(JsonObject jObject, String key){
		return JsonTool.getFloat(jObject, key, null);
	}
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a float. This returns 0 if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a float or 0 if no key is present
	 */
	public static Float getFloatOrZero(JsonObject jObject, String key){
		return JsonTool.getFloat(jObject, key, Float.valueOf((float) 0));
	}
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a float. The return is the passed in
	 * defaultValue if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @param defaultValue value of the element to be used when key is not present
	 * @return the value of the element as a float or defaultValue if no key is present
	 */
	public static Float getFloat(JsonObject jObject, String key, Float defaultValue){		
		Float value = defaultValue;
		JsonPrimitive primitive = JsonTool.getJsonPrimitive(jObject, key);
		if ( primitive != null && primitive.isNumber() ){
			// Precision beyond float is lost, e.g. 0.1 becomes the nearest float.
			value = primitive.getAsFloat();
		}
		
		return value;
	}
	
	
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a double. This returns null if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a double or null if no key is present
	 */
	public static Double getDoubleOrNull(JsonObject jObject, String key){
		return JsonTool.getDouble(jObject, key, null);
	}
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a double. This returns 0 if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @return the value of the element as a double or 0 if no key is present
	 */
	public static Double getDoubleOrZero(JsonObject jObject, String key){
		return JsonTool.getDouble(jObject, key, Double.valueOf((double) 0));
	}
	/**
	 *  Utility method to convert a value inside a JSON Object
	 * to a double. The return is the passed in
	 * defaultValue if the key is not present.
	 *
	 * @param jObject        JSONObject to parse
	 * @param key         key of the JSONObject
	 * @param defaultValue value of the element to be used when key is not present
	 * @return the value of the element as a double or defaultValue if no key is present
	 */
	public static Double getDouble(JsonObject jObject, String key, Double defaultValue){		
		Double value = defaultValue;
		JsonPrimitive primitive = JsonTool.getJsonPrimitive(jObject, key);
		if ( primitive != null && primitive.isNumber() ){
			value = primitive.getAsDouble();
		}
		
		return value;
	}
	
	
	
	
	/**
	 * Returns null for a null object, empty or missing key, or any non-primitive value including
	 * JSON null.
	 */
	public static JsonPrimitive getJsonPrimitive(JsonObject jObject, String key){
		JsonPrimitive primitive = null;
		if ( jObject != null && !TextUtils.isEmpty(key) && jObject.has(key)){
			JsonElement element = jObject.get(key);
			if ( element.isJsonPrimitive() ){
				primitive = element.getAsJsonPrimitive();
			}
		}
		return primitive;
	}
	
	
	/**
	 * Returns null unless the value is a JSON object.
	 */
	public static JsonObject getJsonObject(JsonObject jObject, String key){
		JsonObject object = null;
		if ( jObject != null && !TextUtils.isEmpty(key) && jObject.has(key)){
			JsonElement element = jObject.get(key);
			if ( element.isJsonObject() ){
				object = element.getAsJsonObject();
			}
		}
		return object;
	}
	
	
	/**
	 * Returns null unless the value is a JSON array.
	 */
	public static JsonArray getJsonArray(JsonObject jObject, String key){
		JsonArray array = null;
		if ( jObject != null && !TextUtils.isEmpty(key) && jObject.has(key)){
			JsonElement element = jObject.get(key);
			if ( element.isJsonArray() ){
				array = element.getAsJsonArray();
			}
		}
		return array;
	}
	
	
	public static String getFirstStringFromArray(JsonObject jObject, String key, String defaultValue){
		String value = defaultValue;
		JsonArray array = JsonTool.getJsonArray(jObject, key);
		
		// An empty array, non-primitive first element, or empty first string keeps the default.
		if ( array != null && array.size() >= 1 ){
			JsonElement element = array.get(0);
			if ( element.isJsonPrimitive() ){
				String tmp = element.getAsString();
				if ( !TextUtils.isEmpty(tmp) ){
					value = tmp;
				}
			}
		}
		
		return value;
	}
	
	
	/**
	 * Accepts a single value or an array; only the first array element is used. Here an empty
	 * string is returned as is, unlike getFirstStringFromArray.
	 */
	public static String getFirstFromStringOrArray(JsonObject jObject, String key, String defaultValue){
		String value = defaultValue;
		
		if ( jObject != null && !TextUtils.isEmpty(key) && jObject.has(key)){
			JsonElement element = jObject.get(key);
			
			if ( element.isJsonArray() ){
				JsonArray array = element.getAsJsonArray();
				if ( array.size() >= 1 ){
					element = array.get(0);
					if ( element.isJsonPrimitive() ){
						value = element.getAsString();
					}
				}
			}
			else if ( element.isJsonPrimitive() ){
				value = element.getAsString();
			}
		}
		
		return value;
	}
}
