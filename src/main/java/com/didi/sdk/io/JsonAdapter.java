/*
 * Builds a Gson instance that can convert org.json JSONObject and JSONArray values to and from
 * Gson's tree model. Both adapters round-trip through JSON text: deserialize prints the Gson
 * element and reparses it with org.json, while serialize prints the org.json value and parses it
 * with the shared JsonParser. org.json's JSONException is rethrown as Gson's JsonParseException,
 * so Gson callers see a single error type.
 */
package com.didi.sdk.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdapter {
    private final Gson mGson;
    private final JsonParser mParser;

    public JsonAdapter() {
        final GsonBuilder builder = new GsonBuilder();

        // Adapters must be registered before create(), because only Gson instances built
        // afterwards pick them up.
        builder.registerTypeAdapter(JSONObject.class, new JSONObjectAdapter());
        builder.registerTypeAdapter(JSONArray.class, new JSONArrayAdapter());

        mGson = builder.create();
        // Shared by both inner adapters; they are non-static inner classes, so they reach this
        // parser through the enclosing instance.
        mParser = new JsonParser();
    }

    public Gson getGson() {
        return mGson;
    }

    private final class JSONArrayAdapter implements JsonSerializer<JSONArray>, JsonDeserializer<JSONArray> {
        @Override
        public JSONArray deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                return new JSONArray(json.toString());
            } catch (JSONException ex) {
                // Keeps the original exception as the cause so the org.json parse error stays
                // visible.
                throw new JsonParseException(ex.getMessage(), ex);
            }
        }

        @Override
        public JsonElement serialize(JSONArray src, Type type, JsonSerializationContext context) {
            return mParser.parse(src.toString());
        }
    }

    private final class JSONObjectAdapter implements JsonSerializer<JSONObject>, JsonDeserializer<JSONObject> {
        @Override
        public JSONObject deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            try {
                return new JSONObject(json.toString());
            } catch (JSONException ex) {
                throw new JsonParseException(ex.getMessage(), ex);
            }
        }

        @Override
        public JsonElement serialize(JSONObject src, Type type, JsonSerializationContext context) {
            return mParser.parse(src.toString());
        }
    }
}
