/*
 * Converts objects to JSON text and back through one shared Gson instance used by both static
 * methods.
 */
package com.bradelin.hdwificambrazil.util;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String objToString(Object obj) {
        return gson.toJson(obj);
    }

    public static <T> T jsonToObj(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
