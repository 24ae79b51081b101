/*
 * A lazily created, process-wide holder of one account Bundle; the Bundle is never replaced, so
 * writers and readers share it in place.
 */
package com.raldenor.txsdk.controller;

import android.os.Bundle;

/**
 * 游戏内账号数据 (filled by WebGameController when the page reports the login, event 1000).
 */
public class TxGameData {

    private static TxGameData instance;

    public Bundle account = new Bundle();

    private TxGameData() {
    }

    public static synchronized TxGameData getIns() {
        if (instance == null) {
            instance = new TxGameData();
        }
        return instance;
    }
}
