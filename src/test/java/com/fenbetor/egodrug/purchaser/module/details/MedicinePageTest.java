/*
 * Robolectric tests of the medicine detail page. The first test starts from a recommended medicine
 * and goes on to its sellers and vending machines. It then opens one shop's offer and collects it,
 * adds it to the box, buys two and takes a coupon. The second adds a catalogue medicine that
 * nobody stocks, finds it by search, and checks that the page shows nearby shops and an alert
 * whose button leads back to MainActivity. Screens.follow carries each test from screen to screen.
 * collectIcon reads which drawable the collect icon was made from. lastButton finds the alert's
 * button by walking the view tree.
 */
package com.fenbetor.egodrug.purchaser.module.details;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.coupon.ShopCouponActivity;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.MedicineSearchSelectShopActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderPlaceActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.cart.MedicineStoreFragment;
import com.fenbetor.egodrug.purchaser.module.search.MedicineBoxActivity;
import com.fenbetor.egodrug.purchaser.module.search.MedicineSearchActivity;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Robo;
import testsupport.Screens;

@RunWith(RobolectricTestRunner.class)
public class MedicinePageTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** The session and the search history are kept process-wide: each test ends signed out, leaving no history. */
    @After
    public void signOutAndForgetHistory() {
        EgoDrugApplication.getInstance().logoutUser();
        SearchHistoryHelper.clearHistory();
    }

    private static int collectIcon(Activity page) {
        // Robolectric's drawable shadow reports the resource id the background was inflated from,
        // so the test can tell the yellow icon from the gray one.
        return shadowOf(page.findViewById(R.id.iv_collect_status).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aRecommendedMedicineLeadsToItsSellersAndAShopsOfferToCollectBoxBuyAndCoupons() {
        MainActivity main = Screens.start();
        Robo.login(Accounts.register("135790"), "135790");
        final AdapterView<?> recommended = (AdapterView<?>) main.findViewById(R.id.gv_medicine);
        Robo.waitFor(() -> recommended.getAdapter().getCount() > 0);
        // Clicks position 2 with no row view; the grid's click listener receives position 2 and id
        // 0.
        recommended.performItemClick(null, 2, 0);
        // Sold near the fix, the medicine's page hands over to the choice of seller.
        final ShopMedicineDetailActivity byMedicine = Screens.follow(main, ShopMedicineDetailActivity.class);
        // peekNextStartedActivity leaves the intent queued, so the wait only checks that the
        // hand-over happened and Screens.follow can still take it.
        Robo.waitFor(() -> shadowOf(byMedicine).peekNextStartedActivity() != null);
        final MedicineSearchSelectShopActivity sellers = Screens.follow(byMedicine, MedicineSearchSelectShopActivity.class);
        // The list view is looked up on each poll because it may not exist yet when the screen
        // first lays out.
        Robo.waitFor(() -> sellers.findViewById(R.id.listview) != null
                && ((AdapterView<?>) sellers.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        AdapterView<?> shops = (AdapterView<?>) sellers.findViewById(R.id.listview);
        assertEquals("感冒灵颗粒", Screens.text(sellers, R.id.tv_medicine_name));
        // The shop names and prices are read row by row, so index i of both lists describes the
        // same shop.
        assertEquals(Arrays.asList("康宁大药房", "仁心药店", "安康药房"), Screens.rows(shops, R.id.tv_shop_name));
        assertEquals(Arrays.asList("¥12.00", "¥11.50", "¥12.50"), Screens.rows(shops, R.id.tv_price));
        // The machine assertions run only for a fragment that is a MedicineStoreFragment; if none
        // is present, this loop checks nothing.
        for (Fragment page : sellers.getSupportFragmentManager().getFragments()) {
            if (page instanceof MedicineStoreFragment) {
                final AdapterView<?> machines = (AdapterView<?>) page.getView().findViewById(R.id.listview);
                Robo.waitFor(() -> machines.getAdapter().getCount() > 0);
                assertEquals(Arrays.asList("五一广场售药机", "东街口智能售药机"), Screens.rows(machines, R.id.tv_sell_machine_name));
                assertEquals(Arrays.asList("库存:6", "库存:5"), Screens.rows(machines, R.id.tv_sell_machine_stock));
            }
        }

        // Row 0 is 康宁大药房 at ¥12.00, the values the offer page is checked against below.
        shops.performItemClick(null, 0, 0);
        final ShopMedicineDetailActivity offer = Screens.follow(sellers, ShopMedicineDetailActivity.class);
        Robo.waitFor(() -> Screens.text(offer, R.id.tv_drug_name).length() > 0);
        assertEquals("感冒灵颗粒", Screens.text(offer, R.id.tv_drug_name));
        assertEquals("¥12.00", Screens.text(offer, R.id.tv_drug_price));
        assertEquals("康宁大药房", Screens.text(offer, R.id.text_service));
        ListView facts = (ListView) offer.findViewById(R.id.lv_container);
        assertEquals(Arrays.asList("通用名", "商品名", "包装规格", "剂型/型号", "汉语拼音", "生产厂家", "批准文号"), Screens.rows(facts, R.id.tv_name));
        // Index 6 pairs with 批准文号, the seventh label in the list above.
        assertEquals("国药准字Z44021940", Screens.rows(facts, R.id.tv_value).get(6));

        // Each click toggles the collection state: the first turns the icon yellow and the second
        // turns it gray again.
        offer.findViewById(R.id.lin_collection).performClick();
        Robo.waitFor(() -> collectIcon(offer) == R.drawable.icon_collect_yellow);
        offer.findViewById(R.id.lin_collection).performClick();
        Robo.waitFor(() -> collectIcon(offer) == R.drawable.icon_collect_gray);

        offer.findViewById(R.id.textView_order_id).performClick();
        Robo.waitFor(() -> offer.findViewById(R.id.tv_box_medicine_num).getVisibility() == View.VISIBLE);
        assertEquals("1", Screens.text(offer, R.id.tv_box_medicine_num));
        offer.findViewById(R.id.lin_medicinechest).performClick();
        // Taking this intent off the queue is why the read after the buy dialog sees the order
        // screen rather than the medicine box.
        assertEquals(MedicineBoxActivity.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());

        offer.findViewById(R.id.bt_order_id).performClick();
        Dialog buy = ShadowDialog.getLatestDialog();
        assertEquals("¥12.00", ((TextView) buy.findViewById(R.id.tv_buy_price)).getText().toString());
        // The dialog's initial quantity plus this one tap on tv_add gives the quantity of 2
        // checked on the ordered medicine below.
        buy.findViewById(R.id.tv_add).performClick();
        buy.findViewById(R.id.tv_buy_confirm).performClick();
        Intent order = shadowOf(offer).getNextStartedActivity();
        assertEquals(OrderPlaceActivity.class.getName(), order.getComponent().getClassName());
        // The order screen receives the shop and its lines as one serializable extra under "key".
        ShopInfoBean ordered = (ShopInfoBean) order.getSerializableExtra("key");
        assertEquals(2001L, (long) ordered.getDrugstoreInfoId());
        assertEquals(2, ordered.getMedicines().get(0).getNumber());

        // The shop's coupons page, from the offer's coupon line: a coupon taken moves behind the ones still to take.
        offer.findViewById(R.id.lay_coupon).performClick();
        ShopCouponActivity coupons = Screens.follow(offer, ShopCouponActivity.class);
        final ListView list = (ListView) coupons.findViewById(R.id.lv_coupon);
        Robo.waitFor(() -> Screens.rows(list, R.id.tv_rude).contains("满30可用"));
        int first = Screens.rows(list, R.id.tv_rude).indexOf("满30可用");
        assertEquals("立即领取", Screens.rows(list, R.id.tv_status).get(first));
        list.performItemClick(null, first, 0);
        // The row is found again by its rule text on each poll because taking the coupon reorders
        // the list.
        Robo.waitFor(() -> "已领取".equals(Screens.rows(list, R.id.tv_status).get(Screens.rows(list, R.id.tv_rude).indexOf("满30可用"))));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        List<String> states = Screens.rows(list, R.id.tv_status);
        // The first taken row sits right after the last row still to take, so every untaken coupon
        // comes first. For example, states of 立即领取, 立即领取, 已领取 give 1 + 1 = 2, the index of 已领取.
        assertEquals(states.lastIndexOf("立即领取") + 1, states.indexOf("已领取"));
    }

    @Test
    public void aMedicineNoShopSellsShowsShopsNearbyAndAsksThemThroughTheMedicineBox() {
        // A medicine in the catalogue that no shop or machine has.
        Backend.server().addRecord("medicines", "{\"medicineId\": 3901, \"medicineName\": \"蒲地蓝消炎片\", \"commonName\": \"蒲地蓝消炎片\","
                + " \"specification\": \"0.3g*48片\", \"manufacturer\": \"济川药业集团有限公司\", \"barCode\": \"6909012345670\","
                + " \"medicineTypeName\": \"中成药\", \"isDelete\": 0, \"indications\": \"清热解毒，抗炎消肿。\"}");
        MainActivity main = Screens.start();
        Robo.login(Accounts.register("135790"), "135790");
        main.findViewById(R.id.rllt_se_edit).performClick();
        MedicineSearchActivity search = Screens.follow(main, MedicineSearchActivity.class);
        Robo.settle(300);
        ((EditText) search.findViewById(R.id.module_edit_title)).setText("蒲地蓝");
        search.findViewById(R.id.top_right_btn).performClick();
        final ListView found = (ListView) search.findViewById(R.id.lv_word_search);
        Robo.waitFor(() -> Screens.rows(found, R.id.tv_medicine_name).equals(Arrays.asList("蒲地蓝消炎片")));
        // An empty list means no result row yields a tv_medicine_number text.
        assertEquals(new ArrayList<String>(), Screens.rows(found, R.id.tv_medicine_number));
        found.performItemClick(null, 0, 0);

        final ShopMedicineDetailActivity page = Screens.follow(search, ShopMedicineDetailActivity.class);
        Robo.waitFor(() -> page.findViewById(R.id.lay_near_shop).getVisibility() == View.VISIBLE);
        assertEquals("蒲地蓝消炎片", Screens.text(page, R.id.tv_drug_name));
        assertEquals("适应病症：清热解毒，抗炎消肿。", Screens.text(page, R.id.tv_indication));

        page.findViewById(R.id.textView_order_id).performClick();
        TextView warning = (TextView) page.findViewById(R.id.alert_title);
        assertEquals("当前没有药店在售此药品，无法加入药箱，去“询药”试试吧", warning.getText().toString());
        // Searches the whole content view, so the alert must be attached there for its button to
        // be found.
        lastButton((ViewGroup) page.findViewById(android.R.id.content)).performClick();
        Robo.settle(600);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The last button on screen: an alert's own button, after its cancel. */
    private static View lastButton(ViewGroup group) {
        // Depth-first, in child order. A later match replaces an earlier one, and a subgroup's
        // result counts only when that subgroup holds a match. A Button is a TextView, so plain
        // buttons qualify. The result is null when nothing on screen has a click listener.
        View last = null;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.hasOnClickListeners()) {
                last = child;
            } else if (child instanceof ViewGroup) {
                View inner = lastButton((ViewGroup) child);
                last = inner != null ? inner : last;
            }
        }
        return last;
    }
}
