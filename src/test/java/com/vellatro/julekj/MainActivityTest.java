/*
 * Drives MainActivity under Robolectric and checks what it passes to the stubbed cocos2d-x and
 * Lua-bridge classes, which log instead of calling native code. Each test gets a fresh activity
 * from start(), launched with a VIEW intent and with a fake accelerometer already registered.
 * engineLog drains the main looper and returns every line logged under Cocos2dxHelper.TAG so far
 * in the test, so its counts grow cumulatively. setVisibleHeight simulates a soft keyboard by
 * shrinking the display and forcing a layout pass; rotateTo simulates rotation by switching
 * resource qualifiers and sending the new configuration.
 */
package com.vellatro.julekj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weiran.lua.CommunicationUtils;
import com.weiran.lua.ShortcutHelper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Shadow of the application's SensorManager; tests read its listener list to see whether the
     * activity is listening to the accelerometer.
     */
    private ShadowSensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void start() {
        SensorManager manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        sensors = shadowOf(manager);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the activity is built, so it already exists when the activity
        // starts.
        sensors.addSensor(accelerometer);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?room=7"));
        // setup() runs create, start, resume and makes the window visible, so every test begins
        // with a resumed activity.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
    }

    /** What the engine stand-in was handed, in order. */
    private static List<String> engineLog() {
        // Posted work runs first, so calls queued on the main looper, such as those behind
        // runGLThread, appear in the log.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxHelper.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private Display display() {
        return activity.getWindowManager().getDefaultDisplay();
    }

    private FrameLayout frame() {
        // The content view's first child is the frame that the stub Cocos2dxActivity builds around
        // its GL view.
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private void setVisibleHeight(int height) {
        // Only the display height changes; requesting layout and idling lets global layout
        // listeners observe the new height before the test asserts.
        shadowOf(display()).setHeight(height);
        frame().getRootView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startUpSetsWindowVersionAndHandsOnTheLaunchIntent() {
        // The same instance is expected back, so the activity must register itself as the static
        // instance during creation.
        assertSame(activity, MainActivity.getInstance());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT, lp.rotationAnimation);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
        assertEquals(1, activity.appVerCode);
        assertEquals("1.0", activity.appVerName);
        assertEquals("com.vellatro.julekj", activity.packageName);
        assertEquals(Intent.ACTION_VIEW, ShortcutHelper.getInstance().action);
        assertEquals("game://open?room=7", CommunicationUtils.getInstance().data);
    }

    @Test
    public void consentFlagIsSharedWithTheLaunchScreen() {
        // The flag written by the game activity must be readable by a newly created YinSiActivity,
        // so both must use the same preference storage.
        activity.writeData(true);
        assertTrue(Robolectric.buildActivity(YinSiActivity.class).create().get().getIsAgree());
        activity.writeData(false);
        assertFalse(activity.getIsAgree());
    }

    @Test
    public void keyboardHeightReachesEditBoxOncePerHeightAndHidingFocusesGlView() {
        setVisibleHeight(300);
        setVisibleHeight(300);
        setVisibleHeight(250);
        // The expected values imply the keyboard height is 470 minus the visible height: 470 - 300
        // = 170, 470 - 250 = 220. The repeated 300 adds no line, so an unchanged height must not
        // be reported twice.
        assertEquals(List.of("__editBoxEditingDidShow 170.0", "__editBoxEditingDidShow 220.0"), engineLog());
        View editBox = new View(activity);
        editBox.setFocusableInTouchMode(true);
        frame().addView(editBox);
        editBox.requestFocus();
        // The new view holds focus, so the GL view can only regain it through the activity's
        // keyboard-hidden handling.
        assertFalse(activity.getGLSurfaceView().isFocused());
        // Back at the full height of 470 the keyboard counts as hidden: focus goes to the GL view
        // and nothing new is reported.
        setVisibleHeight(470);
        assertTrue(activity.getGLSurfaceView().isFocused());
        assertEquals(2, engineLog().size());
    }

    @Test
    public void webViewUnderKeyboardShrinksRefitsAndIsRestored() {
        Cocos2dxWebView web = new Cocos2dxWebView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(320, 400);
        lp.topMargin = 50;
        frame().addView(web, lp);
        setVisibleHeight(300);
        // The web view spans 50 to 450 and the visible area ends at 300, so it is cut to 300 - 50
        // = 250.
        assertEquals(250, lp.height);
        setVisibleHeight(200);
        // Each further shrink refits from the top margin: 200 - 50 = 150.
        assertEquals(150, lp.height);
        setVisibleHeight(470);
        // With the keyboard gone, the height set by the test (400) comes back rather than the last
        // shrunken value.
        assertEquals(400, lp.height);
    }

    @Test
    public void webViewAboveKeyboardIsLeftAlone() {
        Cocos2dxWebView web = new Cocos2dxWebView(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(320, 200);
        frame().addView(web, lp);
        setVisibleHeight(300);
        setVisibleHeight(250);
        // The view ends at 200, above both visible heights (300 and 250), so its height is never
        // changed.
        assertEquals(200, lp.height);
    }

    @Test
    public void setOrientationAsksForLandscapeOrPortraitUnlessAlreadyThere() {
        // 1 asks for landscape and 2 asks for portrait.
        activity.setOrientation(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.setOrientation(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The configuration is still portrait, so the request for portrait is skipped and the
        // landscape request stays in place; the check follows the current configuration, not the
        // requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        rotateTo("+land");
        activity.setOrientation(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the configuration is landscape, asking for portrait takes effect.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void configurationChangeDispatchesAndSensorSeesLandscapeFlip() {
        shadowOf(display()).setRotation(Surface.ROTATION_90);
        rotateTo("+land");
        // A landscape configuration sends exactly one screen_direction_changed event.
        assertEquals(List.of("nativeDispatchCustomEvent screen_direction_changed"), engineLog());
        // While in landscape, a listener is expected on the accelerometer.
        assertFalse(sensors.getListeners().isEmpty());
        shadowOf(display()).setRotation(Surface.ROTATION_270);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {9.81f, 0, 0}).setTimestamp(1).build());
        // An accelerometer reading taken while the display reports a flip to 270 degrees adds one
        // more engine line, making two.
        assertEquals(2, engineLog().size());
        shadowOf(display()).setRotation(Surface.ROTATION_0);
        rotateTo("+port");
        assertEquals(3, engineLog().size());
        // Back in portrait, the third line is logged and no sensor listener is left.
        assertTrue(sensors.getListeners().isEmpty());
    }

    private void rotateTo(String qualifiers) {
        // Changing qualifiers updates the application's resources, and the controller then passes
        // that configuration to the activity.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    @Test
    public void deviceDirectionFollowsRotation() {
        String[] expected = {"top", "left", "bottom", "right"};
        // Surface.ROTATION_0 through ROTATION_270 are 0 to 3, so each rotation indexes its
        // expected direction directly.
        for (int rotation = Surface.ROTATION_0; rotation <= Surface.ROTATION_270; rotation++) {
            shadowOf(display()).setRotation(rotation);
            assertEquals(expected[rotation], activity.getDeviceDirection());
        }
    }

    @Test
    public void notchParamsReportCutoutInsets() throws Exception {
        // Before any cutout is set, the status is unknown.
        assertEquals("{\"status\": \"unknown\"}", activity.getNotchParams());
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Safe insets of 24 at the top, with a 120-pixel-wide bounding rectangle at the top edge.
        root.getInsetsController().getState().setDisplayCutout(new DisplayCutout(
                Insets.of(0, 24, 0, 0), null, new Rect(100, 0, 220, 24), null, null));
        // Clearing the cached insets makes the next query build them from the state that now holds
        // the cutout.
        ReflectionHelpers.setField(root, "mLastWindowInsets", null);
        JSONObject notch = new JSONObject(activity.getNotchParams());
        assertEquals("notch", notch.getString("status"));
        assertEquals(24, notch.getInt("top"));
        assertEquals(0, notch.getInt("left"));
    }

    @Test
    public void runLuaFuncCallsThenReleasesOnlyPositiveHandles() {
        // Handle 0 is expected to produce no log line; only positive handles are called and then
        // released.
        activity.runLuaFunc(0, "ignored");
        activity.runLuaFunc(7, "{\"ok\":1}");
        assertEquals(List.of("callLuaFunctionWithString 7 {\"ok\":1}", "releaseLuaFunction 7"), engineLog());
    }

    @Test
    public void trimMemoryDispatchesMemoryWarning() {
        // 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE, which must result in one memory-warning
        // event.
        activity.onTrimMemory(80);
        assertEquals(List.of("nativeDispatchCustomEvent did_receive_memory_warning"), engineLog());
    }

    @Test
    public void notifyStatusFollowsTheSystemSetting() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // The expected result follows the system notification setting, read through the
        // NotificationsUtils stub.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(activity.getNotifyStatus());
        shadowOf(manager).setNotificationsEnabled(true);
        assertTrue(activity.getNotifyStatus());
    }

    @Test
    public void permissionAnswerReachesPermissionUtils() {
        // The PermissionUtils stub logs one "granted" or "denied" line for each permission paired
        // with its result.
        activity.onRequestPermissionsResult(1, new String[] {"android.permission.READ_PHONE_STATE", "android.permission.CAMERA"},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PermissionUtils");
        assertEquals("android.permission.READ_PHONE_STATE granted", logs.get(0).msg);
        assertEquals("android.permission.CAMERA denied", logs.get(1).msg);
    }

    @Test
    public void pauseAndResumeToggleKeepScreenOnAndSensor() {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
        assertFalse(sensors.getListeners().isEmpty());
        controller.pause();
        // Pausing is expected to clear FLAG_KEEP_SCREEN_ON and remove the sensor listener;
        // resuming restores only the flag checked here.
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
    }

    @Test
    public void destroyCancelsVibration() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        vibrator.vibrate(10_000);
        controller.pause().stop().destroy();
        // Destroying the activity must cancel the vibration through VibrationUtils.
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void newIntentReplacesTheIntentAndIsHandedOn() {
        Intent shortcut = new Intent("com.vellatro.julekj.SHORTCUT", Uri.parse("game://shop"));
        controller.newIntent(shortcut);
        // The activity must call setIntent, so getIntent returns the new intent rather than the
        // launch intent.
        assertSame(shortcut, activity.getIntent());
        assertEquals("com.vellatro.julekj.SHORTCUT", ShortcutHelper.getInstance().action);
        assertEquals("game://shop", CommunicationUtils.getInstance().data);
    }

    @Test
    public void systemUiChangeHidesNavigationAgain() {
        View decor = activity.getWindow().getDecorView();
        // The decor view reports the navigation bar as visible, and the activity is expected to
        // hide it again at once.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void runGLThreadAndRunUiThreadRunTheRunnable() {
        List<String> ran = new ArrayList<>();
        MainActivity.runGLThread(() -> ran.add("gl"));
        MainActivity.runUiThread(() -> ran.add("ui"));
        shadowOf(Looper.getMainLooper()).idle();
        // The stub's runOnGLThread posts "gl" to the main looper, where it waits until idle();
        // "ui" is expected first, so runUiThread must run its runnable before that queued message.
        assertEquals(List.of("ui", "gl"), ran);
    }
}
