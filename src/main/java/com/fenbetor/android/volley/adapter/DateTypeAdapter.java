/*
 * Gson serializer and deserializer for Date. Writing always emits the epoch-millisecond number.
 * Reading accepts either such a number or a "yyyy-MM-dd HH:mm:ss" string parsed in the China
 * locale, so both shapes become a Date.
 */
package com.fenbetor.android.volley.adapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates travel as milliseconds since the epoch; a text date "yyyy-MM-dd HH:mm:ss" is read too.
 */
public class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(src.getTime());
	}

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A JSON object or array here makes getAsJsonPrimitive throw IllegalStateException,
		// because only primitives are handled.
		JsonPrimitive value = json.getAsJsonPrimitive();
		// Only a JSON number takes this path. A quoted digit string such as "1500000000000" is not
		// a number primitive, so it goes to the date parser below and fails there.
		if (value.isNumber()) {
			return new Date(value.getAsLong());
		}
		try {
			// A fresh formatter per call keeps calls from sharing SimpleDateFormat's mutable
			// state. Text not matching the pattern raises ParseException, which is rewrapped so
			// Gson reports a parse failure.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(value.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
