/*
 * Main Cocos2dx game activity. On creation it fixes portrait mode and sets up the notch layout,
 * the keyboard workaround, a keyboard-height listener, a landscape rotation listener and intent
 * handling. It then registers helper singletons and reads the app version. Keyboard, orientation
 * and memory events reach the engine as Runnables posted to the GL thread, which call
 * Cocos2dxEditBoxHelper or dispatch named custom events. A static reference set during setup lets
 * other code reach the activity through getInstance. Public methods such as getNotchParams,
 * getDeviceDirection, setOrientation and runLuaFunc return plain strings or take Lua function
 * handles.
 */
package com.vellatro.julekj;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.weiran.lua.AuthorizationHelper;
import com.weiran.lua.BatteryUtils;
import com.weiran.lua.CommunicationUtils;
import com.weiran.lua.ConnectStatusUtils;
import com.weiran.lua.NotificationsUtils;
import com.weiran.lua.PermissionUtils;
import com.weiran.lua.ShortcutHelper;
import com.weiran.lua.SmsContentHelper;
import com.weiran.lua.StaticFunctions;
import com.weiran.lua.VibrationUtils;
import com.weiran.lua.WeiChatUtils;
import com.weiran.lua.WifiUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBoxHelper;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Cocos2dxActivity {

    /**
     * Set in init_activity and returned by getInstance; null before then.
     */
    public static MainActivity appactivity;
    public int appVerCode;
    public String appVerName;
    public String packageName;
    /**
     * Keyboard state used only by the global layout listener: whether it is up, the last height
     * sent to the engine, and the baseline root rect and visible height that heights are measured
     * against.
     */
    private boolean mIsKeyboardShown = false;  //软键盘显示的标志
    private int mLastKeyboardHeight = 0;//键盘上一次高度
    private Rect mInitRootViewRect;
    private int mInitViewHeight = 0;

    @Override
    protected void onCreate(Bundle bundle) {

         super.onCreate(bundle);
         // Setup is skipped entirely when getContext() is null, leaving every listener and field
         // below unset.
         if (getContext() != null) {

            init_activity();
            init_vender_sdk();
        }
    }
    private void init_activity() {
        appactivity = this;
        //Android 8.x 上通过反射调用 convertFromTranslucent
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                ||Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
            // Reflection reaches the non-public Activity method only on API 26 and 27; any
            // failure, including a missing method, is printed and setup carries on.
            try {
                Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
                method.setAccessible(true);
                method.invoke(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // 设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AuthorizationHelper.setMainActivity(this);
        setNotchScreenMode();
        AndroidBug5497Workaround.assistActivity(this);
        addKeyboardHeightChangedListener();
        // Runs from onCreate, so the orientation listener exists before onResume and onPause
        // enable and disable it.
        addOrientationChangedListener();
        handleIntent();
    }
    private void init_vender_sdk() {
        WeiChatUtils.getInstance().register(this);
        CommunicationUtils.getInstance().register(this);
        StaticFunctions.instance = this;
        packageName = this.getPackageName();

        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The cast keeps the low 32 bits of the long code, which hold versionCode.
                appVerCode = (int) packInfo.getLongVersionCode();
            } else {
                appVerCode = packInfo.versionCode;
            }
            appVerName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, appVerCode stays 0 and appVerName stays null.
            e.printStackTrace();
        }
    }



    /**
     * 处理外部打开的情况
     */
    private void handleIntent() {
        // Reads whatever getIntent() returns now; onNewIntent replaces it first so both helpers
        // see the latest intent.
        Intent intent = this.getIntent();
        ShortcutHelper.getInstance().onNewIntent(intent);
        CommunicationUtils.getInstance().handleIntent(intent);
    }
    //保存是否同意隐私政策
    public void writeData(boolean isAgree){
        // Uses the same "SP" file and "is_agree" key as YinSiActivity, so either activity sees the
        // other's value; commit writes synchronously before returning.
        SharedPreferences sp = getSharedPreferences("SP",MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_agree",isAgree);
        editor.commit();
    }
    public boolean getIsAgree(){
        SharedPreferences sp = getSharedPreferences("SP",MODE_PRIVATE);
        // False until writeData has stored a value.
        return sp.getBoolean("is_agree",false);
    }


    /**
     * 监听键盘变化
     * 利用键盘监听 来做 editbox第一次点击时候的事件
     */
    private void addKeyboardHeightChangedListener() {
        //监听键盘弹出后，底部导航的显示问题
        setOnSystemUiVisibilityChangeListener();
        // The baseline is the visible height before any keyboard appears; later heights are
        // measured as a drop from it.
        Rect initRootViewRect = new Rect();
        mFrameLayout.getWindowVisibleDisplayFrame(initRootViewRect);
        mInitViewHeight = initRootViewRect.height();
        final View rootView = mFrameLayout.getRootView();
        // Root bounds are kept so a change of window size can be told apart from a keyboard.
        mInitRootViewRect = new Rect(rootView.getLeft(), rootView.getTop(), rootView.getRight(), rootView.getBottom());

        mFrameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前窗口实际的可见区域
                mFrameLayout.getWindowVisibleDisplayFrame(r);
                //实际屏幕区域 （rootView是最底层的root）
                Rect realRootViewRect = new Rect(rootView.getLeft(), rootView.getTop(), rootView.getRight(), rootView.getBottom());
                // When the root bounds change, as on rotation, the current visible height becomes
                // the new baseline, so that pass reports no keyboard.
                if (!mInitRootViewRect.equals(realRootViewRect)) {
                    mInitViewHeight = r.height();
                    mInitRootViewRect = realRootViewRect;
                }
                // Example: baseline 2200 and visible height 1360 give heightDiff 840.
                final int heightDiff = mInitViewHeight - r.height();
                if (heightDiff > 0) {
                    if (!mIsKeyboardShown) {
                        mIsKeyboardShown = true;

                        //这里加个当前键盘高度和上次的不一样，再调用，不然会设置多次 软键盘高度，导致输入的时候视图跳变
                        mLastKeyboardHeight = heightDiff;
                        // Editbox calls are posted to the GL thread; heightDiff is final, so each
                        // Runnable carries the value from its own pass.
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxEditBoxHelper.__editBoxEditingDidShow(getAdaptHeight(heightDiff));
                            }
                        });
                    } else {
                        // Repeated layout passes with an unchanged height send nothing, so the
                        // engine gets one call per distinct height.
                        if (heightDiff != mLastKeyboardHeight) {
                            mLastKeyboardHeight = heightDiff;
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxEditBoxHelper.__editBoxEditingDidShow(getAdaptHeight(heightDiff));
                                }
                            });
                        }
                    }
                    //软键盘收回
                } else {
                    if (mIsKeyboardShown) {
                        mIsKeyboardShown = false;
                        mLastKeyboardHeight = 0;
                        // The baseline is refreshed on close so the next opening measures from the
                        // current visible height.
                        mInitViewHeight = r.height();
                        // Focus goes back to the GL surface view; this listener sends the engine
                        // no separate close call.
                        getGLSurfaceView().requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Returns the height unchanged, widened to float; every keyboard height passes through here
     * before reaching the engine.
     */
    private float getAdaptHeight(float keyboardHeight) {
        return keyboardHeight;
    }

    private OrientationEventListener mOrientationListener;
    private int mCurRotation;

    private void addOrientationChangedListener() {
        // Seeds the last rotation so the first sensor callback compares against the current one.
        mCurRotation = this.getWindowManager().getDefaultDisplay().getRotation();
        // The listener is created disabled; onResume, onPause and onConfigurationChanged switch it
        // on and off.
        mOrientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int degrees) {
                int currRotation = MainActivity.this.getWindowManager().getDefaultDisplay().getRotation();
                // Only landscape rotations count; others return early, so the listener reports
                // flips between 90 and 270 only.
                if (currRotation != Surface.ROTATION_90 && currRotation != Surface.ROTATION_270) {
                    return;
                }
                // Sends one event per change, for example from ROTATION_90 to ROTATION_270, and
                // none while the rotation stays the same.
                if (mCurRotation != currRotation) {
                    mCurRotation = currRotation;
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxHelper.nativeDispatchCustomEvent("screen_direction_changed");
                        }
                    });
                }
            }
        };
    }

    /**
     * @param orientation 1 横屏, 2 竖屏
     */
    public void setOrientation(final int orientation){
        // Returns at once if the requested mode matches the current configuration, so no redundant
        // request is posted.
        int  currOrientation = this.getResources().getConfiguration().orientation;
        if ((orientation==1 && currOrientation==Configuration.ORIENTATION_LANDSCAPE) ||
                (orientation==2 && currOrientation==Configuration.ORIENTATION_PORTRAIT) ) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Values other than 1 and 2 post a Runnable that does nothing.
                if (orientation == 1 || orientation == 2) {
                    if (1 == orientation)  {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        });
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Undefined orientations are ignored; each landscape or portrait change sends one
        // screen_direction_changed event.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mOrientationListener.enable(); //横屏的时候，使用传感器，获取翻转时候的方向
            } else { //竖屏的时候停止监听
                mOrientationListener.disable();
            }
            // Refreshed here on the main thread, where the sensor listener runs, so that it
            // compares against the rotation after this change and sends no second event.
            mCurRotation = getWindowManager().getDefaultDisplay().getRotation();
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxHelper.nativeDispatchCustomEvent("screen_direction_changed");
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to PermissionUtils after the default handling.
        PermissionUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // On API 18 and later every orientation request, including the portrait one made at
        // startup, also switches the rotation animation to an instant cut.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Window window = this.getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
            window.setAttributes(layoutParams);
        }
    }

    private void checkPermission() {
        List<String> permissions = new ArrayList<>();
        if (!PermissionUtils.checkPermissionGranted("READ_PHONE_STATE")) {
            permissions.add("READ_PHONE_STATE");
        }
        if (!PermissionUtils.checkPermissionGranted("WRITE_EXTERNAL_STORAGE")) {
            permissions.add("WRITE_EXTERNAL_STORAGE");
        }
        if (permissions.size() > 0) {
            PermissionUtils.grantPermissions(permissions);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the helpers' receivers, cancels vibration and ends the SMS observer before
        // the superclass tears down the activity.
        ConnectStatusUtils.unregisterReceiverConnectStatus();
        BatteryUtils.unRegisterBattery();
        WifiUtils.unRegisterWifi();
        VibrationUtils.cancelVibration();
        SmsContentHelper.getInstance().finishObserver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on only while the activity is resumed; onPause clears the flag.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AuthorizationHelper.mainActivityResume();
        // Enabled on every resume, even in portrait, where the listener's rotation check drops the
        // events.
        mOrientationListener.enable();
    }
    @Override
    protected void onPause() {
        super.onPause();
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mOrientationListener.disable();
    }

    /**
     * Both static helpers assume getContext() is this activity; any other context fails the cast.
     */
    public static void runGLThread(Runnable r){
        ((MainActivity)getContext()).runOnGLThread(r);
    }

    public static void runUiThread(Runnable r){
        ((MainActivity)getContext()).runOnUiThread(r);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent must come before handleIntent, which reads getIntent().
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    public void runLuaFunc(int handle, String args)
    {
        // Handles of zero or less are ignored.
        if(handle>0)
        {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handle,args);
                    // The function is released right after one call, so each handle runs once.
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(handle);
                }
            });
        }

    }

    public static MainActivity getInstance() {
        return appactivity;
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
        // Every trim level, however mild, sends the same did_receive_memory_warning event.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.nativeDispatchCustomEvent("did_receive_memory_warning");
            }
        });
    }

    /**
     * 获取手机上是否开启了推送通知
     */
    public boolean getNotifyStatus() {
        return NotificationsUtils.isNotificationEnabled(this);
    }
    /**
     * 系统UI可见性变化时隐藏屏幕底部的虚拟按键
     */
    private static final String tag = "MainActi";
    public void setOnSystemUiVisibilityChangeListener() {
        // On each system UI visibility change the visibility is logged and hideVirtualButton is
        // called.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        Log.d(tag, "onSystemUiVisibilityChange: visibility: " + visibility);
                        hideVirtualButton();

                    }
                });
    }

    //设置刘海屏幕的展示模式
    public void setNotchScreenMode() {

        // Below API 28 nothing changes; from 28 on, content may extend into the cutout on the
        // short edges.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //内容延伸进刘海区域
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
    }

    public String getDeviceDirection(){
        String result = "top";
        // The requested orientation is only logged; the result comes from the display rotation
        // alone.
        int orientation = this.getRequestedOrientation();
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
        Log.i("MainActivity", "getDeviceDirection: "+orientation);
        // Maps ROTATION_0, 90, 180 and 270 to top, left, bottom and right; any other value leaves
        // the default "top".
        switch (rotation) {
            case Surface.ROTATION_0:
                result = "top";
                break;
            case Surface.ROTATION_90:
                result = "left";
                break;
            case Surface.ROTATION_180:
                result = "bottom";
                break;
            case Surface.ROTATION_270:
                result = "right";
                break;
        }
        return result;
    }

    public String getNotchParams(){
        // Three outcomes: status unknown below API 28 or without cutout data, the insets with
        // status notch when any inset is positive, otherwise not_notch.
        String str = "{\"status\": \"unknown\"}";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            //暂只对9.0以上的机器进行刘海屏的适配
            return str;
        }
        // getRootWindowInsets is null until the decor view is attached, so this needs an attached
        // window.
        DisplayCutout cutout = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        if(null == cutout){
            return str;
        }
        int left = cutout.getSafeInsetLeft();
        int right = cutout.getSafeInsetRight();
        int top = cutout.getSafeInsetTop();
        int bottom = cutout.getSafeInsetBottom();
        // Example: insets left 0, right 0, top 80, bottom 0 return a JSON object with those four
        // values and status notch.
        if(left > 0 || right > 0 || top > 0 || bottom > 0){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("left", left);
                jsonObject.put("right", right);
                jsonObject.put("top", top);
                jsonObject.put("bottom", bottom);
                jsonObject.put("status", "notch");
                return jsonObject.toString();
            } catch (JSONException e) {
                // A JSON error falls through to the not_notch result.
                e.printStackTrace();
            }
        }
        return "{\"status\": \"not_notch\"}";
    }
}
