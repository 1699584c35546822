/*
 * Replaces the Lua-bridge library's ConnectStatusUtils (that library is not served): releases the receiver it
 * holds. Nothing in this app registers one.
 */
package com.weiran.lua;

import android.content.BroadcastReceiver;

public class ConnectStatusUtils {

    private static BroadcastReceiver receiver;

    public static void unregisterReceiverConnectStatus() {
        if (receiver != null) {
            StaticFunctions.instance.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
