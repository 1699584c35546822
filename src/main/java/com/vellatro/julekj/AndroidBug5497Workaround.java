/*
 * Shrinks the topmost Cocos2dx web view while the soft keyboard covers its bottom, and puts its
 * height back when the keyboard closes. A global layout listener on the content view's first child
 * calls possiblyResizeTopWebView on every layout pass. That method compares the window's visible
 * frame with the root view's bottom to get the keyboard height. Three fields carry state between
 * passes: whether the keyboard is up, its last height, and the web view height saved when it
 * opened. Because of that saved height, each resize starts from the original height rather than an
 * already shrunken one.
 */
package com.vellatro.julekj;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxWebView;
import org.cocos2dx.lib.Cocos2dxWebViewHelper;

/**
 * 弹出软键盘时，修复webView高度
 * 软键盘弹起时，若webview底部超出可见区域，则缩小webview的高度；
 * 若软键盘高度变化了，则根据软键盘新高度重新调整webview的高度；当软键盘收起后，恢复webview原来的高度。
 */
public class AndroidBug5497Workaround {

    private View mFrameLayout; //activity的contentView的第一个子view
    private boolean mIsKeyboardShown = false;
    private int mLastKeyboardHeight; //键盘上一次高度
    private int webViewOriginHeight; //软键盘弹上时，记录webview原来的高度值

    /**
     * The new instance is kept alive only by the layout listener its constructor registers;
     * nothing else holds it.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Must run after a child has been added to the content view; with none, getChildAt returns
        // null and the next call fails.
        mFrameLayout = content.getChildAt(0);
        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        possiblyResizeTopWebView();
                    }
                });
    }

    private void possiblyResizeTopWebView() {
        Cocos2dxWebView topWebView = Cocos2dxWebViewHelper.getTopWebView();
        if (null != topWebView) {
            // The cast requires the web view to sit in a FrameLayout; topMargin is its offset from
            // the parent's top.
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) topWebView.getLayoutParams();
            Rect r = new Rect();
            mFrameLayout.getWindowVisibleDisplayFrame(r);
            //软键盘高度 = 根布局高度 - 当前所见高度
            int keyboardHeight = mFrameLayout.getRootView().getBottom() - r.bottom;
            // Example: root bottom 2340 and visible bottom 1500 give a keyboard height of 840;
            // zero or less means no keyboard.
            if (keyboardHeight > 0) { //软键盘弹起
                if (!mIsKeyboardShown) {
                    mIsKeyboardShown = true; //表示软键盘已经展开
                    mLastKeyboardHeight = keyboardHeight; //记录软键盘高度值，用于比较键盘高度变化
                    // Saved only on the first pass after the keyboard opens, so later passes can
                    // rebuild the height from it.
                    webViewOriginHeight = frameLayoutParams.height;
                    int webViewBottom = frameLayoutParams.topMargin + frameLayoutParams.height; //webview底部在屏幕中的位置
                    // Example: topMargin 200 and height 1800 put the bottom at 2000; with a
                    // visible bottom of 1500 the height drops by 500 to 1300.
                    if (webViewBottom > r.bottom) { //webview底部超出了可见区域
                        //缩小webview的高度
                        frameLayoutParams.height -= webViewBottom - r.bottom;
                        topWebView.requestLayout();
                    }
                    //如果不超过可见区域，不用做任何调整。
                } else {
                    // 软键盘高度变化时，根据新高度重新调整webview
                    if (keyboardHeight != mLastKeyboardHeight) {
                        mLastKeyboardHeight = keyboardHeight;
                        // Uses the saved height, not the current one, so a keyboard that grows or
                        // shrinks never compounds an earlier cut.
                        int originalWebViewBottom = frameLayoutParams.topMargin + webViewOriginHeight;
                        int webViewBottom = frameLayoutParams.topMargin + frameLayoutParams.height;
                        // 原本webView底部超出了可见区域，按原来的高度重新计算
                        if (originalWebViewBottom > r.bottom) {
                            // Example: saved height 1800, topMargin 200 and a new visible bottom
                            // of 1400 give 1800 - 600 = 1200.
                            frameLayoutParams.height = webViewOriginHeight - (originalWebViewBottom - r.bottom);
                            topWebView.requestLayout();
                        } else if (webViewBottom != originalWebViewBottom) { //webview原本就在可见区域内，恢复原高度
                            frameLayoutParams.height = webViewOriginHeight;
                            topWebView.requestLayout();
                        }
                    }
                }
            } else {
                if (mIsKeyboardShown) {
                    //键盘收回 还原webview
                    frameLayoutParams.height = webViewOriginHeight;
                    topWebView.requestLayout();
                    mIsKeyboardShown = false; //表示收起呢
                    //将状态重置 供下次键盘弹上再置即可
                    mLastKeyboardHeight = 0;
                    // Clearing the saved state lets the next opening record a fresh original
                    // height.
                    webViewOriginHeight = 0;
                }
            } //end if keyboardHeight > 0
        } else {
            //没有webview时重置状态
            mIsKeyboardShown = false;
            // With no web view on top the state is dropped, so a web view shown later is measured
            // anew rather than restored to an earlier view's height.
            webViewOriginHeight = 0;
            mLastKeyboardHeight = 0;
        }//end if webview not null

    }
}
