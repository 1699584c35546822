/*
 * Drives the consent screen under Robolectric, with the flag stored as "is_agree" in the "SP"
 * preferences. Without the flag, the screen shows the policy page and three buttons. Agreeing
 * stores the flag and starts MainActivity, disagreeing only finishes, and a stored flag skips
 * straight to the game. The tests also check the privacy dialog's text and size, and the line
 * handling of getString.
 */
package com.vellatro.julekj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class YinSiActivityTest {

    private static YinSiActivity launch() {
        return Robolectric.buildActivity(YinSiActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        // Robolectric gives each test fresh preferences, so the flag is unset unless the test
        // writes it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SP", Context.MODE_PRIVATE);
    }

    private static String nextStarted(YinSiActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when the activity started nothing; otherwise returns the class name of the
        // started activity.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsPolicyAndThreeButtons() {
        YinSiActivity activity = launch();
        WebView web = activity.findViewById(R.id.yinsi_web);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        assertEquals("同意", ((Button) activity.findViewById(R.id.btn_agree)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_disagree).isShown());
        assertTrue(activity.findViewById(R.id.btn_privacy).isShown());
        // Without stored consent, the screen waits for the user and starts nothing.
        assertNull(nextStarted(activity));
    }

    @Test
    public void agreeStoresConsentStartsGameAndFinishes() {
        YinSiActivity activity = launch();
        activity.findViewById(R.id.btn_agree).performClick();
        assertTrue(prefs().getBoolean("is_agree", false));
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeFinishesAndTheNextLaunchAsksAgain() {
        YinSiActivity activity = launch();
        activity.findViewById(R.id.btn_disagree).performClick();
        assertTrue(activity.isFinishing());
        // Disagreeing must not write the key at all, not even as false, so a new launch shows the
        // policy again.
        assertFalse(prefs().contains("is_agree"));
        assertNull(nextStarted(launch()));
    }

    @Test
    public void storedConsentStartsGameAndFinishesStraightAway() {
        // commit() writes at once, before the activity reads the flag during setup.
        prefs().edit().putBoolean("is_agree", true).commit();
        YinSiActivity activity = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyShowsPolicyTextInDialogOfFourFifthsByHalf() throws Exception {
        YinSiActivity activity = launch();
        activity.findViewById(R.id.btn_privacy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("星禾隐私政策", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // The same getString is used on the asset, so the dialog text must equal the file's
        // contents line by line.
        String text = YinSiActivity.getString(activity.getAssets().open("privacy.txt"));
        assertTrue(text.startsWith("欢迎使用本应用"));
        assertEquals(text, ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Integer arithmetic on the display size: with 320 by 470 pixels, for example, the dialog
        // is 256 by 235.
        assertEquals(metrics.widthPixels * 4 / 5, lp.width);
        assertEquals(metrics.heightPixels / 2, lp.height);
    }

    @Test
    public void missingAssetOpensDialogWithoutText() {
        YinSiActivity activity = launch();
        activity.showPrivacy("missing.txt");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A missing asset still opens the dialog, with empty content.
        assertEquals("", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void getStringEndsEveryLineWithNewline() {
        // CRLF becomes LF, and a final line without a newline still gets one.
        assertEquals("a\nb\n", YinSiActivity.getString(stream("a\r\nb")));
        // Empty lines are kept, and an existing final newline is not doubled.
        assertEquals("a\n\nb\n", YinSiActivity.getString(stream("a\n\nb\n")));
        // Empty input gives an empty string.
        assertEquals("", YinSiActivity.getString(stream("")));
    }

    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
