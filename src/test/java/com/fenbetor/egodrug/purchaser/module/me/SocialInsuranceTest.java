/*
 * Drives the insurance-card screens through Robolectric against a backend started once for the
 * class. Each test signs a user in, opens the me tab of a fresh MainActivity, and follows the
 * intents its rows start into the bind screen (IdSocialActivity) or the account screen
 * (SocialinquiryActiviy). Dialog buttons are reached by their shown text through the content view
 * tree. Session state is read back through UserSession's isAuth flag. The first test leaves
 * account 13800000002 unbound again, which is the state the second test expects for that account.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Backend;
import testsupport.Robo;

/** Binding the insurance card, its account, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class SocialInsuranceTest {

    /**
     * Logging out after every test means each test's own Robo.login sets the session, and no
     * signed-in user carries over from a previous test.
     */
    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    /**
     * The backend is started once, before any test of the class runs.
     */
    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /**
     * Builds and sets up whatever activity the given one last started, passing the recorded intent
     * so its extras reach the new screen. If nothing was started, the intent is null and the call
     * fails with a NullPointerException.
     */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Class.forName returns Class<?>, so the cast is unchecked; the class name comes from the
        // intent's component.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * A new MainActivity is built on every call, so the tab shows state loaded after the latest
     * bind or unbind, not state from an earlier instance.
     */
    static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(200);
        return main;
    }

    /** Presses the dialog button (AlertView, in the activity's content) showing this text. */
    static void press(Activity activity, String text) {
        // Only android.R.id.content is searched, so the dialog has to be attached inside the
        // activity's content view for its button to be found.
        View button = find((ViewGroup) activity.findViewById(android.R.id.content), text);
        assertTrue("no button " + text, button != null);
        button.performClick();
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly
     * and which has a click listener. The listener check passes over titles or messages that show
     * the same words.
     */
    private static View find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString()) && child.hasOnClickListeners())
                return child;
            if (child instanceof ViewGroup) {
                View hit = find((ViewGroup) child, text);
                if (hit != null)
                    return hit;
            }
        }
        // Null tells press that no such button exists, and press then fails its assertion with the
        // missing text.
        return null;
    }

    /**
     * Throws a NullPointerException if the id is missing under the parent, and a
     * ClassCastException if the view is not a TextView.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void bindTheCardFromTheMeTabSeeTheAccountAndUnbind() throws Exception {
        Robo.login("13800000002", "654321");
        MainActivity main = meTab();
        main.findViewById(R.id.lay_bind_card).performClick();
        final IdSocialActivity bind = (IdSocialActivity) follow(main);
        ((EditText) bind.findViewById(R.id.edittext_phone_value)).setText(" 350102198505052345 ");
        ((EditText) bind.findViewById(R.id.edittext_password_value)).setText("A10000002");
        // The ID number was entered with surrounding spaces; the success toast and isAuth 1 below
        // show that the padded input is accepted.
        bind.findViewById(R.id.button_submit).performClick();
        Robo.waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UserSession.getInstance().getUserInfo().getIsAuth());

        // The me tab is rebuilt so that the health row acts on the bound state rather than on the
        // old instance.
        main = meTab();
        main.findViewById(R.id.linea_health).performClick();
        final SocialinquiryActiviy account = (SocialinquiryActiviy) follow(main);
        // The decor view is captured in a final variable so the wait lambda and the assertions
        // read the same view tree.
        final View shown = account.getWindow().getDecorView();
        // An empty card-number field means the account reply has not been shown yet.
        Robo.waitFor(() -> text(shown, R.id.text_security_s).length() > 0);
        assertEquals("王小红", text(shown, R.id.text_security_name));
        assertEquals("A10000002", text(shown, R.id.text_security_s));
        assertEquals("320.1", text(shown, R.id.text_security_balance));

        // The top-right button opens the unbind prompt; etName receives the card password before
        // the dialog is confirmed.
        account.findViewById(R.id.button_top_right_btn).performClick();
        ((EditText) account.findViewById(R.id.etName)).setText("666666");
        press(account, "确定");
        Robo.waitFor(account::isFinishing);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // isAuth returns to 0, so this account ends the test unbound.
        assertEquals(0, UserSession.getInstance().getUserInfo().getIsAuth());
    }

    @Test
    public void anUnboundUserIsSentToBindAndAMismatchedCardOrPasswordIsRefused() throws Exception {
        Robo.login("13800000002", "654321");
        MainActivity main = meTab();
        // Each of the three me-tab rows is checked the same way: no screen starts directly, and
        // only the dialog's bind button starts IdSocialActivity.
        for (int entry : new int[]{R.id.relativeLayout_health, R.id.linea_health, R.id.linealayou_consumption}) {
            main.findViewById(entry).performClick();
            assertEquals(null, shadowOf(main).getNextStartedActivity());
            press(main, "去绑定");
            assertEquals(IdSocialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Lets the dialog and the start settle before the next row is clicked.
            Robo.settle(500);
        }

        IdSocialActivity bind = Robolectric.buildActivity(IdSocialActivity.class).setup().get();
        // Each row is ID number, card number and the refusal toast the backend answers with.
        String[][] refused = {{"350102199001011234", "A10000002", "身份证号与社保卡号不匹配"},
                {"350102199001011234", "A10000001", "该社保卡已被其他账号绑定"}};
        for (String[] card : refused) {
            ((EditText) bind.findViewById(R.id.edittext_phone_value)).setText(card[0]);
            ((EditText) bind.findViewById(R.id.edittext_password_value)).setText(card[1]);
            bind.findViewById(R.id.button_submit).performClick();
            Robo.waitFor(() -> card[2].equals(ShadowToast.getTextOfLatestToast()));
            // A refused card leaves the bind screen open and the user unbound.
            assertEquals(false, bind.isFinishing());
            assertEquals(0, UserSession.getInstance().getUserInfo().getIsAuth());
        }

        // Account 13800000001 is bound (isAuth 1 is asserted at the end), so the unbind prompt
        // applies to it; 123456 is the wrong card password here.
        Robo.login("13800000001", "123456");
        SocialinquiryActiviy account = Robolectric.buildActivity(SocialinquiryActiviy.class).setup().get();
        account.findViewById(R.id.button_top_right_btn).performClick();
        ((EditText) account.findViewById(R.id.etName)).setText("123456");
        press(account, "确定");
        Robo.waitFor(() -> "社保卡密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, account.isFinishing());
        assertEquals(1, UserSession.getInstance().getUserInfo().getIsAuth());
    }
}
