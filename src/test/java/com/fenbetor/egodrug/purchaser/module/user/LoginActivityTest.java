/*
 * Robolectric tests that drive the sign-in screen end to end against the server from
 * Backend.server(). They cover signing in from tab index 3 of the main screen, registering a new
 * phone and resetting its password through UserPhoneVerifyActivity, inputs that are refused, a
 * saved session restored on the next start, and being sent back to sign-in once the server has
 * ended the session. The helpers typeAndSubmit, verifyPhone and signsIn fill fields, press buttons
 * and then wait with Robo.waitFor until the screen finishes.
 */
package com.fenbetor.egodrug.purchaser.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.me.MyCollectionActivity;
import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs once before any test, so the server is up before the first screen sends a request.
     */
    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** Tests share the app's stored session: each starts and ends signed out. */
    @Before
    @After
    public void signedOut() {
        // Running as both @Before and @After means a test that fails while signed in does not pass
        // its session on to the next test.
        EgoDrugApplication.getInstance().logoutUser();
    }

    /**
     * Switches the main screen's TabHost to index 3 and lets Robo.settle run queued work, so the
     * tab's views are filled in before callers look them up; returns the same activity that the
     * controller holds.
     */
    private static MainActivity meTab(ActivityController<MainActivity> main) {
        MainActivity activity = main.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(100);
        return activity;
    }

    /**
     * Builds a new sign-in screen from the given intent, fills both fields and calls the click
     * handler directly with a null view. It returns without waiting, so the reply may still be in
     * flight; callers wait on isFinishing or on a toast.
     */
    private static LoginActivity typeAndSubmit(Intent intent, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.phone_value)).setText(phone);
        ((EditText) login.findViewById(R.id.password_value)).setText(password);
        login.loginOnclick(null);
        return login;
    }

    @Test
    public void rightPasswordSignsInAndTheMeTabShowsTheUser() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = meTab(main);
        // Signed out, tapping the phone text asks for the sign-in screen. Robolectric records the
        // intent instead of launching it, so the test builds LoginActivity from that intent
        // itself.
        activity.findViewById(R.id.phone_value_text).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = typeAndSubmit(intent, "13800000001", "123456");
        // The screen finishing is the test's sign that sign-in succeeded.
        Robo.waitFor(login::isFinishing);

        assertTrue(EgoDrugApplication.getInstance().isLogined());
        // The session token and the static authorization value must match, and the next line rules
        // out both being empty.
        assertEquals(BaseApplication.authorization, UserSession.getInstance().getToken());
        assertFalse(UserSession.getInstance().getToken().isEmpty());
        // The chat client must be signed in under the user id the server gives this account.
        assertEquals("u10001", EMClient.getInstance().getCurrentUser());
        // Pausing and resuming the main screen makes the tab re-read the session; settle lets that
        // update land before the views are checked.
        main.pause().resume();
        Robo.settle(200);
        TextView nick = activity.findViewById(R.id.nickname_xian);
        assertEquals(View.VISIBLE, nick.getVisibility());
        assertEquals("小明", nick.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.phone_value_text).getVisibility());
    }

    /** The phone gets a code by "SMS"; typed in with the new password, the screen closes on the back end's word. */
    private static void verifyPhone(UserPhoneVerifyActivity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        // The first press sends the phone number; the code field stays hidden until the server
        // answers, so the test waits for it to appear.
        screen.findViewById(R.id.btn_next).performClick();
        Robo.waitFor(() -> screen.findViewById(R.id.et_code).getVisibility() == View.VISIBLE);
        // The password field is shown together with the code field.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.et_password).getVisibility());
        ((EditText) screen.findViewById(R.id.et_code)).setText(Backend.server().sentCode(phone));
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        // The second press submits the code and the new password; the screen finishing marks
        // success.
        screen.findViewById(R.id.btn_next).performClick();
        Robo.waitFor(screen::isFinishing);
    }

    /**
     * Signs in from a fresh screen with an empty intent, checks the result, then signs out so the
     * next step starts from a signed-out state.
     */
    private static void signsIn(String phone, String password) {
        LoginActivity login = typeAndSubmit(new Intent(), phone, password);
        Robo.waitFor(login::isFinishing);
        assertTrue(EgoDrugApplication.getInstance().isLogined());
        EgoDrugApplication.getInstance().logoutUser();
    }

    @Test
    public void aNewPhoneRegistersAndResetsItsPasswordSigningInEachTime() {
        // Builds "137" plus the last eight digits of the clock, zero-padded. For example,
        // 1700000012345 % 100000000 = 12345, which gives "13700012345" (11 digits), so each run
        // uses a phone the server most likely has not seen.
        String phone = String.format("137%08d", System.currentTimeMillis() % 100000000);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        UserPhoneVerifyActivity register = Screens.follow(login, UserPhoneVerifyActivity.class);
        // Pressing next with an empty phone is refused locally: a toast appears and the code field
        // stays hidden.
        register.findViewById(R.id.btn_next).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, register.findViewById(R.id.et_code).getVisibility());
        verifyPhone(register, phone, "112233");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registering alone does not sign the user in.
        assertFalse(EgoDrugApplication.getInstance().isLogined());
        signsIn(phone, "112233");

        // The same sign-in screen opens the verify screen again, this time for a password reset.
        login.forgetPwdOnclick(null);
        verifyPhone(Screens.follow(login, UserPhoneVerifyActivity.class), phone, "445566");
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        // Signing in with the new password proves the reset took effect on the server.
        signsIn(phone, "445566");
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        Intent intent = new Intent(Robolectric.setupActivity(MainActivity.class), LoginActivity.class);
        // An empty phone is refused before any request is sent.
        LoginActivity login = typeAndSubmit(intent, "", "123456");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone_value)).setText("1380000000");
        login.loginOnclick(null);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phone_value)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password_value)).setText("");
        login.loginOnclick(null);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.password_value)).setText("654321");
        // A well-formed but wrong password reaches the server. The error toast arrives with the
        // reply, so the test waits for it rather than asserting at once.
        login.loginOnclick(null);
        Robo.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the screen stays open, nobody is signed in and the token is the empty string.
        assertFalse(login.isFinishing());
        assertFalse(EgoDrugApplication.getInstance().isLogined());
        assertEquals("", UserSession.getInstance().getToken());
    }

    @Test
    public void savedSignInLogsBackInOnTheNextStart() {
        Robo.login("13800000002", "654321");
        String token = UserSession.getInstance().getToken();
        // the process ends: the token and the chat sign-in live only in memory
        BaseApplication.authorization = null;
        // The chat sign-out callbacks are left empty because the test checks the state afterwards
        // rather than the callback.
        EMClient.getInstance().logout(true, new com.hyphenate.EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        // With the in-memory token and the chat sign-in both cleared, isLogined reports false even
        // though UserSession was not cleared.
        assertFalse(EgoDrugApplication.getInstance().isLogined());

        // Starting the main screen should restore the session: the test waits for the chat
        // sign-in, then expects the saved token back in authorization.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Robo.waitFor(() -> EMClient.getInstance().isLoggedInBefore());
        assertEquals(token, BaseApplication.authorization);
        assertTrue(EgoDrugApplication.getInstance().isLogined());
        MainActivity activity = meTab(main);
        // For this account the name field shows its phone number.
        assertEquals("13800000002", ((TextView) activity.findViewById(R.id.nickname_xian)).getText().toString());
    }

    @Test
    public void aReplyOf1002SendsTheUserToLogin() {
        Robo.login("13800000002", "654321");
        MainActivity activity = meTab(Robolectric.buildActivity(MainActivity.class).setup());
        // the sign-in ends on the server (as when signed out elsewhere)
        final boolean[] done = {false};
        // Ends the session on the server while the app still holds its token.
        UserApi.logout(new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                done[0] = true;
            }
        });
        Robo.waitFor(() -> done[0]);

        activity.findViewById(R.id.collection_layout).performClick();
        Intent collection = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCollectionActivity.class.getName(), collection.getComponent().getClassName());
        MyCollectionActivity screen = Robolectric.buildActivity(MyCollectionActivity.class, collection).setup().get();
        // The collection screen's request is answered with 1002, and the screen then starts
        // sign-in. peekNextStartedActivity does not consume the intent, so getNextStartedActivity
        // below still returns it.
        Robo.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The sign-in intent must carry isLoginOtherDevice=true, and the app must already be
        // signed out.
        assertTrue(login.getBooleanExtra("isLoginOtherDevice", false));
        assertFalse(EgoDrugApplication.getInstance().isLogined());
    }

    @Test
    public void theEyeShowsThePasswordOnEachNewLoginScreen() {
        // Two fresh screens in a row: the first click shows the password and the second hides it
        // again.
        for (int screen = 0; screen < 2; screen++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            EditText password = login.findViewById(R.id.password_value);
            login.findViewById(R.id.tb_togg).performClick();
            assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
            login.findViewById(R.id.tb_togg).performClick();
            assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
            // The third click leaves the first screen showing the password. If that state carried
            // over, the first click on the second screen would hide the password and the first
            // assert would fail.
            login.findViewById(R.id.tb_togg).performClick();
        }
    }
}
