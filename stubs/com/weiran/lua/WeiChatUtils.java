/*
 * Stand-in for the WeChat sign-in service (not rebuilt here): keeps the activity.
 */
package com.weiran.lua;

import android.app.Activity;

public class WeiChatUtils {

    private static final WeiChatUtils INSTANCE = new WeiChatUtils();
    public Activity activity;

    public static WeiChatUtils getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        this.activity = activity;
    }
}
