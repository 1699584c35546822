/*
 * Replaces the Lua-bridge library's WifiUtils (that library is not served): releases the receiver it
 * holds. Nothing in this app registers one.
 */
package com.weiran.lua;

import android.content.BroadcastReceiver;

public class WifiUtils {

    private static BroadcastReceiver receiver;

    public static void unRegisterWifi() {
        if (receiver != null) {
            StaticFunctions.instance.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
