/*
 * Stand-in for the cocos2d-x engine's edit box helper: the native engine is not here, so the
 * keyboard height it is handed is logged.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxEditBoxHelper {

    public static void __editBoxEditingDidShow(float height) {
        Log.d(Cocos2dxHelper.TAG, "__editBoxEditingDidShow " + height);
    }
}
