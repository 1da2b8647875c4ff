/*
 * Abstract Gson adapter base joining JsonDeserializer and JsonSerializer for one type T, so every
 * concrete subclass must implement both directions of conversion.
 */
package com.welsavel.sdk.utility;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public abstract class AbsGsonTypeAdapter<T>
		implements JsonDeserializer<T>, JsonSerializer<T> {

	/**
	 * Redeclared abstract so subclasses must supply it; a parse failure is signalled by throwing
	 * JsonParseException.
	 */
	@Override
	public abstract T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException;

	@Override
	public abstract JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
