/*
 * Drives the medicine box (cart) under Robolectric against the test back end, checking what the
 * box shows against what the server stores. Each test makes a new user and fills its cart through
 * BuyingData before building MainActivity. It then taps rows of the box's shop list and of the
 * drug list nested in each shop row, reached through drugRow. cartNumber reads the server's cart
 * back, so a test can wait until a tap has been stored. Checkout is checked through the intent
 * that starts OrderPlaceActivity, whose "key" extra carries the chosen shop and its ticked items.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.cart;

import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.boxList;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.row;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.rowOf;
import static com.fenbetor.egodrug.purchaser.module.medicine.BuyingData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CartRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.BuyingData;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderPlaceActivity;
import com.fenbetor.egodrug.purchaser.module.search.MedicineBoxActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.Backend;
import testsupport.Robo;
import testsupport.Tap;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

    @BeforeClass
    public static void backend() {
        // Runs once before any test in the class, so the requests made by BuyingData and by the
        // screens have the test back end to reach.
        Backend.server();
    }

    /** Tests share the app's stored session: each ends signed out. */
    @After
    public void signOut() {
        EgoDrugApplication.getInstance().logoutUser();
    }

    /**
     * Takes a shop row from the box list and returns the row at position in the drug list nested
     * inside it; position indexes that inner list, not the shop list.
     */
    static View drugRow(View shopRow, int position) {
        ListView drugs = shopRow.findViewById(R.id.chest_drugs_list);
        return row(drugs, position);
    }

    /**
     * Reads the cart from the back end rather than the screen, so a test can wait until a tap is
     * stored. It scans every shop's medicines and returns the number of the first one whose shop
     * medicine id matches.
     */
    static int cartNumber(long shopMedicineId) {
        List<ShopInfoBean> shops = BuyingData.call(CartRequests::findCart);
        for (ShopInfoBean shop : shops) {
            for (MedicineInfoBean m : shop.getShopMedicineDTOList()) {
                if (m.getShopMedicineId() == shopMedicineId) return m.getNumber();
            }
        }
        // No match gives 0, so an item deleted from the cart reads the same as one with quantity
        // 0, e.g. cartNumber(4003) after the delete in the second test.
        return 0;
    }

    @Test
    public void boxTabGroupsByShopStoresQuantityAndChecksOutTheTickedItems() {
        // A fresh user keeps earlier tests' carts out; the three adds spread over the two shops
        // asserted below, with 4002 starting at quantity 2.
        BuyingData.newUser();
        BuyingData.addToCart(4013, 1);
        BuyingData.addToCart(4001, 1);
        BuyingData.addToCart(4002, 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = boxList(main, 2);
        // Shops are found by name, not position, so the test does not depend on the order in which
        // the server returns them.
        int kangning = rowOf(list, R.id.chest_name, "康宁大药房");
        assertTrue(rowOf(list, R.id.chest_name, "仁心药店") >= 0);
        View shop = row(list, kangning);
        ListView drugs = shop.findViewById(R.id.chest_drugs_list);
        assertEquals(2, drugs.getAdapter().getCount());
        int position = rowOf(drugs, R.id.drugs_name, "布洛芬缓释胶囊");
        View ibuprofen = row(drugs, position);
        // Add raises ibuprofen (4002) from 2 to 3; the wait is on the back end, so the new
        // quantity is stored before the item is ticked.
        ibuprofen.findViewById(R.id.add_drugs).performClick();
        Robo.waitFor(() -> cartNumber(4002) == 3);
        // Only ibuprofen is ticked, so checkout must leave the shop's other item out.
        ibuprofen.findViewById(R.id.drug_select_btn).performClick();

        // The shop row is fetched again rather than reusing the earlier view, so the checks read
        // the row as the list draws it now.
        shop = row(list, kangning);
        assertEquals("3", text(drugRow(shop, position), R.id.drug_num));
        assertEquals("¥67.50", text(shop, R.id.medicine_total_price));
        // order_check starts checkout for this shop's ticked items; the settle gives the click
        // time to start the next activity before it is read.
        shop.findViewById(R.id.order_check).performClick();
        Robo.settle(100);

        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderPlaceActivity.class.getName(), order.getComponent().getClassName());
        // The chosen shop arrives as a Serializable under "key": shop 2001 with one medicine, 4002
        // at quantity 3, which is 2 from setup plus one tap.
        ShopInfoBean chosen = (ShopInfoBean) order.getSerializableExtra("key");
        assertEquals(2001L, (long) chosen.getDrugstoreInfoId());
        assertEquals(1, chosen.getMedicines().size());
        assertEquals(4002L, (long) chosen.getMedicines().get(0).getShopMedicineId());
        assertEquals(3, chosen.getMedicines().get(0).getQuantity());
    }

    @Test
    public void checkOutTakesOnlyTheTickedItemsAndTheBoxKeepsTheRestUntilDeleted() {
        // Both items sit in one shop, so the box list has one row and every lookup below uses row
        // 0.
        BuyingData.newUser();
        BuyingData.addToCart(4001, 1);
        BuyingData.addToCart(4003, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = boxList(main, 1);
        ListView drugs = row(list, 0).findViewById(R.id.chest_drugs_list);
        int amoxicillin = rowOf(drugs, R.id.drugs_name, "阿莫西林胶囊");
        int granules = rowOf(drugs, R.id.drugs_name, "感冒灵颗粒");
        drugRow(row(list, 0), amoxicillin).findViewById(R.id.drug_select_btn).performClick();
        row(list, 0).findViewById(R.id.order_check).performClick();
        Robo.settle(50);
        ShopInfoBean chosen = (ShopInfoBean) shadowOf(main).getNextStartedActivity().getSerializableExtra("key");
        assertEquals(1, chosen.getMedicines().size());
        assertEquals("阿莫西林胶囊", chosen.getMedicines().get(0).getMedicineName());
        // Checking out does not take items out of the box: both rows are still listed.
        assertEquals(2, ((ListView) row(list, 0).findViewById(R.id.chest_drugs_list)).getAdapter().getCount());

        // Edit mode: tick the granules, and the delete asks first; cancelling keeps both.
        View box = main.getSupportFragmentManager().findFragmentByTag("Fragment2").getView();
        // tv_right puts the box into edit mode, where a tick chooses an item to delete rather than
        // to buy.
        box.findViewById(R.id.tv_right).performClick();
        drugRow(row(list, 0), granules).findViewById(R.id.drug_select_btn).performClick();
        box.findViewById(R.id.del_order_btn).performClick();
        Tap.text(main, "取消");
        assertEquals(2, ((ListView) row(list, 0).findViewById(R.id.chest_drugs_list)).getAdapter().getCount());
        box.findViewById(R.id.del_order_btn).performClick();
        // Confirming deletes the ticked granules; the test waits for the list to drop to one row,
        // then checks the server: 4003 is gone and 4001 keeps quantity 1.
        Tap.text(main, "确定");
        Robo.settle(600);
        Robo.waitFor(() -> ((ListView) row(list, 0).findViewById(R.id.chest_drugs_list)).getAdapter().getCount() == 1);
        assertEquals(0, cartNumber(4003));
        assertEquals(1, cartNumber(4001));
    }

    @Test
    public void theMedicinePagesBoxShowsTheCartWithABackArrowWhileTheTabHasNone() {
        BuyingData.newUser();
        // Two of one item, so the opened box shows one shop whose drug row reads 2.
        BuyingData.addToCart(4012, 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        boxList(main, 1);
        assertEquals(View.GONE, main.getSupportFragmentManager().findFragmentByTag("Fragment2").getView()
                .findViewById(R.id.iv_left).getVisibility());

        // Opens the box as its own activity; BuyingData.next builds the activity that the main
        // screen asked to start.
        MedicineBoxActivity.actionStart(main, true);
        MedicineBoxActivity box = BuyingData.next(main, MedicineBoxActivity.class).get();
        // The box loads its cart after it is created, so the test waits for its single shop row.
        Robo.waitFor(() -> ((ListView) box.findViewById(R.id.listviewmlistview)).getAdapter().getCount() == 1);
        View shop = row(box.findViewById(R.id.listviewmlistview), 0);
        assertEquals("仁心药店", text(shop, R.id.chest_name));
        assertEquals("2", text(drugRow(shop, 0), R.id.drug_num));
        // In this activity the back arrow shows, and tapping it finishes the activity.
        box.findViewById(R.id.iv_left).performClick();
        assertTrue(box.isFinishing());
    }
}
