/*
 * Replaces the Lua-bridge library's SmsContentHelper (that library is not served): releases the
 * content observer it holds. Nothing in this app registers one.
 */
package com.weiran.lua;

import android.database.ContentObserver;

public class SmsContentHelper {

    private static final SmsContentHelper INSTANCE = new SmsContentHelper();
    private ContentObserver observer;

    public static SmsContentHelper getInstance() {
        return INSTANCE;
    }

    public void finishObserver() {
        if (observer != null) {
            StaticFunctions.instance.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }
}
