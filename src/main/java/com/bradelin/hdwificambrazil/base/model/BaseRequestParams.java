package com.bradelin.hdwificambrazil.base.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters kept in the order they were put. toString renders them as the query string
 * that GET requests append to their URL.
 */
public class BaseRequestParams {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * Each pair is written as "key=value&", e.g. "account=a&password=b&"; no pair gives "".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        return sb.toString();
    }
}
