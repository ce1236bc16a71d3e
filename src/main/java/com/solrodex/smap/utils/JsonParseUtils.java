package com.solrodex.smap.utils;

import org.json.JSONObject;

/**
 * Reads from org.json objects.
 */
public final class JsonParseUtils {

    private JsonParseUtils() {
    }

    /** The value under key, or "" when there is none. */
    public static String getString(JSONObject json, String key) {
        // isNull is true for a missing key and for JSON null, so neither one comes back as the
        // text "null".
        return json.isNull(key) ? "" : json.optString(key, "");
    }
}
