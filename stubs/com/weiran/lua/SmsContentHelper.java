/*
 * Replaces the Lua-bridge library's SmsContentHelper (that library is not served). It would
 * release the content observer it registered; nothing in this app registers one, so it holds none.
 */
package com.weiran.lua;

public class SmsContentHelper {

    private static final SmsContentHelper INSTANCE = new SmsContentHelper();

    public static SmsContentHelper getInstance() {
        return INSTANCE;
    }

    public void finishObserver() {
    }
}
