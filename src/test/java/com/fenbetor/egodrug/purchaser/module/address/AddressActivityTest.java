/*
 * Drives the address screens against Backend's server. Each test registers and signs in a new
 * account, follows the intent a click starts by building that activity with Robolectric, and hands
 * results back with receiveResult. The first test adds, edits and deletes addresses from the me
 * tab. The second saves addresses through UserApi, then opens the list as an order for shop 2001
 * would, and checks which rows are out of delivery range and which one is selected. Rows are read
 * from the ListView's laid-out children, and pause().resume() on the list screen is followed by
 * waiting for it to show the change.
 */
package com.fenbetor.egodrug.purchaser.module.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class AddressActivityTest {

    @BeforeClass
    public static void backend() {
        // The backend server is set up once for the whole class.
        Backend.server();
    }

    /** Signs out, and forgets the place picked last (the picker makes it the user's place). */
    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
        LocationHelper.getInstance().resetUserLocation();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started a different screen; reading the intent consumes it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Each row as "name phone address [default]". */
    private static List<String> rows(ListView list) {
        // Reads the laid-out child rows, not the adapter, so only rows that fit on screen are
        // listed.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(text(row, R.id.text_address_user) + " " + text(row, R.id.text_address_phone) + " "
                    + text(row, R.id.text_address_address)
                    + (row.findViewById(R.id.text_address_default).getVisibility() == View.VISIBLE ? " [default]" : ""));
        }
        return out;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** In the place picker: types a keyword and returns the place names listed. */
    private static List<String> search(AddressPickActivity picker, String keyword) {
        ((EditText) picker.findViewById(R.id.editText_search)).setText(keyword);
        // Waits 50 ms for the search results to fill the list, then reads each PoiInfo name from
        // the adapter.
        ListView places = picker.findViewById(R.id.listView_choose);
        Robo.settle(50);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < places.getAdapter().getCount(); i++) out.add(((com.baidu.mapapi.search.core.PoiInfo) places.getAdapter().getItem(i)).name);
        // The map moving to the results doesn't replace them with the places around its centre.
        for (String name : out) assertTrue(name, name.contains(keyword));
        return out;
    }

    /** On the add screen: picks the place through the place picker (and its city list). */
    private static void pick(AddressAddActivity add, String city, String keyword, String place) {
        add.findViewById(R.id.tv_address_component).performClick();
        // Peeks so the request intent is kept for receiveResult, since follow then consumes it.
        ShadowActivity.IntentForResult request = shadowOf(add).peekNextStartedActivityForResult();
        AddressPickActivity picker = follow(add, AddressPickActivity.class);
        // The picker is ready once its city label has text.
        Robo.waitFor(() -> ((TextView) picker.findViewById(R.id.textView_city)).getText().length() > 0);
        if (city != null) {
            picker.findViewById(R.id.relativeLayout_city).performClick();
            ShadowActivity.IntentForResult cityRequest = shadowOf(picker).peekNextStartedActivityForResult();
            CitySelectActivity cities = follow(picker, CitySelectActivity.class);
            ListView list = cities.findViewById(R.id.lv_city);
            // Finds the city's position in city_array and clicks the child at that position, so
            // the city must be among the laid-out rows.
            int index = java.util.Arrays.asList(cities.getResources().getStringArray(R.array.city_array)).indexOf(city);
            list.performItemClick(list.getChildAt(index), index, index);
            // Hands the city screen's result code and intent back to the picker as the system
            // would.
            shadowOf(picker).receiveResult(cityRequest.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
            assertEquals(city, ((TextView) picker.findViewById(R.id.textView_city)).getText().toString());
        }
        int index = search(picker, keyword).indexOf(place);
        ((ListView) picker.findViewById(R.id.listView_choose)).performItemClick(null, index, index);
        // The picker's result fills the add screen's place field, which must then show the chosen
        // place name.
        shadowOf(add).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(place, ((TextView) add.findViewById(R.id.tv_address_component)).getText().toString());
    }

    private static void fill(AddressAddActivity add, String name, String phone, String street) {
        ((EditText) add.findViewById(R.id.tv_address_name)).setText(name);
        ((EditText) add.findViewById(R.id.tv_address_phone)).setText(phone);
        ((EditText) add.findViewById(R.id.tv_address_street)).setText(street);
        // The top-right button saves; the first test also presses it on an empty form to see the
        // validation toast.
        add.findViewById(R.id.button_top_right_btn_modify).performClick();
    }

    private static void saved(AddressAddActivity add) {
        // Saving ends by finishing the add screen and showing a success toast.
        Robo.waitFor(add::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressesAreAddedEditedAndDeletedFromTheMeTab() {
        // register returns the phone number of the new account.
        String phone = Accounts.register("addr123");
        Robo.login(phone, "addr123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        Robo.settle(100);
        main.findViewById(R.id.relat_wo_address).performClick();
        ActivityController<AddressActivity> listController =
                Robolectric.buildActivity(AddressActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AddressActivity screen = listController.get();
        ListView list = screen.findViewById(R.id.list_address_void);
        Robo.settle(200);
        // A new account starts with no addresses.
        assertEquals(0, list.getAdapter().getCount());

        // the first address: a place in Xiamen, found after switching the city
        screen.findViewById(R.id.button_top_right_btn_add).performClick();
        AddressAddActivity add = follow(screen, AddressAddActivity.class);
        add.findViewById(R.id.button_top_right_btn_modify).performClick();
        // Saving an empty form shows the name prompt and keeps the screen open.
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        pick(add, "厦门市", "万达", "厦门万达广场");
        fill(add, "张三", "13911112222", "3号楼");
        saved(add);
        // Pausing and resuming the list screen, as returning to it would, makes it show the new
        // row.
        listController.pause().resume();
        Robo.waitFor(() -> list.getChildCount() == 1);
        // The only address is the default, and its place and street are shown joined, as "厦门万达广场"
        // + "3号楼".
        assertEquals("[张三 13911112222 厦门万达广场3号楼 [default]]", rows(list).toString());

        // edited: a new name
        list.getChildAt(0).findViewById(R.id.imae_addre).performClick();
        AddressAddActivity edit = follow(screen, AddressAddActivity.class);
        assertEquals("张三", ((EditText) edit.findViewById(R.id.tv_address_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.tv_address_name)).setText("张三丰");
        edit.findViewById(R.id.button_top_right_btn_modify).performClick();
        Robo.waitFor(edit::isFinishing);
        listController.pause().resume();
        Robo.waitFor(() -> rows(list).toString().contains("张三丰"));

        // a second address, made the default
        screen.findViewById(R.id.button_top_right_btn_add).performClick();
        AddressAddActivity second = follow(screen, AddressAddActivity.class);
        // The selector is toggled before saving, so this address becomes the default and is listed
        // first.
        second.findViewById(R.id.imageView_selector).performClick();
        // No city switch here: the picker searches in the city it opens with.
        pick(second, null, "五一", "五一广场");
        fill(second, "李四", "13933334444", "2号");
        saved(second);
        listController.pause().resume();
        Robo.waitFor(() -> list.getChildCount() == 2);
        assertEquals("[李四 13933334444 五一广场2号 [default], 张三丰 13911112222 厦门万达广场3号楼]", rows(list).toString());

        // the default one deleted: the other becomes the default
        list.getChildAt(0).findViewById(R.id.imae_addre).performClick();
        AddressAddActivity delete = follow(screen, AddressAddActivity.class);
        // Delete asks for confirmation; the dialog's button is tapped and 500 ms of main-thread
        // work is run before waiting for the screen to finish.
        delete.findViewById(R.id.textview_add_delete).performClick();
        Tap.text(delete, "删除");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Robo.waitFor(delete::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        listController.pause().resume();
        Robo.waitFor(() -> list.getChildCount() == 1);
        // With the default deleted, the remaining address is shown as the default.
        assertEquals("[张三丰 13911112222 厦门万达广场3号楼 [default]]", rows(list).toString());
    }

    /**
     * Saves an address through UserApi and waits until the reply has return code 1. The name also
     * serves as componentAddr, and the phone and street are fixed, so rows read as "name
     * 13955556666 name1号".
     */
    private static void save(String name, double lat, double lng, boolean isDefault) {
        JsonObject address = new JsonObject();
        address.addProperty("consigneeName", name);
        address.addProperty("consigneePhone", "13955556666");
        address.addProperty("componentAddr", name);
        address.addProperty("streetAddr", "1号");
        address.addProperty("lat", lat);
        address.addProperty("lng", lng);
        // The default flag is sent as 1 or 0.
        address.addProperty("isDefaultAddr", isDefault ? 1 : 0);
        final boolean[] done = {false};
        UserApi.saveAddress(address, new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                done[0] = response.getReturnCode() == 1;
            }
        });
        Robo.waitFor(() -> done[0]);
    }

    /** The address list as the order screen opens it for delivery from shop 2001, and the row it selects. */
    private static ActivityController<AddressActivity> chooseForShop(MainActivity from) {
        // The shop's coordinates are what each address's distance is compared against.
        ShopInfoBean shop = new ShopInfoBean();
        shop.setDrugstoreInfoId(2001L);
        shop.setLat(26.085);
        shop.setLng(119.301);
        Intent intent = new Intent(from, AddressActivity.class);
        intent.putExtra("drugId", 1);
        intent.putExtra("shopInfo", shop);
        ActivityController<AddressActivity> screen =
                Robolectric.buildActivity(AddressActivity.class, intent).setup();
        ListView list = screen.get().findViewById(R.id.list_address_void);
        // Waits until the list has laid out at least one row.
        Robo.waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    private static String selected(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.ImageView mark = list.getChildAt(i).findViewById(R.id.xuanz);
            // The selected row is the one whose mark was created from the xuanzi drawable; null is
            // returned if no row has it.
            if (shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.xuanzi) return text(list.getChildAt(i), R.id.text_address_user);
        }
        return null;
    }

    private static List<String> outOfDelivery(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(R.id.iv_out_of_delivery).getVisibility() == View.VISIBLE)
                out.add(text(list.getChildAt(i), R.id.text_address_user));
        // Sorted so the check does not depend on the order of the rows.
        java.util.Collections.sort(out);
        return out;
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for every row
    public void forAShopsDeliveryTheDefaultOrElseTheFirstAddressInRangeIsChosen() {
        String phone = Accounts.register("addr456");
        Robo.login(phone, "addr456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This default lies about 1.6 degrees of latitude south of the shop at 26.085, 119.301.
        // The next two lie within about 0.006 degrees of it.
        save("厦门", 24.5070, 118.1480, true);
        save("东街口", 26.0904, 119.3020, false);
        save("五一广场", 26.0795, 119.3060, false);

        AddressActivity screen = chooseForShop(main).get();
        ListView list = screen.findViewById(R.id.list_address_void);
        // Only the distant address is marked as out of range.
        assertEquals("[厦门]", outOfDelivery(list).toString());
        // the default is out of range: the first row in range is chosen
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.text_address_user));
        // The default stays first in the list even though it is out of range.
        assertEquals("[厦门]", names.subList(0, 1).toString());
        assertEquals(names.get(1), selected(list));
        // Tapping the out-of-range row leaves the screen open.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue("an address out of range can't be taken", !screen.isFinishing());

        // A new default within about 0.005 degrees of the shop is selected when the list opens
        // again.
        save("三坊七巷", 26.0868, 119.2958, true);
        ActivityController<AddressActivity> controller = chooseForShop(main);
        AddressActivity again = controller.get();
        ListView rows = again.findViewById(R.id.list_address_void);
        assertEquals("三坊七巷", selected(rows));

        // an address added for this shop out of its range is saved once confirmed, and not chosen
        again.findViewById(R.id.button_top_right_btn_add).performClick();
        AddressAddActivity add = follow(again, AddressAddActivity.class);
        pick(add, "厦门市", "万达", "厦门万达广场");
        fill(add, "王五", "13977778888", "1号");
        // Saving a place far from the shop first asks for confirmation; tapping 保存 saves it
        // anyway.
        Robo.waitFor(() -> Tap.shows(add, "超过药店配送范围，\n是否仍要保存？"));
        Tap.text(add, "保存");
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        saved(add);
        controller.pause().resume();
        // Five rows: the four saved through the API plus the one added here.
        Robo.waitFor(() -> rows.getChildCount() == 5);
        assertEquals("[厦门, 王五]", outOfDelivery(rows).toString());
        // The added address is out of range and not the default, so the default stays selected.
        assertEquals("三坊七巷", selected(rows));

        // An address that is in range but not the default, found by its row text; it has no
        // default tag.
        int pick = rows(rows).indexOf("五一广场 13955556666 五一广场1号");
        rows.performItemClick(rows.getChildAt(pick), pick, pick);
        // Tapping an in-range row finishes the screen with the chosen AddressBean under the
        // "address" extra.
        assertTrue(again.isFinishing());
        AddressBean chosen = (AddressBean) shadowOf(again).getResultIntent().getSerializableExtra("address");
        assertEquals("五一广场", chosen.getConsigneeName());
    }
}
