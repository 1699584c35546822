/*
 * Stand-in for the cocos2d-x engine's Lua bridge: the Lua scripts are not here, so each call is
 * logged.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.d(Cocos2dxHelper.TAG, "callLuaFunctionWithString " + luaFunctionId + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.d(Cocos2dxHelper.TAG, "releaseLuaFunction " + luaFunctionId);
    }
}
