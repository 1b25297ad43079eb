/*
 * One generic map lookup with a fallback value.
 */
package com.dralenex.wechat;

import java.util.Map;

class Tools {

    /** The value under key, or defaultValue when the map has none there. */
    @SuppressWarnings("unchecked")
    static <T> T getOrDefault(Map<String, Object> data, String key, T defaultValue) {
        Object value = data.get(key);
        // A key mapped to null also gives defaultValue. A value of the wrong type is not caught
        // here; the unchecked cast only fails where the caller uses the result.
        return value != null ? (T) value : defaultValue;
    }
}
