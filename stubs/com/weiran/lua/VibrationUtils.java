/*
 * Replaces the Lua-bridge library's VibrationUtils (that library is not served).
 */
package com.weiran.lua;

import android.os.Vibrator;

public class VibrationUtils {

    public static void cancelVibration() {
        StaticFunctions.instance.getSystemService(Vibrator.class).cancel();
    }
}
