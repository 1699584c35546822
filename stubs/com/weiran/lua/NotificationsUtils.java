/*
 * Replaces the Lua-bridge library's NotificationsUtils (that library is not served).
 */
package com.weiran.lua;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationsUtils {

    public static boolean isNotificationEnabled(Context context) {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
