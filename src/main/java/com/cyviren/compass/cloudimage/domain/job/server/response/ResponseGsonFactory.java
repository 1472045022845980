/*
 * Builds a Gson that reads response JSON leniently. Each int, long and double, boxed or primitive,
 * is parsed from the element's string form. Any value that fails to parse becomes zero, so one bad
 * number does not abort the whole response. ImageSize values arrive as one string of key-value
 * pairs and are rebuilt by wrapping that string in braces and reading it with org.json.
 */
package com.cyviren.compass.cloudimage.domain.job.server.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseGsonFactory {

    /**
     * Gson matches adapters by exact type, so each boxed type and its primitive are registered
     * separately. A field declared int would never reach an adapter registered only for Integer.
     * Each call builds a new Gson.
     */
    public Gson createGson() {
        return new GsonBuilder().registerTypeAdapter(Integer.class, new JsonDeserializer<Integer>() {
            @Override
            public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    // getAsString lets both 12 and "12" parse to 12. Inputs such as "1.5", "abc",
                    // "" or 9999999999 (past int range) throw and fall to the catch, which gives
                    // 0.
                    return Integer.parseInt(json.getAsString());
                } catch (Exception e) {
                    return 0;
                }
            }
        }).registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
            @Override
            public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    return Integer.parseInt(json.getAsString());
                } catch (Exception e) {
                    return 0;
                }
            }
        }).registerTypeAdapter(Long.class, new JsonDeserializer<Long>() {
            @Override
            public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    // The same rule applies for long: "9999999999" fits here and parses, while
                    // "1e3" throws and yields 0L.
                    return Long.parseLong(json.getAsString());
                } catch (Exception e) {
                    return 0L;
                }
            }
        }).registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
            @Override
            public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    return Long.parseLong(json.getAsString());
                } catch (Exception e) {
                    return 0L;
                }
            }
        }).registerTypeAdapter(Double.class, new JsonDeserializer<Double>() {

                    @Override
                    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        // Double.parseDouble also accepts forms such as "1e3" (giving 1000.0) and
                        // "NaN"; any text it rejects becomes 0.
                        try {
                            return Double.parseDouble(json.getAsString());
                        } catch (Exception e) {
                            return 0d;
                        }
                    }
                }).registerTypeAdapter(double.class, new JsonDeserializer<Double>() {

                    @Override
                    public Double deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        try {
                            return Double.parseDouble(json.getAsString());
                        } catch (Exception e) {
                            return 0d;
                        }
                    }
                }).registerTypeAdapter(ImageSize.class, new JsonDeserializer<ImageSize>() {

                    @Override
                    public ImageSize deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                        ImageSize result = new ImageSize();
                        try {
                            // A string like "width:640,height:480" becomes {width:640,height:480},
                            // which org.json reads with unquoted keys. optInt then gives 640 and
                            // 480, and a key that is missing or not numeric gives 0.
                            JSONObject sizeJson = new JSONObject("{" + json.getAsString() + "}");
                            result.width = sizeJson.optInt("width");
                            result.height = sizeJson.optInt("height");
                        } catch (JSONException e) {
                            e.getMessage();
                            // Text that does not parse yields null rather than a zero size, so
                            // readers of an ImageSize field must allow null. An element that is
                            // not a primitive makes getAsString throw something other than
                            // JSONException, which this catch does not stop.
                            result = null;
                        }
                        return result;
                    }
                })
                .create();
    }

}
