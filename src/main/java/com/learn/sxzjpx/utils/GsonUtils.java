/*
 * Provides one shared Gson and a small wrapper for walking parsed JSON by key and reading a leaf
 * as an int or a string.
 */
package com.learn.sxzjpx.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Gson 单例与简单的 JSON 取值
 */
public class GsonUtils {
    /**
     * HTML escaping is off, so characters such as < > = & stay literal in produced JSON.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static Gson gson() {
        return GSON;
    }

    public static JsonValue build(String json) {
        return new JsonValue(new JsonParser().parse(json));
    }

    public static class JsonValue {
        private final JsonElement element;

        JsonValue(JsonElement element) {
            this.element = element;
        }

        /**
         * Needs an object here. A missing key wraps null, and getString on that returns null.
         */
        public JsonValue get(String key) {
            return new JsonValue(element.getAsJsonObject().get(key));
        }

        public int getInt() {
            return element.getAsInt();
        }

        public String getString() {
            return element == null || element.isJsonNull() ? null : element.getAsString();
        }
    }
}
