/*
 * Converts an Android Bundle into a JSONObject, recursing into nested bundles so the nested
 * structure is kept.
 */
package com.raldenor.txsdk.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * Every key of the bundle becomes a key of the object. Nested bundles become nested objects;
     * other values go through JSONObject.wrap (strings, numbers, booleans, arrays, collections).
     */
    public static JSONObject bundleToJson2(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            try {
                if (value instanceof Bundle) {
                    // The recursive call turns a nested bundle into a nested object at any depth.
                    json.put(key, bundleToJson2((Bundle) value));
                } else {
                    json.put(key, JSONObject.wrap(value));
                }
            } catch (JSONException e) {
                // A key whose put fails is logged and left out, and the loop goes on with the
                // other keys, so the result may lack some keys.
                MyLogger.e("bundle转json失败:" + key);
            }
        }
        return json;
    }
}
