/*
 * Tests the find-medicine flow as signed-in account 13800000002. The first test sends a request
 * with one picked photo for a medicine shops stock, reads the two shop replies and opens a chat
 * from one of them. The second test sends a request for a medicine the search does not find, then
 * sees it in the detail screen and at the top of the history list. Each screen is built from the
 * intent the previous one recorded, after next checks its class, and dialog buttons are pressed by
 * their text through the window's whole view tree. After each test the session is signed out and
 * the search history is cleared.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.photo.GalleryGridActivity;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.main.WelcomeActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import java.util.concurrent.TimeUnit;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class FindMedicineTest {

    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /**
     * Builds a photo request for a stocked medicine and follows it to a shop reply and a chat with
     * that shop.
     */
    @Test
    public void requestWithAPhotoGetsTheRepliesOfShopsStockingItAndOpensAChat() throws Exception {
        Robo.login("13800000002", "654321");
        MainActivity main = start();
        MedicineInfoBean wanted = new MedicineInfoBean();
        wanted.setMedicineName("布洛芬缓释胶囊");
        // The add screen is started through its own entry method, and the test then builds it from
        // the intent that method recorded on the main screen.
        FindMedicineAddActivity.enterActivity(main, wanted);
        FindMedicineAddActivity add = Robolectric.buildActivity(FindMedicineAddActivity.class,
                next(main, FindMedicineAddActivity.class)).setup().get();
        Robo.settle(300);

        // The first image slot opens a source dialog; assertTrue fails if the album button is not
        // on screen.
        add.findViewById(R.id.iv_img_1).performClick();
        assertTrue(press(add, "从手机相册中选择"));
        // Advances the main looper so delayed work after the press runs before the
        // started-for-result intent is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(GalleryGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(3, pick.intent.getIntExtra("count", 0));
        // A real 8×8 PNG is written to the cache, so the path handed back as the picker's result
        // names a readable image.
        File photo = new File(add.getCacheDir(), "box.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered to the add screen as the gallery would send it: a "data" list
        // holding one path.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // With one photo set, the first slot shows its delete icon and the second slot appears.
        assertEquals(View.VISIBLE, add.findViewById(R.id.iv_delete_1).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.lay_img_2).getVisibility());

        add.findViewById(R.id.tv_send).performClick();
        Robo.waitFor(add::isFinishing);
        FindMedicineDetailActivity detail = Robolectric.buildActivity(FindMedicineDetailActivity.class,
                next(add, FindMedicineDetailActivity.class)).setup().get();
        // The detail fields are empty until the request loads, so the medicine name marks the
        // point where they are filled.
        Robo.waitFor(() -> text(detail, R.id.tv_medicine).length() > 0);
        // One photo was sent, so only the first image view shows.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_find_1).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.iv_find_2).getVisibility());
        ListView replies = detail.findViewById(R.id.lv_reply);
        assertEquals("2", text(detail, R.id.tv_reply_num));
        // getChildAt returns rows only after the list is laid out.
        layout(replies);
        View first = replies.getChildAt(0);
        assertTrue(((TextView) first.findViewById(R.id.tv_remark)).getText().toString().startsWith("本店有售：布洛芬缓释胶囊"));
        String shopName = ((TextView) first.findViewById(R.id.tv_shop_name)).getText().toString();
        // The message icon of a reply starts ChatActivity, and the shop info in that intent must
        // carry the shop name shown on the row.
        first.findViewById(R.id.iv_msg).performClick();
        Intent chat = next(detail, ChatActivity.class);
        assertEquals(shopName, ((ExtChatShopInfo) chat.getSerializableExtra("shopInfo")).getNICKNAME());
        assertTrue(chat.getStringExtra("userId").startsWith("shop"));
    }

    /** The launcher, then the main screen (the guide of a first run is passed over). */
    private static MainActivity start() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Robo.waitFor(() -> shadowOf(welcome).getNextStartedActivity() != null); // the guide on a first run, else the main screen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robo.settle(300);
        return main;
    }

    /**
     * Fails on a screen of another class, and with a NullPointerException when nothing was
     * started.
     */
    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the button of an open AlertView that shows this text; false while there is none. */
    private static boolean press(Activity screen, String label) {
        // The whole decor view is searched, so a dialog attached anywhere in the window is found.
        TextView button = find((ViewGroup) screen.getWindow().getDecorView(), label);
        if (button == null) {
            // Returning false instead of failing lets a wait loop retry until the dialog appears,
            // as at the send step below.
            return false;
        }
        button.performClick();
        return true;
    }

    /**
     * Same depth-first rule as in SocialInsuranceTest: the first TextView with exactly this text
     * and a click listener.
     */
    private static TextView find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && label.equals(((TextView) child).getText().toString()) && child.hasOnClickListeners()) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = find((ViewGroup) child, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs of size zero; the fixed 1080×1920 layout then gives
     * the list room to create its visible rows as children.
     */
    private static void layout(ListView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /** The searches made here stay out of the history other tests read (the database helper outlives a test). */
    @After
    public void clearSearchHistory() {
        SearchHistoryHelper.clearHistory();
    }

    /**
     * A name the search does not find becomes a stored request with no replies, and the request
     * shows first in the history.
     */
    @Test
    public void requestForAnUnlistedMedicineIsStoredListedAndShownBack() {
        Robo.login("13800000002", "654321");
        MainActivity main = start();
        // lay_find_medicine starts the entry screen; the entry instance is used again later to
        // open the history.
        main.findViewById(R.id.lay_find_medicine).performClick();
        FindMedicineEntryActivity entry = Robolectric.buildActivity(FindMedicineEntryActivity.class,
                next(main, FindMedicineEntryActivity.class)).setup().get();
        ((EditText) entry.findViewById(R.id.et_input)).setText("连花清瘟胶囊");
        entry.findViewById(R.id.lay_search).performClick();

        // The controller is kept so the finished form can be driven through pause, stop and
        // destroy after sending.
        ActivityController<FindMedicineCommonActivity> form = Robolectric.buildActivity(FindMedicineCommonActivity.class,
                next(entry, FindMedicineCommonActivity.class)).setup();
        FindMedicineCommonActivity common = form.get();
        // Here the search may answer before the stored history is shown (no network delay), so it is run again.
        Robo.settle(500);
        ((EditText) common.findViewById(R.id.module_edit_title)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The consult section shows once the search has answered, with the searched name copied
        // into the request form.
        Robo.waitFor(() -> common.findViewById(R.id.lay_consult).getVisibility() == View.VISIBLE);
        assertEquals("连花清瘟胶囊", ((EditText) common.findViewById(R.id.et_medicine_name)).getText().toString());
        ((EditText) common.findViewById(R.id.et_manufacturer)).setText("以岭药业");
        ((EditText) common.findViewById(R.id.et_remark)).setText("两盒");
        common.findViewById(R.id.tv_send).performClick();
        // Each poll advances the looper by 100 ms and tries the confirm button, so the wait ends
        // only once the dialog has been shown and pressed.
        Robo.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return press(common, "确定");
        });
        assertTrue(common.isFinishing());
        form.pause().stop().destroy();

        FindMedicineDetailActivity detail = Robolectric.buildActivity(FindMedicineDetailActivity.class,
                next(common, FindMedicineDetailActivity.class)).setup().get();
        Robo.waitFor(() -> text(detail, R.id.tv_medicine).length() > 0);
        assertEquals("连花清瘟胶囊", text(detail, R.id.tv_medicine));
        // Manufacturer and remark are joined into one line, with two spaces before the remark
        // label.
        assertEquals("以岭药业  备注：两盒", text(detail, R.id.tv_remark));
        // No shop has replied to the new request, so the count is 0 and the empty view shows.
        assertEquals("0", text(detail, R.id.tv_reply_num));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lay_empty).getVisibility());

        entry.findViewById(R.id.top_right_btn).performClick();
        FindMedicineHistoryActivity history = Robolectric.buildActivity(FindMedicineHistoryActivity.class,
                next(entry, FindMedicineHistoryActivity.class)).setup().get();
        ListView rows = history.findViewById(R.id.lv_history);
        // Waits until the list holds more than one row before it is laid out and read.
        Robo.waitFor(() -> rows.getAdapter().getCount() > 1);
        layout(rows);
        assertEquals("连花清瘟胶囊", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_medicine)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // The two defaults differ (0 and −1), so the extras match only if both intents carry the
        // same request id.
        assertEquals(detail.getIntent().getLongExtra("findMedicineId", 0),
                next(history, FindMedicineDetailActivity.class).getLongExtra("findMedicineId", -1));
    }
}
