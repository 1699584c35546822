/*
 * Replaces the Lua-bridge library's ConnectStatusUtils (that library is not served). It would release the
 * receiver it registered; nothing in this app registers one, so it holds none.
 */
package com.weiran.lua;

public class ConnectStatusUtils {

    public static void unregisterReceiverConnectStatus() {
    }
}
