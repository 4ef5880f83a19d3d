/*
 * Runs the settings screen and the about, agreement and feedback screens it opens, under
 * Robolectric against the test back end. openSettings signs in, builds MainActivity, moves to tab
 * 3 and taps its settings entry, then builds SettingActivity from the intent that tap recorded;
 * follow repeats that step for later screens. The main screen's controller is kept in a field so
 * the logout test can pause and resume it and see the tab redraw. Each test signs out afterwards
 * so the next starts with no session.
 */
package com.fenbetor.egodrug.purchaser.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.user.UserAgreementActivity;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Set by openSettings and only meaningful in tests that called it.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    /** Signs in, opens the me tab and its settings entry. */
    private SettingActivity openSettings() {
        Robo.login("13800000002", "654321");
        // setup() takes the activity through create, start and resume, so its views exist before
        // the tab is switched.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(100);
        activity.findViewById(R.id.lay_setting).performClick();
        // Robolectric only records the intent a tap starts; the test asserts its target and builds
        // the activity itself with that same intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /**
     * Takes the next intent started from the activity, asserts its target class, then builds and
     * sets up that activity with it.
     */
    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void cacheSizeIsShownAndCleared() throws Exception {
        Robo.login("13800000002", "654321");
        // 3 * 1024 * 1024 / 2 = 1,572,864 bytes, which settings must show as 1.5MB; the file is
        // written before settings opens, so the first size read counts it.
        byte[] data = new byte[3 * 1024 * 1024 / 2];
        try (FileOutputStream out = new FileOutputStream(new java.io.File(
                org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "pictures.bin"))) {
            out.write(data);
        }
        SettingActivity settings = openSettings();
        TextView size = settings.findViewById(R.id.cache_value);
        assertEquals("1.5MB", size.getText().toString());

        // Clearing asks for confirmation; after the toast the same TextView must read 0.0MB.
        Tap.text(settings, "清除缓存");
        Tap.text(settings, "确定");
        Robo.waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0.0MB", size.getText().toString());
    }

    @Test
    public void logoutEndsTheSignIn() {
        SettingActivity settings = openSettings();
        Tap.text(settings, "退出登录");
        // Logout finishes settings. The checks cover each place the sign-in is kept: app flag,
        // token, chat client, user id and the auto-login preference, whose default of true means
        // the key must be stored as false.
        Robo.waitFor(settings::isFinishing);

        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertFalse(EgoDrugApplication.getInstance().isLogined());
        assertEquals("", UserSession.getInstance().getToken());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertNull(UserSession.getInstance().getUserInfo().getUserid());
        assertFalse(EgoDrugApplication.getPreferences().getBoolean("IS_AUTO_LOGIN", true));
        // Pausing and resuming the main screen makes the tab refresh, so it now shows the phone
        // text and hides the nickname.
        main.pause().resume();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.phone_value_text).getVisibility());
        assertEquals(View.GONE, main.get().findViewById(R.id.phone_nickname).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreementPage() throws Exception {
        SettingActivity settings = openSettings();
        Tap.text(settings, "关于我们");
        AboutUsActivity about = follow(settings, AboutUsActivity.class);
        // The version line must end with the package's versionName, read from PackageManager.
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith(version));
        about.findViewById(R.id.lay_service_phone).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        // The service phone row starts a dial intent with a tel: URI.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        about.findViewById(R.id.lay_agreement).performClick();
        UserAgreementActivity agreement = follow(about, UserAgreementActivity.class);
        // The WebView shadow records the last loaded URL; the test then opens that asset itself to
        // check it is the agreement page.
        String url = shadowOf((WebView) agreement.findViewById(R.id.wv_content)).getLastLoadedUrl();
        assertEquals("file:///android_asset/user_agreement.htm", url);
        try (InputStream page = agreement.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            String html = new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains("<title>用户协议</title>"));
        }
    }

    @Test
    public void feedbackIsCheckedAndSent() {
        SettingActivity settings = openSettings();
        Tap.text(settings, "意见反馈");
        FeedBackActivity feedback = follow(settings, FeedBackActivity.class);
        // Sending with an empty box shows a prompt toast and leaves the screen open.
        feedback.findViewById(R.id.button_feedback).performClick();
        assertEquals("请输入您的反馈意见", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_value)).setText("希望增加夜间配送");
        ((EditText) feedback.findViewById(R.id.edittxt_contact)).setText("13800000002");
        // With feedback and contact filled, sending succeeds: the screen finishes and shows a
        // thank-you toast.
        feedback.findViewById(R.id.button_feedback).performClick();
        Robo.waitFor(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
    }
}
