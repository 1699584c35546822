/*
 * Stand-in for the cocos2d-x engine's web view helper: finds the engine's web views in the
 * running activity's frame.
 */
package org.cocos2dx.lib;

import android.widget.FrameLayout;

public class Cocos2dxWebViewHelper {

    /** The top-most Cocos2dxWebView in the running Cocos2dxActivity's frame, or null. */
    public static Cocos2dxWebView getTopWebView() {
        Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        FrameLayout frame = activity.mFrameLayout;
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i) instanceof Cocos2dxWebView) {
                return (Cocos2dxWebView) frame.getChildAt(i);
            }
        }
        return null;
    }
}
