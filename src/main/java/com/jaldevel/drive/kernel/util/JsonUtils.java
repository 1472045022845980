package com.jaldevel.drive.kernel.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/** Gson parsing of JSON text. */
public final class JsonUtils {

    private JsonUtils() {
    }

    /** The JSON object this text holds, or null when it is empty, malformed or no object. */
    public static JsonObject toJsonObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
