/*
 * Builds a URL-encoded form body from the map in its iteration order, skipping null values and
 * encoding keys and values as UTF-8, returned as an in-memory stream.
 */
package com.didichuxing.foundation.gson;

import com.didichuxing.foundation.io.Serializer;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A form body (application/x-www-form-urlencoded): strings are sent as they are, other values as
 * their Gson JSON.
 */
public class GsonFormSerializer implements Serializer<Map<String, Object>> {

    private final Gson gson = new Gson();

    @Override
    public InputStream serialize(Map<String, Object> fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            if (value == null) {
                continue;
            }
            // The separator goes only between written fields, so an empty or all-null map yields
            // an empty body.
            if (form.length() > 0) {
                form.append('&');
            }
            // Non-strings become Gson JSON first, e.g. 3 gives 3 and the list [1, 2] gives
            // %5B1%2C2%5D; URLEncoder also turns spaces into +.
            String text = value instanceof String ? (String) value : gson.toJson(value);
            form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(text, "UTF-8"));
        }
        return new ByteArrayInputStream(form.toString().getBytes("UTF-8"));
    }
}
