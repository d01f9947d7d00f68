/*
 * Creates GsonBuilder instances with a Date adapter that writes a date as a JSON object holding
 * its epoch milliseconds under the "$date" key and reads that shape back.
 */
package fr.galmezo.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Classe permettant d'ajouter des modules de serialisation et desealisation au projet.
 *
 */
public class GsonTypeAdapter {
	public static enum GsonAdapterType {DESERIALIZER, SERIALIZER}
	
	public static GsonBuilder getGsonBuilder(GsonAdapterType adaptertype) {
	    GsonBuilder gsonBuilder = new GsonBuilder();
		// Both choices register the same adapter, which handles both directions; a null
		// adaptertype throws in the switch before the default is reached.
		switch (adaptertype) {
		case DESERIALIZER:
			gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
			break;
		case SERIALIZER:
			gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
			break;
		default:
			gsonBuilder = null;
			break;
		}
		return gsonBuilder;
	}
	
	public static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
		public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject dateJson = null;
			
			// A null date yields a null element instead of an object.
			if(src == null) {
				dateJson = null;
			} else {
				dateJson = new JsonObject();
				dateJson.addProperty("$date", src.getTime());
			}
			
			return dateJson;
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			
			Date date = null;
			try
			{
				// Any other shape, such as a bare number or an object without "$date", throws
				// inside the try and returns null instead of failing the parse.
				date = new Date(json.getAsJsonObject().get("$date").getAsLong());
			}
			catch (Exception e) {}

			return date;
		}
	}
}
