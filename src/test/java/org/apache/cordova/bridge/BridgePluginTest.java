/*
 * Each test drives the bridge plug-in the way a page's cordova.exec call would, then checks what
 * the user sees and the callback the page would get. setUp builds a BaseWebViewActivity on a start
 * URL. exec hands one JSON message to that activity's Cordova plugin manager. The test then
 * inspects the title bar, the started intent, a dialog found with find, or the script that
 * lastScript reads from the web view's shadow. exec needs the activity that setUp builds, so setUp
 * must run first.
 */
package org.apache.cordova.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbera.yfhyd.R;
import com.velbera.yfhyd.base.BaseWebViewActivity;
import com.velbera.yfhyd.base.ParcelMap;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** A page's cordova.exec(.., "BridgePlugin", "postMessage", [{action, data}]) reaches the plug-in, which acts and answers. */
@RunWith(RobolectricTestRunner.class)
public class BridgePluginTest {
    private BaseWebViewActivity activity;

    @Before
    public void setUp() {
        Intent intent = BaseWebViewActivity.getIntent(RuntimeEnvironment.getApplication(), "http://booking.hospital.example/");
        // setup() takes the activity through create, start and resume, so the web view and its
        // plug-ins exist before any test calls exec.
        activity = Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void setTitleSetsTheTitleBarAndAnswersSuccess() throws Exception {
        exec("cb1", "{\"action\":\"setTitle\",\"data\":{\"title\":\"挂号记录\"}}");
        assertEquals("挂号记录", activity.getTitleBarView().getTitleText().getText().toString());
        // Cordova's callback form is (id, success flag, status, args, keep-callback): status 1 is
        // OK, with no arguments and the callback released.
        assertEquals("cordova.callbackFromNative(\"cb1\",true,1,[],false);", lastScript());
    }

    @Test
    public void openNewPageStartsAWebPageAndClosesThisOneWhenAsked() throws Exception {
        // dept is sent as the number 7 but read back as the string "7", so the params are expected
        // to arrive as strings; isClose 1 asks this page to finish.
        exec("cb2", "{\"action\":\"openNewPage\",\"data\":{\"url\":\"http://booking.hospital.example/list\","
                + "\"title\":\"科室\",\"params\":{\"dept\":7},\"isClose\":1}}");
        // getNextStartedActivity removes the intent it returns from Robolectric's record, so each
        // started intent can be read only once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://booking.hospital.example/list", started.getStringExtra("act.data.URL"));
        assertEquals("科室", started.getStringExtra("act.data.TITLE"));
        assertEquals("7", ((ParcelMap) started.getParcelableExtra("act.data.PARAMS")).get("dept"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPageAddedForCloseConfirmAsksBeforeClosing() throws Exception {
        exec("cb3", "{\"action\":\"addCloseConfirmUrl\",\"data\":{\"url\":\"http://booking.hospital.example/\","
                + "\"closeTip\":\"预约尚未完成，确定离开？\"}}");
        // With the current URL registered for a close prompt, the title bar's left button should
        // open the prompt instead of finishing.
        activity.getTitleBarView().getLeftBtnImgView().performClick();
        assertFalse(activity.isFinishing());
        // The prompt is searched for under android.R.id.content, so it must be drawn into the
        // activity's own view tree.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(find(content, "预约尚未完成，确定离开？") != null);
        // find returns null when the button is missing, so this click then fails the test with a
        // NullPointerException.
        find(content, "确定").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownActionIsAnsweredWithAnError() throws Exception {
        exec("cb4", "{\"action\":\"share\"}");
        // Status 9 is Cordova's ERROR, and the error text is the single argument.
        assertEquals("cordova.callbackFromNative(\"cb4\",false,9,[\"Invalid action\"],false);", lastScript());
    }

    /**
     * The message is wrapped in brackets because the plugin manager takes its arguments as a JSON
     * array string, so the message arrives as argument 0.
     */
    private void exec(String callbackId, String message) throws Exception {
        // appView is declared on CordovaActivity itself, so getDeclaredField must be called on
        // that class; called on the subclass, it would throw NoSuchFieldException.
        Field appView = CordovaActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        ((CordovaWebView) appView.get(activity)).getPluginManager().exec("BridgePlugin", "postMessage", callbackId, "[" + message + "]");
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text, or null.
     */
    private static TextView find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
            TextView found = child instanceof ViewGroup ? find((ViewGroup) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String lastScript() {
        // The web view is expected as the first child of the wv_x5 frame; the shadow keeps only
        // the last evaluated script, so only the latest callback can be checked.
        WebView webView = (WebView) ((FrameLayout) activity.findViewById(R.id.wv_x5)).getChildAt(0);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }
}
