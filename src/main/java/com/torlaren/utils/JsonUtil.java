package com.torlaren.utils;

/**
 * JSON for the public-field objects kept in configs; the same Gson mapping as {@link GsonUtil}.
 */
public class JsonUtil extends GsonUtil {
}
