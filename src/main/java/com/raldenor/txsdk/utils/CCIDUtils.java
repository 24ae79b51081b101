/*
 * Returns the installation id, reading it from TxSharedPreference once per process and caching it
 * in a static field.
 */
package com.raldenor.txsdk.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The device id of this installation: a random UUID (hex digits only, no "_", since log file
 * names are split at the last "_") made on first use and kept in TxSharedPreference.
 */
public class CCIDUtils {

    private static final String KEY_UNIQUE_ID = "tx_unique_id";

    private static String uniqueId;

    /**
     * synchronized so that two first calls cannot each create and store a different id.
     */
    public static synchronized String getUniqueId(Context context) {
        if (uniqueId == null) {
            String saved = TxSharedPreference.get(KEY_UNIQUE_ID);
            if (saved == null || saved.isEmpty()) {
                // Removing the four dashes leaves 32 hex digits.
                saved = UUID.randomUUID().toString().replace("-", "");
                TxSharedPreference.set(KEY_UNIQUE_ID, saved);
            }
            uniqueId = saved;
        }
        return uniqueId;
    }
}
