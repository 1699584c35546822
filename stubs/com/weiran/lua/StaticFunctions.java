/*
 * Replaces the Lua-bridge library's StaticFunctions (that library is not served): the two
 * activities, through which the Lua side reaches the app.
 */
package com.weiran.lua;

import android.app.Activity;

public class StaticFunctions {

    public static Activity instance;
    public static Activity yinSiActivity;
}
