package com.bradelin.hdwificambrazil.base.model;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters kept in the order they were put. toString renders them as the query string
 * that GET requests append to their URL.
 */
public class BaseRequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        // Putting an existing key replaces its value but keeps its first position.
        params.put(key, value);
    }

    /**
     * Each pair is written as "key=value&", the value URL-encoded (UTF-8), e.g.
     * "account=a&password=b%23c&"; no pair gives "".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys go out as given and only values are encoded. A trailing '&' stays.
            sb.append(entry.getKey()).append('=').append(Uri.encode(entry.getValue())).append('&');
        }
        return sb.toString();
    }
}
