package com.torlaren.utils;

import com.google.gson.Gson;

/**
 * JSON to and from objects with Gson. Bad or empty input gives null.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T objectFromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String jsonFromObject(Object object) {
        return GSON.toJson(object);
    }
}
