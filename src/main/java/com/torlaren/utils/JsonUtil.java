package com.torlaren.utils;

/**
 * JSON for the public-field objects kept in configs; the same Gson mapping as {@link GsonUtil}.
 */
public class JsonUtil {

    public static String jsonFromObject(Object object) {
        return GsonUtil.jsonFromObject(object);
    }

    public static <T> T objectFromJson(String json, Class<T> clazz) {
        return GsonUtil.objectFromJson(json, clazz);
    }
}
