/*
 * JSON reading and writing over one shared Gson.
 */
package com.dravelio.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    /** The object read from json, or null for a null or empty text; malformed JSON throws. */
    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
