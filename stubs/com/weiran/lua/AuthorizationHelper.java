/*
 * Stand-in for the sign-in authorization service (not rebuilt here): keeps the game activity.
 */
package com.weiran.lua;

import android.app.Activity;

public class AuthorizationHelper {

    public static Activity mainActivity;

    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }

    public static void mainActivityResume() {
        // The sign-in service has nothing to resume here.
    }
}
