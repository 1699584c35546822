/*
 * Replaces the Lua-bridge library's ShortcutHelper (that library is not served): keeps the action
 * of the intent that opened the app, for the Lua side.
 */
package com.weiran.lua;

import android.content.Intent;

public class ShortcutHelper {

    private static final ShortcutHelper INSTANCE = new ShortcutHelper();
    public String action;

    public static ShortcutHelper getInstance() {
        return INSTANCE;
    }

    public void onNewIntent(Intent intent) {
        action = intent.getAction();
    }
}
