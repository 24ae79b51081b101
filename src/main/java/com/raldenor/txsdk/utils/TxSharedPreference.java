/*
 * Reads and writes string settings in one private SharedPreferences file. Every call looks the
 * file up again through the SDK's stored context, which must be set first.
 */
package com.raldenor.txsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldenor.txsdk.RaldenorSDK;

/**
 * String settings kept in the app's SharedPreferences (RaldenorSDK.ins().base.context).
 */
public class TxSharedPreference {

    private static final String PREF_NAME = "raldenor_sdk";

    private static SharedPreferences getPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return RaldenorSDK.ins().base.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the stored value, null when the key was never set
     */
    public static String get(String key) {
        return getPreferences().getString(key, null);
    }

    public static void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get straight after set already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }
}
