/*
 * Replaces the Lua-bridge library's CommunicationUtils (that library is not served): keeps the
 * activity and the data address of the intent that opened the app, for the Lua side.
 */
package com.weiran.lua;

import android.app.Activity;
import android.content.Intent;

public class CommunicationUtils {

    private static final CommunicationUtils INSTANCE = new CommunicationUtils();
    public Activity activity;
    public String data;

    public static CommunicationUtils getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        this.activity = activity;
    }

    public void handleIntent(Intent intent) {
        data = intent.getDataString();
    }
}
