/*
 * Signs in against Backend's server, opens MainActivity, then sends it JPush broadcasts and checks
 * which screen each one starts, the badge on the me tab, and a flag in UserSession. Each broadcast
 * carries a JSON extras object whose extraData field is itself a JSON string holding msgType and
 * any ids. The main looper is idled after each send so the receiver runs. getNextStartedActivity
 * consumes the intent it returns, so each check sees only what the latest push started. Every test
 * signs out afterwards.
 */
package com.fenbetor.egodrug.purchaser.jpush;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.PrescriptionListActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ShopTradeHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity;
import com.google.gson.JsonObject;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    @BeforeClass
    public static void backend() {
        // The backend server is set up once for the whole class.
        Backend.server();
    }

    private static MainActivity start() {
        // The login happens before the welcome screen starts.
        Robo.login("13800000001", "123456");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs two seconds of the welcome screen's delayed main-thread work, then waits until it
        // has started its next screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Robo.waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null); // the guide on a first run, else the main screen
        // MainActivity is built directly instead of following the welcome screen's intent, and
        // then given 200 ms to settle.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.settle(200);
        return main;
    }

    /** A JPush broadcast as the push service sends it, its extras carrying the message type. */
    private static void push(MainActivity main, String action, String msgType) {
        pushData(main, action, "{\"msgType\":\"" + msgType + "\"}");
    }

    private static void pushData(MainActivity main, String action, String extraData) {
        Intent intent = new Intent(action);
        intent.addCategory(main.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_MESSAGE, "");
        JsonObject extras = new JsonObject();
        // The message JSON goes in as a string inside the extras JSON, so it is parsed twice on
        // the way in.
        extras.addProperty("extraData", extraData);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extras.toString());
        main.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private static String nextScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Returns null when no screen has been started since the last read.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The badge of the me tab (the fourth tab's indicator). */
    private static View meBadge(MainActivity main) {
        List<View> badges = new ArrayList<>();
        // Collects every is_new_tag view under the tab host in depth-first order. With fewer than
        // four tabs, get(3) throws.
        collect(main.findViewById(android.R.id.tabhost), R.id.is_new_tag, badges);
        return badges.get(3);
    }

    private static void collect(View view, int id, List<View> into) {
        if (view.getId() == id) into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, into);
    }

    @Test
    public void openedPrescriptionNotificationOpensThePrescriptionList() {
        MainActivity main = start();
        push(main, JPushInterface.ACTION_NOTIFICATION_OPENED, "prescription_new");
        assertEquals(PrescriptionListActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void openedPushesOpenTheirScreenWhileReceivedOnesOnlyMarkOrAlert() {
        MainActivity main = start();
        // Makes main the top activity of the single running task, for code that asks which screen
        // is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = main.getComponentName();
        shadowOf(main.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));

        pushData(main, JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"order_send\",\"orderId\":55,\"drugstoreInfoId\":2001}");
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The push's orderId and drugstoreInfoId reach the order screen as the orderId and
        // shopInfoId extras.
        assertEquals(55, order.getLongExtra("orderId", 0));
        assertEquals(2001, order.getLongExtra("shopInfoId", 0));
        push(main, JPushInterface.ACTION_NOTIFICATION_OPENED, "ssid");
        assertEquals(ShopTradeHistoryActivity.class.getName(), nextScreen(main));
        push(main, JPushInterface.ACTION_NOTIFICATION_OPENED, "shop_reply_user_medicine");
        assertEquals(FindMedicineHistoryActivity.class.getName(), nextScreen(main));
        // An order push without its ids is dropped.
        push(main, JPushInterface.ACTION_NOTIFICATION_OPENED, "order_send");
        assertNull(nextScreen(main));

        assertEquals(View.GONE, meBadge(main).getVisibility());
        // A received message opens nothing; it only shows the me tab's badge and sets the
        // new-prescription flag.
        push(main, JPushInterface.ACTION_MESSAGE_RECEIVED, "prescription_new");
        assertNull(nextScreen(main));
        assertEquals(View.VISIBLE, meBadge(main).getVisibility());
        assertTrue(UserSession.getInstance().isNewPrescription());

        // A received notification opens nothing by itself, but it shows an alert whose button
        // opens the trade history screen.
        push(main, JPushInterface.ACTION_NOTIFICATION_RECEIVED, "ssid");
        assertNull(nextScreen(main));
        assertTrue(press(main, "去看看"));
        assertEquals(ShopTradeHistoryActivity.class.getName(), nextScreen(main));
    }

    /** Taps the button of an open AlertView that shows this text; false while there is none. */
    private static boolean press(Activity screen, String label) {
        List<View> found = new ArrayList<>();
        // Searching the decor view reaches dialog views attached to the window; the first match in
        // depth-first order is clicked.
        findText(screen.getWindow().getDecorView(), label, found);
        if (found.isEmpty()) return false;
        found.get(0).performClick();
        return true;
    }

    private static void findText(View view, String label, List<View> into) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString()) && view.hasOnClickListeners()) into.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findText(((ViewGroup) view).getChildAt(i), label, into);
    }
}
