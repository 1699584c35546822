/*
 * Stand-in for the cocos2d-x engine's helper: the native engine and its Lua scripts are not here,
 * so what the app hands them is logged under TAG.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {

    public static final String TAG = "cocos2dx";

    public static void nativeDispatchCustomEvent(String eventName) {
        Log.d(TAG, "nativeDispatchCustomEvent " + eventName);
    }
}
