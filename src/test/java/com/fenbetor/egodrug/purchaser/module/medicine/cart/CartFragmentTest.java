package com.fenbetor.egodrug.purchaser.module.medicine.cart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CartRequests;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.BuyingData;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderPlaceActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testsupport.Backend;
import testsupport.Robo;

@RunWith(RobolectricTestRunner.class)
public class CartFragmentTest {

    @BeforeClass
    public static void backend() {
        Backend.server();
    }

    /** The box tab's list, once it shows the number of shops. */
    static ListView boxList(MainActivity main, int shops) {
        // The tab bar's click sets the current tab (Robolectric's TabHost keeps no tab widget).
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Robo.waitFor(() -> {
            ListView list = main.findViewById(R.id.listviewmlistview);
            return list != null && list.getAdapter().getCount() == shops;
        });
        return main.findViewById(R.id.listviewmlistview);
    }

    /** Row views as the list's adapter makes them (the test's window gives the tab no height to lay out). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static View drugRow(View shopRow, int position) {
        ListView drugs = shopRow.findViewById(R.id.chest_drugs_list);
        return drugs.getAdapter().getView(position, null, drugs);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int cartNumber(long shopMedicineId) {
        List<ShopInfoBean> shops = BuyingData.call(CartRequests::findCart);
        for (ShopInfoBean shop : shops) {
            for (MedicineInfoBean m : shop.getShopMedicineDTOList()) {
                if (m.getShopMedicineId() == shopMedicineId) return m.getNumber();
            }
        }
        return 0;
    }

    @Test
    public void boxTabGroupsByShopStoresQuantityAndChecksOutTheTickedItems() {
        Robo.login("13800000002", "654321");
        BuyingData.emptyCart();
        BuyingData.addToCart(4013, 1);
        BuyingData.addToCart(4001, 1);
        BuyingData.addToCart(4002, 2);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = boxList(main, 2);
        View shop = row(list, 0);
        assertEquals("康宁大药房", text(shop, R.id.chest_name));
        assertEquals("仁心药店", text(row(list, 1), R.id.chest_name));
        assertEquals(2, ((ListView) shop.findViewById(R.id.chest_drugs_list)).getAdapter().getCount());

        View ibuprofen = drugRow(shop, 0);
        assertEquals("布洛芬缓释胶囊", text(ibuprofen, R.id.drugs_name));
        ibuprofen.findViewById(R.id.add_drugs).performClick();
        Robo.waitFor(() -> cartNumber(4002) == 3);
        ibuprofen.findViewById(R.id.drug_select_btn).performClick();

        shop = row(list, 0);
        assertEquals("3", text(drugRow(shop, 0), R.id.drug_num));
        assertEquals("¥67.50", text(shop, R.id.medicine_total_price));
        shop.findViewById(R.id.order_check).performClick();
        Robo.settle(100);

        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderPlaceActivity.class.getName(), order.getComponent().getClassName());
        ShopInfoBean chosen = (ShopInfoBean) order.getSerializableExtra("key");
        assertEquals(2001L, (long) chosen.getDrugstoreInfoId());
        assertEquals(1, chosen.getMedicines().size());
        assertEquals(4002, chosen.getMedicines().get(0).getShopMedicineId());
        assertEquals(3, chosen.getMedicines().get(0).getQuantity());
    }
}
