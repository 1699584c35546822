/*
 * Replaces the Lua-bridge library's PermissionUtils (that library is not served): checks and asks
 * for android.permission.* from the game activity, and logs the user's answer.
 */
package com.weiran.lua;

import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

/**
 * Prefixes each name with android.permission., then checks or requests it through
 * StaticFunctions.instance, which must be set first; answers are only logged, whatever the request
 * code.
 */
public class PermissionUtils {

    private static final String TAG = "PermissionUtils";
    private static final int REQUEST_CODE = 1;
    private static final PermissionUtils INSTANCE = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return INSTANCE;
    }

    public static boolean checkPermissionGranted(String name) {
        return StaticFunctions.instance.checkSelfPermission("android.permission." + name)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void grantPermissions(List<String> names) {
        String[] permissions = new String[names.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = "android.permission." + names.get(i);
        }
        StaticFunctions.instance.requestPermissions(permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG, permissions[i] + (granted ? " granted" : " denied"));
        }
    }
}
